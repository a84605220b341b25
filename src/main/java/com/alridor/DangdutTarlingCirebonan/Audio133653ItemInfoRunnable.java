package com.alridor.DangdutTarlingCirebonan;

/**
 * Shows dialog 2 with only the title and description known. Every other track field is set to empty.
 */
final class Audio133653ItemInfoRunnable implements Runnable {
    final Audio133653 activity;
    final AudioItem audioItem;

    Audio133653ItemInfoRunnable(Audio133653 audio, AudioItem audioItem) {
        this.activity = audio;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoItem();
        this.activity.clearTrackInfoTask();
        this.activity.trackInfoTitle = this.audioItem.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.getDescription();
        this.activity.resetScrollY();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
