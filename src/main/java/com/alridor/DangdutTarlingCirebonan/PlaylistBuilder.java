package com.alridor.DangdutTarlingCirebonan;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a screen's playlist from its four parallel string arrays, on the calling thread.
 */
final class PlaylistBuilder {
    private String name;
    private Context resourceContext;
    private int filesId;
    private int titlesId;
    private int descriptionsId;
    private int typesId;
    private ExpandMode expandMode;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String ownerClass;

    // The arrays are read through the Context given to setResources.
    PlaylistBuilder(Context ctx) {
    }

    // "AudioNNNNNN/playlist_594348_568430_NNNNNN": the playlist's id, name and asset folder.
    PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    PlaylistBuilder setResources(Context ctx, int filesId, int titlesId, int descriptionsId, int typesId) {
        this.resourceContext = ctx;
        this.filesId = filesId;
        this.titlesId = titlesId;
        this.descriptionsId = descriptionsId;
        this.typesId = typesId;
        return this;
    }

    PlaylistBuilder setExpandMode(ExpandMode mode) {
        this.expandMode = mode;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        this.playlistMode = mode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    PlaylistBuilder setOwnerClass(String className) {
        this.ownerClass = className;
        return this;
    }

    // Null when the name is missing or an array cannot be read. Without resources the playlist
    // has no tracks (a seed for the manager's expander).
    Playlist build() {
        if (name == null || name.length() == 0) {
            return null;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        if (resourceContext != null) {
            try {
                Resources r = resourceContext.getResources();
                String[] files = r.getStringArray(filesId);
                String[] titles = r.getStringArray(titlesId);
                String[] descriptions = r.getStringArray(descriptionsId);
                String[] types = r.getStringArray(typesId);
                for (int i = 0; i < files.length; i++) {
                    items.add(makeItem(files, titles, descriptions, types, i));
                }
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        Playlist p = new Playlist(name, name, items);
        p.expandMode = expandMode;
        p.ownerClass = ownerClass;
        p.setRepeatMode(repeatMode);
        p.applyPlaylistMode(playlistMode);
        return p;
    }

    // Item i of the four parallel arrays; missing title, description or type entries become ""
    // (an empty type word reads as URL).
    static AudioItem makeItem(String[] files, String[] titles, String[] descriptions, String[] types, int i) {
        return new AudioItem(files[i], entry(titles, i), entry(descriptions, i),
                TrackType.fromWord(entry(types, i)), "", "", "");
    }

    private static String entry(String[] array, int i) {
        return array != null && i < array.length ? array[i] : "";
    }
}
