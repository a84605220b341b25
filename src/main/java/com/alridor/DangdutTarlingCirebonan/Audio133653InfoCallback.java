package com.alridor.DangdutTarlingCirebonan;

final class Audio133653InfoCallback implements InfoCallback {
    final Audio133653 activity;
    final AudioItem audioItem;

    Audio133653InfoCallback(Audio133653 audio, AudioItem audioItem) {
        this.activity = audio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo track) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoItem();
        this.activity.trackInfoTitle = this.audioItem.getTitle();
        // A null track leaves artist, album and year as empty strings rather than null.
        if (track != null) {
            this.activity.trackInfoArtist = track.getArtist();
            this.activity.trackInfoAlbum = track.getAlbum();
            this.activity.trackInfoYear = track.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is always cleared here.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.getDescription();
        this.activity.resetScrollY();
        // showingTrackInfo is set before clearTrackInfoTask and showDialog(2), so the dialog's listeners can
        // reset it.
        this.activity.showingTrackInfo = true;
        this.activity.clearTrackInfoTask();
        this.activity.showDialog(2);
    }
}
