/*
 * Fills the activity's track-info fields when a tag load finishes, then replaces the loading
 * dialog with the track-info dialog for the item given at construction.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133645InfoCallback implements InfoCallback {
    final Audio133645 audio;
    final AudioItem item;

    Audio133645InfoCallback(Audio133645 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        this.audio.removeDialog(Audio133645.TRACK_INFO_LOAD_DIALOG);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null info, which AssetLoadTask returns when reading the tags throws, blanks artist,
        // album and year rather than keeping the previous track's values.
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
        // Each new dialog starts scrolled to the top.
        this.audio.trackInfoScrollY = 0;
        // The flag is set before the track-info dialog is shown.
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoTask = null;
        this.audio.showDialog(Audio133645.TRACK_INFO_DIALOG);
    }
}
