/*
 * Dialog button listener for Audio133650 that lowers the showingTrackInfo flag, which the info
 * runnables and callback raise before showDialog(2).
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * The OK button clears showingTrackInfo, as cancelling does.
 */
final class Audio133650ClickListener implements DialogInterface.OnClickListener {
    final Audio133650 audio;

    Audio133650ClickListener(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which index is not checked.
        audio.showingTrackInfo = false;
    }
}
