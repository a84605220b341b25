package com.alridor.DangdutTarlingCirebonan;

final class Audio133653TrackInfoRunnable implements Runnable {
    final Audio133653 activity;
    final AudioItem item;
    final StreamInfo streamInfo;

    Audio133653TrackInfoRunnable(Audio133653 activity, AudioItem item, StreamInfo streamInfo) {
        this.activity = activity;
        this.item = item;
        this.streamInfo = streamInfo;
    }

    @Override
    public final void run() {
        // Closes the progress dialog and shows the track info. showingTrackInfo is set before the
        // track info dialog opens, so its listeners can clear it.
        this.activity.removeDialog(Audio133653.DIALOG_GETTING_TRACK_INFO);
        this.activity.setTrackInfo(this.item, this.streamInfo);
        this.activity.resetScrollY();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio133653.DIALOG_TRACK_INFO);
        this.activity.isDifferentFromLastHtml(this.item.getUri());
    }
}
