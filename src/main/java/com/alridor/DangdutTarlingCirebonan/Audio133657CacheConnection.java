/*
 * Connects Audio133657 to the AudioCacheService. On connect it stores the service, sets
 * cacheActive, switches to the Audio133657_cache.dat cache and starts a refresh task. On
 * disconnect it clears cacheActive and the cache store.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133657CacheConnection implements ServiceConnection {
  final Audio133657 activity;

  Audio133657CacheConnection(Audio133657 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    this.activity.cacheActive = true;
    this.activity.audioCacheService.switchCache("Audio133657_cache.dat");
    
    Audio133657.shouldRefreshCache();
    this.activity.cacheRefreshTask = new Audio133657CacheRefreshTask();
    // doInBackground reads the activity field, so it must be set before execute.
    this.activity.cacheRefreshTask.activity = this.activity;
    this.activity.cacheRefreshTask.execute();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.activity.cacheActive = false;
    Audio133657.clearCacheStore(this.activity);
    Audio133657.shouldRefreshCache();
  }
}
