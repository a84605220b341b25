/*
 * Refreshes the seek bar and time text from the service's position and re-posts itself every
 * second, forming a polling loop that ends once the service is not playing.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133653ProgressUpdater implements Runnable {
    final Audio133653 activity;

    Audio133653ProgressUpdater(Audio133653 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int progress = this.activity.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (progress != -1) {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTimeText(Audio133653.formatTime(progress));
                } else {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTimeText("0:00");
                }
                // The loop continues only while playing. Pausing or stopping ends it until the
                // runnable is posted again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar only shouldTrackPosition runs, and nothing is rescheduled.
                this.activity.shouldTrackPosition();
            }
        }
    }
}
