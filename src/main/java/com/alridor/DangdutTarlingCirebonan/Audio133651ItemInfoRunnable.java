/*
 * Swaps the progress dialog for the track-info dialog, filling only the activity's title and
 * description from the item and blanking the other fields; it must run on the UI thread because it
 * touches dialogs.
 */
package com.alridor.DangdutTarlingCirebonan;

/**
 * Shows the track-info dialog with only the item's title and description; every other field is
 * blank.
 */
final class Audio133651ItemInfoRunnable implements Runnable {

    final Audio133651 audio;
    final AudioItem item;

    Audio133651ItemInfoRunnable(final Audio133651 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio133651.AUDIO_DIALOG_GETTING_TRACK_INFO);
        // Clears the pending item and load task so no load still counts as in progress.
        audio.pendingTrackItem = null;
        audio.infoLoadTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoShoutcast = "";
        // Reset before showing, so the dialog opens at the top rather than at an earlier track's
        // scroll offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio133651.AUDIO_DIALOG_TRACK_INFO);
    }
}
