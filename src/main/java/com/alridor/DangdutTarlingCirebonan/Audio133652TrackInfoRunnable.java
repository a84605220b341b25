package com.alridor.DangdutTarlingCirebonan;

/**
 * Loads stream info for one item, then shows dialog 2 in place of dialog 3.
 */
final class Audio133652TrackInfoRunnable implements Runnable {

    final Audio133652 audio;
    final StreamInfo info;
    final AudioItem item;

    Audio133652TrackInfoRunnable(final Audio133652 audio, final AudioItem item, final StreamInfo info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio133652.fillTrackInfo(audio, item, info);
        Audio133652.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // Runs after the dialog is shown and receives the item's raw URL.
        Audio133652.isNewHtml(audio, item.getUri());
    }
}
