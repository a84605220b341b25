/*
 * Receives loaded track info for one AudioItem. It closes the progress dialog, fills the
 * activity's trackInfo fields and opens the track info dialog with its scroll reset to the top.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133655InfoCallback implements InfoCallback {
  final Audio133655 activity;
  final AudioItem item;

  Audio133655InfoCallback(Audio133655 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onInfoLoaded(TrackInfo trackInfo) {
    this.activity.removeDialog(Audio133655.DIALOG_GETTING_TRACK_INFO);
    this.activity.pendingItem = null;

    this.activity.trackInfoTitle = this.item.getTitle();
    // A null trackInfo still opens the dialog: artist, album and year become empty strings, while
    // title and description come from the item.
    if (trackInfo != null) {
      this.activity.trackInfoArtist = trackInfo.getArtist();
      this.activity.trackInfoAlbum = trackInfo.getAlbum();
      this.activity.trackInfoYear = trackInfo.getYear();
    } else {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();

    this.activity.trackInfoScrollY = 0;
    
    this.activity.showingTrackInfo = true;
    // Clearing pendingTask means a later cancel of the progress dialog finds no task to stop,
    // since the task cancel listener acts only when pendingTask is non-null.
    this.activity.pendingTask = null;
    this.activity.showDialog(Audio133655.DIALOG_TRACK_INFO);
  }
}
