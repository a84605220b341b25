package com.alridor.DangdutTarlingCirebonan;

/**
 * Shows the track-info dialog with only the item's title and description. Artist, album, year
 * and shoutcast are blanked.
 */
final class Audio133646ItemInfoRunnable implements Runnable {
    final Audio133646 audio;
    final AudioItem item;

    Audio133646ItemInfoRunnable(Audio133646 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(Audio133646.TRACK_INFO_LOAD_DIALOG);
        this.audio.clearTrackInfoItem();
        this.audio.clearTrackInfoTask();
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.resetScrollY();
        // The flag is set after the UI update and before showDialog, which comes last.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(Audio133646.TRACK_INFO_DIALOG);
    }
}
