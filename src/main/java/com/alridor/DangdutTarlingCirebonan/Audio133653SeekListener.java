/*
 * Turns user drags on the seek bar into service seeks and time text updates.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.SeekBar;

final class Audio133653SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio133653 activity;

    Audio133653SeekListener(Audio133653 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code (fromUser false) are ignored, so setProgress calls from
        // the updaters never turn into seeks.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingCurrentPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            // The time text follows the drag even when the service plays another playlist and no
            // seek is sent.
            this.activity.setCurrentTimeText(Audio133653.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
