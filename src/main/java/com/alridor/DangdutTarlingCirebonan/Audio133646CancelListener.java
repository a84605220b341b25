/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133646CancelListener implements DialogInterface.OnCancelListener {
    final Audio133646 audio;

    Audio133646CancelListener(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
