/*
 * Each run switches the current-time view between visible and invisible, so posting it again and
 * again makes the time blink. While the view is null it does nothing.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.view.View;

final class Audio133651BlinkRunnable implements Runnable {

    final Audio133651 audio;

    Audio133651BlinkRunnable(final Audio133651 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipped after it is used, so the next run shows the opposite state.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
