/*
 * Drives the Audio133646 list screen under Robolectric against a ScreenHost, whose player
 * (host.audio) and cache (host.cache) sit behind the activity, and checks what the screen shows
 * and which service intents it sends. Each test starts the activity through launch and then acts
 * through small helpers. These click views, fill the context or options menu the way the activity
 * would, or send the playlist manager's broadcasts, and each one pumps the host before the asserts
 * read the screen. setUp mounts external storage and reports a GSM phone first, because the
 * ringtone entries of the context menu depend on both.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Screen Audio133646, with the app's own services behind it. */
@RunWith(RobolectricTestRunner.class)
public class Audio133646Test {
    private static final String P = ScreenHost.P;
    /**
     * Prefix of the playlist manager's actions and broadcasts, as MANAGER + ".action.X" and
     * MANAGER + ".broadcast.X"; the lifecycle test also uses it as the name of the manager's
     * shared preferences, where it writes STATUS.
     */
    private static final String MANAGER = P + ".Audio133646.PlaylistManager";
    private ScreenHost host;
    private ActivityController<Audio133646> controller;
    private Audio133646 a;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        phone(TelephonyManager.PHONE_TYPE_GSM);
        host = new ScreenHost();
    }

    /**
     * Builds, creates and resumes the activity from the given saved state, then pumps the host
     * before the test reads the screen.
     */
    private void launch(Bundle saved) {
        controller = Robolectric.buildActivity(Audio133646.class).setup(saved);
        a = controller.get();
        host.pump();
    }

    private void launch() {
        controller = Robolectric.buildActivity(Audio133646.class).setup();
        a = controller.get();
        host.pump();
    }

    /**
     * Sets the phone type on the application's TelephonyManager shadow; with PHONE_TYPE_NONE the
     * screen drops one context entry, so the row menu goes from 5 to 4 items.
     */
    private void phone(int type) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(type);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        host.pump();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills a fresh context menu for the row as a long press would, passing position both as the
     * row position and as its id.
     */
    private ContextMenuBuilder contextMenu(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        a.onCreateContextMenu(menu, a.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        return menu;
    }

    /** Chooses the item of the given group from the screen's own context menu for the row. */
    private void choose(int position, int group) {
        ContextMenuBuilder menu = contextMenu(position);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                a.onContextItemSelected(menu.getItem(i));
                host.pump();
                return;
            }
        }
        // Failing here, rather than doing nothing, keeps a test from passing when the screen stops
        // offering that entry.
        throw new AssertionError("no context item " + group);
    }

    /**
     * Calls create and then prepare, as the framework does before showing the menu, so the check
     * marks and the presence of the refresh item reflect the current state.
     */
    private MenuBuilder optionsMenu() {
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private void select(MenuBuilder menu, int id) {
        a.onOptionsItemSelected(menu.findItem(id));
        host.pump();
    }

    /**
     * Swaps the playlist in both the screen field and the adapter, so later taps, menus and
     * dialogs see these items without going through the playlist manager.
     */
    private void usePlaylist(AudioItem... items) {
        a.playlist = new Playlist("test", "", Arrays.asList(items));
        ((PlaylistAdapter) a.getListAdapter()).setPlaylist(a.playlist);
    }

    private static AudioItem item(String uri, String title, TrackType type) {
        return new AudioItem(uri, title, "", type, "", "", "");
    }

    /** Robolectric's showDialog prepares a dialog only when it creates it; Android prepares it on every show. */
    private View freshInfoDialog(int position) {
        a.removeDialog(Audio133646.TRACK_INFO_DIALOG);
        // Group 6 is the track-info entry of the context menu.
        choose(position, 6);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private String file(int index) {
        return a.getResources().getStringArray(R.array.Audio133646_track_files)[index];
    }

    /**
     * The shuffle and repeat settings live in the shared AudioActivity preferences, stored as enum
     * names such as SHUFFLE or ONE_TRACK.
     */
    private String pref(String key) {
        return a.getSharedPreferences(P + ".AudioActivity", 0).getString(key, null);
    }

    @Test
    public void opensWithItsTracksAndTakesWhatTheManagerAnswers() {
        launch();
        assertEquals(3, a.getListAdapter().getCount());
        assertEquals("Track 2", ((AudioItem) a.getListAdapter().getItem(1)).getTitle());
        assertEquals("Audio133646/playlist_594348_568430_133646", a.playlist.getFolder());

        // A two-track copy with the same id and name stands for what the manager loaded; after
        // PLAYLIST_LOADED the screen must adopt this exact object, show two rows and ask the
        // manager to SAVE.
        Playlist saved = new Playlist(a.playlist.getId(), a.playlist.getName(), a.playlist.getTracks().subList(0, 2));
        Audio133646_PlaylistManager.setCurrentPlaylist(saved);
        a.sendBroadcast(new Intent(MANAGER + ".broadcast.PLAYLIST_LOADED"));
        host.pump();
        assertSame(saved, a.playlist);
        assertEquals(2, a.getListAdapter().getCount());
        assertEquals(MANAGER + ".action.SAVE", host.last(Audio133646_PlaylistManager.class).getAction());

        // When the manager reports nothing loaded, the screen asks it to EXPAND and passes the
        // track-types array resource id as an extra.
        a.sendBroadcast(new Intent(MANAGER + ".broadcast.PLAYLIST_NOT_LOADED"));
        host.pump();
        Intent expand = host.last(Audio133646_PlaylistManager.class);
        assertEquals(MANAGER + ".action.EXPAND", expand.getAction());
        assertEquals(R.array.Audio133646_track_types, expand.getIntExtra(P + ".PlaylistManager.extra.TRACK_TYPES_RES_ID", 0));

        // The saved list position is restored when the list is filled.
        AudioItem[] many = new AudioItem[30];
        for (int i = 0; i < many.length; i++) {
            many[i] = item("t" + i, "T" + i, TrackType.ASSET);
        }
        usePlaylist(many);
        // Thirty rows make row 12 able to scroll to the top; the stored listIndex is read back
        // when refreshList fills the list.
        a.getPreferences(0).edit().putInt("listIndex", 12).commit();
        a.refreshList(a.getListView());
        // Advancing the main looper by 100 ms lets any posted restore run before the first visible
        // row is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(12, a.getListView().getFirstVisiblePosition());
    }

    @Test
    public void tappingATrackPlaysItAndTheControlsFollow() {
        launch();
        // At launch the player already holds the first track; tapping row 1 switches it to Track 2
        // and starts playback.
        assertEquals("Track 1", host.audio.getCurrentItem().getTitle());
        a.getListView().performItemClick(null, 1, 1);
        host.pump();
        assertEquals("Track 2", host.audio.getCurrentItem().getTitle());
        assertEquals(PlayerState.Playing, host.audio.getState());
        assertEquals("Track 2", text(a.getWindow().getDecorView(), R.id.track_title));
        SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        // The seek bar counts milliseconds: a max of 60000 ms is shown as the total time 1:00.
        assertEquals(60000, seekBar.getMax());
        assertEquals("1:00", text(a.getWindow().getDecorView(), R.id.time_total));
        assertEquals(View.GONE, shown(R.id.play));
        assertEquals(View.VISIBLE, shown(R.id.pause));
    }

    @Test
    public void controlsDriveTheServiceOrTheList() {
        launch();
        // Pausing hides the current time for a blink (INVISIBLE); after 500 ms of main looper time
        // it is visible again.
        click(R.id.pause);
        assertEquals(PlayerState.Paused, host.audio.getState());
        assertEquals(View.VISIBLE, shown(R.id.play));
        assertEquals(View.INVISIBLE, shown(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, shown(R.id.time_current));
        click(R.id.play);
        assertEquals(PlayerState.Playing, host.audio.getState());
        click(R.id.next);
        assertEquals("Track 2", host.audio.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Track 1", host.audio.getCurrentItem().getTitle());

        SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekbar);
        // A user change to 5000 ms seeks the player; the position is checked with >= because
        // playback may already have moved on, while the label shows 5000 ms as 0:05.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
        host.pump();
        assertTrue(host.audio.getPosition() >= 5000);
        assertEquals("0:05", text(a.getWindow().getDecorView(), R.id.time_current));

        // While the service plays another playlist, next and previous move the list's current track.
        host.audio.setPlaylist(new Playlist("other", "", a.playlist.getTracks()));
        a.playlist.setCurrentIndex(0);
        click(R.id.next);
        assertEquals(1, a.playlist.getCurrentIndex());
        click(R.id.prev);
        assertEquals(0, a.playlist.getCurrentIndex());
        // The player still holds its own first track, so next and previous moved only the list
        // index from 0 to 1 and back.
        assertEquals("Track 1", host.audio.getCurrentItem().getTitle());
    }

    @Test
    public void shuffleAndRepeatCycleAndAreStored() {
        launch();
        // Each tap on an indicator box both toasts and persists the mode; repeat goes from OFF to
        // ONE_TRACK to ALL, as the second tap's toast and the all-repeat icon show.
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", toast());
        assertEquals("SHUFFLE", pref("PLAYLIST_MODE"));
        assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
        ImageView shuffle = (ImageView) a.findViewById(R.id.indicator_shuffle);
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        click(R.id.indicator_repeat_box);
        assertEquals("ONE_TRACK", pref("REPEAT_MODE"));
        assertEquals(RepeatMode.ONE_TRACK, host.audio.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating all songs", toast());
        ImageView repeat = (ImageView) a.findViewById(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        // The options menu's check marks follow the indicators; choosing off for both in the menu
        // resets repeat, so the next repeat tap starts over at the current song.
        MenuBuilder menu = optionsMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        select(menu, R.id.shuffle_mode_off);
        select(menu, R.id.repeat_mode_off);
        assertEquals("SEQUENTIAL", pref("PLAYLIST_MODE"));
        assertEquals("OFF", pref("REPEAT_MODE"));
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", toast());
    }

    @Test
    public void contextMenuOffersTrackInfoRingtonesAndShare() throws IOException {
        launch();
        // With a phone present, row 1's menu holds five entries and is headed by the track title.
        ContextMenuBuilder menu = contextMenu(1);
        assertEquals("Track 2", menu.getHeaderTitle().toString());
        assertEquals(5, menu.size());

        View info = freshInfoDialog(1);
        assertEquals("Track 2", text(info, R.id.title_text));
        assertEquals("Placeholder tone, 550 Hz", text(info, R.id.description_text));

        // Group 1 sends the ringtone service the row's file from the track-files array together
        // with the playlist folder; group 3 sends TYPE_ALARM as the ringtone type.
        choose(1, 1);
        Intent ringtone = host.last(SetRingtoneService.class);
        assertEquals(file(1), ((AudioItem) ringtone.getParcelableExtra(P + ".SetRingtoneService.AUDIO_ITEM")).getUri());
        assertEquals(a.playlist.getFolder(), ringtone.getStringExtra(P + ".SetRingtoneService.AUDIO_FOLDER"));
        choose(1, 3);
        assertEquals(android.media.RingtoneManager.TYPE_ALARM,
            host.last(SetRingtoneService.class).getIntExtra(P + ".SetRingtoneService.RINGTONE_TYPE", 0));

        // Group 4 starts an ACTION_SEND whose text names the title of row 0.
        choose(0, 4);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Track 1", share.getStringExtra(Intent.EXTRA_TEXT));

        // URL tags and a live stream's status page (served here on 127.0.0.1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The status page body; its last field, Song, is expected in the stream's info title
            // after the item title and a blank line.
            byte[] body = "<body>12,1,40,100,9,128,Song</body>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Registers an artist for the URL track with the retriever shadow, so the info dialog
            // of row 0 must show it.
            ShadowMediaMetadataRetriever.addMetadata(base + "/a.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
            usePlaylist(item(base + "/a.mp3", "Remote", TrackType.URL), item(base + "/live", "Radio", TrackType.STREAM));
            assertEquals("Singer", text(freshInfoDialog(0), R.id.artist_text));
            View dialog = freshInfoDialog(1);
            assertEquals("Radio\n\nSong", text(dialog, R.id.title_text));
            assertTrue(text(dialog, R.id.shoutcast_text).startsWith("Status: online"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void optionsMenuSharesStopsAndOffersAboutAndTheScreens() {
        launch();
        MenuBuilder menu = optionsMenu();
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        // Without the expandable flags that the lifecycle test restores, the menu has no refresh
        // item.
        assertNull(menu.findItem(R.id.refresh));
        select(menu, R.id.share);
        assertEquals("Listening to Track 1", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        select(menu, R.id.goto_current_track);
        // The menu's go-to-current-track entry is expected to answer here with only the
        // no_current_track toast.
        assertEquals(a.getString(R.string.no_current_track), toast());
        select(menu, R.id.about);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        select(menu, R.id.stop);
        assertEquals(PlayerState.Stopped, host.audio.getState());
        // A home item is added to the menu only to deliver its id; it must go up to Audio133645
        // with CLEAR_TOP set.
        a.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Up"));
        Intent up = shadowOf(a).getNextStartedActivity();
        assertEquals("com.alridor.DangdutTarlingCirebonan.Audio133645", up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // This screen is navigation entry 1; choosing entry 0 starts Audio133645.
        assertEquals(1, a.getSupportActionBar().getSelectedNavigationIndex());
        a.getSupportActionBar().setSelectedNavigationItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.alridor.DangdutTarlingCirebonan.Audio133645",
            shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceBroadcastsUpdateTheScreen() {
        launch();
        click(R.id.pause);
        assertEquals(View.VISIBLE, shown(R.id.play));
        // 65000 / 2 = 32500 ms moves the bar to 32500, and the label cuts 32.5 s down to 0:32.
        a.sendBroadcast(new Intent(P + ".broadcast.POSITION_CHANGED").putExtra(P + ".extra.SEEK_POSITION", 65000 / 2));
        host.pump();
        assertEquals(32500, ((SeekBar) a.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:32", text(a.getWindow().getDecorView(), R.id.time_current));
        click(R.id.play);
        assertEquals(View.VISIBLE, shown(R.id.pause));
        assertEquals(View.VISIBLE, shown(R.id.time_current));

        // A track that cannot be opened: Stopped, then the error text in the title.
        String bad = "http://127.0.0.1/missing.mp3";
        // The media player shadow throws IOException for this data source, so opening the track
        // fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("no"));
        usePlaylist(item(bad, "Broken", TrackType.URL));
        a.getListView().performItemClick(null, 0, 0);
        host.pump();
        assertEquals(PlayerState.Stopped, host.audio.getState());
        assertEquals(View.VISIBLE, shown(R.id.play));
        // After the failure the time is reset to 0:00 and the title holds the error text built
        // from the track title.
        assertEquals("0:00", text(a.getWindow().getDecorView(), R.id.time_current));
        assertEquals("Unable to play Broken", text(a.getWindow().getDecorView(), R.id.track_title));
    }

    @Test
    public void lifecycleKeepsDialogsUnbindsAndSavesOrReloads() {
        launch();
        // A no-op executor keeps the info task from running, so the progress dialog is still up at
        // the recreate; the next line goes back to running tasks inline.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        choose(1, 6);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller.recreate();
        a = controller.get();
        host.pump();
        // Android shows the managed dialogs again after a rotation; under Robolectric the test does.
        assertEquals(file(1), a.pendingItem.getUri());
        a.showDialog(Audio133646.TRACK_INFO_LOAD_DIALOG);
        host.pump();
        assertTrue(a.showingTrackInfo);
        controller.recreate();
        a = controller.get();
        host.pump();
        // showingTrackInfo survives a second recreate, and showing the info dialog then gives
        // Track 2.
        assertTrue(a.showingTrackInfo);
        a.showDialog(Audio133646.TRACK_INFO_DIALOG);
        assertEquals("Track 2", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_text));

        // Counted from the current total: stopping must unbind two more connections and clear
        // serviceBound, and restarting binds again.
        int unbound = shadowOf(a.getApplication()).getUnboundServiceConnections().size();
        controller.pause().stop();
        assertFalse(a.serviceBound);
        assertEquals(unbound + 2, shadowOf(a.getApplication()).getUnboundServiceConnections().size());
        controller.restart().start().resume();
        host.pump();
        assertTrue(a.serviceBound);
        controller.pause().stop().destroy();

        // An expandable playlist (restored state, the manager still loading): refresh, save, reload.
        a.getSharedPreferences(MANAGER, 0).edit().putString("STATUS", "LOADING").commit();
        // These saved flags mark the playlist expandable and ask for the refresh action, while the
        // stored LOADING status stands for a manager that is still working.
        Bundle saved = new Bundle();
        saved.putBoolean("PlaylistIsExpandable", true);
        saved.putBoolean("NeedRefreshAction", true);
        launch(saved);
        MenuBuilder menu = optionsMenu();
        select(menu, R.id.refresh);
        assertEquals(MANAGER + ".action.EXPAND", host.last(Audio133646_PlaylistManager.class).getAction());
        // The refresh item carries an action view while expanding, and PLAYLIST_EXPANDED removes
        // it.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        a.sendBroadcast(new Intent(MANAGER + ".broadcast.PLAYLIST_EXPANDED"));
        host.pump();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        // Stopping asks the manager to SAVE; with status SAVED, restart asks it to LOAD with a max
        // age of 86400000 ms, which is 24 h.
        controller.pause().stop();
        host.pump();
        assertEquals(MANAGER + ".action.SAVE", host.last(Audio133646_PlaylistManager.class).getAction());
        a.getSharedPreferences(MANAGER, 0).edit().putString("STATUS", "SAVED").commit();
        controller.restart();
        host.pump();
        Intent load = host.last(Audio133646_PlaylistManager.class);
        assertEquals(MANAGER + ".action.LOAD", load.getAction());
        assertEquals(86400000L, load.getLongExtra(P + ".PlaylistManager.extra.MAX_AGE_MILLISECS", 0));
    }

    @Test
    public void cacheIsBoundWhileStartedAndSyncedWithThePlayer() {
        // Cache states are set before launch, so the sync run at startup can be checked.
        String[] files = org.robolectric.RuntimeEnvironment.getApplication().getResources()
            .getStringArray(R.array.Audio133646_track_files);
        host.cache.setState(files[1], CacheState.PLAYING);
        host.cache.setCached(files[2], true);
        launch();
        // The cache loader is given this screen's own file name.
        assertEquals("Audio133646_cache.dat", host.last(AudioCacheLoader.class).getStringExtra(P + ".extra.FILENAME"));
        assertSame(host.cache, a.audioCacheService);
        // The startup sync turns row 1's PLAYING mark into STOPPED and clears row 2's cached flag.
        assertEquals(CacheState.STOPPED, host.cache.getStatus(files[1]));
        assertFalse(host.cache.isCached(files[2]));
        controller.pause().stop();
        // Stopping drops the cache refresh task, leaving the field null, and unbinds the cache.
        assertNull(a.cacheRefreshTask);
        assertFalse(a.cacheBound);
        controller.restart().start().resume();
        host.pump();
        // After restart the first file, the player's current track, is marked PLAYING.
        assertEquals(CacheState.PLAYING, host.cache.getStatus(files[0]));
    }

    @Test
    public void errorPaths() {
        launch();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Group 2 is the notification sound; with storage removed it only toasts, and storage is
        // mounted again for the steps that follow.
        choose(0, 2);
        assertEquals("Cannot set the notification sound: external storage is not available.", toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // A hand-made item of group 1 with id 7 gets the could-not-get-selected-item toast.
        a.onContextItemSelected(contextMenu(0).add(1, 7, 0, "x"));
        assertEquals(a.getString(R.string.error_could_not_get_selected_item), toast());

        // Without a phone the ringtone entry is dropped (4 items), and a forced group-1 item only
        // toasts the wifi message.
        phone(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals(4, contextMenu(0).size());
        a.onContextItemSelected(contextMenu(0).add(1, 0, 0, "x"));
        assertEquals(a.getString(R.string.unable_to_set_ringtone_on_wifi), toast());
        phone(TelephonyManager.PHONE_TYPE_GSM);

        // A stream cannot be set as a ringtone: only a toast appears, and no intent reaches
        // SetRingtoneService.
        usePlaylist(item("http://127.0.0.1/live", "Radio", TrackType.STREAM));
        choose(0, 1);
        assertEquals("A live stream cannot be set as the ringtone.", toast());
        assertNull(host.last(SetRingtoneService.class));

        // With pendingItem null, the load dialog gives up with the track-info failure toast.
        a.pendingItem = null;
        a.showDialog(Audio133646.TRACK_INFO_LOAD_DIALOG);
        host.pump();
        assertEquals(a.getString(R.string.unable_to_get_track_info), toast());

        // With neither the player nor the screen holding a playlist, next and the context actions
        // only toast error_no_playlist.
        host.audio.setPlaylist(null);
        a.playlist = null;
        click(R.id.next);
        assertEquals(a.getString(R.string.error_no_playlist), toast());
        a.onContextItemSelected(contextMenu(0).add(3, 0, 0, "x"));
        assertEquals(a.getString(R.string.error_no_playlist), toast());
    }
}
