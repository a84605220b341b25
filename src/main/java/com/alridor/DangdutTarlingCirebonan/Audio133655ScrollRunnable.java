/*
 * Scrolls the given ScrollView to x 0 and the activity's saved trackInfoScrollY. The info
 * callbacks set that value to 0, so new info opens at the top.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.ScrollView;

final class Audio133655ScrollRunnable implements Runnable {
  final Audio133655 activity;
  final ScrollView scrollView;
  
  Audio133655ScrollRunnable(Audio133655 activity, ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
