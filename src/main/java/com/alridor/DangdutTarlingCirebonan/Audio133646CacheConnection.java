/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound,
 * switches the service to this screen's cache file and starts a background task that reconciles
 * the tracks' cache states. On disconnect it clears the bound flag and the activity's cache store.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133646CacheConnection implements ServiceConnection {
    final Audio133646 audio;

    Audio133646CacheConnection(Audio133646 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        this.audio.audioCacheService.switchCache("Audio133646_cache.dat");
        Audio133646.shouldRefreshCache();
        // With the cache bound, the cache-sync task reconciles the tracks' cache states.
        this.audio.cacheRefreshTask = new Audio133646CacheRefreshTask();
        this.audio.cacheRefreshTask.audio = this.audio;
        // A new task is made on each connect, and its audio field must be set before execute
        // because doInBackground reads it at once.
        this.audio.cacheRefreshTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audio.cacheBound = false;
        this.audio.clearCacheStore();
        Audio133646.shouldRefreshCache();
    }
}
