package com.alridor.DangdutTarlingCirebonan;

/**
 * Opens dialog 2 for a track with no fetched info. Only title and details are filled, and every
 * other field is blank.
 */
final class Audio133655ItemInfoRunnable implements Runnable {
  final Audio133655 activity;
  final AudioItem track;

  Audio133655ItemInfoRunnable(Audio133655 activity, AudioItem track) {
    this.activity = activity;
    this.track = track;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    this.activity.pendingItem = null;

    this.activity.pendingTask = null;
    this.activity.trackInfoTitle = this.track.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.track.getDescription();

    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
