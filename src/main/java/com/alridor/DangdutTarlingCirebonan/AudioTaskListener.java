package com.alridor.DangdutTarlingCirebonan;

/**
 * Forwards playback task results for the item captured at construction.
 */
final class AudioTaskListener implements PlaybackListener {
    final Audio133643 audio;
    final AudioItem item;

    AudioTaskListener(Audio133643 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTaskResult(StreamInfo info) {
        Audio133643.access$3700(audio, item, info);
    }

    @Override
    public final void onTaskError(String html, int code) {
        String message = "onError: " + code + " for: " + html;
        // Only codes -3 and -1 keep the html in lastBadHtml. Any other code leaves it unchanged.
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
