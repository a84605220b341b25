package com.alridor.DangdutTarlingCirebonan;

final class Audio133653ResolveListener implements PlaybackListener {
    final Audio133653 activity;
    final AudioItem item;

    Audio133653ResolveListener(Audio133653 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -1 and -3 keep the URL in lastBad7Html. Other codes leave it unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                this.activity.lastBad7Html = url;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        // Hands the stream info to postTrackInfo together with the item captured at construction.
        this.activity.postTrackInfo(this.item, streamInfo);
    }
}
