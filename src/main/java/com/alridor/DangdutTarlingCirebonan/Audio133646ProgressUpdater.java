/*
 * Copies the audio service's playback position into the seek bar and elapsed-time label. It then
 * reposts itself on the seek bar after 1000 ms while the service is playing, so the updates stop
 * once playback stops.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133646ProgressUpdater implements Runnable {
    final Audio133646 audio;

    Audio133646ProgressUpdater(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int currentPosition = this.audio.audioService.getPosition();
                // A position of -1 shows 0:00 on the label instead of a formatted time.
                if (currentPosition != -1) {
                    this.audio.seekBar.setProgress(currentPosition);
                    this.audio.setTimeCurrent(Audio133646.formatTime(currentPosition));
                } else {
                    this.audio.seekBar.setProgress(currentPosition);
                    this.audio.setTimeCurrent("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    // The activity's shared progressUpdater field is reposted, not this instance.
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
                }
            } else {
                Audio133646.shouldTrackPosition();
            }
        }
    }
}
