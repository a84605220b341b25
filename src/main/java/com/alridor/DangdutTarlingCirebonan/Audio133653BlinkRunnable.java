package com.alridor.DangdutTarlingCirebonan;

/**
 * Each run flips the time label between VISIBLE (0) and INVISIBLE (4). INVISIBLE keeps its layout
 * space.
 */
final class Audio133653BlinkRunnable implements Runnable {
    final Audio133653 activity;

    Audio133653BlinkRunnable(Audio133653 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
