/*
 * Does one blink step on Audio133657's time view: it shows the view if timeTextHidden is set,
 * hides it otherwise, and flips the flag. It does nothing without a view and does not repost
 * itself.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.view.View;

final class Audio133657BlinkRunnable implements Runnable {
  final Audio133657 activity;

  Audio133657BlinkRunnable(Audio133657 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (this.activity.currentTimeView != null) {
      if (this.activity.timeTextHidden) {
        this.activity.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.activity.currentTimeView.setVisibility(View.INVISIBLE);
      }
      this.activity.timeTextHidden = !this.activity.timeTextHidden;
    }
  }
}
