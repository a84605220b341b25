package com.alridor.DangdutTarlingCirebonan;

/**
 * Opens dialog 2 for a track with no fetched info. Only title and details are filled, and every
 * other field is blank.
 */
final class ShowLoadedTrackRunnable implements Runnable {
  final Audio133655 activity;
  final AudioItem track;

  ShowLoadedTrackRunnable(Audio133655 activity, AudioItem track) {
    this.activity = activity;
    this.track = track;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Audio133655.access$5000(this.activity);

    Audio133655.access$5300(this.activity);
    this.activity.trackInfoTitle = this.track.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDetails = this.track.getDetails();

    Audio133655.access$4600(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
