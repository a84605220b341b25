package com.alridor.DangdutTarlingCirebonan;

import android.widget.ScrollView;

/**
 * Scrolls to the activity's trackInfoScrollY as it is when run, not when constructed.
 */
final class Audio133652ScrollRunnable implements Runnable {
    final Audio133652 audio;
    final ScrollView scrollView;

    Audio133652ScrollRunnable(Audio133652 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
