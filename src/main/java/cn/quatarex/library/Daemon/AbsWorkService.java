/*
 * Base class for a long-running work service that is kept bound by watch services. Every start or
 * bind goes through handleStartCommand: it binds WatchDogService, asks the subclass whether work
 * should stop, then either stops work and cancels the job alarm, or starts work only when it is
 * not already alive. The first call also does a foreground start with an empty notification on
 * Android N and below, and enables the WatchDogService component. When the service is destroyed or
 * its task is removed, restartWork reruns the work and rebinds both services while DaemonEnv is
 * enabled.
 */
package cn.quatarex.library.Daemon;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

public abstract class AbsWorkService extends Service {
    /**
     * Subclasses supply the binder returned from onBind; the Void argument is always passed as
     * null here.
     */
    public abstract IBinder createBinder(Intent intent, Void v);

    /**
     * 是否 任务完成, 不再需要服务运行?
     * @return 应当停止服务, true; 应当启动服务, false; 无法判断, null.
     */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);
    
    public abstract void doWork(Intent intent);
    
    /**
     * Called from onDestroy and onTaskRemoved. Binding both the configured service class and
     * WatchDogService again with BIND_AUTO_CREATE brings them back after this instance goes away.
     */
    protected void restartWork(Intent intent) {
    	doWork(intent);
    	if (DaemonEnv.enabled) {
			DaemonEnv.bindWatchService(DaemonEnv.serviceClass);
			DaemonEnv.bindWatchService(WatchDogService.class);
		}
		// stopped by DaemonHelper.stop: the work ends with the service
		else stopWork(intent, 0, 0);
    };
    
    public abstract void startWork(Intent intent, int flags, int startId);

    /**
     * 让守护进程 停止 工作
     */
    public abstract void stopWork(Intent intent, int flags, int startId);

    /**
     * 工作是否仍在运行?
     * @return 返回 false 或 null 时启动工作.
     */
    public abstract Boolean checkWorkAlive(Intent intent, int flags, int startId);

    /**
     * 首次启动时使用 startForeground API 提升应用权限
     */
    protected boolean firstStart = true;

    /**
     * Returns START_STICKY so the system recreates the service after it is killed.
     */
    protected int handleStartCommand(Intent intent, int flags, int startId) {
        // 守護
        DaemonEnv.bindWatchService(WatchDogService.class);
        Boolean shouldStop = shouldStopService(intent, flags, startId);
        // A null answer means undecided, so neither the stop nor the start path runs; the
        // firstStart block below still runs.
        if (shouldStop != null) {
            if (shouldStop) stopWorkAndCancelJob(intent, flags, startId);
            else startWorkIfNeeded(intent, flags, startId);
        }
        // 提升權限
        if (firstStart) {
            // Cleared before the steps below, so the foreground start and the component enabling
            // happen once per service instance.
            firstStart = false;
            // The helper service is started only from API 18 through N, after this service has
            // gone foreground with the same notification id 1.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                startForeground(1, new Notification());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    DaemonEnv.startServiceSafely(new Intent(getApplication(), WorkNotificationService.class));
                }
            }
            final PackageManager pm = getPackageManager();
            final ComponentName componentName = new ComponentName(getPackageName(), WatchDogService.class.getName());
            // DONT_KILL_APP keeps the running process alive while the WatchDogService component is
            // switched to enabled.
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        return START_STICKY;
    }
    
    /**
     * 如果任務完成則停止
     */
    void stopWorkAndCancelJob(Intent intent, int flags, int startId) {
        stopWork(intent, flags, startId);
        cancelJobAlarm();
    }
    
    /**
     * 如果任務未在運行則開始
     */
    void startWorkIfNeeded(Intent intent, int flags, int startId) {
        // shouldStopService is asked again here, although handleStartCommand already got false
        // from it. A subclass should therefore give the same answer for repeated calls with the
        // same arguments.
        Boolean shouldStop = shouldStopService(intent, flags, startId);
        if (shouldStop == null || !shouldStop) {
            Boolean workAlive = checkWorkAlive(intent, flags, startId);
            // Both null and false from checkWorkAlive mean the work is started.
            if (workAlive == null || !workAlive) {
                startWork(intent, flags, startId);
            }
        }
    }
    
    

    /**
     * 发送广播取消 JobScheduler 任务
     */
    public static void cancelJobAlarm() {
        // The cancel broadcast goes out through DaemonEnv.context only while DaemonEnv.enabled is
        // true.
        if (DaemonEnv.enabled) {
            Intent intent = new Intent("com.xdandroid.hellodaemon.CANCEL_JOB_ALARM_SUB");
            DaemonEnv.context.sendBroadcast(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
    	// A bind runs the same start logic, with flags and startId of 0, before handing out the
    	// subclass's binder.
    	handleStartCommand(intent, 0, 0);
        return createBinder(intent, null);
    }

    /**
     * 服务被回收 也会调用
     */
    @Override
    public void onDestroy() {
        // Passes a null intent, so restartWork and the subclass's doWork and stopWork must accept
        // null.
        restartWork(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return handleStartCommand(intent, flags, startId);
    }

    /**
     * 用户主动从系统最近任务列表清理 APP 的时候 也会调用
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        restartWork(rootIntent);
    }

    public static class WorkNotificationService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Enters the foreground with id 1, the same id AbsWorkService uses, and then stops
            // itself at once.
            startForeground(1, new Notification());
            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

    }


}
