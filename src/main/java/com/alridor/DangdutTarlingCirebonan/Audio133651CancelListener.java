/*
 * When the dialog it is attached to is cancelled, sets the activity's showingTrackInfo flag back
 * to false. It keeps no other state.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133651CancelListener implements DialogInterface.OnCancelListener {

    final Audio133651 audio;

    Audio133651CancelListener(final Audio133651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
