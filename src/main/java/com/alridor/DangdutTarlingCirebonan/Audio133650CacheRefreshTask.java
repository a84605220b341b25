/*
 * Walks the screen's playlist in the background and brings each entry's record in the cache
 * service in line with the settings and the player service. A cached flag is cleared unless
 * keeping the cache is on and Audio133650.isCached holds for the url. When a player is bound,
 * stale PLAYING or STREAMING states become STOPPED, QUEUED entries may start downloading, and the
 * current item takes PLAYING, STREAMING or PAUSED. doInBackground returns a Boolean, and
 * onPostExecute redraws the list only when it is true.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio133650CacheRefreshTask extends AsyncTask {
    /**
     * Set by the creator before execute; it is read on the worker thread and again in
     * onPostExecute.
     */
    Audio133650 audio;

    // Syncs the cache entries of the playlist with the player state; returns whether anything changed
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dataChanged = false;
        // With no playlist or no cache service, nothing is touched and false is returned.
        if (audio.playlist == null || audio.audioCacheService == null) {
            return new Boolean(dataChanged);
        } else {
            boolean settingsKeepCache = AppSettings.isCacheEnabled();
            boolean settingsPreCache = AppSettings.isAllConcurrent();
            if (audio.audioService != null) {
                boolean servicePlaylistSame = audio.playlist.isSamePlaylist(audio.audioService
                        .getPlaylist());
                AudioItem currentItem;
                // The current item comes from the service only when it holds this same playlist;
                // otherwise entries are compared with AudioItem.empty().
                if (servicePlaylistSame) {
                    currentItem = audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int pos = 0;
                int count = audio.playlist.size();
                // Cancellation is checked before each entry, so a cancelled task stops partway
                // through and keeps the changes it has already made.
                while (pos < count && !isCancelled()) {
                    AudioItem entry = audio.playlist.getItem(pos);
                    if (entry != null) {
                        String url = entry.getUri();
                        boolean mediaItemSame = entry.isSameItem(currentItem);
                        if (audio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(url);
                            // The cached flag is cleared unless keepCache is on and isCached
                            // holds for the url.
                            if (cacheItem.isCached() && !(settingsKeepCache && Audio133650.isCached(audio, url))) {
                                audio.audioCacheService.setCached(url, false);
                                dataChanged = true;
                            }
                            CacheState cState = cacheItem.getState();
                            // With pre-caching on, a QUEUED entry is only started, never stopped;
                            // otherwise a PLAYING or STREAMING entry that is not the service's
                            // current item is set to STOPPED. Starting a download does not count
                            // as a change for the redraw.
                            if (settingsPreCache && cState == CacheState.QUEUED) {
                                // Pre-caching starts only cacheable entries that are not live
                                // streams.
                                if (entry.isCacheable() && !entry.getTrackType().isLive()) {
                                    audio.audioCacheService.download(entry.getUri(), false, false);
                                }
                            } else if ((cState == CacheState.PLAYING || cState == CacheState.STREAMING)
                                    && (!servicePlaylistSame || !mediaItemSame)) {
                                audio.audioCacheService.setState(url, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                        // This step runs whether or not the cache service already held the url,
                        // and it runs after the STOPPED reset, so the current item ends with the
                        // live player state. If the player is neither playing nor paused, the
                        // state is left alone.
                        if (servicePlaylistSame && mediaItemSame) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(url, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    audio.audioCacheService.setState(url, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(url, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                    pos++;
                }
            } else {
                // With no player bound, only the cached flags are checked and states are not
                // changed.
                int pos = 0;
                int count = audio.playlist.size();
                while (pos < count && !isCancelled()) {
                    AudioItem entry = audio.playlist.getItem(pos);
                    if (entry != null) {
                        String url = entry.getUri();
                        if (audio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(url);
                            if (cacheItem.isCached() && !(settingsKeepCache && Audio133650.isCached(audio, url))) {
                                audio.audioCacheService.setCached(url, false);
                                dataChanged = true;
                            }
                        }
                    }
                    pos++;
                }
            }
            return new Boolean(dataChanged);
        }
    }

    /**
     * No cleanup is needed; a cancelled AsyncTask gets onCancelled instead of onPostExecute.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object p) {
        Boolean dataChanged = (Boolean) p;
        // A cancelled task or a false result leaves the list as it is; the adapter must be a
        // BaseAdapter.
        if (!isCancelled() && dataChanged) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
