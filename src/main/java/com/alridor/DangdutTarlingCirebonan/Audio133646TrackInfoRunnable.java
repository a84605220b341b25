package com.alridor.DangdutTarlingCirebonan;

/**
 * Shows the track-info dialog with the item's stream info, then compares its URL with the last bad
 * status page (the result is not used).
 */
final class Audio133646TrackInfoRunnable implements Runnable {
    final Audio133646 audio;
    final AudioItem item;
    final StreamInfo info;

    Audio133646TrackInfoRunnable(Audio133646 audio, AudioItem item, StreamInfo info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(Audio133646.TRACK_INFO_LOAD_DIALOG);
        this.audio.setTrackInfo(this.item, this.info);
        this.audio.resetScrollY();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(Audio133646.TRACK_INFO_DIALOG);
        this.audio.isNewPageHtml(this.item.getUri());
    }
}
