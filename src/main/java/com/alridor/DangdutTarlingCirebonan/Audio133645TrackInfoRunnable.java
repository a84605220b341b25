package com.alridor.DangdutTarlingCirebonan;

/**
 * Closes the progress dialog, fills the info with setTrackInfo, then opens the track-info dialog
 * with showingTrackInfo set first.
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
        audio.removeDialog(Audio133645.TRACK_INFO_LOAD_DIALOG);
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio133645.TRACK_INFO_DIALOG);
        audio.isNewPageHtml(item.getUri());
    }
}
