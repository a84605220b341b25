package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * On cancel, stops the running task and clears its track info and dialog 3.
 */
final class Audio133652TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio133652 activity;

    Audio133652TaskCancelListener(Audio133652 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running there is nothing to undo.
        if (this.activity.infoLoadTask != null) {
            this.activity.infoLoadTask.cancel(true);
            Audio133652.clearTrackInfoTask(this.activity);
            Audio133652.clearTrackInfoItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
