/*
 * On any button click in the dialog it is attached to, sets the activity's showingTrackInfo flag
 * back to false, whichever button was pressed.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class Audio133651ClickListener implements DialogInterface.OnClickListener {

    final Audio133651 audio;

    Audio133651ClickListener(final Audio133651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        audio.showingTrackInfo = false;
    }
}
