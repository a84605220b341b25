package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * On cancel, stops the running task and clears its pending item and the progress dialog.
 */
final class Audio133652TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio133652 audio;

    Audio133652TaskCancelListener(Audio133652 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running there is nothing to undo.
        if (this.audio.infoLoadTask != null) {
            this.audio.infoLoadTask.cancel(true);
            Audio133652.clearTrackInfoTask(this.audio);
            Audio133652.clearTrackInfoItem(this.audio);
            this.audio.removeDialog(Audio133652.AUDIO_DIALOG_GETTING_TRACK_INFO);
        }
    }
}
