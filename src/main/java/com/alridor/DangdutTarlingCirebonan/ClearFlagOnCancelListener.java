package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * Clears dialogShown when the user cancels the dialog.
 */
final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio133653 activity;

    ClearFlagOnCancelListener(Audio133653 audio) {
        this.activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.dialogShown = false;
    }
}
