package io.ixdalor.core.UI.helpers;

import android.os.Handler;

import java.util.Date;

/**
 * Repeats onTick on the thread that created it, since the Handler binds to that thread's Looper.
 */
public abstract class Timer {
    /**
     * Read again each time a tick is rescheduled, so a change takes effect from the next tick.
     */
    public int interval = 1000;

    private Handler handler = new Handler();
    public boolean isStarted = false;

    public Timer(int interval) {
        this.interval = interval;
    }

    public abstract void onTick(Timer which);

    private Runnable runnable = new Runnable() {
        public void run() {
            if (isStarted) {
                long dt = new Date().getTime();
                onTick(Timer.this);
                long delta = new Date().getTime() - dt;
                // Subtract the time spent in the tick so ticks stay evenly spaced
                handler.postDelayed(runnable, Math.max(0, interval - delta));
            }
        }
    };

    /**
     * Calling start again while running does not queue a second callback.
     */
    public synchronized void start() {
        if (!isStarted) {
            isStarted = true;
            // The first tick comes after one full interval, not at once.
            handler.postDelayed(runnable, interval);
        }
    }

    public synchronized void stop() {
        if (isStarted) {
            handler.removeCallbacks(runnable);
            isStarted = false;
        }
    }
}
