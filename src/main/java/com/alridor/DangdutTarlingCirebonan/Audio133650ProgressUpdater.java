/*
 * Copies the player service's position to the seek bar and the time text. While the service is
 * playing, it reposts audio.positionUpdater on the seek bar 1000 ms later, which gives a
 * once-a-second loop that ends when playback stops.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133650ProgressUpdater implements Runnable {
    final Audio133650 audio;

    Audio133650ProgressUpdater(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int currentPosition = audio.audioService.getPosition();
                // A position of -1 is written to the bar as it is, but the text shows 0:00 instead
                // of a formatted value.
                if (currentPosition != -1) {
                    audio.seekBar.setProgress(currentPosition);
                    audio.setCurrentTimeText(Audio133650.formatTime(currentPosition));
                } else {
                    audio.seekBar.setProgress(currentPosition);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
                }
            } else {
                Audio133650.shouldTrackPosition();
            }
        }
    }
}
