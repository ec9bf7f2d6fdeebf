/*
 * Checks the daemon's whole start, stop and restart cycle in one Robolectric test. Robolectric
 * only records startService calls and never runs the services. So the test builds each service
 * itself: the work service from the recorded intent, and the watchdog directly. It then reads two
 * things: the work service's static timer and the JobScheduler's pending jobs. After start, the
 * timer must be live and exactly one job pending. After stop plus destroy, the timer must be
 * disposed and no job pending. A second start with a freshly built service must revive the timer.
 */
package cn.quatarex.library.Daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import cn.quatarex.gdog.Service.GdDaemonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The keep-alive daemon as GdActMain drives it: started by the work service's class name, kept
 * by the watchdog's job, stopped for good, and started again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaemonHelperTest {

    @Test
    public void daemonStartsStopsAndStartsAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        DaemonHelper.start(activity, GdDaemonService.class.getName());
        // Takes the intent that start recorded on the application's shadow; it is null if start
        // launched nothing.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(GdDaemonService.class.getName(), started.getComponent().getClassName());
        ServiceController<GdDaemonService> work = Robolectric.buildService(GdDaemonService.class, started).create().startCommand(0, 1);
        // The watchdog is built here only so that it schedules its job; the count of 1 below comes
        // from it.
        Robolectric.buildService(WatchDogService.class).create().startCommand(0, 1);
        // timer is a static field, so the state it shows is shared by every GdDaemonService
        // instance built in this test.
        assertFalse(GdDaemonService.timer.isDisposed());
        assertEquals(1, jobs.getAllPendingJobs().size());

        DaemonHelper.stop(activity);
        // Destroying the built work service stands in for the system tearing it down after stop;
        // the disposed timer is checked only after both steps.
        work.destroy();
        assertTrue(GdDaemonService.timer.isDisposed());
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        DaemonHelper.start(activity, GdDaemonService.class.getName());
        // A new controller without the started intent is enough for the timer to come back.
        Robolectric.buildService(GdDaemonService.class).create().startCommand(0, 1);
        assertFalse(GdDaemonService.timer.isDisposed());
        DaemonHelper.stop(activity);
    }
}
