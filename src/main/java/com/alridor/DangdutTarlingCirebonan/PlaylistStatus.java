package com.alridor.DangdutTarlingCirebonan;

/**
 * Status of a playlist manager, persisted with name() in its prefs key "STATUS" and sent in the
 * STATUS extra, so keep the spelling.
 */
enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
