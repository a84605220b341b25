package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * Cancels the running info task and closes the progress dialog. Does nothing if no task exists.
 */
final class Audio133651TaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio133651 audio;

    Audio133651TaskCancelListener(final Audio133651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (audio.infoLoadTask != null) {
            // true allows an info load that is already running to be interrupted.
            audio.infoLoadTask.cancel(true);
            audio.infoLoadTask = null;
            audio.pendingTrackItem = null;
            audio.removeDialog(Audio133651.AUDIO_DIALOG_GETTING_TRACK_INFO);
        }
    }
}
