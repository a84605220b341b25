/*
 * Handles changes to the seek bar. Only user changes made while the audio service is bound are
 * acted on, and they seek the player only while the activity plays its playlist.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.SeekBar;

final class Audio133646SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio133646 audio;

    Audio133646SeekListener(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            // The label follows the thumb even when no seek is sent.
            this.audio.setTimeCurrent(Audio133646.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
