package com.alridor.DangdutTarlingCirebonan;

/**
 * Receives a live stream's status. On failure onError comes first, with the stream URL as given
 * and -1 (I/O failure), -2 (HTTP status) or -3 (unparsable reply), then onStreamInfo with
 * StreamInfo.empty().
 */
interface PlaybackListener {
    void onStreamInfo(StreamInfo info);

    void onError(String url, int errorCode);
}
