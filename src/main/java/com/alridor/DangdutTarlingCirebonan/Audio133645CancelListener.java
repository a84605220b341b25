/*
 * Clears showingTrackInfo when the dialog it listens to is cancelled, matching the true that
 * Audio133645ItemInfoRunnable sets before showing the track-info dialog.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133645CancelListener implements DialogInterface.OnCancelListener {
    final Audio133645 audio;

    Audio133645CancelListener(Audio133645 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
