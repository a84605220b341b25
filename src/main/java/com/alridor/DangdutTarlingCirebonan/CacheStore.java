package com.alridor.DangdutTarlingCirebonan;

/**
 * The cache operations shared by AudioCacheService and AudioCacheMap, keyed by the item URI.
 */
interface CacheStore {
    boolean contains(String uri);

    CacheState getStatus(String uri);

    CacheItem getItem(String uri);

    /** Creates the entry if it is absent and notifies the listener. */
    void setState(String uri, CacheState state);

    /** Saved playback position in ms; 0 clears it. Creates the entry. */
    void savePosition(String uri, int position);

    void setProgressState(String uri, int progress, CacheState state);

    void setCallback(CacheListener listener);

    String getCacheDirPath();

    boolean isCached(String uri);

    /** The recorded path, or "" if none. */
    String getFilePath(String uri);

    String getTempPath(String uri);

    String getTargetPath(String uri);

    void setPath(String uri, String path);

    void setCached(String uri, boolean cached);
}
