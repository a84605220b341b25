package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo whenever a dialog button is pressed, whichever button it is.
 */
final class Audio133652ClickListener implements DialogInterface.OnClickListener {
    final Audio133652 activity;

    Audio133652ClickListener(Audio133652 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.activity.showingTrackInfo = false;
    }
}
