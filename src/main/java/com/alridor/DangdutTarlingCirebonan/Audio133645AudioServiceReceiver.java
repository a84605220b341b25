/*
 * Turns the audio service's broadcasts into updates of the activity's player controls. A state
 * change drives the play/pause buttons, seek bar, time view, progress indicator and title, then
 * redraws the list adapter. Position, now-playing text and error broadcasts update only the seek
 * bar, time or title. Every view it touches is an activity field that may be null, so each is
 * checked before use.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio133645AudioServiceReceiver 
  extends BroadcastReceiver {

  // The activity object associated with this receiver.
  final Audio133645 activity;

  // Construct the receiver.
  public Audio133645AudioServiceReceiver(Audio133645 context) {

    activity = context;
  }

  // Handles broadcast messages received from the
  // {@link AudioService}.
  @Override
  public void onReceive (Context context, Intent intent) {

    String action = intent.getAction();

    // When isPlayingPlaylist() is false, every broadcast is dropped and the controls stay as they
    // are.
    if (activity.isPlayingPlaylist()) {
      if ("com.alridor.DangdutTarlingCirebonan.broadcast.STATE_CHANGED".equals(action)) {
        String state = 
          intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.STATE");
        intent.getIntExtra("com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
        PlayerState playerState = null;
        // A missing or unknown state name leaves playerState null, so the handler returns before
        // touching any view or the adapter.
        if (state != null) {
          try {
            playerState = PlayerState.valueOf(state);
          } catch (IllegalArgumentException ex) {
            playerState = null;
          }
        }
        if (playerState == null) {
          return;
        }

        switch (playerState) {
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(
        	    activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            if (activity.progressIndicator != null && 
              activity.timeCurrentView != null) {
              // Audio133645BlinkRunnable sets the time view INVISIBLE on alternate runs, so the
              // view is made visible again here once the indicator stops.
              activity.progressIndicator.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null) 
              activity.seekBar.setProgress(0);
            activity.setTimeCurrent("0:00");
            break;
          case Stopped:
            // The seek bar is looked up here if the activity has not stored it yet, so a stop
            // still resets it to zero.
            if (activity.seekBar == null) {
              activity.seekBar = (SeekBar) 
                activity.findViewById(R.id.seekbar);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setTimeCurrent("0:00");
            activity.updatePlayPauseButtons(false);
            if (activity.progressIndicator != null &&
              activity.timeCurrentView != null) {
              activity.progressIndicator.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            // The title is cleared on stop unless the status text already equals the no-track
            // string, which then stays shown.
            if (activity.statusText != null && !activity.statusText
          		  .equals(activity.getString(R.string.no_track))) {
            	activity.setTrackTitle("");
            }
            break;
          case Playing:
            // OK, now update the seek bar.
			activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            if (activity.progressIndicator != null && 
              activity.timeCurrentView != null) {
              activity.progressIndicator.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            break;
          case Paused:
        	activity.updatePlayPauseButtons(false);
            if (activity.progressIndicator != null) {
              // Only Paused starts the progress indicator; Preparing, Stopped and Playing stop it.
              activity.progressIndicator.start();
            }
            break;
          default:
            break;
        }
        // The list is redrawn after each recognised state, so its rows are bound again after the
        // change.
        BaseAdapter adapter = 
          (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.alridor.DangdutTarlingCirebonan.broadcast.POSITION_CHANGED"
          .equals(action)) {
        if (activity.seekBar != null) {
          // A missing position extra reads as 0, which resets the bar and shows the formatted zero
          // time.
          int progress = intent.getIntExtra(
            "com.alridor.DangdutTarlingCirebonan.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(progress);
          activity.setTimeCurrent(TimeFormat.format(progress));
        }
      } else if ("com.alridor.DangdutTarlingCirebonan.broadcast.NOW_PLAYING_TEXT_CHANGED"
          .equals(action)) {
        String title = intent.getStringExtra(
          "com.alridor.DangdutTarlingCirebonan.extra.NOW_PLAYING_TEXT");
        // An empty or missing text falls back to the no-track string. If there is a text but the
        // service is Stopped, the title becomes empty unless the status already shows no-track.
        // For example, a stopped player whose status is "Track A" gets "".
        if (title == null || title.length() == 0) {
          title = activity.getString(R.string.no_track);
        } else if (activity.audioService != null &&
    		  activity.audioService.getState() == PlayerState.Stopped) {
          if (activity.statusText != null && 
            !activity.statusText.equals(activity.getString(R.string.no_track))) {
        	title = "";
          }
        }
        activity.setTrackTitle(title);
      } else if ("com.alridor.DangdutTarlingCirebonan.broadcast.TRACK_CHANGED"
          .equals(action)) {
        // Nothing to do for a track change.
      } else if ("com.alridor.DangdutTarlingCirebonan.broadcast.ERROR".equals(action)) {
        // Show the error message in the title view.
        String message = intent.getStringExtra(
          "com.alridor.DangdutTarlingCirebonan.extra.ERROR_MESSAGE");
        // An error broadcast without a message leaves the title unchanged.
        if (message != null) {
          activity.setTrackTitle(message);
        }
      }
   }
  }
}
