package com.alridor.DangdutTarlingCirebonan;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a playlist: an asset file, a remote file or a live stream. It travels in intents
 * (SetRingtoneService.AUDIO_ITEM) and in saved state, so it is Parcelable.
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.URL, "", "", "");

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    private final String album;
    private final String artist;
    private final String year;

    AudioItem(String uri, String title, String description, TrackType type,
            String album, String artist, String year) {
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.type = type != null ? type : TrackType.URL;
        this.album = album != null ? album : "";
        this.artist = artist != null ? artist : "";
        this.year = year != null ? year : "";
    }

    // One shared placeholder that is never the same item as a real one.
    static AudioItem empty() {
        return EMPTY;
    }

    static boolean isSameItem(AudioItem a, AudioItem b) {
        return a != null && b != null && a != EMPTY && b != EMPTY
                && a.uri.equals(b.uri) && a.title.equals(b.title) && a.type == b.type;
    }

    boolean isSameItem(AudioItem other) {
        return isSameItem(this, other);
    }

    // An asset name relative to the playlist folder, or a URL; also the cache key.
    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getAlbum() {
        return album;
    }

    String getArtist() {
        return artist;
    }

    String getYear() {
        return year;
    }

    TrackType getTrackType() {
        return type;
    }

    boolean isAsset() {
        return type == TrackType.ASSET;
    }

    // Only remote files may be downloaded into the cache.
    boolean isCacheable() {
        return type == TrackType.URL;
    }

    // Labels and share text append the URI of remote files and streams.
    boolean shouldShareUri() {
        return type == TrackType.URL || type == TrackType.STREAM;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uri", uri);
            json.put("title", title);
            json.put("description", description);
            json.put("type", type.getWord());
            json.put("album", album);
            json.put("artist", artist);
            json.put("year", year);
        } catch (JSONException e) {
            // put only throws for a null key
            throw new IllegalStateException(e);
        }
        return json;
    }

    static AudioItem fromJson(JSONObject json) throws JSONException {
        return new AudioItem(json.getString("uri"), json.optString("title"),
                json.optString("description"), TrackType.fromWord(json.optString("type")),
                json.optString("album"), json.optString("artist"), json.optString("year"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }
}
