/*
 * When its dialog is cancelled while a track info task exists, cancels that task with
 * interruption, clears the task and item, and removes dialog 3; with no task, it does nothing.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133650TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio133650 audio;

    Audio133650TaskCancelListener(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio133650.clearTrackInfoTask(audio);
            Audio133650.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }
}
