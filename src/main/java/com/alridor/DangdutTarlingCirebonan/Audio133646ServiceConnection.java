package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133646ServiceConnection implements ServiceConnection {
    final Audio133646 audio;

    Audio133646ServiceConnection(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio133646.shouldTrackPosition();
        // A paused player makes the time label blink as soon as the binding completes.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startLoadingIndicator();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist svcList = this.audio.audioService.getPlaylist();
            // An empty or missing service playlist receives ours. The same playlist is
            // adopted from the service and handed to the adapter. A different playlist leaves both
            // lists as they are.
            if (svcList == null || svcList.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setClientTag(Audio133646.shouldRefreshCache());
            } else if (this.audio.playlist.isSamePlaylist(svcList)) {
                this.audio.playlist = svcList;
                this.audio.audioService.refresh();
                this.audio.audioService.setClientTag(Audio133646.shouldRefreshCache());
                Audio133646.shouldRefreshCache();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcList);
                }
            }
            Audio133646.shouldRefreshCache();
            // On the first load only, track 0 is played and the first load ends, after the playlist is
            // settled.
            if (this.audio.firstLoad) {
                this.audio.playFirstTrack();
                this.audio.clearInitialLoad();
            }
        }
        // The indicators refresh on every connect, even when there is no playlist.
        this.audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audio.serviceBound = false;
    }
}
