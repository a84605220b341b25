package com.alridor.DangdutTarlingCirebonan;

/**
 * Opens dialog 2 for a track with no fetched info. Only title and description are filled, and
 * every other field is blank.
 */
final class Audio133657ItemInfoRunnable implements Runnable {
  final Audio133657 activity;
  final AudioItem track;

  Audio133657ItemInfoRunnable(Audio133657 activity, AudioItem track) {
    this.activity = activity;
    this.track = track;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Audio133657.clearTrackInfoItem(this.activity);

    Audio133657.clearTrackInfoTask(this.activity);
    this.activity.trackInfoTitle = this.track.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.track.getDescription();

    Audio133657.resetScrollY(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
