/*
 * Remembers the activity most recently created or resumed, in a process-wide singleton, so code
 * without a screen of its own can ask for one. The activity is held only through a WeakReference,
 * so a finished screen can still be garbage-collected. getCurrentActivity returns null before any
 * callback has fired, after the tracked activity is destroyed, or once it has been collected. The
 * callbacks only fire once this instance is registered with the Application.
 */
package cn.quatarex.library.Widget.topmessage.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the screen that is in front, for banners shown without one.
 */
public final class TopMessageLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Built eagerly when the class loads; the private constructor means every caller shares this
     * one tracker.
     */
    private static final TopMessageLifecycleCallbacks INSTANCE = new TopMessageLifecycleCallbacks();
    private WeakReference<Activity> current = new WeakReference<>(null);

    private TopMessageLifecycleCallbacks() {
    }

    public static TopMessageLifecycleCallbacks getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compares by identity and clears only for the tracked activity. If a newer screen was
        // resumed before an older one is destroyed, the newer one is kept.
        if (current.get() == activity) current = new WeakReference<>(null);
    }
}
