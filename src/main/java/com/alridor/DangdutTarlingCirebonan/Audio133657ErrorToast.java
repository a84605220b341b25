/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, as a posted
 * Runnable holding the activity.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.Toast;

final class Audio133657ErrorToast implements Runnable {
  final Audio133657 activity;

  Audio133657ErrorToast(Audio133657 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
