/*
 * Posts one Runnable again and again to a main-looper Handler. Each run adds one tick, posts the
 * next run while the count is still below the total, and then reports to the listener. start and
 * stop only add or remove the pending post, so a stop keeps the count and a later start resumes
 * from it.
 */
package cn.quatarex.library.Utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts a number of ticks, one every interval, on the main thread. After each tick the listener
 * hears the total and the ticks counted so far; the timer stops by itself when they are equal.
 */
public class CountDownTimer {

    private final int totalTicks;
    private final long intervalMs;
    private final Listener listener;
    /**
     * With the main looper, ticks and listener calls run on the main thread, whichever thread
     * built the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int elapsedTicks;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsedTicks++;
            // The next tick is posted before the listener runs, so a listener that calls stop()
            // cancels it. With total 3 and interval 1000, the listener hears 1, 2 and 3 at 1 s, 2
            // s and 3 s, and then nothing more is posted.
            if (elapsedTicks < totalTicks) {
                handler.postDelayed(this, intervalMs);
            }
            if (listener != null) {
                listener.onTick(totalTicks, elapsedTicks);
            }
        }
    };

    public CountDownTimer(int totalTicks, int intervalMs, Listener listener) {
        this.totalTicks = totalTicks;
        this.intervalMs = intervalMs;
        this.listener = listener;
    }

    /**
     * Starts counting (again) from the ticks counted so far.
     */
    public void start() {
        // Removing the pending tick first keeps a repeated start from posting two ticks, which
        // would double the speed.
        handler.removeCallbacks(tick);
        // With totalTicks 0, or with a finished count, nothing is posted; reset() must come first
        // to count again.
        if (elapsedTicks < totalTicks) {
            handler.postDelayed(tick, intervalMs);
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    /**
     * Stops and sets the count back to zero.
     */
    public void reset() {
        stop();
        elapsedTicks = 0;
    }

    public interface Listener {
        /**
         * @param totalTicks   the number of ticks the timer was made for
         * @param elapsedTicks the ticks counted so far, 1 to totalTicks
         */
        void onTick(int totalTicks, int elapsedTicks);
    }
}
