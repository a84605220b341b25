package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133645TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio133645 audio;

    Audio133645TaskCancelListener(Audio133645 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, cancelling does nothing, so the progress dialog is not removed here. cancel(true)
        // also interrupts the task's thread if it is running.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(Audio133645.TRACK_INFO_LOAD_DIALOG);
        }
    }
}
