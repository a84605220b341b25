package com.alridor.DangdutTarlingCirebonan;

import android.view.View;

/**
 * Flips currentTimeText between visible and invisible on each run, so repeated runs make it blink.
 */
final class Audio133650BlinkRunnable implements Runnable {
    final Audio133650 audio;

    Audio133650BlinkRunnable(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeText != null) {
            if (audio.timeTextHidden) {
                audio.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeText.setVisibility(View.INVISIBLE);
            }
            audio.timeTextHidden = !audio.timeTextHidden;
        }
    }
}
