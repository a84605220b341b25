package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the cache service binding for Audio133643.
 */
final class AudioCacheConnection implements ServiceConnection {
    final Audio133643 audio;

    AudioCacheConnection(Audio133643 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        audio.hasPendingRestore = true;
        // Each screen switches the service to its own cache file name.
        audio.audioCacheService.switchCache("Audio133643_cache.dat");
        Audio133643.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared but audioCacheService keeps its last reference.
        audio.hasPendingRestore = false;
        Audio133643.access$7800(audio);
        Audio133643.access$4800();
    }
}
