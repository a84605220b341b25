/*
 * AudioCacheMap calls it from setState and setProgressState while holding its lock.
 */
package com.alridor.DangdutTarlingCirebonan;

interface CacheListener {
    void onStatusChanged(String uri, CacheState state);
}
