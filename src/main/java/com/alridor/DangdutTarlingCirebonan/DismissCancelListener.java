package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears showingTrackInfo, as the OK button does.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio133650 audio;

    DismissCancelListener(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
