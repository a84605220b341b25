/*
 * Connects Audio133650 to its cache service. On connect it stores the service, marks it bound,
 * switches it to this screen's cache file and starts a fresh refresh task; on disconnect it clears
 * the flag and the cache store. A new task is built on each connect because an AsyncTask can run
 * only once.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the cache service binding for Audio133650.
 */
final class Audio133650CacheConnection implements ServiceConnection {
    final Audio133650 audio;

    Audio133650CacheConnection(Audio133650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.switchCache("Audio133650_cache.dat");
        Audio133650.shouldRefreshCache();
        audio.cacheRefreshTask = new Audio133650CacheRefreshTask();
        // The audio field must be set before execute, because doInBackground reads it.
        audio.cacheRefreshTask.audio = audio;
        audio.cacheRefreshTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheServiceBound = false;
        Audio133650.clearCacheStore(audio);
        Audio133650.shouldRefreshCache();
    }
}
