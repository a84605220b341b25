/*
 * On each run, shows or hides the activity's elapsed-time label according to the shared
 * blinkVisible flag and then inverts the flag. With no label, nothing changes, and each run makes
 * only one step, so it must run repeatedly to blink.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.view.View;

final class Audio133646BlinkRunnable implements Runnable {
    final Audio133646 audio;

    Audio133646BlinkRunnable(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.timeCurrentView != null) {
            if (this.audio.blinkVisible) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
