package com.alridor.DangdutTarlingCirebonan;

/**
 * Shows dialog 2 with the item's stream info, then compares its URL with the last bad status
 * page (the result is not used).
 */
final class Audio133646TrackInfoRunnable implements Runnable {
    final Audio133646 audio;
    final AudioItem item;
    final StreamInfo callback;

    Audio133646TrackInfoRunnable(Audio133646 audio, AudioItem item, StreamInfo info) {
        this.audio = audio;
        this.item = item;
        this.callback = info;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.callback);
        this.audio.resetScrollY();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isNewPageHtml(this.item.getUri());
    }
}
