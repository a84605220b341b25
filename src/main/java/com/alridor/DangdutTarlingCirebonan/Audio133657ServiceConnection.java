/*
 * On connect it stores the service, updates the controls and squares the two playlists. A
 * non-empty service playlist with the same id is adopted by the activity. An empty or missing one
 * is replaced by the activity's playlist. On first launch it then calls playFirstTrack and
 * clearInitialLoad.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133657ServiceConnection implements ServiceConnection {
  final Audio133657 activity;

  Audio133657ServiceConnection(Audio133657 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    this.activity.serviceBound = true;

    this.activity.updatePlaybackControls();

    Audio133657.shouldTrackPosition();
    if (this.activity.audioService.getState() == PlayerState.Paused) { Audio133657.startLoadingIndicator(this.activity); }

    if (this.activity.playlist != null && this.activity.audioService != null) {
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();

      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        // Once adopted, the activity and service share one Playlist object, so index and mode
        // changes made by either are seen by both. With a different id, nothing is swapped.
        if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
          this.activity.playlist = servicePlaylist;
          this.activity.audioService.refresh();
          this.activity.audioService.setClientTag(Audio133657.shouldRefreshCache());
          
          Audio133657.shouldRefreshCache();
          PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
          // The adapter may not be set yet; when it is, it is pointed at the shared instance.
          if (adapter != null) adapter.setPlaylist(servicePlaylist);
          
        }
      } else {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        this.activity.audioService.setClientTag(Audio133657.shouldRefreshCache());
      }
      
      Audio133657.shouldRefreshCache();
      
      // This runs only when the activity has a playlist and the service is non-null, because it
      // sits inside that check.
      if (this.activity.firstLaunch) {
        Audio133657.playFirstTrack(this.activity);
        Audio133657.clearInitialLoad(this.activity);
      }
    }
    
    Audio133657.updateIndicators(this.activity);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // Only the flag is cleared; audioService keeps its last reference.
    this.activity.serviceBound = false;
  }
}
