/*
 * Handles binding to the audio service: onServiceConnected stores the service on the activity,
 * marks it bound, and syncs the seek bar, blinking indicator, playlist and shuffle/repeat
 * indicators. onServiceDisconnected only clears the bound flag. The activity's audioService and
 * playlist fields are the state shared with it.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133645ServiceConnection implements ServiceConnection {
    final Audio133645 audio;

    Audio133645ServiceConnection(Audio133645 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, or this cast throws.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        // This must follow the assignment above, because updateSeekBar reads audioService.
        audio.updateSeekBar();
        // A paused service starts the blinking current-time indicator.
        if (audio.audioService.getState() == PlayerState.Paused) {
            if (audio.progressIndicator != null) {
                audio.progressIndicator.start();
            }
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist svcList = audio.audioService.getPlaylist();
            if (svcList == null || svcList.size() == 0) {
                // The service has no playlist yet: hand it ours
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setClientTag(false);
            } else if (audio.playlist.isSamePlaylist(svcList)) {
                audio.playlist = svcList;
                audio.audioService.refresh();
                audio.audioService.setClientTag(false);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcList);
                }
            }
            // On a fresh start, track 0 plays once the playlist is settled; clearing firstLoad
            // keeps later reconnections from restarting playback.
            if (audio.firstLoad) {
                audio.playTrack(0);
                audio.firstLoad = false;
            }
        }
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
