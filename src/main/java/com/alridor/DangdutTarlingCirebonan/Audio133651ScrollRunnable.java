/*
 * Scrolls the given ScrollView to trackInfoScrollY. The offset is read when the runnable runs, not
 * when it is created, so a value set in between is used.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.ScrollView;

final class Audio133651ScrollRunnable implements Runnable {

    final Audio133651 audio;
    final ScrollView view;

    Audio133651ScrollRunnable(final Audio133651 audio, final ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
