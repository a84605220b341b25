package com.alridor.DangdutTarlingCirebonan;

import android.view.View;

/**
 * Each run flips the time label between VISIBLE and INVISIBLE. INVISIBLE keeps its layout space.
 */
final class Audio133653BlinkRunnable implements Runnable {
    final Audio133653 activity;

    Audio133653BlinkRunnable(Audio133653 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
