/*
 * Connects Audio133651 to the player service: it stores the service, marks it bound, syncs the
 * seek bar and starts progressController when the player is paused. With a screen playlist, an
 * empty or missing service playlist is replaced by the screen's, while a matching one is adopted
 * so both share one object; in both cases the client tag is set to false. A pending initial load
 * plays track 0 once. Indicators are redrawn from the screen's modes, and disconnecting only
 * clears serviceBound.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133651ServiceConnection implements ServiceConnection {

    final Audio133651 audio;

    Audio133651ServiceConnection(final Audio133651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            if (audio.progressController != null) {
                audio.progressController.start();
            }
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist currentPlaylist = this.audio.audioService.getPlaylist();
            // A service playlist that differs from the screen's is left in place, with no refresh
            // and no tag change.
            if (currentPlaylist != null && currentPlaylist.size() != 0) {
                if (this.audio.playlist.isSamePlaylist(currentPlaylist)) {
                    audio.playlist = currentPlaylist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setClientTag(false);
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(currentPlaylist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setClientTag(false);
            }
            if (this.audio.needsInitialLoad) {
                this.audio.playTrack(0);
                // Reset after playTrack so a later rebind does not start playback again.
                this.audio.needsInitialLoad = false;
            }
        }
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        audio.serviceBound = false;
    }
}
