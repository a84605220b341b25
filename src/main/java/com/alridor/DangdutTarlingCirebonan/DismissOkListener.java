package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

/**
 * The OK button clears showingTrackInfo, as cancelling does.
 */
final class DismissOkListener implements DialogInterface.OnClickListener {
    final Audio133650 audio;

    DismissOkListener(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
