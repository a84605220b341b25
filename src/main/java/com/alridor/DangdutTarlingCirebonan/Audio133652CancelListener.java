package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * Clears the activity's showingTrackInfo flag when the user cancels a dialog.
 */
final class Audio133652CancelListener implements DialogInterface.OnCancelListener {
    final Audio133652 audio;

    Audio133652CancelListener(Audio133652 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
