/*
 * Handles loaded info for one track: it closes dialog 3, clears the previous item, fills the
 * activity's track-info fields from the track and the TrackInfo, then sets showingTrackInfo and
 * opens dialog 2.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133657InfoCallback implements InfoCallback {
  final Audio133657 activity;
  final AudioItem track;

  Audio133657InfoCallback(Audio133657 activity, AudioItem track) {
    this.activity = activity;
    this.track = track;
  }

  @Override
  public final void onInfoLoaded(TrackInfo trackInfo) {
    this.activity.removeDialog(3);
    Audio133657.clearTrackInfoItem(this.activity);

    // Title and description always come from the track itself, not from TrackInfo.
    this.activity.trackInfoTitle = this.track.getTitle();
    // A null TrackInfo still opens the dialog, with artist, album and year left blank.
    if (trackInfo != null) {
      this.activity.trackInfoArtist = trackInfo.getArtist();
      this.activity.trackInfoAlbum = trackInfo.getAlbum();
      this.activity.trackInfoYear = trackInfo.getYear();
    } else {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    // The shoutcast field is blank on this path whatever TrackInfo holds.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.track.getDescription();

    Audio133657.resetScrollY(this.activity);

    this.activity.showingTrackInfo = true;
    Audio133657.clearTrackInfoTask(this.activity);
    this.activity.showDialog(2);
  }
}
