package com.alridor.DangdutTarlingCirebonan;

import android.view.View;

final class Audio133655BlinkRunnable implements Runnable {
  final Audio133655 activity;

  Audio133655BlinkRunnable(Audio133655 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // When blinkVisible is true the text is shown, otherwise it is hidden. The flag then flips,
    // so repeated posts make the text blink.
    if (this.activity.currentTimeView != null) {
      if (this.activity.blinkVisible) {
        this.activity.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.activity.currentTimeView.setVisibility(View.INVISIBLE);
      }
      this.activity.blinkVisible = !this.activity.blinkVisible;
    }
  }
}
