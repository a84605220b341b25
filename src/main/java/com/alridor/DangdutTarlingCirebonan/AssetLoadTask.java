package com.alridor.DangdutTarlingCirebonan;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads artist, album and year from an asset's file descriptor and closes it; the screens open
 * one descriptor for each task.
 */
final class AssetLoadTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final InfoCallback callback;

    AssetLoadTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... params) {
        AssetFileDescriptor fd = params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            return UrlLoadTask.readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            UrlLoadTask.release(retriever);
            try {
                fd.close();
            } catch (IOException e) {
                // Nothing to do.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        this.callback.onInfoLoaded(info);
    }
}
