/*
 * Clears showingTrackInfo when any button of the dialog it listens to is clicked, whatever the
 * which value.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133645ClickListener implements DialogInterface.OnClickListener {
    final Audio133645 audio;

    Audio133645ClickListener(Audio133645 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
