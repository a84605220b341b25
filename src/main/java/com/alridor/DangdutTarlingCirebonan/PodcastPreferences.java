package com.alridor.DangdutTarlingCirebonan;

import android.content.Context;

/**
 * Player preferences. No preference exists, so the player type is always STREAM.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Context c) {
        return PlayerType.STREAM;
    }
}
