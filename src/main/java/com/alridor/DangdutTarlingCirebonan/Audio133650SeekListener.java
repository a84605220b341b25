/*
 * Only changes made by the user act, and only while a service is bound: the service seeks only
 * when the screen's playlist is playing, but the time text follows the drag either way.
 * Programmatic setProgress calls are ignored, so updating the bar does not seek.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.SeekBar;

/**
 * Handles seek bar drags for Audio133650.
 */
final class Audio133650SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio133650 audio;

    Audio133650SeekListener(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(Audio133650.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
