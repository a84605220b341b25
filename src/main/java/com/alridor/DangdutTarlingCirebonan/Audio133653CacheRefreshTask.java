/*
 * Reconciles the cache service's per-track records with the activity's playlist on a background
 * thread, then redraws the list on the UI thread if anything changed. For each track with a cache
 * entry, it drops finished caches that the caching settings no longer allow. When all-concurrent
 * mode is on, it starts queued downloads, and it stops entries marked playing or streaming that
 * are not the player's current item. It then marks the current item as streaming, playing or
 * paused from the player's state. The activity field has no constructor and must be assigned
 * before the task runs.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Uses the raw AsyncTask type, so the result travels as an Object and is cast back to Boolean in
 * onPostExecute.
 */
final class Audio133653CacheRefreshTask extends AsyncTask {
  Audio133653 activity;

  @Override
  protected final Object doInBackground(Object[] parameters) {
    boolean modified = false;
    
    // With no playlist or no cache service, the whole pass is skipped and the task reports no
    // change.
    if (this.activity.playlist != null && this.activity.audioCacheService != null) {

      boolean cacheEnabled = AppSettings.isCacheEnabled();
      boolean allConcurrent = AppSettings.isAllConcurrent();
      if (this.activity.audioService != null) {
        // isCurrent decides whether the player's current item can match any track in this playlist
        // at all.
        boolean isCurrent = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
        AudioItem currentItem;
        if (isCurrent) {
          currentItem = this.activity.audioService.getCurrentItem();
        } else {
          // A placeholder, so that isSameItem below never matches while the player holds another
          // playlist.
          currentItem = AudioItem.empty();
        }
        int tracks = this.activity.playlist.size();

        // Cancellation is checked before each track, so a cancelled task stops early and keeps the
        // changes it has already made.
        for (int i = 0; i < tracks && !isCancelled(); i++) {

          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null) {

            String key = item.getUri();
            boolean isCurrentItem = item.isSameItem(currentItem);

            // check if this item is cached
            if (this.activity.audioCacheService.contains(key)) {
              CacheItem cacheItem = this.activity.audioCacheService.getItem(key);

              // remove finished caches if necessary
              if (cacheItem.isCached()) {
                // Without cacheEnabled, a finished entry is always dropped. With it, the entry
                // is dropped only when Audio133653.isCached returns false for the key.
                if (!cacheEnabled || (cacheEnabled && !Audio133653.isCached(this.activity, key))) {
                  // Marking the entry uncached sets modified, which is what later triggers the
                  // list redraw.
                  this.activity.audioCacheService.setCached(key, false);
                  modified = true;
                }
              }

              // start queued items, stop items that are no longer the current one
              CacheState cacheState = cacheItem.getState();
              // Queued entries start only for cacheable, non-live tracks. QUEUED entries are left
              // alone when allConcurrent is off.
              if (allConcurrent && cacheState == CacheState.QUEUED) {
                if (item.isCacheable() && !item.getTrackType().isLive()) {
                  this.activity.audioCacheService.download(item.getUri(), false, false);
                }
              } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {

                // Example: if items 0 and 1 are both recorded as PLAYING and item 1 is current,
                // item 0 is set to STOPPED here, while item 1 is set again below to PLAYING or
                // STREAMING.
                if ((!isCurrent || !isCurrentItem)) {
                  this.activity.audioCacheService.setState(key, CacheState.STOPPED);
                  modified = true;
                }
              }
            }

            // fix caches for playing/paused/streaming files
            if (isCurrent && isCurrentItem) {
              // This runs whether or not the cache already contained the key. Streaming is checked
              // first, so a playing stream is recorded as STREAMING, and a stopped player changes
              // nothing.
              if (this.activity.audioService.isPlaying()) {
                if (this.activity.audioService.isStreaming()) {
                  this.activity.audioCacheService.setState(key, CacheState.STREAMING);
                  modified = true;
                } else {
                  this.activity.audioCacheService
                      .setState(key, CacheState.PLAYING);
                  modified = true;
                }
              } else if (this.activity.audioService.isPaused()) {
                this.activity.audioCacheService
                    .setState(key, CacheState.PAUSED);
                modified = true;
              }
            }
          }
        }
      } else {
        // Without a bound audio service, only the finished-cache cleanup runs; no play states are
        // set or cleared.
        int tracks = this.activity.playlist.size();
        for (int i = 0; i < tracks && !isCancelled(); i++) {

          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null) {

            String key = item.getUri();

            // check if this item is cached
            if (this.activity.audioCacheService.contains(key)) {
              CacheItem cacheItem = this.activity.audioCacheService.getItem(key);

              // remove finished caches if necessary
              if (cacheItem.isCached()) {
                if (!cacheEnabled || (cacheEnabled && !Audio133653.isCached(this.activity, key))) {
                  this.activity.audioCacheService.setCached(key, false);
                  modified = true;
                }
              }
            }
          }
        }
      }
    }

    return new Boolean(modified);
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean modified = (Boolean) result;

    // The list is redrawn only when at least one cache entry changed and the task was not
    // cancelled.
    if (!isCancelled() && modified.booleanValue()) {
      BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected final void onCancelled() {}

}
