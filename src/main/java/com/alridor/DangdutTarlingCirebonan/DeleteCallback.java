/*
 * Turns the outcome of a background file deletion into cache updates and broadcasts for the item's
 * URI.
 */
package com.alridor.DangdutTarlingCirebonan;

/**
 * Result of a FileDeleteTask, applied through the service's null-safe wrappers.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String fromUri;
    private final String targetPath;

    DeleteCallback(AudioCacheService service, String fromUri, String targetPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.targetPath = targetPath;
    }

    void onDeleteFinished(boolean deleted) {
        // On success the entry is marked uncached and set back to READY before the deleted
        // broadcast goes out. On failure the cache entry is left untouched.
        if (deleted) {
            service.setCached(fromUri, false);
            service.setState(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, targetPath);
        } else {
            service.broadcastError(targetPath, "Unable to delete " + targetPath);
        }
    }
}
