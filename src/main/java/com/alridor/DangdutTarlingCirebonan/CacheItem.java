/*
 * Holds the path, cached flag, state and progress stored for one URI.
 */
package com.alridor.DangdutTarlingCirebonan;

/**
 * One cache entry. Entries are never changed; AudioCacheMap replaces them.
 */
final class CacheItem {
    /**
     * Shared result of AudioCacheMap.getItem for an unknown URI, with an empty URI and path and
     * state NONE.
     */
    private static final CacheItem EMPTY = new CacheItem("", "", false, CacheState.NONE, 0);

    final String uri;
    final String path;
    final boolean cached;
    final CacheState state;
    final int progress;

    CacheItem(String uri, String path, boolean cached, CacheState state, int progress) {
        this.uri = uri;
        this.path = path;
        this.cached = cached;
        this.state = state;
        this.progress = progress;
    }

    static CacheItem empty() {
        return EMPTY;
    }

    boolean isCached() {
        return cached;
    }

    CacheState getState() {
        return state;
    }
}
