/*
 * Writes the activity's showingTrackInfo flag through the stored reference; the dialog argument is
 * ignored too, so any dialog wired to this listener resets the same flag.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any dialog button, whatever "which" is.
 */
final class Audio133653ClickListener implements DialogInterface.OnClickListener {
    final Audio133653 activity;

    Audio133653ClickListener(Audio133653 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
