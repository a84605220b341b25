/*
 * Runs as a posted task that swaps the progress dialog for the track-info dialog, clearing the
 * pending fetch state first and filling the info fields from the item alone.
 */
package com.alridor.DangdutTarlingCirebonan;

/**
 * Shows the track-info dialog with only the item's title and description; every other field is
 * blank.
 */
final class Audio133652ItemInfoRunnable implements Runnable {

    final Audio133652 audio;
    final AudioItem item;

    Audio133652ItemInfoRunnable(final Audio133652 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio133652.AUDIO_DIALOG_GETTING_TRACK_INFO);
        Audio133652.clearTrackInfoItem(audio);
        Audio133652.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // Year, artist, album and shoutcast are set to empty strings rather than kept from an
        // earlier track.
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoShoutcast = "";
        Audio133652.resetScrollY(audio);
        // The flag is set before showDialog, so it is already true while the dialog is being
        // prepared.
        audio.showingTrackInfo = true;
        audio.showDialog(Audio133652.AUDIO_DIALOG_TRACK_INFO);
    }
}
