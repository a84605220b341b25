package com.alridor.DangdutTarlingCirebonan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that lines up each playlist item's cache flags and states with the playback
 * service. It returns whether anything changed.
 */
final class Audio133652CacheRefreshTask extends AsyncTask {
    Audio133652 activity;

    Audio133652CacheRefreshTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result;
        // Without both a playlist and a cache service there is nothing to compare, so it reports
        // no change.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            result = false;
        } else {
            boolean keepLastItemSetting = AppSettings.isRemoveFinished();
            boolean queueSettings = AppSettings.isAllConcurrent();
            // With no playback service only the cached flags are cleared, and play states are left
            // as they are.
            if (this.activity.audioService != null) {
                boolean playingPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the service plays a different playlist, items are compared against
                // AudioItem.empty() instead of the service's current item.
                AudioItem currentTrackInfo = playingPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int playlistLength = this.activity.playlist.size();
                boolean changed = false;
                int index;
                // isCancelled is checked per item, so a cancel ends the scan early and the result
                // covers only the items seen.
                for (index = 0; index < playlistLength && !isCancelled(); index++) {
                    AudioItem audioItem = this.activity.playlist.getItem(index);
                    if (audioItem != null) {
                        String audioId = audioItem.getUri();
                        boolean isPlayingTrack = audioItem.isSameItem(currentTrackInfo);
                        if (this.activity.audioCacheService.contains(audioId)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(audioId);
                            if (cacheItem.isCached()) {
                                // With keepLastItem set, the last offline item keeps its cached
                                // flag.
                                if (!keepLastItemSetting || !this.activity.isCached(audioId)) {
                                    this.activity.audioCacheService.setCached(audioId, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Queued items are downloaded again only when queueing is enabled and the
                            // item is cacheable and not a live stream.
                            if (queueSettings && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && (!audioItem.getTrackType().isLive())) {
                                    this.activity.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING state on any item other than the current
                                // track is reset to STOPPED.
                                if (!playingPlaylist || !isPlayingTrack) {
                                    this.activity.audioCacheService.setState(audioId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current track's state is then set from the service. changed becomes
                        // true even if the state was already the same, so the list redraws.
                        if (playingPlaylist && isPlayingTrack) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setState(audioId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setState(audioId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setState(audioId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                result = changed;
            } else {
                boolean changed = false;
                int playlistLength = this.activity.playlist.size();
                for (int index = 0; index < playlistLength && !isCancelled(); index++) {
                    AudioItem audioItem = this.activity.playlist.getItem(index);
                    if (audioItem != null) {
                        String audioId = audioItem.getUri();
                        if (this.activity.audioCacheService.contains(audioId) && this.activity.audioCacheService.getItem(audioId).isCached()) {
                            if (!keepLastItemSetting || !this.activity.isCached(audioId)) {
                                this.activity.audioCacheService.setCached(audioId, false);
                                changed = true;
                            }
                        }
                    }
                }
                result = changed;
            }
        }
        return new Boolean(result);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean update = (Boolean) result;
        // Only a run that was not cancelled and changed something refreshes the list.
        if (!isCancelled() && update) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
