/*
 * Handles the binding to the audio cache service for Audio133652. On connect it keeps the service,
 * marks it bound, switches to this screen's own cache file and starts a cache refresh task. On
 * disconnect it clears the bound flag and the cache store through static helpers.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133652CacheConnection implements ServiceConnection {

    final Audio133652 audio;

    Audio133652CacheConnection(final Audio133652 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;
        // Switched before the refresh task starts, so the task works on this screen's cache
        // entries.
        audio.audioCacheService.switchCache("Audio133652_cache.dat");
        Audio133652.shouldRefreshCache();
        audio.cacheRefreshTask = new Audio133652CacheRefreshTask();
        // The task reads this field on its background thread, so it has to be set before execute.
        audio.cacheRefreshTask.audio = audio;
        audio.cacheRefreshTask.execute();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        audio.cacheServiceBound = false;
        Audio133652.clearCacheStore(audio);
        Audio133652.shouldRefreshCache();
    }
}
