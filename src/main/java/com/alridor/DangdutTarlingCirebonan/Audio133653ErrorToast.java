/*
 * Reports a failed track info lookup by removing the getting-info dialog and then showing a long
 * toast; both touch the UI, so it must run on the UI thread.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.Toast;

final class Audio133653ErrorToast implements Runnable {
    final Audio133653 activity;

    Audio133653ErrorToast(Audio133653 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio133653.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
