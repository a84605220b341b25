package com.alridor.DangdutTarlingCirebonan;

/**
 * Receives a track's tags on the UI thread; info is null when they could not be read.
 */
interface InfoCallback {
    void onInfoLoaded(TrackInfo info);
}
