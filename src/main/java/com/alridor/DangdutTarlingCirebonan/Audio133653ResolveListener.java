package com.alridor.DangdutTarlingCirebonan;

final class Audio133653ResolveListener implements PlaybackListener {
    final Audio133653 activity;
    final AudioItem audioItem;

    Audio133653ResolveListener(Audio133653 audio, AudioItem audioItem) {
        this.activity = audio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onError(String html, int errorCode) {
        String str = "onError: " + errorCode + " for: " + html;
        // Only codes -1 and -3 keep the html in lastBad7Html. Other codes leave it unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                this.activity.lastBad7Html = html;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onStreamInfo(StreamInfo streamUrl) {
        // Hands the stream info to postTrackInfo together with the item captured at construction.
        this.activity.postTrackInfo(this.audioItem, streamUrl);
    }
}
