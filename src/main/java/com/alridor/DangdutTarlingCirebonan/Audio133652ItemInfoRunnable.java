package com.alridor.DangdutTarlingCirebonan;

/**
 * Shows dialog 2 with only the item's title and URL; every other field is blank.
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
        audio.removeDialog(3);
        Audio133652.clearTrackInfoItem(audio);
        Audio133652.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoShoutcast = "";
        Audio133652.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
