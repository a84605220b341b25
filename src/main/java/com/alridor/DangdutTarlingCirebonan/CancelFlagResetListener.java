package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * Clears the activity's showingTrackInfo flag when the user cancels a dialog.
 */
final class CancelFlagResetListener implements DialogInterface.OnCancelListener {
    final Audio133652 activity;

    CancelFlagResetListener(Audio133652 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
