/*
 * Reconciles the cache service's per-track records with the playlist and the audio service off the
 * UI thread, and returns whether any record changed. onPostExecute then redraws the list only for
 * a true result from a task that was not cancelled. With no playlist or no cache service, it
 * changes nothing and returns false.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio133646CacheRefreshTask extends AsyncTask {
    /**
     * The creator sets this before execute; there is no null check, so an unset field fails in
     * doInBackground.
     */
    Audio133646 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            boolean cacheEnabled = AppSettings.isCacheEnabled();
            boolean downloadQueueEnabled = AppSettings.isAllConcurrent();
            if (this.audio.audioService != null) {
                // The service's current item is used only when both sides show the same playlist;
                // otherwise an empty item stands in, and the current-item branch below is skipped
                // by samePlaylist anyway.
                boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem current = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                // Cancelling stops the loop early, and changed then covers only the rows already
                // visited.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameItem(current);
                        if (this.audio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(url);
                            // A cached flag is cleared when caching is off or the activity no
                            // longer finds the file. For example, with cacheEnabled false and
                            // cacheItem cached, setCached(url, false) runs and changed becomes
                            // true.
                            if (cacheItem.isCached() && !(cacheEnabled && this.audio.isCached(url))) {
                                this.audio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued items restart their download only when the queue is enabled
                            // and the item is cacheable and not live. Otherwise, a leftover PLAYING or
                            // STREAMING state on a non-current item becomes STOPPED.
                            if (downloadQueueEnabled && state == CacheState.QUEUED) {
                                // Queued items that are live or not cacheable stay queued, and
                                // starting a download does not set changed.
                                if (item.isCacheable() && !item.getTrackType().isLive()) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.audio.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even for a url the cache service does not contain. Playing
                        // while streaming gives STREAMING, playing otherwise gives PLAYING and
                        // paused gives PAUSED; any other player state leaves the record as it is.
                        if (samePlaylist && isCurrent) {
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
            } else {
                // Without an audio service, only the cached-flag check runs and play states are
                // not touched.
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.audio.audioCacheService.contains(url)
                                && this.audio.audioCacheService.getItem(url).isCached()
                                && !(cacheEnabled && this.audio.isCached(url))) {
                            this.audio.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        // The flag is boxed because this untyped AsyncTask passes its result as an Object to
        // onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
