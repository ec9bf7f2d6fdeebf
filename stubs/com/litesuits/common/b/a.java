/*
 * Stand-in for litesuits-common (not served by any registry), under the names the app calls it
 * by: network state, running services and the soft keyboard. Written from the app's calls.
 */
package com.litesuits.common.b;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public final class a {

    private a() {
    }

    /**
     * Hides the soft keyboard of the screen the context belongs to.
     */
    public static void a(Context context) {
        if (context instanceof android.app.Activity) b.a((android.app.Activity) context);
    }

    /**
     * True when a network is connected.
     */
    public static boolean b(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the service with the given class name runs in this app.
     */
    public static boolean a(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(serviceClassName)) return true;
        }
        return false;
    }
}
