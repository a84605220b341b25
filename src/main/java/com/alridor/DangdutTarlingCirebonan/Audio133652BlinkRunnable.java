package com.alridor.DangdutTarlingCirebonan;

import android.view.View;

/**
 * Makes the current-time view blink by switching it between visible and invisible on each run. If
 * the view is null it does nothing and leaves the flag unchanged.
 */
final class Audio133652BlinkRunnable implements Runnable {

    final Audio133652 audio;

    Audio133652BlinkRunnable(final Audio133652 audio) {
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
            // Inverted after use, so the next run shows the opposite state.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
