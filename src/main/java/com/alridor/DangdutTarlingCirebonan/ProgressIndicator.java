package com.alridor.DangdutTarlingCirebonan;

import android.os.Handler;

/**
 * Runs a screen's blink runnable every 500 ms on the thread that built it (the UI thread)
 * while playback is paused.
 */
final class ProgressIndicator {
    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler();
    private final Runnable blink;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blink.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    ProgressIndicator(Runnable blink) {
        this.blink = blink;
    }

    /** Runs the blink now and every 500 ms after; does nothing while already running. */
    void start() {
        if (!running) {
            running = true;
            tick.run();
        }
    }

    /** Stops the blinking; the caller makes the label visible. */
    void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
