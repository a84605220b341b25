package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * On cancel, stops the running task, clears track info and removes the progress dialog.
 */
final class Audio133653TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio133653 activity;

    Audio133653TaskCancelListener(Audio133653 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is running.
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            this.activity.clearTrackInfoTask();
            this.activity.clearTrackInfoItem();
            this.activity.removeDialog(Audio133653.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
