package com.alridor.DangdutTarlingCirebonan;

/**
 * Lookup tables for switching on enums. Each array maps a constant's ordinal to a case number
 * starting at 1. Slots left at 0 match no case.
 */
final class PlaybackEnumMapsB {
    /**
     * Sized by values().length, so every ordinal is a valid index.
     */
    static final int[] $SwitchMap$com$alridor$DangdutTarlingCirebonan$mp = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$alridor$DangdutTarlingCirebonan$mv;
    static final int[] $SwitchMap$com$alridor$DangdutTarlingCirebonan$ii;
    static final int[] $SwitchMap$com$alridor$DangdutTarlingCirebonan$mq;

    static {
        // Each entry is guarded, so a constant missing at run time leaves its slot 0 and does not
        // break class initialization.
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$mp[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$mp[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        // Case numbers follow listing order, not ordinal order, so reordering an enum keeps them.
        $SwitchMap$com$alridor$DangdutTarlingCirebonan$mv = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$mv[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$mv[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$mv[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        $SwitchMap$com$alridor$DangdutTarlingCirebonan$ii = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$ii[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$ii[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$ii[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$ii[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        $SwitchMap$com$alridor$DangdutTarlingCirebonan$mq = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$mq[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$mq[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$mq[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
    }
}
