/*
 * Runs on a background thread and walks the playlist, bringing each item's cache entry in line
 * with the settings and the player. It unmarks cached entries that should not stay, starts
 * downloads for queued items, and sets playing, streaming, paused or stopped states. It returns
 * whether any entry changed, and onPostExecute then refreshes the list adapter on the UI thread.
 * The audio field has to be set before execute is called.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class Audio133651CacheRefreshTask extends AsyncTask {
    Audio133651 audio;

    @Override
    protected final Object doInBackground(final Object[] arg0) {
        // Set by each write to the cache service. Only a true result leads to the adapter refresh.
        boolean changed = false;
        // With no playlist or no cache service, the task writes nothing and returns false.
        if (audio.playlist != null && audio.audioCacheService != null) {
            final boolean autoCache = AppSettings.isCacheEnabled();
            final boolean autoDownload = AppSettings.isAllConcurrent();
            // Without a player service only the cached-flag cleanup in the else branch runs. No
            // playback states or downloads are touched.
            if (audio.audioService != null) {
                final Playlist currentPlaylist = audio.audioService.getPlaylist();
                final boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(currentPlaylist);
                // For a different playlist, AudioItem.empty() is used, so no item counts as
                // current.
                final AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                final int size = audio.playlist.size();
                for (int i = 0; i < size; ++i) {
                    // Checked before each item, so a cancelled task stops early. Changes already
                    // written stay as they are.
                    if (isCancelled()) {
                        break;
                    }
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean isCurrent = item.isSameItem(currentItem);
                        // Items with no cache entry skip the cleanup and download step, but the
                        // current item can still get a playback state below.
                        if (audio.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = audio.audioCacheService.getItem(url);
                            // A marked entry is unmarked when auto-cache is off or isCached
                            // rejects its URL.
                            if (cacheItem.isCached() && (!autoCache || !audio.isCached(url))) {
                                audio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            final CacheState status = cacheItem.getState();
                            // Only queued, cacheable, non-live items start a download, and
                            // only when auto-download is on.
                            if (autoDownload && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLive()) {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !isCurrent)) {
                                audio.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current item the state is written on every run, even if it has
                        // not changed. So changed becomes true whenever the player is playing or
                        // paused.
                        if (isCurrentPlaylist && isCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Same loop, cancel check and cached-flag cleanup as above, but with no playback
                // states and no downloads.
                final int size = audio.playlist.size();
                for (int i = 0; i < size; ++i) {
                    if (isCancelled()) {
                        break;
                    }
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        if (audio.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = audio.audioCacheService.getItem(url);
                            if (cacheItem.isCached() && (!autoCache || !audio.isCached(url))) {
                                audio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the raw-typed AsyncTask passes an Object to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean result = (Boolean) o;
        // A cancelled task skips the refresh. An unchanged result also skips it, so the list is
        // not redrawn for nothing.
        if (!this.isCancelled() && result) {
            final ListAdapter adapter = this.audio.getListAdapter();
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
