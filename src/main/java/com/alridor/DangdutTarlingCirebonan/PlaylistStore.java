/*
 * Stores a playlist as JSON, together with its save time, in the app's private files and reads it
 * back. Each load or save moves state through moveTo to RUNNING and then to FINISHED or FAILED.
 * moveTo refuses to leave CANCELLED, so a cancel assigned from another thread makes load keep
 * nothing. After a successful load, timestamp and toPlaylist hold the file's values.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a manager's playlist file, {"timestamp": ms, "playlist": {...}}, in the app's
 * private files. The managers cancel it from the main thread by assigning state.
 */
final class PlaylistStore {
    /**
     * Volatile because the main thread assigns it while load or save runs on a worker thread.
     */
    volatile TaskState state = TaskState.PENDING;
    // save time in ms since the epoch
    long timestamp;
    private Playlist playlist;

    // for loading
    PlaylistStore() {
    }

    // for saving
    PlaylistStore(Playlist p) {
        playlist = p;
    }

    // A missing file throws FileNotFoundException; malformed JSON ends FAILED without a throw.
    void load(Context ctx, String fileName) throws IOException {
        // A store already cancelled returns without opening the file.
        if (!moveTo(TaskState.RUNNING)) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = ctx.openFileInput(fileName);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8 KB at a time until read returns -1. A cancel seen mid-read returns with
            // nothing stored, and the finally still closes the stream.
            while ((n = in.read(buffer)) > 0) {
                if (isCancelled()) {
                    return;
                }
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Read errors mark FAILED unless the store is cancelled, then rethrow. The
            // FileNotFoundException from openFileInput is thrown before this try and leaves state
            // RUNNING.
            moveTo(TaskState.FAILED);
            throw e;
        } finally {
            in.close();
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            long time = json.getLong("timestamp");
            Playlist p = Playlist.fromJson(json.getJSONObject("playlist"));
            // The fields are set only if the move to FINISHED succeeds, so a cancel during parsing
            // leaves timestamp 0 and playlist null.
            if (moveTo(TaskState.FINISHED)) {
                timestamp = time;
                playlist = p;
            }
        } catch (JSONException e) {
            moveTo(TaskState.FAILED);
        }
    }

    void save(Context ctx, String fileName) throws IOException {
        moveTo(TaskState.RUNNING);
        long now = System.currentTimeMillis();
        byte[] data;
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", now);
            json.put("playlist", playlist.toJson());
            data = json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            moveTo(TaskState.FAILED);
            // JSON errors are rethrown as IOException, so callers handle a single exception type.
            throw new IOException(e.getMessage());
        }
        OutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(data);
        } catch (IOException e) {
            moveTo(TaskState.FAILED);
            throw e;
        } finally {
            out.close();
        }
        // timestamp is the value written into the file, set only after the bytes were written.
        timestamp = now;
        moveTo(TaskState.FINISHED);
    }

    // Valid after a successful load.
    Playlist toPlaylist(Context ctx) {
        // For a store built for saving, this is the playlist given to the constructor; ctx is not
        // used.
        return playlist;
    }

    // A cancelled store stays cancelled.
    private boolean moveTo(TaskState next) {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }
}
