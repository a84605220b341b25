/*
 * A Runnable that moves one ScrollView to a vertical offset held on the activity, with the
 * horizontal offset fixed at zero.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.ScrollView;

/**
 * Scrolls to the activity's trackInfoScrollY as read at run time.
 */
final class Audio133653ScrollRunnable implements Runnable {
    final Audio133653 activity;
    final ScrollView scrollView;

    Audio133653ScrollRunnable(Audio133653 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Any sideways scroll is reset, because x is always 0 here.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
