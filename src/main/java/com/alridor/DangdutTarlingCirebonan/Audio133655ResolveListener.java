/*
 * Playback listener for one AudioItem. Stream info goes to postTrackInfo together with that item,
 * and an error with code -3 or -1 stores the failing url in lastBad7Html; other codes are ignored.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133655ResolveListener implements PlaybackListener {
  final Audio133655 activity;
  final AudioItem item;

  Audio133655ResolveListener(Audio133655 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo) {
    this.activity.postTrackInfo(this.item, streamInfo);
  }
  
  @Override
  public final void onError(String url, int errorCode) {
    switch (errorCode) {
      case -3:
      case -1:
        this.activity.lastBad7Html = url;
        break;
      default:
        break;
    }
  }
}
