/*
 * Connects Audio133652 to the player service. On connect it stores the service, updates the seek
 * bar, and reconciles playlists: it adopts the service's playlist when it is the same one, or
 * hands the activity's playlist to a service that has none. It then plays the first track if an
 * initial load is pending, and updates the indicators. On disconnect only the bound flag is
 * cleared.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133652ServiceConnection implements ServiceConnection {

    final Audio133652 audio;

    Audio133652ServiceConnection(final Audio133652 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio133652.shouldTrackPosition();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            // Called only when the service reports Paused at the moment of binding.
            Audio133652.startLoadingIndicator(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist currentPlaylist = this.audio.audioService.getPlaylist();
            // A null or empty service playlist counts as none, so the activity's playlist is
            // installed in the else branch.
            if (currentPlaylist != null && currentPlaylist.size() != 0) {
                // A different non-empty playlist is left on the service, and the activity keeps
                // its own.
                if (this.audio.playlist.isSamePlaylist(currentPlaylist)) {
                    // Adopting the service's instance keeps the activity and the adapter on the
                    // same Playlist object the service returned.
                    audio.playlist = currentPlaylist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setClientTag(Audio133652.shouldRefreshCache());
                    Audio133652.shouldRefreshCache();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(currentPlaylist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setClientTag(Audio133652.shouldRefreshCache());
            }
            Audio133652.shouldRefreshCache();
            // Runs only while needsInitialLoad is set and is followed by clearInitialLoad, so the
            // first track is started only on the binding that finds the flag set.
            if (this.audio.needsInitialLoad) {
                Audio133652.playFirstTrack(this.audio);
                Audio133652.clearInitialLoad(this.audio);
            }
        }
        Audio133652.updateIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        audio.serviceBound = false;
    }
}
