/*
 * Sets the seek bar and the current-time text from the player's position. While the player is
 * playing, it posts itself again on the seek bar one second later, so the updates run as a loop
 * that ends once playback stops.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133651ProgressUpdater implements Runnable {

    final Audio133651 audio;

    Audio133651ProgressUpdater(final Audio133651 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int pos = audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows "0:00" instead
                // of a formatted -1.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTimeText(TimeFormat.format(pos));
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // Posts whatever runnable audio.progressUpdater holds, so the loop continues
                    // only through that field.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
