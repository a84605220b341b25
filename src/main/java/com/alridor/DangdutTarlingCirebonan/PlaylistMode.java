package com.alridor.DangdutTarlingCirebonan;

/**
 * Play order of a playlist, persisted with name() in the pref "PLAYLIST_MODE".
 */
enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
