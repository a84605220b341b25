/*
 * Fills the activity's track-info fields once info for one item has loaded, then swaps the loading
 * dialog for the track-info dialog. The title and description always come from the item, and the
 * artist, album and year come from the loaded info.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133646InfoCallback implements InfoCallback {
    final Audio133646 audio;
    final AudioItem item;

    Audio133646InfoCallback(Audio133646 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        this.audio.removeDialog(Audio133646.TRACK_INFO_LOAD_DIALOG);
        this.audio.clearTrackInfoItem();
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null info blanks the artist, album and year instead of failing, so the dialog still
        // opens with the item's own title and description.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Shoutcast text is always cleared on this path.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.resetScrollY();
        // The flag is set before the track-info dialog is shown.
        this.audio.showingTrackInfo = true;
        this.audio.clearTrackInfoTask();
        this.audio.showDialog(Audio133646.TRACK_INFO_DIALOG);
    }
}
