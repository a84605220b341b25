/*
 * Click listener for an Audio133655 dialog. A press of any button, whatever the value of which,
 * clears showingTrackInfo just as cancelling does.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133655ClickListener implements DialogInterface.OnClickListener {
  final Audio133655 activity;
  
  Audio133655ClickListener(Audio133655 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.activity.showingTrackInfo = false;
  }
}
