package com.alridor.DangdutTarlingCirebonan;

final class Audio133657ResolveListener implements PlaybackListener {
  final Audio133657 activity;
  final AudioItem track;

  Audio133657ResolveListener(Audio133657 activity, AudioItem track) {
    this.activity = activity;
    this.track = track;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo) {
    Audio133657.postTrackInfoFor(this.activity, this.track, streamInfo);
  }

  @Override
  public final void onError(String url, int errorCode) {
    // Only error codes -3 and -1 record the URL in lastBadHtml. Every other code is ignored.
    switch (errorCode) {
      case -3:
      case -1:
        this.activity.lastBadHtml = url;
        break;
      default:
        break;
    }
  }
}
