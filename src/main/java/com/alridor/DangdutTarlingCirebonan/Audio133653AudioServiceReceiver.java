/*
 * Listens for broadcasts from the audio service and mirrors them on the Audio133653 screen. State
 * changes drive the play/pause buttons, the seek bar, the blinking time label and the list.
 * Position updates move the seek bar and time text, and title and error broadcasts set the track
 * title. Every broadcast is ignored unless the activity reports that the service is playing its
 * own playlist.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Keeps no state beyond the activity reference and reads and writes the activity's fields
 * directly, so seekBar, statusText and audioService are null-checked before use.
 */
public class Audio133653AudioServiceReceiver extends BroadcastReceiver {
    final Audio133653 activity;

    /**
     * Constructor.
     *
     * @param activity Parent activity.
     */
    public Audio133653AudioServiceReceiver(Audio133653 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(
        final Context context, final Intent intent) {
        // A null action matches none of the branches below, because each comparison calls equals
        // on the constant string rather than on the action.
        String action = intent.getAction();

        // Only react while the service is playing this activity's playlist
        if (activity.isPlayingCurrentPlaylist()) {
            if ("com.alridor.DangdutTarlingCirebonan.broadcast.STATE_CHANGED".equals(action)) {
                String stateName =
                    intent
                        .getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.STATE");
                int playerType = intent
                        .getIntExtra(
                            "com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE",
                            0);
                // valueOf throws if the STATE extra is missing or names no PlayerState constant,
                // so the service must send an exact enum constant name.
                PlayerState state = PlayerState.valueOf(stateName);

                switch (state) {
                // A new track is starting: the title comes from the service, the buttons show the
                // playing state, and the seek bar and time text restart from zero.
                case Preparing: {
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayPauseButtons(true);

                    activity.stopTimeBlink();

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setCurrentTimeText("0:00");

                    break;
                }
                // Clears the title unless the status already equals the no-track string, so that
                // placeholder stays visible after playback stops.
                case Stopped: {
                    activity.resetSeekBar();

                    activity.updatePlayPauseButtons(false);

                    activity.stopTimeBlink();

                    // Clear the "Now playing" text
                    if ((activity.statusText != null)
                        && !activity.statusText.equals(activity
                            .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                }
                case Playing: {
                    activity.refreshSeekBar();

                    activity.updatePlayPauseButtons(true);

                    activity.stopTimeBlink();
                    break;
                }
                // Paused is the only handled state that starts the time blink; every other handled
                // state stops it.
                case Paused: {
                    activity.updatePlayPauseButtons(false);

                    activity.startTimeBlink();
                    break;
                }
                default:
                    break;
                }

                // Update the list
                BaseAdapter adapter =
                    (BaseAdapter) activity.getListAdapter();
                // This runs after every state broadcast, including states the switch ignores, so
                // the list rows are always redrawn on a state change.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.alridor.DangdutTarlingCirebonan.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int seekPosition =
                        intent.getIntExtra(
                            "com.alridor.DangdutTarlingCirebonan.extra.SEEK_POSITION", 0);

                    // The same SEEK_POSITION value feeds both the bar and TimeFormat.format, so
                    // both must use one unit; a missing extra reads as 0.
                    activity.seekBar.setProgress(seekPosition);

                    // Set the current time TextView
                    activity.setCurrentTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.alridor.DangdutTarlingCirebonan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText =
                    intent
                        .getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.NOW_PLAYING_TEXT");

                // An empty or missing text falls back to the no-track string. A non-empty text is
                // blanked instead when the service is already Stopped, matching the Stopped case
                // above.
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
                    // Do not show the text once playback has stopped
                    if ((activity.audioService != null)
                        && (activity.audioService.getState() == PlayerState.Stopped)
                        && (activity.statusText != null)
                        && !activity.statusText.equals(activity
                            .getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(nowPlayingText);
            } else if ("com.alridor.DangdutTarlingCirebonan.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.alridor.DangdutTarlingCirebonan.broadcast.ERROR".equals(action)) {
                String message =
                    intent
                        .getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
