/*
 * Reacts to playlist manager broadcasts by putting the manager's current playlist into the
 * activity. When the service had no playlist or the activity's previous one, the new playlist also
 * goes into the audio service. A loaded playlist is also saved, the seek bar refreshed and the
 * time blink restarted if playback is paused. An expanded one instead ends the progress indicator,
 * as an ERROR_EXPANDING status does. A not-loaded report asks the activity to expand the playlist.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133653PlaylistManagerReceiver extends
		BroadcastReceiver {

    final Audio133653 activity;

    /**
     * Constructor.
     *
     * @param activity Parent activity.
     */
    public Audio133653PlaylistManagerReceiver(
        final Audio133653 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(
        final Context context, final Intent intent) {
        final String action = intent.getAction();

        // ourPlaylist is computed before activity.playlist is replaced, so the comparison is
        // against the playlist the activity held until now.
        if ("com.alridor.DangdutTarlingCirebonan.Audio133653.PlaylistManager.broadcast.PLAYLIST_LOADED"
            .equals(action)) {
            // The service plays our playlist or none at all
            boolean ourPlaylist = (activity.audioService != null)
                && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes are read before the swap and written onto the new playlist below, so a
            // replaced playlist keeps the modes in force at that moment.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist playlist =
                Audio133653_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity untouched for this action.
            if (playlist != null) {

                activity.playlist = playlist;

                // Set repeat mode
                activity.playlist.setRepeatMode(repeatMode);

                // Set playlist mode
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
                // Unlike the expanded case, a loaded playlist is saved and the seek bar and blink
                // state are refreshed.
                activity.savePlaylist();

                // The service is switched only when it had no playlist or the activity's previous
                // one, so a different playlist already in the service is left alone.
                if (ourPlaylist) {
                    activity.audioService
                        .setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.refreshSeekBar();

                // Let the time blink if the service is paused
                if (activity.audioService != null) {
                    if (activity.isPlayingCurrentPlaylist()) {
                        if (activity.audioService
                            .getState() == PlayerState.Paused) {
                            activity.startTimeBlink();
                        }
                    }
                }
            }
        } else if ("com.alridor.DangdutTarlingCirebonan.Audio133653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
            // Expand the playlists
            activity.expandPlaylist();

        } else if ("com.alridor.DangdutTarlingCirebonan.Audio133653.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
            // The service plays our playlist or none at all
            boolean ourPlaylist = (activity.audioService != null)
                && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist playlist =
                Audio133653_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;

                // Set repeat mode
                activity.playlist.setRepeatMode(repeatMode);

                // Set playlist mode
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();

                if (ourPlaylist) {
                    activity.audioService
                        .setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The indicator is hidden even when no playlist was available, so a failed lookup
            // still ends the wait.
            activity.hideProgressIndicator();
        } else if (

        "com.alridor.DangdutTarlingCirebonan.Audio133653.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {

        } else if ("com.alridor.DangdutTarlingCirebonan.Audio133653.PlaylistManager.broadcast.ERROR"
            .equals(action)) {
            // The status extra is an enum name. An absent extra is ignored, and a name that is not
            // a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
            String statusString =
                intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status =
                    PlaylistStatus.valueOf(statusString);

                // Only ERROR_EXPANDING hides the indicator. Other statuses cause no change.
                if (status == PlaylistStatus.ERROR_EXPANDING) {
                    activity.hideProgressIndicator();
                }
            }
        }
    }
}
