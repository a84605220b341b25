/*
 * Scrolls the given scroll view to x 0 and the activity's trackInfoScrollY, read when the runnable
 * runs, not when it is built.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.ScrollView;

final class Audio133646ScrollRunnable implements Runnable {
    final Audio133646 audio;
    final ScrollView scrollView;

    Audio133646ScrollRunnable(Audio133646 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
