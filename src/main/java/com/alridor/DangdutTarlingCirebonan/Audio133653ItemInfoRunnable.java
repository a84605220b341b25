package com.alridor.DangdutTarlingCirebonan;

/**
 * Shows the track info dialog with only the title and description known. Every other track field
 * is set to empty.
 */
final class Audio133653ItemInfoRunnable implements Runnable {
    final Audio133653 activity;
    final AudioItem item;

    Audio133653ItemInfoRunnable(Audio133653 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio133653.DIALOG_GETTING_TRACK_INFO);
        this.activity.clearTrackInfoItem();
        this.activity.clearTrackInfoTask();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.resetScrollY();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio133653.DIALOG_TRACK_INFO);
    }
}
