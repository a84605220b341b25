package com.alridor.DangdutTarlingCirebonan;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of audio items with its current index, play order, repeat mode and player state.
 * The items and the id never change; the rest is volatile because cache tasks read it from worker
 * threads.
 */
class Playlist {
    private static final Random RANDOM = new Random();

    private final String id;
    private final String name;
    private final List<AudioItem> items;

    private volatile int currentIndex = -1;
    private volatile PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private volatile RepeatMode repeatMode = RepeatMode.OFF;
    private volatile PlayerState playerState = PlayerState.Stopped;
    // play order in SHUFFLE mode: order[position] is an item index
    private volatile int[] order;

    // set by PlaylistBuilder; nothing reads them
    ExpandMode expandMode;
    String ownerClass;

    Playlist(String id, String name, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
        int[] identity = new int[this.items.size()];
        for (int i = 0; i < identity.length; i++) {
            identity[i] = i;
        }
        this.order = identity;
    }

    // True when any entry of the types array is an M3U playlist to expand.
    static boolean isExpandable(Context ctx, int typesArrayId, int filesArrayId) {
        for (String word : ctx.getResources().getStringArray(typesArrayId)) {
            if (TrackType.fromWord(word).isPlaylist()) {
                return true;
            }
        }
        return false;
    }

    static void checkConsistency() {
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    // The asset folder is the playlist's name.
    String getFolder() {
        return name;
    }

    List<AudioItem> getTracks() {
        return items;
    }

    int size() {
        return items.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSameItem(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    // Item index at a position of the play order.
    private int indexAt(int position) {
        return playlistMode == PlaylistMode.SHUFFLE ? order[position] : position;
    }

    // Position of an item index in the play order, or -1.
    private int positionOf(int index) {
        if (!isValidIndex(index)) {
            return -1;
        }
        if (playlistMode == PlaylistMode.SHUFFLE) {
            int[] o = order;
            for (int pos = 0; pos < o.length; pos++) {
                if (o[pos] == index) {
                    return pos;
                }
            }
        }
        return index;
    }

    // Moves to the next item in play order; false at the end unless the whole list repeats.
    boolean next(AdvanceReason reason) {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        if (reason == AdvanceReason.TRACK_COMPLETED && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return true;
        }
        int pos = positionOf(currentIndex);
        if (pos + 1 < count) {
            currentIndex = indexAt(pos + 1);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = indexAt(0);
        } else {
            return false;
        }
        return true;
    }

    // Moves to the previous item in play order; false at the start unless the whole list repeats.
    boolean previous() {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        int pos = positionOf(currentIndex);
        if (pos > 0) {
            currentIndex = indexAt(pos - 1);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = indexAt(count - 1);
        } else {
            return false;
        }
        return true;
    }

    // New random play order that starts with the current item, which stays current.
    void shuffle() {
        int[] o = new int[items.size()];
        for (int i = 0; i < o.length; i++) {
            o[i] = i;
        }
        for (int i = o.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int t = o[i];
            o[i] = o[j];
            o[j] = t;
        }
        int current = currentIndex;
        if (isValidIndex(current)) {
            for (int i = 0; i < o.length; i++) {
                if (o[i] == current) {
                    o[i] = o[0];
                    o[0] = current;
                    break;
                }
            }
        }
        order = o;
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState state) {
        playerState = state != null ? state : PlayerState.Stopped;
    }

    // Same logical playlist: the ids are equal.
    boolean isSamePlaylist(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    boolean isIdentical(Playlist other) {
        return this == other;
    }

    // Same items in the same play order.
    boolean hasSameOrder(Playlist other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int pos = 0; pos < size(); pos++) {
            if (!AudioItem.isSameItem(items.get(indexAt(pos)), other.items.get(other.indexAt(pos)))) {
                return false;
            }
        }
        return true;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("index", currentIndex);
            json.put("playlistMode", playlistMode.name());
            json.put("repeatMode", repeatMode.name());
            json.put("playerState", playerState.name());
            JSONArray tracks = new JSONArray();
            for (AudioItem item : items) {
                tracks.put(item.toJson());
            }
            json.put("tracks", tracks);
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number
            throw new IllegalStateException(e);
        }
        return json;
    }

    // Throws JSONException for a missing id or track list, or an unknown mode or state name.
    static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray tracks = json.getJSONArray("tracks");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < tracks.length(); i++) {
            items.add(AudioItem.fromJson(tracks.getJSONObject(i)));
        }
        Playlist p = new Playlist(json.getString("id"), json.optString("name"), items);
        p.setCurrentIndex(json.optInt("index", -1));
        try {
            p.setRepeatMode(RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name())));
            p.setPlayerState(PlayerState.valueOf(json.optString("playerState", PlayerState.Stopped.name())));
            p.applyPlaylistMode(PlaylistMode.valueOf(json.optString("playlistMode", PlaylistMode.SEQUENTIAL.name())));
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
        return p;
    }

    // Mode of a newly built playlist: in SHUFFLE it also gets a shuffled play order.
    void applyPlaylistMode(PlaylistMode mode) {
        setPlaylistMode(mode);
        if (mode == PlaylistMode.SHUFFLE) {
            shuffle();
        }
    }
}
