/*
 * Binds this screen to the audio cache service. On connect it stores the service, marks it bound,
 * selects this screen's cache file and starts a cache-sync task. On disconnect it clears the bound
 * flag and the cache store.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133645CacheConnection implements ServiceConnection {
    final Audio133645 audio;

    Audio133645CacheConnection(Audio133645 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheBound = true;
        // The cache file is switched before the sync task starts, so the task reads this screen's
        // entries.
        audio.audioCacheService.switchCache("Audio133645_cache.dat");
        // With the cache bound, the cache-sync task reconciles the tracks' cache states.
        audio.cacheRefreshTask = new Audio133645CacheRefreshTask();
        audio.cacheRefreshTask.audio = audio;
        audio.cacheRefreshTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheBound = false;
        audio.cacheStore = null;
    }
}
