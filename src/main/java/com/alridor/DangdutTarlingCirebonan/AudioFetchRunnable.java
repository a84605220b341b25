package com.alridor.DangdutTarlingCirebonan;

/**
 * Closes dialog 3, fills the info via access$3200, then opens dialog 2 with showingTrackInfo set
 * first.
 */
final class AudioFetchRunnable implements Runnable {
    final Audio133645 audio;
    final AudioItem item;
    final StreamInfo info;

    AudioFetchRunnable(Audio133645 audio, AudioItem item, StreamInfo info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio133645.access$3200(audio, item, info);
        Audio133645.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio133645.access$4100(audio, item.getUrl());
    }
}
