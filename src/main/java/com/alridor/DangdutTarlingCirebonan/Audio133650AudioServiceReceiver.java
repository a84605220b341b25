/*
 * Copies player service broadcasts onto the Audio133650 screen, but only while
 * activity.isPlayingPlaylist() is true; otherwise every broadcast is dropped. STATE_CHANGED
 * carries a PlayerState name that drives the title, the play/pause control, the loading indicator
 * and the seek bar, and then redraws the list. POSITION_CHANGED moves the seek bar and the time
 * text. NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. Each
 * action and extra key is a full string under the app package, so senders must use exactly these
 * keys.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio133650AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * The activity whose views and service this receiver updates; it is fixed at construction.
		 */
		final Audio133650 activity;

		public Audio133650AudioServiceReceiver(Audio133650 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (activity.isPlayingPlaylist()) {
				if ("com.alridor.DangdutTarlingCirebonan.broadcast.STATE_CHANGED".equals(action)) {

					String value = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.STATE");
					intent.getIntExtra("com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);

					// valueOf throws IllegalArgumentException if the STATE extra is not a
					// PlayerState constant name, and NullPointerException if the extra is missing.
					switch (PlayerState.valueOf(value)) {
						// Preparing resets the seek bar to 0 and the time to 0:00 for the new
						// track, and calls updatePlayPause with true, just as Playing does.
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							Audio133650.updatePlayPause(activity, true);
							Audio133650.stopLoadingIndicator(activity);
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTimeText("0:00");
							break;
						case Stopped:
							Audio133650.resetSeekBar(activity);
							Audio133650.updatePlayPause(activity, false);
							Audio133650.stopLoadingIndicator(activity);
							// The title is cleared only when statusText is not the no_track
							// string, so a no_track message stays visible after a stop.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						case Playing:
							Audio133650.shouldUpdateOnPlay();
							activity.updateSeekBar();
							Audio133650.updatePlayPause(activity, true);
							Audio133650.stopLoadingIndicator(activity);
							break;
						// Paused is the only handled state that starts the loading indicator;
						// Preparing, Stopped and Playing all stop it.
						case Paused:
							Audio133650.updatePlayPause(activity, false);
							Audio133650.startLoadingIndicator(activity);
							break;
						default:
							break;
					}
					
					// This runs after every STATE_CHANGED, including states with no case, so list
					// rows show the new state; the adapter must be a BaseAdapter or the cast
					// throws.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.alridor.DangdutTarlingCirebonan.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// A missing SEEK_POSITION extra counts as 0, which sends the bar back to
						// the start.
						int position = intent.getIntExtra("com.alridor.DangdutTarlingCirebonan.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTimeText(Audio133650.formatTime(position));
					}
					else {
						// With no seek bar, only shouldTrackPosition is called and the position
						// extra is not read.
						Audio133650.shouldTrackPosition();
					}
				}
				else if ("com.alridor.DangdutTarlingCirebonan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio133650.shouldShowNowPlaying();
					String value = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.NOW_PLAYING_TEXT");
					if (value != null && value.length() != 0) {
						// while the service is stopped, show an empty title instead of the track text
						if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							value = "";
						}
					}
					else {
						// A null or empty NOW_PLAYING_TEXT falls back to the no_track string
						// resource.
						value = activity.getString(R.string.no_track);
					}
					activity.setTrackTitle(value);
				}
				else if (!"com.alridor.DangdutTarlingCirebonan.broadcast.TRACK_CHANGED".equals(action)
					&& "com.alridor.DangdutTarlingCirebonan.broadcast.ERROR".equals(action)) {
					// Only the ERROR action reaches this branch; TRACK_CHANGED and unknown actions
					// have no effect. A missing message leaves the title as it was.
					String message = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}
