/*
 * Opens dialog 2 for one item without any lookup. It closes dialog 3, drops the pending info item
 * and task, takes the title and description from the item, empties artist, album, year and
 * shoutcast, then resets the scroll position and sets showingTrackInfo.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133650ItemInfoRunnable implements Runnable {
    final Audio133650 audio;
    final AudioItem item;

    Audio133650ItemInfoRunnable(Audio133650 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio133650.clearTrackInfoItem(audio);
        Audio133650.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio133650.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
