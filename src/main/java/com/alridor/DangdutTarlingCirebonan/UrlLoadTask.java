/*
 * Loads a remote track's artist, album and year off the main thread: doInBackground opens the
 * first parameter as a URL with an empty header map, reads the three tags and releases the
 * retriever in every case, and onPostExecute hands the result, possibly null, to the callback on
 * the main thread.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads artist, album and year from a remote track.
 */
final class UrlLoadTask extends TrackInfoTask<String, TrackInfo> {
    private final InfoCallback callback;

    UrlLoadTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(params[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        this.callback.onInfoLoaded(info);
    }

    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
    }

    /**
     * Release errors are ignored so the finally block never changes the returned result.
     */
    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // Nothing to do.
        }
    }
}
