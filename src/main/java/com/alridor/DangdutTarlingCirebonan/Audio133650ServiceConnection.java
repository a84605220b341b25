/*
 * On bind, stores the player service, marks the screen bound, syncs the seek bar and position
 * tracking, and starts the loading indicator if the player is paused. If the screen has a
 * playlist, it gives it to a service that has none, or adopts the service's copy when both hold
 * the same playlist; a different service playlist is left alone. A pending first load then plays
 * the first track once. The indicators are updated in every case, and disconnecting only clears
 * isBound.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the player service binding for Audio133650.
 */
final class Audio133650ServiceConnection implements ServiceConnection {
    final Audio133650 audio;

    Audio133650ServiceConnection(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, or this cast throws.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.isBound = true;
        audio.updateSeekBar();
        Audio133650.shouldTrackPosition();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio133650.startLoadingIndicator(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist svcList = audio.audioService.getPlaylist();
            if (svcList == null || svcList.size() == 0) {
                // The service has no playlist yet: hand it ours
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setClientTag(Audio133650.shouldRefreshCache());
            } else if (audio.playlist.isSamePlaylist(svcList)) {
                // The screen switches to the service's object, and the adapter is pointed at it
                // too, so both sides work on one list.
                audio.playlist = svcList;
                audio.audioService.refresh();
                audio.audioService.setClientTag(Audio133650.shouldRefreshCache());
                Audio133650.shouldRefreshCache();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcList);
                }
            }
            Audio133650.shouldRefreshCache();
            // needsInitialLoad steps run only when the screen has a playlist.
            if (audio.needsInitialLoad) {
                Audio133650.playFirstTrack(audio);
                // Cleared after playing so a later reconnect does not start the first track again.
                Audio133650.clearInitialLoad(audio);
            }
        }
        Audio133650.updateIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is reset; audioService keeps its last reference.
        audio.isBound = false;
    }
}
