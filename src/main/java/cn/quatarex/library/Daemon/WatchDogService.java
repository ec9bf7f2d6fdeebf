/*
 * Keeps the work service watched by scheduling a periodic JobSchedulerService job each time the
 * watchdog is started or bound while DaemonEnv.enabled is set, with the interval taken from
 * DaemonEnv.getInterval(). A receiver registered for the service's whole lifetime listens for the
 * cancel action, drops the job and stops the watchdog. The static cancelJob lets DaemonHelper.stop
 * drop the job without a running instance.
 */
package cn.quatarex.library.Daemon;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

/**
 * Watches the work service: a periodic job (JobSchedulerService) binds it again while the daemon
 * is enabled, until the work service asks for the job to be cancelled.
 */
public class WatchDogService extends Service {

    /**
     * Action of the broadcast that cancelReceiver listens for.
     */
    static final String ACTION_CANCEL_JOB_ALARM_SUB = "com.xdandroid.hellodaemon.CANCEL_JOB_ALARM_SUB";
    /**
     * Because the id is fixed, each schedule call replaces the earlier job instead of adding
     * another, and cancelJob finds it by the same id.
     */
    private static final int JOB_ID = 1;

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelJob(context);
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED admits only
            // broadcasts sent from this app.
            registerReceiver(cancelReceiver, new IntentFilter(ACTION_CANCEL_JOB_ALARM_SUB), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cancelReceiver, new IntentFilter(ACTION_CANCEL_JOB_ALARM_SUB));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While the daemon is off, the watchdog stops at once, and START_NOT_STICKY keeps the
        // system from recreating it.
        if (!DaemonEnv.enabled) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // JobScheduler exists only from API 21 (LOLLIPOP); below it the service just stays sticky.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return START_STICKY;
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(this, JobSchedulerService.class))
                .setPeriodic(DaemonEnv.getInterval()).setPersisted(false).build());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind runs the same start logic, so binding also schedules the job. The plain Binder
        // carries no interface and only holds the connection open.
        onStartCommand(intent, 0, 0);
        return new Binder();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    static void cancelJob(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
    }
}
