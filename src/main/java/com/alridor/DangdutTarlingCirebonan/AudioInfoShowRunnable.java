package com.alridor.DangdutTarlingCirebonan;

/**
 * Shows dialog 2 with only title and description. The other fields are blanked so earlier values
 * do not show.
 */
final class AudioInfoShowRunnable implements Runnable {
    final Audio133643 audio;
    final AudioItem item;

    AudioInfoShowRunnable(Audio133643 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio133643.access$5000(audio);
        Audio133643.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio133643.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
