package com.alridor.DangdutTarlingCirebonan;

/**
 * Shows dialog 2 with only the item's title and URL; every other field is blank.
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
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.infoLoadTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
