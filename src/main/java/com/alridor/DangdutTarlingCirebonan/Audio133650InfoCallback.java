/*
 * Handles the result of a track info lookup for one item. It closes dialog 3, fills the screen's
 * trackInfo fields from the item and the returned TrackInfo, resets the saved scroll position and
 * opens dialog 2. A null info leaves artist, album and year empty, and shoutcast is cleared in
 * every case.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133650InfoCallback implements InfoCallback {
    final Audio133650 audio;
    final AudioItem item;

    Audio133650InfoCallback(Audio133650 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        audio.removeDialog(3);
        Audio133650.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio133650.resetScrollY(audio);
        audio.showingTrackInfo = true;
        // The finished task is cleared before the dialog opens.
        Audio133650.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }
}
