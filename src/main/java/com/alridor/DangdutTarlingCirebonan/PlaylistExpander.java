/*
 * Expands a playlist on a worker thread. The with-setters gather the base tracks, the modes, the
 * selected index and four parallel resource arrays. build copies the tracks, then turns each array
 * entry into an item, splicing in the tracks of M3U entries read from the assets or over HTTP, and
 * wraps the result in a Playlist. Every state transition runs under the object's monitor, so a
 * cancel from the main thread either stops build at its next check or is ignored once FINISHED.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the expanded playlist on a manager's worker thread: each M3U entry of the four arrays is
 * read, from the assets or over HTTP, and split into its tracks. The manager cancels it from the
 * main thread.
 */
final class PlaylistExpander {
    private static final int TIMEOUT_MILLIS = 15000;

    private final String id;
    private final String name;
    /**
     * Volatile so the worker's unlocked isCancelled polls see a cancel set on the main thread. The
     * usual path is PENDING, RUNNING, then FINISHED or FAILED, and CANCELLED is never overwritten.
     */
    private volatile TaskState state = TaskState.PENDING;
    private List<AudioItem> tracks = new ArrayList<AudioItem>();
    private PlaylistMode playMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * -1 means no selection; build keeps a value only if the built playlist accepts it as a valid
     * index.
     */
    private int selectedTrack = -1;
    /**
     * Empty by default, so a build without resources yields just the tracks; files.length sets how
     * many entries are read, and the other three arrays are read at the same index by makeItem.
     */
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] types;

    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    // These tracks come first in the result.
    PlaylistExpander withTracks(List<AudioItem> tracks) {
        this.tracks = tracks;
        return this;
    }

    PlaylistExpander withPlayMode(PlaylistMode mode) {
        this.playMode = mode;
        return this;
    }

    PlaylistExpander withRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    PlaylistExpander withSelectedTrack(int index) {
        this.selectedTrack = index;
        return this;
    }

    PlaylistExpander withMediaResources(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    // The expanded playlist, or null on failure or cancel.
    Playlist build(Context ctx) {
        // Checking and moving to RUNNING under the same lock as cancel means a cancel cannot land
        // between the check and the move.
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        // Working on a copy leaves the caller's list unchanged when build fails or is cancelled.
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        try {
            for (int i = 0; i < files.length; i++) {
                // Checked once per entry; readM3u also polls between lines, so a cancel during a
                // long M3U stops reading and returns null here at the next entry.
                if (isCancelled()) {
                    return null;
                }
                AudioItem entry = PlaylistBuilder.makeItem(files, titles, descriptions, types, i);
                TrackType type = entry.getTrackType();
                if (type == TrackType.ASSET_M3U) {
                    // Asset M3U paths are relative to a folder named by the playlist name: name
                    // "songs" and uri "a.m3u" open "songs/a.m3u"; a null or empty name opens the
                    // uri from the asset root.
                    String path = name == null || name.length() == 0 ? entry.getUri() : name + "/" + entry.getUri();
                    readM3u(ctx.getAssets().open(path), entry, null, items);
                } else if (type == TrackType.URL_M3U) {
                    readUrl(entry, items);
                } else {
                    // Entries that are not M3U files pass through unchanged.
                    items.add(entry);
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                // A failure after a cancel keeps CANCELLED, so the manager can tell a cancel from
                // an error.
                if (state != TaskState.CANCELLED) {
                    state = TaskState.FAILED;
                }
            }
            return null;
        }
        Playlist p = new Playlist(id, name, items);
        p.setRepeatMode(repeatMode);
        // An out-of-range selection, such as 5 on a three-item playlist, becomes -1.
        p.setCurrentIndex(p.isValidIndex(selectedTrack) ? selectedTrack : -1);
        p.applyPlaylistMode(playMode);
        // A cancel that arrives after the loop still wins here, so a cancelled build never hands
        // back a playlist.
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.FINISHED;
        }
        return p;
    }

    /**
     * Any status other than 200 throws an IOException, which build turns into FAILED; disconnect
     * runs in finally, after readM3u has closed the stream.
     */
    private void readUrl(AudioItem entry, List<AudioItem> items) throws IOException {
        URL url = new URL(entry.getUri());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            readM3u(conn.getInputStream(), entry, url, items);
        } finally {
            conn.disconnect();
        }
    }

    // Each location line becomes a track titled by the #EXTINF line before it, else by the
    // location. A relative name in an asset M3U is an asset beside the M3U file; an http(s)
    // line is a remote file; a relative name in a URL M3U is resolved against its URL.
    private void readM3u(InputStream in, AudioItem entry, URL base, List<AudioItem> items) throws IOException {
        // dir is the asset M3U's folder with its trailing slash: uri "lists/a.m3u" gives "lists/",
        // so the line "b.mp3" becomes "lists/b.mp3". URL M3Us skip this step because their lines
        // are resolved against base.
        String dir = "";
        int slash = entry.getUri().lastIndexOf('/');
        if (base == null && slash >= 0) {
            dir = entry.getUri().substring(0, slash + 1);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String title = null;
            String line;
            // After a cancel, the items added so far stay in the list, but build drops them by
            // returning null.
            while ((line = reader.readLine()) != null && !isCancelled()) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                if (line.startsWith("#")) {
                    // The title is the text after the first comma: "#EXTINF:123,Artist - Song"
                    // gives "Artist - Song". Other comment lines are skipped and keep any pending
                    // title.
                    if (line.startsWith("#EXTINF:") && line.indexOf(',') >= 0) {
                        title = line.substring(line.indexOf(',') + 1).trim();
                    }
                    continue;
                }
                String lower = line.toLowerCase(Locale.US);
                boolean remote = lower.startsWith("http://") || lower.startsWith("https://");
                String uri;
                TrackType type;
                if (remote) {
                    uri = line;
                    type = TrackType.URL;
                } else if (base != null) {
                    uri = new URL(base, line).toString();
                    type = TrackType.URL;
                } else {
                    uri = dir + line;
                    type = TrackType.ASSET;
                }
                if (title == null || title.length() == 0) {
                    title = line;
                }
                items.add(new AudioItem(uri, title, entry.getDescription(), type, "", "", ""));
                // Reset so a title applies only to the next location line.
                title = null;
            }
        } finally {
            reader.close();
        }
    }

    // A finished expander is not cancelled.
    synchronized void cancel() {
        // A PENDING expander cancelled here returns null as soon as build starts; a FAILED one
        // becomes CANCELLED.
        if (state != TaskState.FINISHED) {
            state = TaskState.CANCELLED;
        }
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
