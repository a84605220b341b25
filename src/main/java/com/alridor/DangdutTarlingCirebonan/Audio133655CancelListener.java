/*
 * Cancel listener for an Audio133655 dialog. Cancelling clears the activity's showingTrackInfo
 * flag, so no track info dialog counts as shown.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133655CancelListener implements DialogInterface.OnCancelListener {
  final Audio133655 activity;

  Audio133655CancelListener(Audio133655 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    this.activity.showingTrackInfo = false;
  }
}
