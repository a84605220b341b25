package com.alridor.DangdutTarlingCirebonan;

/**
 * Fills the track-info fields for one item and shows the track-info dialog.
 */
final class Audio133651InfoCallback implements InfoCallback {

    final Audio133651 audio;
    final AudioItem item;

    Audio133651InfoCallback(final Audio133651 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(final TrackInfo trackInfo) {
        // The progress dialog is removed before the track-info dialog is shown, so the two never
        // appear together.
        audio.removeDialog(Audio133651.AUDIO_DIALOG_GETTING_TRACK_INFO);
        audio.pendingTrackItem = null;
        audio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            // With no track info, artist, album and year are blank; the title and description still
            // come from the item.
            audio.trackInfoYear = "";
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        // Set before the dialog is shown; the cancel and click listeners clear it again.
        audio.showingTrackInfo = true;
        audio.infoLoadTask = null;
        audio.showDialog(Audio133651.AUDIO_DIALOG_TRACK_INFO);
    }
}
