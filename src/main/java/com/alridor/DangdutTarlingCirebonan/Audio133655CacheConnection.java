/*
 * Binds the activity to the cache service, switches the service to this activity's cache file and
 * starts a refresh task that reconciles cache state with the playlist.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133655CacheConnection implements ServiceConnection {
  final Audio133655 activity;

  Audio133655CacheConnection(Audio133655 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    this.activity.cacheBound = true;
    this.activity.audioCacheService.switchCache("Audio133655_cache.dat");
    this.activity.cacheRefreshTask = new Audio133655CacheRefreshTask();
    // The activity is set before execute so that doInBackground can read it.
    this.activity.cacheRefreshTask.activity = this.activity;
    this.activity.cacheRefreshTask.execute();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // cacheBound follows only the cache service binding.
    this.activity.cacheBound = false;
    // The cache store reference is dropped together with the binding flag.
    this.activity.cacheStore = null;
  }
}
