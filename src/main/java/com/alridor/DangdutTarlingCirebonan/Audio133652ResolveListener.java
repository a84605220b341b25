/*
 * Hands stream info for one item to Audio133652.postTrackInfoFor. On error codes -1 and -3 it
 * stores the failing URL in lastBadHtml, and it ignores every other code.
 */
package com.alridor.DangdutTarlingCirebonan;

final class Audio133652ResolveListener implements PlaybackListener {
    final Audio133652 audio;
    final AudioItem item;

    Audio133652ResolveListener(final Audio133652 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        Audio133652.postTrackInfoFor(audio, item, streamInfo);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        // Each matching error overwrites the URL saved earlier.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
