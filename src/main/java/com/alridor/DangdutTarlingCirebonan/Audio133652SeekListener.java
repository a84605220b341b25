package com.alridor.DangdutTarlingCirebonan;

import android.widget.SeekBar;

/**
 * Reacts only to seek bar changes made by the user while a player service is present. It seeks the
 * player and updates the time text to match.
 */
final class Audio133652SeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio133652 audio;

    Audio133652SeekListener(final Audio133652 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Changes made in code, such as those from the progress updater, come with fromUser false
        // and are ignored here.
        if (fromUser && audio.audioService != null) {
            // Seeks only when the activity's playlist is the one being played. Otherwise only the
            // time text follows the thumb.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(Audio133652.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
