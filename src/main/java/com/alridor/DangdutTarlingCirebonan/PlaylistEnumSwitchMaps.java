/*
 * Builds four lookup tables, one per enum, indexed by a constant's ordinal() and holding a case
 * number from 1 for each constant listed here; every other constant reads 0. All four are filled
 * once, in the static initializer, when the class is first used, so a lookup is simply
 * table[value.ordinal()].
 */
package com.alridor.DangdutTarlingCirebonan;

final class PlaylistEnumSwitchMaps {
    /**
     * Sized from values(), so every constant of the enum has a slot.
     */
    static final int[] playlistModeMap = new int[PlaylistMode.values().length];
    static final int[] playlistStatusMap;
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        // Each assignment has its own try, so a constant that no longer exists (NoSuchFieldError)
        // leaves its slot at 0 while the other slots still fill.
        try {
            playlistModeMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playlistModeMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        // Example: UNKNOWN, LOADING and the other unlisted statuses read 0, while ERROR_LOADING
        // reads 2.
        playlistStatusMap = new int[PlaylistStatus.values().length];
        try {
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
    }
}
