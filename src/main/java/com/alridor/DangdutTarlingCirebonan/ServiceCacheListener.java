package com.alridor.DangdutTarlingCirebonan;

/**
 * Passes every state change of the map on as a STATUS_CHANGE broadcast of the service.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState state) {
        service.broadcastStatus(uri, state);
    }
}
