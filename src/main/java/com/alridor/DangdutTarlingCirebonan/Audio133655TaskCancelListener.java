package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133655TaskCancelListener implements DialogInterface.OnCancelListener {
  final Audio133655 activity;

  Audio133655TaskCancelListener(Audio133655 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // With no pending task this does nothing. Otherwise the task is cancelled with interruption
    // and the progress dialog is removed.
    if (this.activity.pendingTask != null) {
      this.activity.pendingTask.cancel(true);
      this.activity.pendingTask = null;
      this.activity.pendingItem = null;
      this.activity.removeDialog(Audio133655.DIALOG_GETTING_TRACK_INFO);
    }
  }
}
