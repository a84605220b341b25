package com.alridor.DangdutTarlingCirebonan;

/**
 * Flips timeCurrentView between visible (0) and invisible (4) on each run, so repeated runs make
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
                audio.timeCurrentView.setVisibility(0);
            } else {
                audio.timeCurrentView.setVisibility(4);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
