/*
 * Walks Audio133657's playlist in the background, clearing stale cached flags and aligning each
 * track's cache state with what the audio service is doing. onPostExecute then redraws the list on
 * the UI thread if anything changed. CacheConnection creates the task, sets its activity and
 * executes it once the cache service connects.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache states of Audio133657's tracks with the player. The result says whether
 * the list adapter must be redrawn.
 */
final class Audio133657CacheRefreshTask extends AsyncTask {
  /**
   * Must be set before execute, because doInBackground dereferences it at once.
   */
  Audio133657 activity;

  @Override
  protected final Object doInBackground(Object[] parameters) {
    boolean modified = false;
    
    // Without a playlist or a cache service, nothing changes and false is returned.
    if (this.activity.playlist != null && this.activity.audioCacheService != null) {

      boolean cacheEnabled = AppSettings.isCacheEnabled();
      boolean allConcurrent = AppSettings.isAllConcurrent();
      // With a service bound, the loop also fixes playback states; without one, only the cached
      // flags are checked.
      if (this.activity.audioService != null) {
        // isCurrent tells whether the service plays this playlist. Only then is the service's
        // current item used for matching.
        boolean isCurrent = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
        AudioItem currentItem;
        if (isCurrent) {
          currentItem = this.activity.audioService.getCurrentItem();
        } else {
          currentItem = AudioItem.empty();
        }
        int tracks = this.activity.playlist.size();
        for (int i = 0; i < tracks && !isCancelled(); i++) {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null) {
            String key = item.getUri();
            boolean isCurrentItem = item.isSameItem(currentItem);

            if (this.activity.audioCacheService.contains(key)) {
              CacheItem cacheItem = this.activity.audioCacheService.getItem(key);

              // Finished entries are dropped unless cacheEnabled is set and isCached returns
              // true for the key.
              if (cacheItem.isCached())
                if (!cacheEnabled || (cacheEnabled && !Audio133657.isCached(this.activity, key))) {
                  this.activity.audioCacheService.setCached(key, false);
                  modified = true;
                } 
              // With allConcurrent set, queued tracks that are cacheable and not live start
              // downloading. A track still marked PLAYING or STREAMING that the service is not on
              // is set to STOPPED.
              CacheState cacheState = cacheItem.getState();
              if (allConcurrent && cacheState == CacheState.QUEUED) {
                if (item.isCacheable() && !item.getTrackType().isLive()) {
                  this.activity.audioCacheService.download(item.getUri(), false, false);
                }
              } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                if (!isCurrent || !isCurrentItem) {
                  this.activity.audioCacheService.setState(key, CacheState.STOPPED);
                  modified = true;
                }  
            }
            // The track the service is on gets its live state. It becomes STREAMING if the service
            // plays a stream, PLAYING if it plays otherwise, or PAUSED if paused; a stopped
            // service changes nothing. The continue statements skip the paused check.
            if (isCurrent && isCurrentItem) {
              if (this.activity.audioService.isPlaying()) {
                if (this.activity.audioService.isStreaming()) {
                  this.activity.audioCacheService.setState(key, CacheState.STREAMING);
                  modified = true;
                  continue;
                } 
                this.activity.audioCacheService.setState(key, CacheState.PLAYING);
                modified = true;
                continue;
              } 
              if (this.activity.audioService.isPaused()) {
                this.activity.audioCacheService.setState(key, CacheState.PAUSED);
                modified = true;
              } 
            } 
          } 
        } 
      } else {
        int tracks = this.activity.playlist.size();
        for (int i = 0; i < tracks && !isCancelled(); i++) {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null) {
            String key = item.getUri();
            // Same rule as the bound branch: with caching off, or isCached false for the key, the
            // cached flag is cleared.
            if (this.activity.audioCacheService.contains(key) && this.activity.audioCacheService
              .getItem(key).isCached() && (!cacheEnabled || (cacheEnabled && !Audio133657.isCached(this.activity, key)))) {
              this.activity.audioCacheService.setCached(key, false);
              modified = true;
            } 
          } 
        } 
      } 
    } 
    
    // modified turns true whenever setCached or setState ran, even with an unchanged value. So a
    // playing current track makes the list redraw on every run.
    return new Boolean(modified);
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean modified = (Boolean) result;

    // A cancelled task, or one with no changes, leaves the list as it is.
    if (!isCancelled() && modified.booleanValue()) {
      BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected final void onCancelled() {}

}
