package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo whenever a dialog button is pressed, whichever button it is.
 */
final class Audio133652ClickListener implements DialogInterface.OnClickListener {
    final Audio133652 audio;

    Audio133652ClickListener(Audio133652 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.audio.showingTrackInfo = false;
    }
}
