/*
 * Binds Audio133655 to the AudioService. On connect it stores the service, refreshes the seek bar
 * and time blink, reconciles the two playlists and updates the indicators. On disconnect it only
 * clears serviceBound.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133655ServiceConnection implements ServiceConnection {
  final Audio133655 activity;

  Audio133655ServiceConnection(Audio133655 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    this.activity.serviceBound = true;

    this.activity.refreshSeekBar();

    if (this.activity.audioService.getState() == PlayerState.Paused) { this.activity.startTimeBlink(); }

    if (this.activity.playlist != null && this.activity.audioService != null) {
      Playlist playlist = this.activity.audioService.getPlaylist();

      // A non-empty service playlist wins. If it is the same playlist, the activity and its
      // adapter adopt the service's instance; if it is a different one, it is left untouched. A
      // null or empty service playlist is replaced with the activity's playlist.
      if (playlist != null && playlist.size() != 0) {
        if (this.activity.playlist.isSamePlaylist(playlist)) {
          this.activity.playlist = playlist;
          this.activity.audioService.refresh();
          this.activity.audioService.setClientTag(false);

          PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (adapter != null) adapter.setPlaylist(playlist);
          
        }
      } else {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        this.activity.audioService.setClientTag(false);
      }
      

      // firstLoad starts track 0 once, after the playlists are reconciled, and only when the
      // activity has a playlist.
      if (this.activity.firstLoad) {
        this.activity.playTrack(0);
        this.activity.firstLoad = false;
      }
    }
    
    this.activity.updateIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.activity.serviceBound = false;
  }
}
