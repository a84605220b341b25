package com.alridor.DangdutTarlingCirebonan;

/**
 * Fills the track info from the item and its stream info, then shows the track-info dialog in
 * place of the progress dialog.
 */
final class Audio133651TrackInfoRunnable implements Runnable {

    final Audio133651 audio;
    final StreamInfo info;
    final AudioItem item;

    Audio133651TrackInfoRunnable(final Audio133651 audio, final AudioItem item, final StreamInfo info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio133651.AUDIO_DIALOG_GETTING_TRACK_INFO);
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio133651.AUDIO_DIALOG_TRACK_INFO);
        // Runs after the dialog is shown and receives the item's raw URI.
        audio.isNewHtml(item.getUri());
    }
}
