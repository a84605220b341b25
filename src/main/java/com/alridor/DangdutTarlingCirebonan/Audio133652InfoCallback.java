package com.alridor.DangdutTarlingCirebonan;

/**
 * Fills the track-info fields for one item and shows dialog 2.
 */
final class Audio133652InfoCallback implements InfoCallback {

    final Audio133652 audio;
    final AudioItem item;

    Audio133652InfoCallback(final Audio133652 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown, so the two never appear together.
        audio.removeDialog(3);
        Audio133652.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            // With no track info, artist, album and year are blank; the title and URL still come
            // from the item.
            audio.trackInfoYear = "";
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio133652.resetScrollY(audio);
        // Set before showDialog(2); dismissing the dialog clears it again.
        audio.showingTrackInfo = true;
        Audio133652.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }
}
