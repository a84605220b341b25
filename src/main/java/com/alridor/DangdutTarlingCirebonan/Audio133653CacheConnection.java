/*
 * Connects the activity to its cache service. On connect it stores the service, sets cacheBound,
 * switches to this activity's cache file and starts a reconciling refresh task; on disconnect it
 * clears cacheBound and the cache store.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133653CacheConnection implements ServiceConnection {
    final Audio133653 activity;

    Audio133653CacheConnection(Audio133653 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        // Points the cache service at this activity's own cache file right after binding.
        this.activity.audioCacheService.switchCache("Audio133653_cache.dat");
        this.activity.shouldRefreshCache();
        // A new task is built on each connect because an AsyncTask can execute only once, and
        // activity is set before execute because doInBackground reads it.
        this.activity.cacheRefreshTask = new Audio133653CacheRefreshTask();
        this.activity.cacheRefreshTask.activity = this.activity;
        this.activity.cacheRefreshTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        // Losing the cache service also drops the cache store.
        this.activity.clearCacheStore();
        this.activity.shouldRefreshCache();
    }
}
