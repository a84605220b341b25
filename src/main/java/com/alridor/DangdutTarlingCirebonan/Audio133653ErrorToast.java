package com.alridor.DangdutTarlingCirebonan;

import android.widget.Toast;

final class Audio133653ErrorToast implements Runnable {
    final Audio133653 activity;

    Audio133653ErrorToast(Audio133653 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1);
        toast.show();
    }
}
