package com.alridor.DangdutTarlingCirebonan;

/**
 * Runs once a track's stream info has arrived. It closes the progress dialog, then opens the track
 * info dialog with showingTrackInfo set.
 */
final class Audio133655TrackInfoRunnable implements Runnable {
  final Audio133655 activity;
  final AudioItem item;
  final StreamInfo streamInfo;

  Audio133655TrackInfoRunnable(Audio133655 activity, AudioItem item, StreamInfo streamInfo) {
    this.activity = activity;
    this.item = item;
    this.streamInfo = streamInfo;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(Audio133655.DIALOG_GETTING_TRACK_INFO);
    
    this.activity.setTrackInfo(this.item, this.streamInfo);
    this.activity.trackInfoScrollY = 0;
    
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(Audio133655.DIALOG_TRACK_INFO);
    this.activity.isDifferentFromLastHtml(this.item.getUri());
  }
}
