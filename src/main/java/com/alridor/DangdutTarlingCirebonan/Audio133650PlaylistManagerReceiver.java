/*
 * Applies playlist manager broadcasts to Audio133650. PLAYLIST_LOADED and PLAYLIST_EXPANDED both
 * take the manager's current playlist, carry over the screen's repeat and playlist modes, and
 * redraw the list and indicators. They push the list to the player service only when the bound
 * service holds no playlist or the same one; LOADED also saves the playlist and resyncs the seek
 * bar. PLAYLIST_NOT_LOADED asks the activity to expand the playlist, and ERROR with
 * ERROR_EXPANDING hides the refresh progress.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133650PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio133650 activity;

		public Audio133650PlaylistManagerReceiver(Audio133650 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			PlaylistStatus status;
			
			boolean updateService = true;
			RepeatMode rMode;
			PlaylistMode pMode;
			
			if ("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// && binds tighter than ||, so the update is skipped when no service is bound or
				// the service holds a different playlist; a null service playlist keeps it on. The
				// comparison uses the old activity.playlist, before it is replaced below.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					updateService = false;
				}

				// The modes are read before the swap so the new playlist keeps the screen's
				// current repeat and playlist modes.
				rMode = activity.getRepeatMode();
				pMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio133650_PlaylistManager.getCurrentPlaylist();
				// A null playlist from the manager leaves the screen unchanged.
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(rMode);
					activity.playlist.setPlaylistMode(pMode);

					Audio133650.setCurrentPlaylistPosition(activity, activity.playlist);
					Audio133650.showList(activity, activity.getListView());
					Audio133650.updateIndicators(activity);
				
					activity.savePlaylist();
					// updateService can only be true when audioService is non-null, so no further
					// null check is needed here.
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					Audio133650.shouldUpdateOnPlay();
					activity.updateSeekBar();
					Audio133650.shouldTrackPosition();
					
					// After the reload, a paused player gets its loading indicator back, as the
					// service receiver does for Paused.
					if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
						Audio133650.startLoadingIndicator(activity);
					}
					Audio133650.shouldRefreshCache();
				}
			}
			else if ("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			}
			else if ("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					updateService = false;
				}

				rMode = activity.getRepeatMode();
				pMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio133650_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(rMode);
					activity.playlist.setPlaylistMode(pMode);

					Audio133650.setCurrentPlaylistPosition(activity, activity.playlist);
					Audio133650.showList(activity, activity.getListView());
					Audio133650.updateIndicators(activity);

					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					Audio133650.shouldRefreshCache();
				}
				// The progress is hidden even when no playlist came back, so the refresh ends
				// either way.
				activity.hideRefreshProgress();
			}
			else if (!"com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this branch; PLAYLIST_SAVED and unknown actions do nothing.
				String value = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS");
				if (value != null) {
					// valueOf throws if the value is not a PlaylistStatus name; of the statuses,
					// only ERROR_EXPANDING has an effect.
					status = PlaylistStatus.valueOf(value);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
