/*
 * Builds four lookup tables, one per enum, each mapping a constant's ordinal to a fixed case
 * number starting at 1, so a switch can branch on a stable int. Each table is sized to its enum's
 * values() length and filled in the static block when the class loads. Slots for constants not
 * listed stay 0.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133651EnumSwitchMaps {

    /**
     * Indexed by PlaylistMode ordinals: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlaylistError;
    static final int[] $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlayerState;
    static final int[] $SwitchMap$com$alridor$DangdutTarlingCirebonan$RepeatMode;

    static {
        // Each assignment is guarded on its own. If a constant is missing at run time, the
        // NoSuchFieldError is swallowed, that slot stays 0, and the other entries still fill.
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {}

        // Indexed by PlaylistStatus ordinals. ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map
        // to 1, 2 and 3, and any other status reads 0.
        $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {}

        // Preparing, Stopped, Playing and Paused map to 1 through 4. For example,
        // Playing.ordinal() finds 3 wherever Playing sits in the enum.
        $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (final NoSuchFieldError ignored) {}

        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$alridor$DangdutTarlingCirebonan$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$alridor$DangdutTarlingCirebonan$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {}
    }
}
