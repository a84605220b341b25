package com.alridor.DangdutTarlingCirebonan;

/**
 * Fills the track-info fields for one item and shows the track-info dialog.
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
        // The progress dialog is removed before the track-info dialog is shown, so the two never
        // appear together.
        audio.removeDialog(Audio133652.AUDIO_DIALOG_GETTING_TRACK_INFO);
        Audio133652.clearTrackInfoItem(audio);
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
        Audio133652.resetScrollY(audio);
        // Set before the dialog is shown; dismissing the dialog clears it again.
        audio.showingTrackInfo = true;
        Audio133652.clearTrackInfoTask(audio);
        audio.showDialog(Audio133652.AUDIO_DIALOG_TRACK_INFO);
    }
}
