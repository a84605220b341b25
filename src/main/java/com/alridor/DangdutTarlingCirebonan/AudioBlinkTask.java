package com.alridor.DangdutTarlingCirebonan;

/**
 * Flips timeCurrent between visible (0) and invisible (4) on each run, so repeated runs make it
 * blink.
 */
final class AudioBlinkTask implements Runnable {
    final Audio133643 audio;

    AudioBlinkTask(Audio133643 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrent != null) {
            if (audio.busy) {
                audio.timeCurrent.setVisibility(0);
            } else {
                audio.timeCurrent.setVisibility(4);
            }
            audio.busy = !audio.busy;
        }
    }
}
