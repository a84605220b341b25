/*
 * Checks Playlist, PlaylistBuilder, AudioItem and TrackType directly, with no service involved.
 * The tests cover building from the screen's resource arrays, moving through tracks by play order
 * and repeat mode, and shuffling. They also round-trip an item through a Parcel and a playlist
 * through JSON. Each test builds its own playlists, mostly with playlistOf(), so no state carries
 * between tests.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static final String ID = "Audio133645/playlist_594348_568430_133645";

    /**
     * Builds count ASSET items, "track0.wav" to "track{count-1}.wav" titled "Track 0" upward, with
     * null album, artist and year; playlistOf(0) is an empty playlist.
     */
    private static Playlist playlistOf(int count) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < count; i++) {
            items.add(new AudioItem("track" + i + ".wav", "Track " + i, "", TrackType.ASSET, null, null, null));
        }
        return new Playlist(ID, ID, items);
    }

    @Test
    public void screenArraysBecomePlaylist() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Builds from the Audio133645 arrays; the name becomes both id and folder.
        Playlist p = new PlaylistBuilder(ctx).setName(ID)
                .setResources(ctx, R.array.Audio133645_track_files, R.array.Audio133645_track_titles,
                        R.array.Audio133645_track_descriptions, R.array.Audio133645_track_types)
                .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.ALL_TRACKS).setOwnerClass("com.alridor.DangdutTarlingCirebonan.Audio133645")
                .build();
        assertEquals(ID, p.getId());
        assertEquals(ID, p.getFolder());
        assertEquals(3, p.size());
        // No track has been chosen yet, so the current index starts at -1.
        assertEquals(-1, p.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, p.getRepeatMode());
        AudioItem first = p.getItem(0);
        assertEquals("track1.wav", first.getUri());
        assertEquals("Track 1", first.getTitle());
        assertEquals("Placeholder tone, 440 Hz", first.getDescription());
        // An asset item is neither cacheable nor shared by URI.
        assertTrue(first.isAsset() && !first.isCacheable() && !first.shouldShareUri());
        assertEquals("", p.getItem(2).getDescription());
        // Index 3 is past the three items, so getItem returns null rather than throwing.
        assertNull(p.getItem(3));
        assertEquals(2, p.indexOfUri(p.getItemUri(2)));

        // Only a playlist with an M3U entry is expandable; unknown type words read as URL (Q1).
        assertFalse(Playlist.isExpandable(ctx, R.array.Audio133645_track_types, R.array.Audio133645_track_files));
        assertTrue(Playlist.isExpandable(ctx, R.array.Audio133650_track_types, R.array.Audio133650_track_files));
        // Surrounding spaces are ignored and mixed case still matches the enum.
        assertEquals(TrackType.ASSET_M3U, TrackType.fromWord(" Asset_M3U "));
        assertEquals(TrackType.URL, TrackType.fromWord("podcast"));

        // Without a name, or with an unreadable array, there is no playlist; without arrays, a seed.
        assertNull(new PlaylistBuilder(ctx).setResources(ctx, R.array.Audio133645_track_files,
                R.array.Audio133645_track_titles, R.array.Audio133645_track_descriptions,
                R.array.Audio133645_track_types).build());
        // Resource id 0 names no array, so the build fails and returns null.
        assertNull(new PlaylistBuilder(ctx).setName(ID).setResources(ctx, 0, 0, 0, 0).build());
        // A name with no arrays gives an empty seed playlist rather than null.
        assertEquals(0, new PlaylistBuilder(ctx).setName(ID).build().size());
    }

    @Test
    public void nextAndPreviousFollowPlayOrderAndRepeatMode() {
        Playlist p = playlistOf(3);
        // From index -1 the first manual next lands on item 0.
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        p.setCurrentIndex(2);
        // With no repeat mode set, next at the last item returns false for both reasons and leaves
        // the index at 2.
        assertFalse(p.next(AdvanceReason.MANUAL));
        assertFalse(p.next(AdvanceReason.TRACK_COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.previous());
        assertEquals(1, p.getCurrentIndex());
        p.setCurrentIndex(0);
        assertFalse(p.previous());
        assertEquals(0, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: previous from 0 goes to 2, and a completed track at 2 goes
        // on to 0.
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.next(AdvanceReason.TRACK_COMPLETED));
        assertEquals(0, p.getCurrentIndex());

        // ONE_TRACK repeats only a completed track; a manual skip still stops at the end.
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // A completed track under ONE_TRACK returns true and keeps index 0.
        assertTrue(p.next(AdvanceReason.TRACK_COMPLETED));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertEquals(1, p.getCurrentIndex());
        p.setCurrentIndex(2);
        assertFalse(p.next(AdvanceReason.MANUAL));

        Playlist single = playlistOf(1);
        single.setCurrentIndex(0);
        // A single item with no repeat has nowhere to go after it completes.
        assertFalse(single.next(AdvanceReason.TRACK_COMPLETED));
        single.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(single.next(AdvanceReason.TRACK_COMPLETED));
        single.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Under ALL_TRACKS a single item wraps onto itself both ways, so the index stays 0.
        assertTrue(single.next(AdvanceReason.MANUAL) && single.previous());
        assertEquals(0, single.getCurrentIndex());
        assertFalse(playlistOf(0).next(AdvanceReason.MANUAL));
    }

    @Test
    public void shuffleKeepsCurrentItemAndVisitsEveryItemOnce() {
        Playlist p = playlistOf(6);
        p.setCurrentIndex(3);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Shuffling keeps index 3 as the current item; the play order changes, not the list
        // positions.
        p.shuffle();
        assertEquals(3, p.getCurrentIndex());
        List<Integer> played = new ArrayList<Integer>();
        played.add(p.getCurrentIndex());
        // Collects the play order; the bound of 10 ends the loop even if next kept returning true.
        while (p.next(AdvanceReason.MANUAL) && played.size() < 10) {
            played.add(p.getCurrentIndex());
        }
        // Six distinct indexes mean each item played once and next returned false after the last
        // one.
        assertEquals(6, played.size());
        assertEquals(6, new HashSet<Integer>(played).size());
        // previous walks the shuffled order backwards through positions 4 down to 0 of played,
        // then fails at its start.
        for (int i = 4; i >= 0; i--) {
            assertTrue(p.previous());
            assertEquals(played.get(i).intValue(), p.getCurrentIndex());
        }
        assertFalse(p.previous());
        // The same list in another play order (it starts with item 3) is the same playlist, not the same order.
        Playlist sequential = playlistOf(6);
        // isSamePlaylist ignores order while hasSameOrder compares it.
        assertTrue(sequential.isSamePlaylist(p));
        assertFalse(sequential.hasSameOrder(p));
        // Back in SEQUENTIAL, list order applies again.
        p.setPlaylistMode(PlaylistMode.SEQUENTIAL);
        p.setCurrentIndex(4);
        // In SEQUENTIAL, next from index 4 goes to 5, following list order.
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertEquals(5, p.getCurrentIndex());
        // Leaving SHUFFLE restores list order as the play order, so the two compare equal again.
        assertTrue(sequential.hasSameOrder(p));
    }

    @Test
    public void itemSurvivesParcelRoundTrip() {
        AudioItem item = new AudioItem("http://radio.invalid/live", "Live", "Desc", TrackType.STREAM,
                "Album", "Artist", "1999");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The read must start where the write began, so the position is reset to 0.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertNotSame(item, copy);
        assertTrue(copy.isSameItem(item));
        assertEquals("Desc", copy.getDescription());
        assertEquals("Album|Artist|1999", copy.getAlbum() + "|" + copy.getArtist() + "|" + copy.getYear());
        // A STREAM item is live and shared by URI, and it is not cacheable.
        assertTrue(copy.getTrackType().isLive() && copy.shouldShareUri() && !copy.isCacheable());
        // Two empty items do not count as the same item, and null does not match.
        assertFalse(AudioItem.isSameItem(AudioItem.empty(), AudioItem.empty()));
        assertFalse(item.isSameItem(null));
    }

    @Test
    public void playlistSurvivesJsonRoundTrip() throws JSONException {
        Playlist p = playlistOf(2);
        List<AudioItem> items = new ArrayList<AudioItem>(p.getTracks());
        items.add(new AudioItem("http://host.invalid/a.mp3", "A", "d", TrackType.URL, "Al", "Ar", "2001"));
        p = new Playlist(ID, ID, items);
        p.setCurrentIndex(2);
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        p.setPlayerState(PlayerState.Paused);
        // Goes through a string and back, so the copy is built only from what toJson wrote.
        Playlist copy = Playlist.fromJson(new JSONObject(p.toJson().toString()));
        // The copy is equal in items and order, yet isIdentical is false.
        assertTrue(copy.isSamePlaylist(p) && !copy.isIdentical(p) && copy.hasSameOrder(p));
        assertEquals(ID, copy.getName());
        assertEquals(2, copy.getCurrentIndex());
        assertEquals(RepeatMode.ONE_TRACK, copy.getRepeatMode());
        assertEquals(PlayerState.Paused, copy.getPlayerState());
        // The playlist mode was never set and comes back as SEQUENTIAL.
        assertEquals(PlaylistMode.SEQUENTIAL, copy.getPlaylistMode());
        AudioItem a = copy.getCurrentItem();
        assertEquals("d|Al|Ar|2001", a.getDescription() + "|" + a.getAlbum() + "|" + a.getArtist() + "|" + a.getYear());
        // The URL item at index 2 is cacheable, unlike the asset and stream items.
        assertTrue(a.isCacheable());
        // A bad enum name is malformed JSON for the store.
        assertThrows(JSONException.class, () -> Playlist.fromJson(
                new JSONObject("{\"id\":\"x\",\"tracks\":[],\"repeatMode\":\"SOMETIMES\"}")));
    }
}
