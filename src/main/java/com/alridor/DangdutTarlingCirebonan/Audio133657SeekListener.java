/*
 * Applies only user drags, and only while the audio service is bound. It seeks the player when the
 * playlist is playing and updates the time label in either case.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.SeekBar;

final class Audio133657SeekListener implements SeekBar.OnSeekBarChangeListener {
  final Audio133657 activity;

  Audio133657SeekListener(Audio133657 activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // setProgress calls from the progress updater arrive with fromUser false and are ignored.
    if (fromUser && this.activity.audioService != null) { if (this.activity.isPlaylistPlaying()) { this.activity.audioService.seekTo(progress); }
    this.activity.setCurrentTimeText(Audio133657.formatTime(progress));}
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
