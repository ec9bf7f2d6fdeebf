/*
 * Job callback that, while DaemonEnv is enabled, starts and binds the configured work service
 * every time the job runs.
 */
package cn.quatarex.library.Daemon;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (DaemonEnv.enabled) {
            DaemonEnv.bindWatchService(DaemonEnv.serviceClass);
        }
        // Returning false reports the work as already done, so no jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

}
