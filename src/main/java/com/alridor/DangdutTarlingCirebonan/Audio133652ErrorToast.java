package com.alridor.DangdutTarlingCirebonan;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user the track info could not be fetched.
 */
final class Audio133652ErrorToast implements Runnable {

    final Audio133652 audio;

    Audio133652ErrorToast(final Audio133652 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio133652.AUDIO_DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
