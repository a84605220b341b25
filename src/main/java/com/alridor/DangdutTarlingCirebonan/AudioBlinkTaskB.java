package com.alridor.DangdutTarlingCirebonan;

/**
 * Flips timeCurrentView between visible (0) and invisible (4) on each run, so repeated runs make
 * it blink.
 */
final class AudioBlinkTaskB implements Runnable {
    final Audio133645 audio;

    AudioBlinkTaskB(Audio133645 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.hasStarted) {
                audio.timeCurrentView.setVisibility(0);
            } else {
                audio.timeCurrentView.setVisibility(4);
            }
            audio.hasStarted = !audio.hasStarted;
        }
    }
}
