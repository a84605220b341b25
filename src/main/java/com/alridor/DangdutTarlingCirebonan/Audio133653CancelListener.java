/*
 * Holds the activity only to write its showingTrackInfo field; the dialog argument is never read,
 * so any dialog using this listener resets the same flag.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the user cancels the dialog.
 */
final class Audio133653CancelListener implements DialogInterface.OnCancelListener {
    final Audio133653 activity;

    Audio133653CancelListener(Audio133653 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
