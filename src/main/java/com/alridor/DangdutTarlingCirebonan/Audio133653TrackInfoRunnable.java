package com.alridor.DangdutTarlingCirebonan;

final class Audio133653TrackInfoRunnable implements Runnable {
    final Audio133653 activity;
    final AudioItem audioItem;
    final StreamInfo streamInfo;

    Audio133653TrackInfoRunnable(Audio133653 audio, AudioItem audioItem, StreamInfo streamInfo) {
        this.activity = audio;
        this.audioItem = audioItem;
        this.streamInfo = streamInfo;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and starts playback. showingTrackInfo is set before dialog 2 opens, so its
        // listeners can clear it.
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.audioItem, this.streamInfo);
        this.activity.resetScrollY();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.isDifferentFromLastHtml(this.audioItem.getUri());
    }
}
