package com.alridor.DangdutTarlingCirebonan;

/**
 * Runs once a track's stream info has arrived. It closes dialog 3, then opens dialog 2 with
 * showingTrackInfo set.
 */
final class Audio133655TrackInfoRunnable implements Runnable {
  final Audio133655 activity;
  final AudioItem track;
  final StreamInfo trackData;

  Audio133655TrackInfoRunnable(Audio133655 activity, AudioItem track, StreamInfo trackData) {
    this.activity = activity;
    this.track = track;
    this.trackData = trackData;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(3);
    
    this.activity.setTrackInfo(this.track, this.trackData);
    this.activity.trackInfoScrollY = 0;
    
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    this.activity.isDifferentFromLastHtml(this.track.getUri());
  }
}
