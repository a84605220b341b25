package com.alridor.DangdutTarlingCirebonan;

import android.widget.ScrollView;

/**
 * Scrolls to the activity's scrollY as read at run time.
 */
final class ScrollToTopRunnable implements Runnable {
    final Audio133653 activity;
    final ScrollView scrollView;

    ScrollToTopRunnable(Audio133653 audio, ScrollView scrollView) {
        this.activity = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.scrollY);
    }
}
