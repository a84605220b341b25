/*
 * Handles the binding to the audio cache service for Audio133651. On connect it keeps the service,
 * marks it bound, switches to this screen's own cache file and starts a background refresh of
 * cache states. On disconnect it clears the bound flag and the cache store.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133651CacheConnection implements ServiceConnection {

    final Audio133651 audio;

    Audio133651CacheConnection(final Audio133651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;
        // The cache file is switched before the refresh task is created, so the task reads this
        // screen's entries.
        audio.audioCacheService.switchCache("Audio133651_cache.dat");
        audio.cacheRefreshTask = new Audio133651CacheRefreshTask();
        // The task reads this field on its background thread, so it is set before execute.
        audio.cacheRefreshTask.audio = audio;
        audio.cacheRefreshTask.execute();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        audio.cacheServiceBound = false;
        audio.cacheStore = null;
    }
}
