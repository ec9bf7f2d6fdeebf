/*
 * Stand-in for Tencent Bugly's crash reporting (an outside service). The served SDK tries to reach
 * its servers and, after an uncaught exception in any thread, ends the whole process, which under
 * the host (Robolectric) ends the test run; this plain stand-in only logs the crash.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {

    private static final String TAG = "CrashReport";

    private CrashReport() {
    }

    /**
     * Logs each uncaught exception under the app id, then hands it on as before.
     */
    public static void initCrashReport(Context context, final String appId, boolean isDebug) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Reporter) return;
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(appId, previous));
    }

    private static final class Reporter implements Thread.UncaughtExceptionHandler {
        private final String appId;
        private final Thread.UncaughtExceptionHandler previous;

        Reporter(String appId, Thread.UncaughtExceptionHandler previous) {
            this.appId = appId;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            Log.e(TAG, "crash of " + appId + " in " + thread.getName(), error);
            if (previous != null) previous.uncaughtException(thread, error);
        }
    }
}
