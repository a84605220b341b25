package com.alridor.DangdutTarlingCirebonan;

/**
 * Fills the track info from the item and its stream info, then shows the track-info dialog in
 * place of the progress dialog.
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
        audio.removeDialog(Audio133652.AUDIO_DIALOG_GETTING_TRACK_INFO);
        Audio133652.fillTrackInfo(audio, item, info);
        Audio133652.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(Audio133652.AUDIO_DIALOG_TRACK_INFO);
        // Runs after the dialog is shown and receives the item's raw URL.
        Audio133652.isNewHtml(audio, item.getUri());
    }
}
