/*
 * Scrolls the given ScrollView to x 0 and the saved trackInfoScrollY, which is read at run time so
 * the latest saved value is used.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.ScrollView;

final class Audio133650ScrollRunnable implements Runnable {
    final Audio133650 audio;
    final ScrollView scrollView;

    Audio133650ScrollRunnable(Audio133650 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
