package com.alridor.DangdutTarlingCirebonan;

import android.widget.Toast;

final class Audio133646ErrorToast implements Runnable {
    final Audio133646 audio;

    Audio133646ErrorToast(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dismisses the progress dialog first, then shows a long toast.
        this.audio.removeDialog(Audio133646.TRACK_INFO_LOAD_DIALOG);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
