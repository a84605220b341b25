package com.alridor.DangdutTarlingCirebonan;

final class Audio133653InfoCallback implements InfoCallback {
    final Audio133653 activity;
    final AudioItem item;

    Audio133653InfoCallback(Audio133653 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(Audio133653.DIALOG_GETTING_TRACK_INFO);
        this.activity.clearTrackInfoItem();
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null trackInfo leaves artist, album and year as empty strings rather than null.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is always cleared here.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.resetScrollY();
        // showingTrackInfo is set before clearTrackInfoTask and the dialog opens, so its listeners
        // can reset it.
        this.activity.showingTrackInfo = true;
        this.activity.clearTrackInfoTask();
        this.activity.showDialog(Audio133653.DIALOG_TRACK_INFO);
    }
}
