/*
 * Starts a keep-alive work service chosen by class name, and stops it together with its watchdog,
 * by writing the static state in DaemonEnv that the work service and WatchDogService read. start
 * resolves the class, stores the application context, sets enabled and then starts the service, so
 * the service already sees the daemon as on when it runs. stop clears that state and then stops
 * both services. It unbinds through the context that start stored, so it expects start to have run
 * before it.
 */
package cn.quatarex.library.Daemon;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import cn.quatarex.library.RfCxt;

/**
 * Starts and stops the app's keep-alive work service, named by its class name.
 */
public final class DaemonHelper {

    private DaemonHelper() {
    }

    /**
     * Sets up the daemon's environment for the work service and starts it; asks once to put the
     * app on the battery-optimisation white list, so that the system lets the daemon run.
     */
    public static void start(Activity activity, String serviceName) {
        try {
            // asSubclass throws ClassCastException for a class that exists but does not extend
            // AbsWorkService, and that exception is not caught here; a missing class only logs and
            // returns before any DaemonEnv field is written.
            DaemonEnv.serviceClass = Class.forName(serviceName).asSubclass(AbsWorkService.class);
        } catch (ClassNotFoundException e) {
            RfCxt.log("no work service ", serviceName);
            return;
        }
        // The application context is kept rather than the activity, so the shared static state
        // does not hold on to a screen that may be destroyed.
        DaemonEnv.context = activity.getApplicationContext();
        // enabled must be true before the start, because WatchDogService.onStartCommand stops
        // itself while it is false.
        DaemonEnv.enabled = true;
        DaemonEnv.startServiceSafely(new Intent(DaemonEnv.context, DaemonEnv.serviceClass));
        // The battery-optimisation check exists only from API 23 (M). The settings screen is
        // opened on every start while the app is still not exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !((PowerManager) activity.getSystemService(Activity.POWER_SERVICE))
                .isIgnoringBatteryOptimizations(activity.getPackageName())) {
            try {
                // A device with no activity for this action makes startActivity throw, and the
                // catch only logs it.
                activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + activity.getPackageName())));
            } catch (Exception e) {
                RfCxt.log("no battery white list screen");
            }
        }
    }

    /**
     * Stops the work service and its watchdog; they are not restarted afterwards.
     */
    public static void stop(Activity activity) {
        // The periodic job is cancelled and enabled cleared before anything is unbound, so a
        // watchdog start that arrives during the teardown stops itself instead of scheduling the
        // job again.
        WatchDogService.cancelJob(activity);
        DaemonEnv.enabled = false;
        for (ServiceConnection connection : DaemonEnv.connections) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound; ignoring it lets the loop still unbind the remaining connections.
                DaemonEnv.context.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
            }
        }
        DaemonEnv.connections.clear();
        DaemonEnv.serviceStates.clear();
        // serviceClass is null when start never resolved a class.
        if (DaemonEnv.serviceClass != null) activity.stopService(new Intent(activity, DaemonEnv.serviceClass));
        activity.stopService(new Intent(activity, WatchDogService.class));
    }
}
