/*
 * Turns user drags of the seek bar into service seeks and time text updates. The touch start and
 * stop callbacks do nothing.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.widget.SeekBar;

final class Audio133655SeekListener implements SeekBar.OnSeekBarChangeListener {
  final Audio133655 activity;

  Audio133655SeekListener(Audio133655 activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Programmatic setProgress calls, such as the progress updater's, arrive with fromUser false
    // and are ignored, so they never seek. When the service plays another playlist, the time label
    // still follows the drag but seekTo is skipped.
    if (fromUser && this.activity.audioService != null) { if (this.activity.isPlayingCurrentPlaylist()) { this.activity.audioService.seekTo(progress); }
    this.activity.setCurrentTimeText(TimeFormat.format(progress));}
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
