package cn.quatarex.library.Daemon;

import android.app.Activity;
import android.content.Intent;

import cn.quatarex.library.RfCxt;

/**
 * Starts and stops the app's keep-alive work service, named by its class name.
 */
public final class DaemonHelper {

    private DaemonHelper() {
    }

    /**
     * Sets up the daemon's environment for the work service and starts it.
     */
    public static void start(Activity activity, String serviceName) {
        try {
            DaemonEnv.serviceClass = Class.forName(serviceName).asSubclass(AbsWorkService.class);
        } catch (ClassNotFoundException e) {
            RfCxt.log("no work service ", serviceName);
            return;
        }
        DaemonEnv.context = activity.getApplicationContext();
        DaemonEnv.enabled = true;
        DaemonEnv.startServiceSafely(new Intent(DaemonEnv.context, DaemonEnv.serviceClass));
    }

    /**
     * Stops the work service and its watchdog; they are not restarted afterwards.
     */
    public static void stop(Activity activity) {
        AbsWorkService.cancelJobAlarm();
        DaemonEnv.enabled = false;
        if (DaemonEnv.serviceClass != null) activity.stopService(new Intent(activity, DaemonEnv.serviceClass));
        activity.stopService(new Intent(activity, WatchDogService.class));
    }
}
