package com.alridor.DangdutTarlingCirebonan;

/**
 * Opens the track info dialog for a track with no fetched info. Only title and details are filled,
 * and every other field is blank.
 */
final class Audio133655ItemInfoRunnable implements Runnable {
  final Audio133655 activity;
  final AudioItem item;

  Audio133655ItemInfoRunnable(Audio133655 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(Audio133655.DIALOG_GETTING_TRACK_INFO);
    this.activity.pendingItem = null;

    this.activity.pendingTask = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();

    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(Audio133655.DIALOG_TRACK_INFO);
  }
}
