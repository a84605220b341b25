package com.alridor.DangdutTarlingCirebonan;

import android.content.DialogInterface;

final class DismissResetListenerA implements DialogInterface.OnClickListener {
    final Audio133645 audio;

    DismissResetListenerA(Audio133645 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which is not checked.
        this.audio.showingTrackInfo = false;
    }
}
