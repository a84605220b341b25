package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio133646 audio;

    PlayerServiceConnection(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder servc) {
        this.audio.audioService = (AudioService) ((ServiceBinder) servc).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio133646.reportState();
        // A paused player resumes as soon as the binding completes.
        if (this.audio.audioService.getPlayState() == PlayerState.Paused) {
            this.audio.resumePlayback();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist newlist = this.audio.audioService.getPlaylist();
            // An empty or missing service playlist receives ours. A list with the same version is
            // adopted from the service and handed to the adapter. A different version leaves both
            // lists as they are.
            if (newlist == null || newlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlaybackPosition(Audio133646.getPlaybackPosition());
            } else if (this.audio.playlist.hasSameVersion(newlist)) {
                this.audio.playlist = newlist;
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlaybackPosition(Audio133646.getPlaybackPosition());
                Audio133646.getPlaybackPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(newlist);
                }
            }
            Audio133646.getPlaybackPosition();
            // Saved state and list position are restored only on first load, after the playlist is
            // settled.
            if (this.audio.firstLoad) {
                this.audio.loadSavedState();
                this.audio.restoreListPosition();
            }
        }
        // Controls refresh on every connect, even when there is no playlist.
        this.audio.refreshControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audio.serviceBound = false;
    }
}
