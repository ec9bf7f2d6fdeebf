package cn.quatarex.gdog.Service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.quatarex.library.Daemon.AbsWorkService;
import cn.quatarex.library.RfCxt;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Work service whose state is held in static fields, so stopDaemon can act without an instance.
 */
public class GdDaemonService extends AbsWorkService {

    //是否结束任务的标志
    public static boolean stopped = false;

    public static Disposable timer = null;

    /**
     * 是否 任务完成
     *
     * @return bool
     */
    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        // Reports the stop flag, which is true after stopDaemon has run, until a new instance starts.
        return stopped;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // a new instance (the last one was ended by DaemonHelper.stop) may start the work again
        stopped = false;
    }

    @Override
    public void doWork(Intent intent) {
    }

    @Override
    public IBinder createBinder(Intent intent, Void v) {

        return null;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        RfCxt.log("read instance state here");
        // One tick per minute with the values ignored; the subscription only keeps timer set and
        // undisposed for checkWorkAlive.
        timer = Flowable.interval(1, TimeUnit.MINUTES).doOnCancel(new Action() {
            @Override
            public void run() throws Exception {

                RfCxt.logAt(Log.WARN, "save instance state here");

                AbsWorkService.cancelJobAlarm();
            }
        }).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long tick) {
            }
        });
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {

        stopDaemon();
    }

    /**
     * 任务是否正在运行？
     *
     * @return 任务是否在运行
     */
    @Override
    public Boolean checkWorkAlive(Intent intent, int flags, int startId) {

        // Alive only while the interval subscription exists and has not been disposed.
        return timer != null && !timer.isDisposed();
    }

    public static void stopDaemon() {

        // The flag is set before disposing, so shouldStopService reports stopped until onCreate.
        stopped = true;
        if (timer != null) {
            timer.dispose();
        }
        cancelJobAlarm();
    }
}
