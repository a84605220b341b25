/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked; which is
 * ignored, so all buttons act alike.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133646ClickListener implements DialogInterface.OnClickListener {
    final Audio133646 audio;

    Audio133646ClickListener(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
