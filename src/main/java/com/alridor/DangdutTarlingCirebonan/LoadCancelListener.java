package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * With no loader nothing happens, not even removeDialog(3).
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio133643 audio;

    LoadCancelListener(Audio133643 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoLoader != null) {
            // Interrupts the running loader before the dialog is removed.
            audio.trackInfoLoader.cancel(true);
            Audio133643.access$5300(audio);
            Audio133643.access$5000(audio);
            audio.removeDialog(3);
        }
    }
}
