/*
 * Brings the cache service's per-URL cached flags and playback states into line with the playlist
 * and the player, off the UI thread. doInBackground walks each playlist item and may clear stale
 * cached flags, restart queued downloads and mark the current item as streaming, playing or
 * paused. It returns whether any flag or state was changed. onPostExecute then refreshes the list
 * adapter, unless the task was cancelled. The audio field must be set before execute, because the
 * constructor leaves it null.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio133652CacheRefreshTask extends AsyncTask {
    /**
     * Set by the caller after construction. doInBackground reads it without a null check.
     */
    Audio133652 audio;

    Audio133652CacheRefreshTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result;
        // Without a playlist or a cache service nothing can be reconciled, so the result is false
        // and the list is not refreshed.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            result = false;
        } else {
            boolean autoCache = AppSettings.isCacheEnabled();
            boolean autoDownload = AppSettings.isAllConcurrent();
            // With a player service, playback states are also reconciled. Without one, only cached
            // flags are checked, in the branch further down.
            if (this.audio.audioService != null) {
                boolean isCurrentPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.audio.playlist.size();
                boolean changed = false;
                int index;
                // The loop stops early once the task is cancelled. Changes already made to the
                // cache service stay in place.
                for (index = 0; index < size && !isCancelled(); index++) {
                    AudioItem item = this.audio.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (this.audio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                // With autoCache set, an item whose file still exists keeps its
                                // cached flag.
                                if (!autoCache || !this.audio.isCached(url)) {
                                    this.audio.audioCacheService.setCached(url, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Queued items are downloaded again only when autoDownload is on and
                            // the item is cacheable and not a live stream.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isCacheable() && (!item.getTrackType().isLive())) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING marker on any item other than the current
                                // item of the playing playlist is reset to STOPPED, so at most
                                // that one item keeps an active state.
                                if (!isCurrentPlaylist || !isCurrent) {
                                    this.audio.audioCacheService.setState(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This runs even when the URL is not in the cache service. If the player
                        // is neither playing nor paused, the item's state is left as it is.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                result = changed;
            } else {
                boolean changed = false;
                int size = this.audio.playlist.size();
                for (int index = 0; index < size && !isCancelled(); index++) {
                    AudioItem item = this.audio.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        // Without a player, only the cached-flag rule from the first branch
                        // applies.
                        if (this.audio.audioCacheService.contains(url) && this.audio.audioCacheService.getItem(url).isCached()) {
                            if (!autoCache || !this.audio.isCached(url)) {
                                this.audio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }
                }
                result = changed;
            }
        }
        // The raw AsyncTask passes its result as Object, so the flag is boxed here and cast back
        // in onPostExecute.
        return new Boolean(result);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Unboxes the flag. A cancelled task leaves the list untouched even if it already changed
        // states.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            // The adapter may be null, and then there is nothing to refresh.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
