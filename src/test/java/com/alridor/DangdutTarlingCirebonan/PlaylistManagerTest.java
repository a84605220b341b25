/*
 * Drives the playlist manager intent services through Robolectric and checks three things: what
 * they broadcast, what they leave as the current playlist and what they write to the app's files
 * directory. Each test builds an action intent and runs it with run(), which clears recorded
 * broadcasts, executes the service once and turns each broadcast into a "SUFFIX/STATUS" string.
 * The current playlist is static state read and written through each manager's getter and setter.
 * Tests seed it before a run and clear it to null before a load, so a result can only come from
 * the file. The tests cover expand-save-load round trips, missing, stale and broken files,
 * cancelling and missing inputs.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Package prefix shared by the action names built in action() and by the extra keys under
     * EXTRA.
     */
    private static final String P = "com.alridor.DangdutTarlingCirebonan.";
    private static final String EXTRA = P + "PlaylistManager.extra.";
    /**
     * Used as both id and folder of the seed playlists; the expand runs below keep the seed's
     * settings, such as its repeat mode.
     */
    private static final String ID = "Audio133650/playlist_594348_568430_133650";

    /**
     * All nine managers, used where every one must give the same answer: broken files and cancels.
     */
    private static final List<Class<? extends IntentService>> ALL = Arrays.<Class<? extends IntentService>>asList(
            Audio133645_PlaylistManager.class, Audio133646_PlaylistManager.class, Audio133649_PlaylistManager.class,
            Audio133650_PlaylistManager.class, Audio133651_PlaylistManager.class, Audio133652_PlaylistManager.class,
            Audio133653_PlaylistManager.class, Audio133655_PlaylistManager.class, Audio133657_PlaylistManager.class);

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Action names embed the manager's number, so action(133645, "LOAD") gives P +
     * "Audio133645.PlaylistManager.action.LOAD". Each manager is sent only actions built with its
     * own number.
     */
    private static Intent action(int number, String name) {
        return new Intent(P + "Audio" + number + ".PlaylistManager.action." + name);
    }

    private static Intent expand(int number, String fileName) {
        // Every manager expands the same Audio133650 arrays, so each expand yields the same three
        // tracks. SAVE_AFTER_EXPANDING makes a successful run broadcast PLAYLIST_SAVED after
        // PLAYLIST_EXPANDED and write fileName.
        return action(number, "EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio133650_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio133650_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio133650_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio133650_track_types)
                .putExtra(EXTRA + "FILENAME", fileName)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    // Runs one intent through the manager and returns the broadcasts it sent, as "SUFFIX/STATUS".
    private List<String> run(Class<? extends IntentService> manager, Intent intent) {
        // Clearing first keeps broadcasts from earlier runs out of the returned list.
        shadowOf(app).clearBroadcastIntents();
        // Creates the service, handles the one intent and destroys it, all on the test thread, so
        // the broadcasts are already recorded when answers() reads them.
        Robolectric.buildIntentService(manager, intent).create().handleIntent().destroy();
        return answers();
    }

    private List<String> answers() {
        List<String> out = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            String a = i.getAction();
            // Keeps the text after the last dot of the action and appends the STATUS extra. A
            // broadcast without that extra reads "null", so "PLAYLIST_SAVED/null" carries no
            // status while "PLAYLIST_NOT_LOADED/NOT_FOUND" does.
            out.add(a.substring(a.lastIndexOf('.') + 1) + "/" + i.getStringExtra(EXTRA + "STATUS"));
        }
        return out;
    }

    private static Playlist playlist(int number) {
        // Covers the five managers the first test runs; any other number falls to the default and
        // reads Audio133657's playlist.
        switch (number) {
            case 133645: return Audio133645_PlaylistManager.getCurrentPlaylist();
            case 133650: return Audio133650_PlaylistManager.getCurrentPlaylist();
            case 133651: return Audio133651_PlaylistManager.getCurrentPlaylist();
            case 133655: return Audio133655_PlaylistManager.getCurrentPlaylist();
            default: return Audio133657_PlaylistManager.getCurrentPlaylist();
        }
    }

    private static int number(Class<?> manager) {
        // Characters 5 to 10 of the simple name are the six digits after "Audio":
        // "Audio133645_PlaylistManager" gives 133645.
        return Integer.parseInt(manager.getSimpleName().substring(5, 11));
    }

    private static void setPlaylist(Playlist p) {
        // Puts the same instance, or null, into all nine managers, so whichever manager runs next
        // finds that playlist.
        Audio133645_PlaylistManager.setCurrentPlaylist(p);
        Audio133646_PlaylistManager.setCurrentPlaylist(p);
        Audio133649_PlaylistManager.setCurrentPlaylist(p);
        Audio133650_PlaylistManager.setCurrentPlaylist(p);
        Audio133651_PlaylistManager.setCurrentPlaylist(p);
        Audio133652_PlaylistManager.setCurrentPlaylist(p);
        Audio133653_PlaylistManager.setCurrentPlaylist(p);
        Audio133655_PlaylistManager.setCurrentPlaylist(p);
        Audio133657_PlaylistManager.setCurrentPlaylist(p);
    }

    // One manager per variant family: each has its own expander chain and store calls.
    @Test
    public void eachVariantExpandsTheM3uSavesAndLoadsItBack() throws Exception {
        // Each of these numbers has its own case in playlist(), so each expanded result is read
        // back from the manager that made it.
        List<Class<? extends IntentService>> managers = Arrays.<Class<? extends IntentService>>asList(
                Audio133645_PlaylistManager.class, Audio133650_PlaylistManager.class,
                Audio133651_PlaylistManager.class, Audio133655_PlaylistManager.class,
                Audio133657_PlaylistManager.class);
        for (Class<? extends IntentService> manager : managers) {
            int number = number(manager);
            String file = "Audio" + number + "_playlist.json";
            // An empty seed with ALL_TRACKS: the checks after expanding show the three tracks
            // replace the empty list while the repeat mode carries over.
            Playlist seed = new Playlist(ID, ID, Collections.<AudioItem>emptyList());
            seed.setRepeatMode(RepeatMode.ALL_TRACKS);
            setPlaylist(seed);

            // The manager's name is the assertion message, so a failure says which variant broke.
            assertEquals(manager.getSimpleName(), Arrays.asList("PLAYLIST_EXPANDED/null", "PLAYLIST_SAVED/null"),
                    run(manager, expand(number, file)));
            Playlist expanded = playlist(number);
            // Three tracks from the Audio133650 arrays: the first URI is "track1.wav" and the
            // third title is "Track 3".
            assertEquals(3, expanded.size());
            assertEquals("track1.wav", expanded.getItem(0).getUri());
            assertEquals("Track 3", expanded.getItem(2).getTitle());
            assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
            assertTrue(new File(app.getFilesDir(), file).exists());

            // Clearing the current playlist first means a non-null result after LOAD can only come
            // from the file.
            setPlaylist(null);
            assertEquals(manager.getSimpleName(), Arrays.asList("PLAYLIST_LOADED/null"),
                    run(manager, action(number, "LOAD").putExtra(EXTRA + "FILENAME", file)));
            Playlist loaded = playlist(number);
            // Same items and same order: the file kept both.
            assertTrue(loaded.isSamePlaylist(expanded));
            assertTrue(loaded.hasSameOrder(expanded));
        }
    }

    @Test
    public void loadTellsMissingStaleAndFreshFilesApartAndKeepsEveryField() throws Exception {
        Class<Audio133645_PlaylistManager> m = Audio133645_PlaylistManager.class;
        String file = "Audio133645_playlist.json";
        Intent load = action(133645, "LOAD").putExtra(EXTRA + "FILENAME", file);

        // Nothing has been saved under this name yet, so the load reports NOT_FOUND, and
        // readStatus returns that same status afterwards.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED/NOT_FOUND"), run(m, load));
        assertEquals(PlaylistStatus.NOT_FOUND, Audio133645_PlaylistManager.readStatus(app));

        // Covers three track types and sets every field on the URL item, so the load below can
        // check that each field survives the file.
        Playlist p = new Playlist("Audio133645/x", "Audio133645/x", Arrays.asList(
                new AudioItem("track1.wav", "One", "first", TrackType.ASSET, "", "", ""),
                new AudioItem("http://example.invalid/a.mp3", "Two", "second", TrackType.URL, "Al", "Ar", "1999"),
                new AudioItem("http://example.invalid/live", "", "", TrackType.STREAM, "", "", "")));
        p.setCurrentIndex(2);
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        p.setPlayerState(PlayerState.Paused);
        Audio133645_PlaylistManager.setCurrentPlaylist(p);
        assertEquals(Arrays.asList("PLAYLIST_SAVED/null"),
                run(m, action(133645, "SAVE").putExtra(EXTRA + "FILENAME", file)));
        // Cleared so the loaded playlist is checked against what was written, not against the
        // instance still in memory.
        Audio133645_PlaylistManager.setCurrentPlaylist(null);

        assertEquals(Arrays.asList("PLAYLIST_LOADED/null"), run(m, load));
        Playlist q = Audio133645_PlaylistManager.getCurrentPlaylist();
        assertEquals("Audio133645/x", q.getId());
        assertEquals("Audio133645/x", q.getFolder());
        assertEquals(2, q.getCurrentIndex());
        assertEquals(RepeatMode.ONE_TRACK, q.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, q.getPlaylistMode());
        assertEquals(PlayerState.Paused, q.getPlayerState());
        AudioItem two = q.getItem(1);
        assertEquals("http://example.invalid/a.mp3|Two|second|URL|Al|Ar|1999", two.getUri() + "|" + two.getTitle()
                + "|" + two.getDescription() + "|" + two.getTrackType() + "|" + two.getAlbum() + "|"
                + two.getArtist() + "|" + two.getYear());
        assertEquals(TrackType.STREAM, q.getItem(2).getTrackType());

        // Older than the default maximum age of one day: stale, and the current playlist is kept.
        File f = new File(app.getFilesDir(), file);
        // Reads the whole file as one token, since \A matches only at the input start. It then
        // backdates the timestamp by two days: 2 * 86400000 = 172800000 ms, past the one-day
        // default.
        JSONObject json = new JSONObject(new Scanner(f, "UTF-8").useDelimiter("\\A").next());
        json.put("timestamp", System.currentTimeMillis() - 2 * 86400000L);
        FileOutputStream out = new FileOutputStream(f);
        out.write(json.toString().getBytes("UTF-8"));
        out.close();
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED/STALE"), run(m, load));
        // The same instance q is still current: a stale file neither replaces nor clears the
        // playlist.
        assertTrue(q == Audio133645_PlaylistManager.getCurrentPlaylist());
        // A maximum age of 0 accepts any age.
        assertEquals(Arrays.asList("PLAYLIST_LOADED/null"),
                run(m, new Intent(load).putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L)));

        // A file that is not JSON fails without a throw: an error, not a load still under way.
        for (Class<? extends IntentService> manager : ALL) {
            // The file is rewritten before each manager runs, so each reads the same truncated
            // JSON, an object cut off after its first key.
            out = app.openFileOutput("broken.json", 0);
            out.write("{\"timestamp\": ".getBytes("UTF-8"));
            out.close();
            assertEquals(manager.getSimpleName(), Arrays.asList("PLAYLIST_NOT_LOADED/ERROR_LOADING"),
                    run(manager, action(number(manager), "LOAD").putExtra(EXTRA + "FILENAME", "broken.json")));
        }
        // After the failed loads the manager no longer reports a load or an expansion as running.
        assertFalse(Audio133645_PlaylistManager.isLoadingOrExpanding(app));
    }

    @Test
    public void cancelStopsAnExpansionAndMissingInputsAreErrors() throws Exception {
        // A cancel ends the expansion with one error and nothing saved.
        setPlaylist(new Playlist(ID, ID, Collections.<AudioItem>emptyList()));
        for (Class<? extends IntentService> manager : ALL) {
            IntentServiceController<? extends IntentService> svc =
                    Robolectric.buildIntentService(manager, expand(number(manager), "cancelled.json")).create();
            shadowOf(app).clearBroadcastIntents();
            // The cancel reaches the service through onStartCommand before handleIntent runs the
            // queued expand. The expansion therefore starts already cancelled and sends a single
            // ERROR broadcast.
            svc.get().onStartCommand(action(number(manager), "CANCEL"), 0, 1);
            svc.handleIntent();
            assertEquals(manager.getSimpleName(), Arrays.asList("ERROR/CANCELLED_EXPANDING"), answers());
        }
        // Audio133657 runs last in ALL, and its stored status after the cancel is
        // CANCELLED_EXPANDING.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio133657_PlaylistManager.readStatus(app));
        // The expand named cancelled.json and asked to save, yet no file was written.
        assertFalse(new File(app.getFilesDir(), "cancelled.json").exists());

        // Nothing to save, and no file name to load.
        Audio133657_PlaylistManager.setCurrentPlaylist(null);
        // With no current playlist there is nothing to write, so SAVE reports ERROR_SAVING.
        assertEquals(Arrays.asList("ERROR/ERROR_SAVING"),
                run(Audio133657_PlaylistManager.class, action(133657, "SAVE").putExtra(EXTRA + "FILENAME", "x.json")));
        // LOAD without a FILENAME extra fails with ERROR_LOADING.
        assertEquals(Arrays.asList("ERROR/ERROR_LOADING"),
                run(Audio133657_PlaylistManager.class, action(133657, "LOAD")));
        // EXPAND with the current playlist still null fails with ERROR_EXPANDING, and no save
        // broadcast follows.
        assertEquals(Arrays.asList("ERROR/ERROR_EXPANDING"),
                run(Audio133657_PlaylistManager.class, expand(133657, "x.json")));
    }
}
