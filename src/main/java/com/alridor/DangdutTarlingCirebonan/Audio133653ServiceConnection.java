/*
 * Connects the activity to the bound audio service. It stores the service, refreshes the seek bar,
 * position tracking and blink state, and then reconciles the activity's playlist with the
 * service's. While firstLoad is set it also starts the first track. Disconnection only clears
 * serviceBound, and the audioService reference is kept.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133653ServiceConnection implements ServiceConnection {
    final Audio133653 activity;

    Audio133653ServiceConnection(Audio133653 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.refreshSeekBar();
        this.activity.shouldTrackPosition();
        // A paused service restarts the time blink, so the paused position is marked on reconnect.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startTimeBlink();
        }
        // Reconciliation is skipped when the activity has no playlist. A different, non-empty
        // service playlist is left as it is.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is filled from the activity's. Otherwise, when
            // isSamePlaylist returns true, the activity and its adapter take the service's
            // playlist.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setClientTag(this.activity.shouldRefreshCache());
            } else if (this.activity.playlist.isSamePlaylist(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setClientTag(this.activity.shouldRefreshCache());
                this.activity.shouldRefreshCache();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            this.activity.shouldRefreshCache();
            // playFirstTrack runs before clearInitialLoad, on any connection while firstLoad is
            // set.
            if (this.activity.firstLoad) {
                this.activity.playFirstTrack();
                this.activity.clearInitialLoad();
            }
        }
        // The mode indicators are updated on every connection, even without a playlist.
        this.activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is not cleared here, so code that checks it for null still sees the old
        // reference.
        this.activity.serviceBound = false;
    }
}
