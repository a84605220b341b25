/*
 * Relays results for one audio item to the activity: stream info goes to postTrackInfo with that
 * item, and for error codes -3 and -1 the message is kept in lastPageHtml, while other codes are
 * dropped.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133646ResolveListener implements PlaybackListener {
    final Audio133646 audio;
    final AudioItem item;

    Audio133646ResolveListener(Audio133646 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        this.audio.postTrackInfo(this.item, info);
    }

    @Override
    public final void onError(String message, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastPageHtml = message;
                break;
            default:
                break;
        }
    }
}
