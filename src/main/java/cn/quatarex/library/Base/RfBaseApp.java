/*
 * Application base that forwards memory, termination and configuration callbacks to abstract
 * hooks, each after the framework's own handling. onCreate runs a fixed start-up sequence around
 * subclass hooks.
 */
package cn.quatarex.library.Base;

import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import cn.quatarex.library.Utils.ContextProvider;
import cn.quatarex.library.Widget.topmessage.lifecycle.TopMessageLifecycleCallbacks;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;

public abstract class RfBaseApp extends MultiDexApplication {

    protected abstract void onAppConfigChanged(Configuration newConfig);

    protected abstract void afterLifecycleRegistered();

    protected abstract void onTrimMemoryLevel(int level);

    protected abstract void onInitialized();

    protected abstract void onLowMemoryWarning();

    protected abstract void beforeCreate();

    protected abstract void onAppTerminate();

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        onTrimMemoryLevel(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        onLowMemoryWarning();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        onAppTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onAppConfigChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // beforeCreate runs before the framework's onCreate, and afterLifecycleRegistered runs
        // once the activity lifecycle callbacks are registered.
        beforeCreate();
        super.onCreate();
        registerActivityLifecycleCallbacks(TopMessageLifecycleCallbacks.getInstance());
        afterLifecycleRegistered();
        // The Runnable is invoked directly, so icon font registration, ContextProvider setup and
        // onInitialized run in that order on the calling thread before onCreate returns.
        new Runnable() {
            @Override
            public void run() {
                Iconify
                        .with(new MaterialCommunityModule())
                        .with(new FontAwesomeModule())
                        .with(new MaterialModule());
                // Set up after the icon modules and before onInitialized is called.
                ContextProvider.init(getApplicationContext());
                onInitialized();
            }
        }.run();
    }
}
