package com.alridor.DangdutTarlingCirebonan;

/**
 * Repeat mode of a playlist, persisted with name() in the pref "REPEAT_MODE".
 */
enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
