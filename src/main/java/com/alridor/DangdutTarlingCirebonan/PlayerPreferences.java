package com.alridor.DangdutTarlingCirebonan;

import android.content.Context;

/**
 * Player preferences. No preference exists, so the player type is always STREAM.
 */
final class PlayerPreferences {
    private PlayerPreferences() {
    }

    static PlayerType getPlayerType(Context c) {
        return PlayerType.STREAM;
    }
}
