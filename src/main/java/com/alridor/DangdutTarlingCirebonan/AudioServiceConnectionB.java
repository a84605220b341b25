package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the player service binding for Audio133645.
 */
final class AudioServiceConnectionB implements ServiceConnection {
    final Audio133645 audio;

    AudioServiceConnectionB(Audio133645 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a LocalBinder holding an AudioService, or this cast throws.
        audio.audioService = (AudioService) ((LocalBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio133645.access$4000();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio133645.access$6800(audio);
        }
        // audioService was just assigned, so only the screen playlist can be null here.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist svcList = audio.audioService.getPlaylist();
            if (svcList == null || svcList.size() == 0) {
                // The service has no playlist yet: hand it ours
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setClientTag(Audio133645.access$4800());
            } else if (audio.playlist.matches(svcList)) {
                audio.playlist = svcList;
                audio.audioService.preparePlaylist();
                audio.audioService.setClientTag(Audio133645.access$4800());
                Audio133645.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcList);
                }
            }
            Audio133645.access$4800();
            // firstLoad steps run only when the screen has a playlist.
            if (audio.firstLoad) {
                Audio133645.access$7600(audio);
                Audio133645.access$7700(audio);
            }
        }
        // Runs on every connect, with or without a playlist.
        Audio133645.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared and audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
