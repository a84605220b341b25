/*
 * Copies the service position into the seek bar and time label. While the service is playing, it
 * reposts the activity's progressRunnable every 1000 ms, so the loop stops once playback stops.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133657ProgressUpdater implements Runnable {
  final Audio133657 activity;

  Audio133657ProgressUpdater(Audio133657 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (this.activity.audioService != null) {
      if (this.activity.seekBar != null) {
        int progress = this.activity.audioService.getPosition();
        // -1 means there is no position. The bar still gets -1, and the label shows 0:00.
        if (progress != -1) {
          this.activity.seekBar.setProgress(progress);
          this.activity.setCurrentTimeText(Audio133657.formatTime(progress));
        } else {
          this.activity.seekBar.setProgress(progress);
          this.activity.setCurrentTimeText("0:00");
        }

        if (this.activity.audioService.isPlaying()) {
          this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
        }

      } else {
        // Without a seek bar nothing is reposted, so the update loop ends here.
        Audio133657.shouldTrackPosition();
      }
    }
  }
}
