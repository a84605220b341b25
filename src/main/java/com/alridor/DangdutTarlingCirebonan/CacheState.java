package com.alridor.DangdutTarlingCirebonan;

/**
 * State of a cache entry. It travels as name() in STATUS_CHANGE broadcasts.
 */
enum CacheState {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
