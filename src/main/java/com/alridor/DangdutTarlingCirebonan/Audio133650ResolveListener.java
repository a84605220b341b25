/*
 * Receives the result of resolving one item's stream. Stream info goes to
 * Audio133650.postTrackInfoFor together with the item. An error with code -1 or -3 keeps its HTML
 * in audio.lastBadHtml, and other codes are ignored.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133650ResolveListener implements PlaybackListener {
    final Audio133650 audio;
    final AudioItem item;

    Audio133650ResolveListener(Audio133650 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        Audio133650.postTrackInfoFor(audio, item, info);
    }

    @Override
    public final void onError(String html, int code) {
        switch (code) {
            case -3:
            case -1:
                audio.lastBadHtml = html;
                break;
            default:
                break;
        }
    }
}
