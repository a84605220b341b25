/*
 * Runnable that swaps the loading dialog for the track-info dialog for one item once its stream
 * info has arrived.
 */
package com.alridor.DangdutTarlingCirebonan;

/**
 * Closes dialog 3, fills the info with fillTrackInfo, then opens dialog 2 with showingTrackInfo set
 * first.
 */
final class Audio133650TrackInfoRunnable implements Runnable {
    final Audio133650 audio;
    final AudioItem item;
    final StreamInfo info;

    Audio133650TrackInfoRunnable(Audio133650 audio, AudioItem item, StreamInfo info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio133650.fillTrackInfo(audio, item, info);
        // Resets the saved offset that the scroll runnable restores onto the info view.
        Audio133650.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // Called after showDialog, and its result is discarded.
        Audio133650.isNewHtml(audio, item.getUri());
    }
}
