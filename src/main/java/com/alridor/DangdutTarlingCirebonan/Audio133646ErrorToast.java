package com.alridor.DangdutTarlingCirebonan;

import android.widget.Toast;

final class Audio133646ErrorToast implements Runnable {
    final Audio133646 audio;

    Audio133646ErrorToast(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3 first, then shows a long toast (1 is LENGTH_LONG).
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
