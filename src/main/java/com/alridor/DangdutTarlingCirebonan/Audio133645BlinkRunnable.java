package com.alridor.DangdutTarlingCirebonan;

import android.view.View;

/**
 * Flips timeCurrentView between visible and invisible on each run, so repeated runs make
 * it blink.
 */
final class Audio133645BlinkRunnable implements Runnable {
    final Audio133645 audio;

    Audio133645BlinkRunnable(Audio133645 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
