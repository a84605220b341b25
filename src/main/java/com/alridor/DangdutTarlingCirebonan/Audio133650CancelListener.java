/*
 * Clears Audio133650.showingTrackInfo when its dialog is cancelled; this is the flag that the info
 * callback and runnable set before showing dialog 2.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133650CancelListener implements DialogInterface.OnCancelListener {
    final Audio133650 audio;

    Audio133650CancelListener(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
