/*
 * Updates the seek bar and the current-time text from the player's position. While playing, it
 * posts the runnable again one second later on the seek bar, so updates repeat until playback
 * stops. Without a seek bar it skips the update and does not post again.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133652ProgressUpdater implements Runnable {

    final Audio133652 audio;

    Audio133652ProgressUpdater(final Audio133652 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int pos = audio.audioService.getPosition();
                // A position of -1 shows "0:00" rather than formatting -1, though the bar still
                // receives -1.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTimeText(Audio133652.formatTime(pos));
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // The runnable posted is the one in audio.progressUpdater, so the loop follows
                    // that field.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                Audio133652.shouldTrackPosition();
            }
        }
    }
}
