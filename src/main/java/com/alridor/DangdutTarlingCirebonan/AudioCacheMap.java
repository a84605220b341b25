/*
 * Keeps one CacheItem per URI and derives where each download lives on external storage. Every
 * setter reads the current entry, or a default one, and stores a new CacheItem with one field
 * changed, so the other fields carry over. toJson and fromJson serve the file round trip done by
 * AudioCacheSaver and AudioCacheLoader, while writeToParcel and CREATOR carry the map inside
 * intents.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries by URI. It is Parcelable but not Serializable, so putExtra stays unambiguous.
 * Every member is synchronized, because cache tasks read it from worker threads.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    /** Sentinel compared by reference in AudioCacheService.onCreate. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * A LinkedHashMap keeps first-insertion order, and replacing an entry with put leaves its
     * place, so JSON and parcels list URIs in the order they were first set.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    AudioCacheMap() {
    }

    /**
     * The default returned for an unknown URI is not stored; the caller's put adds it. Example:
     * setPath on a new URI stores that path with cached false, state NONE and progress 0.
     */
    private CacheItem find(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : new CacheItem(uri, "", false, CacheState.NONE, 0);
    }

    /**
     * Runs inside the caller's synchronized method, so the listener is called while the map's lock
     * is held.
     */
    private void notifyState(String uri, CacheState state) {
        if (listener != null)
            listener.onStatusChanged(uri, state);
    }

    @Override
    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.state : CacheState.NONE;
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown URI yields the shared empty item, not null.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized void setState(String uri, CacheState state) {
        CacheItem item = find(uri);
        items.put(uri, new CacheItem(uri, item.path, item.cached, state, item.progress));
        // Only setState and setProgressState notify; position, path and cached changes are silent.
        notifyState(uri, state);
    }

    @Override
    public synchronized void savePosition(String uri, int position) {
        CacheItem item = find(uri);
        items.put(uri, new CacheItem(uri, item.path, item.cached, item.state, position));
    }

    @Override
    public synchronized void setProgressState(String uri, int progress, CacheState state) {
        CacheItem item = find(uri);
        items.put(uri, new CacheItem(uri, item.path, item.cached, state, progress));
        notifyState(uri, state);
    }

    @Override
    public synchronized void setCallback(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Not synchronized: it reads no map state.
     */
    @Override
    public String getCacheDirPath() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.alridor.DangdutTarlingCirebonan/cache/audio").getPath();
    }

    @Override
    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.cached;
    }

    @Override
    public synchronized String getFilePath(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.path != null ? item.path : "";
    }

    @Override
    public String getTempPath(String uri) {
        return getTargetPath(uri) + ".tmp";
    }

    /** The cache directory, the hex SHA-1 of the URI and the extension of the URI path. */
    @Override
    public String getTargetPath(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        // With no path segment or no dot the extension is empty; otherwise it keeps the dot, so a
        // last segment of song.mp3 gives .mp3.
        int dot = name != null ? name.lastIndexOf('.') : -1;
        String extension = dot >= 0 ? name.substring(dot) : "";
        try {
            StringBuilder hex = new StringBuilder();
            // SHA-1 gives 20 bytes, so the name has 40 hex digits; the & 0xff turns each byte into
            // 0 to 255, so each prints as exactly two digits.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(uri.getBytes("UTF-8")))
                hex.append(String.format("%02x", b & 0xff));
            return new File(getCacheDirPath(), hex + extension).getPath();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must provide SHA-1 and UTF-8, so these exceptions are not expected
            // and are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void setPath(String uri, String path) {
        CacheItem item = find(uri);
        items.put(uri, new CacheItem(uri, path, item.cached, item.state, item.progress));
    }

    @Override
    public synchronized void setCached(String uri, boolean cached) {
        CacheItem item = find(uri);
        items.put(uri, new CacheItem(uri, item.path, cached, item.state, item.progress));
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONArray entries = new JSONArray();
        for (CacheItem item : items.values()) {
            JSONObject entry = new JSONObject();
            entry.put("uri", item.uri);
            entry.put("path", item.path);
            entry.put("cached", item.cached);
            entry.put("state", item.state.name());
            entry.put("progress", item.progress);
            entries.put(entry);
        }
        return new JSONObject().put("items", entries);
    }

    static AudioCacheMap fromJson(JSONObject json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        // Missing keys or wrong types throw JSONException, and an unknown state name makes valueOf
        // throw IllegalArgumentException; a repeated URI keeps its last entry.
        JSONArray entries = json.getJSONArray("items");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String uri = entry.getString("uri");
            map.items.put(uri, new CacheItem(uri, entry.getString("path"), entry.getBoolean("cached"),
                    CacheState.valueOf(entry.getString("state")), entry.getInt("progress")));
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes every entry; the listener stays behind. */
    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        // The count comes first so CREATOR knows how many five-field entries follow.
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            out.writeString(item.uri);
            out.writeString(item.path);
            out.writeInt(item.cached ? 1 : 0);
            out.writeString(item.state.name());
            out.writeInt(item.progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = in.readInt(); n > 0; n--) {
                String uri = in.readString();
                // Java evaluates arguments left to right, so the reads run in the order
                // writeToParcel wrote path, cached, state and progress; reordering either side
                // breaks the layout.
                map.items.put(uri, new CacheItem(uri, in.readString(), in.readInt() != 0,
                        CacheState.valueOf(in.readString()), in.readInt()));
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
