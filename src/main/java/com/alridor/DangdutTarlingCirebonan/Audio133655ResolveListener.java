package com.alridor.DangdutTarlingCirebonan;

final class Audio133655ResolveListener implements PlaybackListener {
  final Audio133655 activity;
  final AudioItem track;

  Audio133655ResolveListener(Audio133655 activity, AudioItem track) {
    this.activity = activity;
    this.track = track;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo) {
    this.activity.postTrackInfo(this.track, streamInfo);
  }
  
  @Override
  public final void onError(String url, int errorCode) {
    String msg = "onError: " + errorCode + " for: " + url;
    // Only error codes -3 and -1 record the URL in lastBad7Html. Every other code is ignored.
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
