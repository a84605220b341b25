package com.alridor.DangdutTarlingCirebonan;

import android.widget.Toast;

/**
 * Closes the progress dialog and reports in a long toast that the track info could not be loaded.
 */
final class Audio133655ErrorToast implements Runnable {
  final Audio133655 activity;

  Audio133655ErrorToast(Audio133655 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(Audio133655.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
