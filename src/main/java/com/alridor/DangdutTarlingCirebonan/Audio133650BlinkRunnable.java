package com.alridor.DangdutTarlingCirebonan;

/**
 * Flips currentTimeText between visible (0) and invisible (4) on each run, so repeated runs make it
 * blink.
 */
final class Audio133650BlinkRunnable implements Runnable {
    final Audio133650 audio;

    Audio133650BlinkRunnable(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeText != null) {
            if (audio.sUnusedFlag) {
                audio.currentTimeText.setVisibility(0);
            } else {
                audio.currentTimeText.setVisibility(4);
            }
            audio.sUnusedFlag = !audio.sUnusedFlag;
        }
    }
}
