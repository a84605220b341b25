/*
 * Shows dialog 2 with a track's fetched stream info. It removes dialog 3, fills the track fields
 * from the track and trackData, resets the scroll, sets showingTrackInfo, and finally calls
 * isNewHtml with the track's URI.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133657TrackInfoRunnable implements Runnable {
  final Audio133657 activity;
  final AudioItem track;
  final StreamInfo trackData;

  Audio133657TrackInfoRunnable(Audio133657 activity, AudioItem track, StreamInfo trackData) {
    this.activity = activity;
    this.track = track;
    this.trackData = trackData;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(3);
    
    Audio133657.fillTrackInfo(this.activity, this.track, this.trackData);
    Audio133657.resetScrollY(this.activity);
    
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    Audio133657.isNewHtml(this.activity, this.track.getUri());
  }
}
