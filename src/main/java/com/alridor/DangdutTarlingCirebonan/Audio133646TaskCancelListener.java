package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133646TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio133646 audio;

    Audio133646TaskCancelListener(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, cancelling does nothing, so the progress dialog is not removed here. cancel(true)
        // also interrupts the task's thread if it is running.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.clearTrackInfoTask();
            this.audio.clearTrackInfoItem();
            this.audio.removeDialog(Audio133646.TRACK_INFO_LOAD_DIALOG);
        }
    }
}
