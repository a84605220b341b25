/*
 * Tests the audio player service on Robolectric's ShadowMediaPlayer, where each registered data
 * source has a fixed duration and prepares at once, so playback, completion and errors advance
 * only as the main looper clock is moved. The cache service is built without onCreate and handed
 * to bindService through the shadow application, so the player can look up cached copies. The
 * player is bound directly and given a three-track playlist. Tests send action intents to
 * onStartCommand and read back the broadcasts sent since the last read, each tagged with its key
 * extra, so order and content are checked together.
 */
package com.alridor.DangdutTarlingCirebonan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * No trailing dot: names are built as P + ".audio.action.PLAY" or P + ".broadcast.ERROR".
     */
    private static final String P = "com.alridor.DangdutTarlingCirebonan";
    private static final String FOLDER = "Audio133651/playlist_594348_568430_133651";

    private Application app;
    private AudioCacheService cache;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Built without create(), so onCreate does not run; binding to this component returns a
        // ServiceBinder wrapping this instance.
        cache = Robolectric.buildService(AudioCacheService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < 3; i++) {
            // The third item has an empty title, which the tests expect to be shown as its URI.
            items.add(item(uri(i), (i == 2) ? "" : "Track " + i, TrackType.URL));
        }
        playlist = new Playlist("list", FOLDER, items);
        service = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class)
            .create().get().onBind(new Intent(P + ".audio.action.START"))).getService();
        service.setPlaylist(playlist);
        service.refresh();
        // Runs the tasks refresh posted, so the tests start from a settled state.
        idle(0);
    }

    private static String uri(int i) {
        return "http://localhost/t" + i + ".mp3";
    }

    // Each source gets one second of media that prepares at once.
    private static AudioItem item(String uri, String title, TrackType type) {
        // Duration 1000 ms and preparation delay 0, so the player goes from Preparing to Playing
        // in the same idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new MediaInfo(1000, 0));
        return new AudioItem(uri, title, "", type, "", "", "");
    }

    private void idle(int ms) {
        // Moves the looper clock forward by ms and runs the tasks due by then; idle(0) runs only
        // those already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void send(String action, int index) {
        Intent intent = new Intent(P + ".audio.action." + action);
        // A negative index leaves the extra out, so the service uses the current item.
        if (index >= 0) {
            intent.putExtra(P + ".extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        idle(0);
    }

    // The broadcasts sent since the last call, each with the extra its receivers read.
    private List<String> sent() {
        List<String> out = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Every broadcast the service sends must carry the default category.
            assertTrue(i.hasCategory(Intent.CATEGORY_DEFAULT));
            String name = i.getAction().substring((P + ".broadcast.").length());
            if (name.equals("STATE_CHANGED")) {
                name += ":" + i.getStringExtra(P + ".extra.STATE");
            } else if (name.equals("NOW_PLAYING_TEXT_CHANGED")) {
                name += ":" + i.getStringExtra(P + ".extra.NOW_PLAYING_TEXT");
            } else if (name.equals("POSITION_CHANGED")) {
                // -1 marks a missing seek position extra.
                name += ":" + i.getIntExtra(P + ".extra.SEEK_POSITION", -1);
            } else if (name.equals("ERROR")) {
                name += ":" + i.getStringExtra(P + ".extra.ERROR_MESSAGE");
            }
            out.add(name);
        }
        // Clears the record so the next call sees only newer broadcasts.
        shadowOf(app).clearBroadcastIntents();
        return out;
    }

    private static List<String> started(String text) {
        // The four broadcasts a successful start sends, in this order.
        return Arrays.asList("NOW_PLAYING_TEXT_CHANGED:" + text, "TRACK_CHANGED",
            "STATE_CHANGED:Preparing", "STATE_CHANGED:Playing");
    }

    @Test
    public void playByIndexSendsTextBeforePreparingAndDurationAtPlaying() {
        send("PLAY", 1);
        assertEquals(started("Track 1"), sent());
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        assertSame(playlist.getItem(1), service.getCurrentItem());
        // The 1000 ms duration registered for the source.
        assertEquals(1000, service.getDuration());
        // A URL track with no cached copy is streamed.
        assertTrue(service.isStreaming());

        // Without an index the current item plays; an untitled item shows its URI.
        service.setPlaylist(new Playlist("other", FOLDER, playlist.getTracks().subList(2, 3)));
        send("PLAY", -1);
        assertEquals(started(uri(2)), sent());
    }

    @Test
    public void pauseResumesOnPlayAndStopReleases() {
        send("PLAY", 0);
        // Plays 300 ms of the track before pausing.
        idle(300);
        send("PAUSE", -1);
        assertTrue(service.isPaused());
        assertEquals(PlayerState.Paused, playlist.getPlayerState());
        sent();
        send("PLAY", 0);
        // PLAY on a paused track resumes it: only Playing is sent, with no new preparation, and
        // the position stays at 300.
        assertEquals(Arrays.asList("STATE_CHANGED:Playing"), sent());
        assertEquals(300, service.getPosition());

        send("STOP", -1);
        assertEquals(Arrays.asList("STATE_CHANGED:Stopped"), sent());
        assertFalse(service.hasCurrentTrack());
        // After a stop the position is -1 and the text is empty.
        assertEquals(-1, service.getPosition());
        assertEquals("", service.getNowPlayingText());
    }

    @Test
    public void nextAndPreviousAcrossTheEnds() {
        send("PLAY", 2);
        sent();
        // At the last track with the default repeat mode NEXT neither moves nor broadcasts;
        // PREVIOUS at index 0 below behaves the same.
        send("NEXT", -1);
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(new ArrayList<String>(), sent());
        send("PLAY", 0);
        sent();
        send("PREVIOUS", -1);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(new ArrayList<String>(), sent());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send("PREVIOUS", -1);
        // With ALL_TRACKS, PREVIOUS at index 0 wraps to index 2, whose empty title shows as its
        // URI.
        assertEquals(started(uri(2)), sent());
        send("NEXT", -1);
        assertEquals(0, playlist.getCurrentIndex());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send("NEXT", -1);
        // ONE_TRACK does not hold NEXT on the track; it still moves from 0 to 1.
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        send("PLAY", 0);
        // 1000 ms reaches the end of the one-second track, and completion moves on to index 1.
        idle(1000);
        assertEquals(1, playlist.getCurrentIndex());
        send("PLAY", 2);
        sent();
        idle(1000);
        assertEquals(Arrays.asList("STATE_CHANGED:Stopped"), sent());
        assertEquals(2, playlist.getCurrentIndex());
        // Completion of the last track stops playback, keeps the index and clears the current
        // item.
        assertNull(service.getCurrentItem());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send("PLAY", 2);
        sent();
        idle(1000);
        // ONE_TRACK restarts the same track with the full start sequence.
        assertEquals(started(uri(2)), sent());
        assertEquals(2, playlist.getCurrentIndex());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        idle(1000);
        // ALL_TRACKS wraps completion of the last track to index 0 and keeps playing.
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void seekSendsThePosition() {
        // A seek before anything plays; whatever it sends is discarded with the start broadcasts.
        service.seekTo(100);
        send("PLAY", 0);
        sent();
        service.seekTo(400);
        idle(0);
        // A seek while playing sends its position once the looper runs.
        assertEquals(Arrays.asList("POSITION_CHANGED:400"), sent());
        assertEquals(400, service.getPosition());
    }

    @Test
    public void failingSourceStopsThenSendsTheError() {
        String bad = "http://localhost/bad.mp3";
        // Makes setting this source throw, so the first track fails before preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("gone"));
        AudioItem late = item("http://localhost/late.mp3", "Late", TrackType.URL);
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(late.getUri()))
            .scheduleErrorAtOffset(500, 1, 0);
        service.setPlaylist(new Playlist("bad", FOLDER, Arrays.asList(
            new AudioItem(bad, "Bad", "", TrackType.URL, "", "", ""), late,
            new AudioItem("missing.mp3", "Missing", "", TrackType.ASSET, "", "", ""))));

        send("PLAY", 0);
        // The failing start sends the first three start broadcasts, no Playing, then Stopped and
        // the error with the track title.
        List<String> expected = new ArrayList<String>(started("Bad").subList(0, 3));
        expected.add("STATE_CHANGED:Stopped");
        expected.add("ERROR:Unable to play Bad");
        assertEquals(expected, sent());
        assertEquals(PlayerState.Stopped, service.getState());

        send("PLAY", 1);
        sent();
        idle(500);
        // The scheduled error at 500 ms stops playback and names the track.
        assertEquals(Arrays.asList("STATE_CHANGED:Stopped", "ERROR:Unable to play Late"), sent());

        send("PLAY", 2);
        // The error for the missing asset is the fifth broadcast of that start.
        assertEquals("ERROR:Unable to play Missing", sent().get(4));
    }

    @Test
    public void playsAssetsAndCachedCopiesLocallyAndStreamsTheRest() throws IOException {
        // Maps every descriptor data source to the key "asset-fd", so an asset opened by
        // descriptor finds the media info registered on the next line.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset-fd");
        item("asset-fd", "", TrackType.ASSET);
        File copy = new File(app.getCacheDir(), "t0.mp3");
        assertTrue(copy.createNewFile());
        // An empty file in the cache directory, registered as playable media, stands as the cached
        // copy of uri(0).
        item(copy.getPath(), "", TrackType.URL);
        // The network copy fails, so only the cached one can play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(uri(0)), new IOException("net"));
        cache.setPath(uri(0), copy.getPath());
        // Marks uri(0) cached at the copy's path, so the player can use it instead of the failing
        // network source.
        cache.setCached(uri(0), true);
        AudioItem live = item("http://localhost/live", "Live", TrackType.STREAM);
        service.setPlaylist(new Playlist("mixed", FOLDER, Arrays.asList(
            new AudioItem("track1.wav", "Asset", "", TrackType.ASSET, "", "", ""),
            playlist.getItem(0), live)));

        send("PLAY", 0);
        assertTrue(service.isPlaying());
        // An asset plays locally, not as a stream; the cached URL track below behaves the same.
        assertFalse(service.isStreaming());
        send("PLAY", 1);
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
        send("PLAY", 2);
        assertTrue(service.isStreaming());
        // A stream track reports a duration of -1.
        assertEquals(-1, service.getDuration());
    }
}
