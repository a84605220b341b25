package com.alridor.DangdutTarlingCirebonan;

import android.widget.Toast;

/**
 * Closes the loading dialog and shows a long toast.
 */
final class Audio133650ErrorToast implements Runnable {
    final Audio133650 audio;

    Audio133650ErrorToast(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
