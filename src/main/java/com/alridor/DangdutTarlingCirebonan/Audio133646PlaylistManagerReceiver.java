package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from Audio133646_PlaylistManager. LOADED and EXPANDED replace the activity's
 * playlist, NOT_LOADED starts an expansion, and ERROR_EXPANDING hides the progress indicator.
 */
public class Audio133646PlaylistManagerReceiver
  extends BroadcastReceiver {

  // The activity object associated with this receiver.
  final Audio133646 activity;

  // Construct the receiver.
  public Audio133646PlaylistManagerReceiver (Audio133646 context) {

    activity = context;
  }

  // Handles broadcast messages received from the
  // {@link Audio133646_PlaylistManager}.
  @Override
  public void onReceive (Context context, Intent intent) {

    final String action = intent.getAction();
    if ("com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // A saved playlist has been loaded.
      boolean isSamePlaylist;

      // Computed before the playlist is replaced. It is true when the service has no playlist or
      // is playing the old local one, and false when there is no service.
      if (activity.audioService != null) {
        Playlist servicePlaylist = activity.audioService.getPlaylist();
        if (servicePlaylist != null && !servicePlaylist
          .isSamePlaylist(activity.playlist)) {
          isSamePlaylist = false;
        } else {
          isSamePlaylist = true;
        }
      } else {
        isSamePlaylist = false;
      }
      // The stored modes are read before the replacement and applied to the loaded playlist, so
      // preferences override the file.
      RepeatMode repeat = activity.getRepeatMode();
      PlaylistMode mode = activity.getPlaylistMode();
      Playlist loaded = Audio133646_PlaylistManager
    		  .getCurrentPlaylist();
      // A null current playlist leaves the activity unchanged.
      if (loaded != null) {
        activity.playlist = loaded;
        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setPlaylistMode(mode);

        activity.updateServicePlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        // The loaded playlist is saved back straight away.
        activity.savePlaylist();
        if (isSamePlaylist) {
          // The service was playing the previous playlist; hand it 
          // the new one.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        activity.updateSeekBar();
        if (activity.audioService != null && 
          activity.isPlayingPlaylist() &&
          activity.audioService.getState() == PlayerState.Paused) {
          if (activity.progressIndicator != null) {
            activity.progressIndicator.start();
          }
        }
      }
    } else if ("com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // No saved playlist was loaded.  Expand the playlist from 
      // the resource arrays.
      activity.expandPlaylist();
    } else if ("com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      boolean isSamePlaylist;

      if (activity.audioService != null) {
        Playlist servicePlaylist = activity.audioService.getPlaylist();
        if (servicePlaylist != null && !servicePlaylist
          .isSamePlaylist(activity.playlist)) {
          isSamePlaylist = false;
        } else {
          isSamePlaylist = true;
        }
      } else {
        isSamePlaylist = false;
      }
      RepeatMode repeat = activity.getRepeatMode();
      PlaylistMode mode = activity.getPlaylistMode();
      Playlist loaded = Audio133646_PlaylistManager
    		  .getCurrentPlaylist();
      if (loaded != null) {
        activity.playlist = loaded;
        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setPlaylistMode(mode);

        activity.updateServicePlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        if (isSamePlaylist) {
          // The service was playing the previous playlist; hand it 
          // the new one.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }
      // The progress indicator is hidden even when no playlist arrived.
      activity.hideExpandingProgress();
    } else if ("com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
      // No code is needed here.
    } else if ("com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      String status = intent.getStringExtra(
        "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS");
      // Only ERROR_EXPANDING is acted on. An unknown status name returns without any change.
      if (status != null) {
        PlaylistStatus playlistStatus;
        try {
          playlistStatus = PlaylistStatus.valueOf(status);
        } catch (IllegalArgumentException ex) {
          return;
        }

        switch (playlistStatus) {
          case ERROR_EXPANDING:
            activity.hideExpandingProgress();
            break;
          default:
        	// It's not a status code we need to handle here.
            break;
        }
      }
    }
  }
}
