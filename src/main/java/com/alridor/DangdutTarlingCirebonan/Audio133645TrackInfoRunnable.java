package com.alridor.DangdutTarlingCirebonan;

/**
 * Closes dialog 3, fills the info with setTrackInfo, then opens dialog 2 with showingTrackInfo set
 * first.
 */
final class Audio133645TrackInfoRunnable implements Runnable {
    final Audio133645 audio;
    final AudioItem item;
    final StreamInfo info;

    Audio133645TrackInfoRunnable(Audio133645 audio, AudioItem item, StreamInfo info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewPageHtml(item.getUri());
    }
}
