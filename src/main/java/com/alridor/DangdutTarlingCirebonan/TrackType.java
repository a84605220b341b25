package com.alridor.DangdutTarlingCirebonan;

import java.util.Locale;

/**
 * Type of a playlist entry, written as a word in the AudioNNNNNN_track_types arrays.
 */
enum TrackType {
    ASSET("asset"),
    URL("url"),
    STREAM("stream"),
    ASSET_M3U("asset_m3u"),
    URL_M3U("url_m3u");

    private final String word;

    TrackType(String word) {
        this.word = word;
    }

    // A live stream: never downloaded, refused as a ringtone, and has SHOUTcast info.
    boolean isLive() {
        return this == STREAM;
    }

    // An M3U playlist that the expander splits into tracks.
    boolean isPlaylist() {
        return this == ASSET_M3U || this == URL_M3U;
    }

    String getWord() {
        return word;
    }

    // An unknown or empty word is read as URL.
    static TrackType fromWord(String word) {
        if (word != null) {
            String w = word.trim().toLowerCase(Locale.US);
            for (TrackType t : values()) {
                if (t.word.equals(w)) {
                    return t;
                }
            }
        }
        return URL;
    }
}
