package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * Clears the activity's showingTrackInfo flag when the user cancels a dialog.
 */
final class Audio133652CancelListener implements DialogInterface.OnCancelListener {
    final Audio133652 activity;

    Audio133652CancelListener(Audio133652 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
