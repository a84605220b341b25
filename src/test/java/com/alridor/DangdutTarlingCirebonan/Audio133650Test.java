/*
 * Checks the Audio133650 list screen under Robolectric, whose playlist comes from its playlist
 * manager, an IntentService that no test runs on its own. The manager helper replays the intents
 * the screen recorded in host.others one at a time and returns their short action names, so each
 * test decides when LOAD, EXPAND or SAVE runs and then sees the screen react to the manager's
 * broadcasts. setUp clears the manager's static current playlist and builds and shows the screen,
 * and open then runs the manager until the three tracks are listed. Other helpers click views, tap
 * rows, fill menus as the framework does and send broadcasts, pumping the host after each step.
 * The shared handled counter makes each recorded intent run at most once across calls.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio133650Test {
    private static final String P = "com.alridor.DangdutTarlingCirebonan.";
    /**
     * Prefix of the manager's actions; the helper strips it plus "action." to get names such as
     * LOAD. Without its final dot it is also the name of the manager's preferences.
     */
    private static final String M = P + "Audio133650.PlaylistManager.";
    /**
     * Group ids of the screen's context menu entries.
     */
    private static final int INFO = 6, RINGTONE = 1, NOTIFICATION = 2, ALARM = 3, SHARE = 4;
    private ScreenHost host;
    private ActivityController<Audio133650> controller;
    private Audio133650 screen;
    /**
     * Index into host.others of the next intent the manager helper will look at; it only grows.
     */
    private int handled;

    @Before
    public void setUp() {
        // The manager keeps its current playlist in static state, so it is cleared before each
        // screen is built.
        Audio133650_PlaylistManager.setCurrentPlaylist(null);
        host = new ScreenHost();
        controller = Robolectric.buildActivity(Audio133650.class).setup();
        screen = controller.get();
        host.pump();
    }

    // Runs the manager intents the screens started, one by one, as Android would; returns their actions.
    private List<String> manager(int max) {
        List<String> actions = new ArrayList<String>();
        host.pump();
        // max counts every intent examined, whether it is for the manager or not; intents sent
        // while one runs, such as the EXPAND that follows a LOAD, land at the end of host.others
        // and are picked up by the same loop.
        while (max-- > 0 && handled < host.others.size()) {
            Intent intent = host.others.get(handled++);
            if (intent.getComponent().getClassName().equals(Audio133650_PlaylistManager.class.getName())) {
                // For example, M + "action.LOAD" becomes LOAD.
                actions.add(intent.getAction().substring(M.length() + "action.".length()));
                // Runs the intent synchronously on a freshly created service, then pumps so its
                // broadcasts reach the screen.
                Robolectric.buildIntentService(Audio133650_PlaylistManager.class, intent).create().handleIntent();
                host.pump();
            }
        }
        return actions;
    }

    /**
     * Precondition of most tests: after up to ten manager intents, the three tracks from the M3U
     * are listed.
     */
    private void open() {
        manager(10);
        assertEquals(3, screen.getListAdapter().getCount());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.pump();
    }

    private void tap(int position) {
        shadowOf(screen.getListView()).performItemClick(position);
        host.pump();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The tests keep this menu and read the refresh item's action view after later broadcasts, so
     * the screen must keep acting on the items it was given here.
     */
    private MenuBuilder optionsMenu() {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /**
     * Clicks an item by id through the activity shadow, without building a menu first.
     */
    private void option(int id) {
        shadowOf(screen).clickMenuItem(id);
        host.pump();
    }

    // Builds the row's context menu as Android would and picks the entry of the group; false if absent.
    private boolean context(int group, int position) {
        ContextMenu menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                screen.onContextItemSelected(menu.getItem(i));
                host.pump();
                return true;
            }
        }
        return false;
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Prefixes both the action and the extra key with P and adds the default category before
     * sending.
     */
    private void broadcast(String action, String extra, String value) {
        screen.sendBroadcast(new Intent(P + action).putExtra(P + extra, value).addCategory(Intent.CATEGORY_DEFAULT));
        host.pump();
    }

    /**
     * Matches by class, because the test knows only the type of each connection the screen made.
     */
    private static boolean has(List<ServiceConnection> connections, Class<?> type) {
        for (ServiceConnection c : connections) {
            if (type.isInstance(c)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openExpandsTheM3uThenLaterLoadsTheSavedJsonAndRestoresThePosition() {
        // The menu is filled before the manager runs, so its refresh item is the one the screen
        // updates while expanding.
        MenuBuilder menu = optionsMenu();
        assertNull(screen.getListAdapter());
        // So far only a LOAD with a one-day limit (86400000 ms = 24 h) has been sent, and nothing
        // is listed.
        Intent load = host.last(Audio133650_PlaylistManager.class);
        assertEquals(M + "action.LOAD", load.getAction());
        assertEquals(86400000L, load.getLongExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", 0));
        // No saved JSON yet: the manager expands the M3U, with the progress in the refresh action.
        assertEquals(Arrays.asList("LOAD"), manager(1));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(Arrays.asList("EXPAND"), manager(10));
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, screen.getListAdapter().getCount());
        assertEquals("Track 2", ((AudioItem) screen.getListAdapter().getItem(1)).getTitle());
        // After expanding, the player is handed the screen's own playlist object, and the list is
        // written as JSON in the files dir.
        assertSame(screen.playlist, host.audio.getPlaylist());
        assertTrue(new File(screen.getFilesDir(), "Audio133650_playlist.json").exists());

        // Destroying sends SAVE; the stored list index 2 with top 0 must then be restored by a new
        // screen.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("SAVE"), manager(10));
        screen.getPreferences(0).edit().putInt("listIndex", 2).putInt("listTop", 0).commit();
        // Clearing the static playlist makes the new screen go through LOAD, which now finds the
        // JSON and never expands.
        Audio133650_PlaylistManager.setCurrentPlaylist(null);
        screen = Robolectric.buildActivity(Audio133650.class).setup().get();
        List<String> actions = manager(10);
        assertEquals("LOAD", actions.get(0));
        assertFalse(actions.contains("EXPAND"));
        assertEquals(3, screen.getListAdapter().getCount());
        assertEquals("Track 3", ((AudioItem) screen.getListAdapter().getItem(2)).getTitle());
        assertEquals(2, screen.getListView().getSelectedItemPosition());
    }

    @Test
    public void tappingATrackPlaysItAndTheControlsFollow() {
        open();
        tap(1);
        assertEquals(PlayerState.Playing, host.audio.getState());
        assertEquals(1, host.audio.getPlaylist().getCurrentIndex());
        assertEquals("Track 2", text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertTrue(bar.isEnabled());
        // The bar counts milliseconds: 60000 ms total is shown as 1:00.
        assertEquals(60000, bar.getMax());
        assertEquals("1:00", text(R.id.time_total));
    }

    @Test
    public void controlsDriveTheServiceOrTheListAndThePausedTimeBlinks() {
        open();
        // Pausing hides the current time (INVISIBLE), and after 500 ms of main looper time it
        // shows again.
        tap(0);
        click(R.id.pause);
        assertEquals(PlayerState.Paused, host.audio.getState());
        assertTrue(shown(R.id.play));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shown(R.id.time_current));
        click(R.id.play);
        assertEquals(PlayerState.Playing, host.audio.getState());
        assertTrue(shown(R.id.time_current));
        click(R.id.next);
        assertEquals("Track 2", text(R.id.track_title));
        click(R.id.prev);
        assertEquals(0, host.audio.getPlaylist().getCurrentIndex());

        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // A user seek to 30000 ms moves the player exactly there, and 30 s shows as 0:30.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        host.pump();
        assertEquals(30000, host.audio.getPosition());
        assertEquals("0:30", text(R.id.time_current));

        // While the service plays another list, next and previous only move this list's cursor.
        Playlist other = new Playlist("other", "", Arrays.asList(AudioItem.empty()));
        host.audio.setPlaylist(other);
        click(R.id.next);
        // The screen's index goes from 0 to 1 while the player keeps the other list.
        assertEquals(1, screen.playlist.getCurrentIndex());
        assertSame(other, host.audio.getPlaylist());
        // With no playlist of its own, the screen only toasts.
        screen.playlist = null;
        click(R.id.prev);
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shuffleAndRepeatCycleFromIndicatorsAndMenus() {
        open();
        // The shuffle box sets the mode on both the screen and the player; two repeat taps go from
        // OFF through ONE_TRACK to ALL_TRACKS.
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, screen.getPlaylistMode());
        assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        click(R.id.indicator_repeat_box);
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));

        // The menu's check marks follow the indicators; choosing single repeat and shuffle off
        // stores ONE_TRACK and SEQUENTIAL and redraws the repeat icon.
        MenuBuilder menu = optionsMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        option(R.id.repeat_mode_single);
        option(R.id.shuffle_mode_off);
        assertEquals("ONE_TRACK", screen.getSharedPreferences(P + "AudioActivity", 0).getString("REPEAT_MODE", null));
        assertEquals("SEQUENTIAL", screen.getSharedPreferences(P + "AudioActivity", 0).getString("PLAYLIST_MODE", null));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
    }

    @Test
    public void contextMenuShowsInfoSetsRingtonesAndShares() {
        open();
        // Row 0's info dialog shows the item's title and description, and pressing its positive
        // button clears showingTrackInfo.
        assertTrue(context(INFO, 0));
        assertTrue(screen.showingTrackInfo);
        assertEquals("Track 1", dialogText(R.id.title_text));
        assertEquals("Three placeholder tones read from an M3U file", dialogText(R.id.description_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertFalse(screen.showingTrackInfo);

        // Storage must be mounted, or the alarm entry only toasts; the ringtone intent carries row
        // 1's item, the playlist folder and TYPE_ALARM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(context(ALARM, 1));
        Intent ringtone = host.last(SetRingtoneService.class);
        assertEquals("Track 2", ((AudioItem) ringtone.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).getTitle());
        assertEquals(screen.playlist.getFolder(), ringtone.getStringExtra(P + "SetRingtoneService.AUDIO_FOLDER"));
        assertEquals(RingtoneManager.TYPE_ALARM, ringtone.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", -1));

        // Sharing row 2 starts ACTION_SEND with the listening_to text built from Track 3.
        assertTrue(context(SHARE, 2));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Track 3"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsMenuRefreshesSharesStopsAndOffersAboutAndTheScreens() {
        open();
        MenuBuilder menu = optionsMenu();
        assertNotNull(menu.findItem(R.id.share).getActionProvider());
        // Refresh shows the progress action view until the EXPAND it sent has run, and the list is
        // then rebuilt with three tracks.
        option(R.id.refresh);
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(Arrays.asList("EXPAND"), manager(10));
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, screen.getListAdapter().getCount());

        // The menu's share text is built from the title that ActionBarUtils.getTitle gives for
        // index 2.
        option(R.id.share);
        assertEquals(screen.getString(R.string.listening_to, ActionBarUtils.getTitle(screen, 2)),
            shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        option(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        option(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Home goes up to Audio133645; this screen is navigation entry 2, and choosing entry 3
        // starts Audio133651.
        option(android.R.id.home);
        assertEquals(P + "Audio133645", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, screen.getSupportActionBar().getSelectedNavigationIndex());
        screen.getSupportActionBar().setSelectedNavigationItem(3);
        host.pump();
        assertEquals(P + "Audio133651", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Stopping after playing row 0 empties the title and resets the time to 0:00.
        tap(0);
        option(R.id.stop);
        assertEquals(PlayerState.Stopped, host.audio.getState());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void serviceBroadcastsUpdateTitleSeekBarAndErrors() {
        open();
        tap(0);
        // Seeking the player itself, not the bar, still moves the bar to 5000 and shows 0:05.
        host.audio.seekTo(5000);
        host.pump();
        assertEquals(5000, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:05", text(R.id.time_current));
        // An empty now-playing text falls back to the no_track string, and an ERROR message
        // replaces the title.
        broadcast("broadcast.NOW_PLAYING_TEXT_CHANGED", "extra.NOW_PLAYING_TEXT", "");
        assertEquals(screen.getString(R.string.no_track), text(R.id.track_title));
        broadcast("broadcast.ERROR", "extra.ERROR_MESSAGE", "Unable to play it");
        assertEquals("Unable to play it", text(R.id.track_title));
        // STATE_CHANGED carries the state by its name; Paused shows the play button.
        broadcast("broadcast.STATE_CHANGED", "extra.STATE", "Paused");
        assertTrue(shown(R.id.play));
        // Broadcasts for another list leave the controls alone.
        host.audio.setPlaylist(null);
        broadcast("broadcast.STATE_CHANGED", "extra.STATE", "Playing");
        assertTrue(shown(R.id.play));
    }

    @Test
    public void rotationKeepsTheDialogStopSavesAndUnbindsRestartReloadsOrReexpands() {
        open();
        // Rotated while an asset's info still loads: the list is not back yet, so its title and description show.
        screen.trackInfoItem = screen.playlist.getItem(0);
        // Dialog 3 is the info progress dialog, shown here with trackInfoItem set to row 0's
        // asset.
        screen.showDialog(3);
        controller.recreate();
        screen = controller.get();
        // Android shows the saved progress dialog again, prepared anew; Robolectric leaves that to the test.
        screen.showDialog(3);
        host.pump();
        // playlist is still null because the manager helper has not run since the recreate.
        assertNull(screen.playlist);
        assertEquals("Track 1", dialogText(R.id.title_text));
        assertEquals("Three placeholder tones read from an M3U file", dialogText(R.id.description_text));
        // Lets the manager reload the list, closes the info dialog and removes dialog 2, so the
        // next info request builds it anew.
        manager(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.removeDialog(2);

        assertTrue(context(INFO, 1));
        controller.recreate();
        screen = controller.get();
        host.pump();
        // After this recreate the info flag is still set, and the dialog again shows Track 2.
        assertTrue(screen.showingTrackInfo);
        assertEquals("Track 2", dialogText(R.id.title_text));
        // With the dialog showing, the saved list is reloaded whatever its age.
        assertEquals(0L, host.last(Audio133650_PlaylistManager.class).getLongExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", -1));
        manager(10);
        assertEquals(3, screen.getListAdapter().getCount());

        // Stopping saves, unbinds both the player and the cache connections and drops the cache
        // refresh task; restarting binds both and sends LOAD.
        controller.pause().stop();
        assertEquals(Arrays.asList("SAVE"), manager(10));
        assertTrue(has(shadowOf(host.app).getUnboundServiceConnections(), Audio133650ServiceConnection.class));
        assertTrue(has(shadowOf(host.app).getUnboundServiceConnections(), Audio133650CacheConnection.class));
        assertFalse(screen.isBound || screen.cacheServiceBound);
        assertNull(screen.cacheRefreshTask);
        controller.restart().start().resume();
        host.pump();
        assertTrue(screen.isBound && screen.cacheServiceBound);
        assertEquals("LOAD", manager(1).get(0));

        controller.pause().stop();
        manager(10);
        // With status EXPANDED stored in the manager's preferences, restarting sends EXPAND
        // instead of LOAD.
        screen.getSharedPreferences(M.substring(0, M.length() - 1), 0).edit().putString("STATUS", "EXPANDED").commit();
        controller.restart();
        assertEquals(Arrays.asList("EXPAND"), manager(10));
    }

    @Test
    public void cacheSyncMarksThePlayingTrackStopsTheOthersAndRedraws() {
        open();
        assertTrue(screen.cacheServiceBound);
        assertSame(host.cache, screen.audioCacheService);
        tap(0);
        // After row 0 is tapped, track2.wav is marked PLAYING and track3.mp3 cached by hand; the
        // sync at restart must undo both and mark track1.wav.
        host.cache.setState("track2.wav", CacheState.PLAYING);
        host.cache.setCached("track3.mp3", true);
        final int[] redraws = {0};
        // Counts adapter change notifications, so the test can show that the sync redraws the
        // list.
        screen.getListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        controller.pause().stop().restart().start().resume();
        host.pump();
        assertEquals(CacheState.PLAYING, host.cache.getStatus("track1.wav"));
        assertEquals(CacheState.STOPPED, host.cache.getStatus("track2.wav"));
        // A cached mark without its file is cleared.
        assertFalse(host.cache.isCached("track3.mp3"));
        assertTrue(redraws[0] > 0);
    }

    @Test
    public void aBusyOrFailingManagerLeavesTheListToItsBroadcasts() {
        // With manager status EXPANDING, a new screen sends no LOAD: host.last still returns the
        // intent sent at setUp.
        screen.getSharedPreferences(M.substring(0, M.length() - 1), 0).edit().putString("STATUS", "EXPANDING").commit();
        Intent load = host.last(Audio133650_PlaylistManager.class);
        // Started but not yet shown, so the menu below is the first one the screen fills.
        screen = Robolectric.buildActivity(Audio133650.class).create().start().get();
        host.pump();
        assertSame(load, host.last(Audio133650_PlaylistManager.class));
        MenuBuilder menu = optionsMenu();
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        // The manager's ERROR broadcast with ERROR_EXPANDING removes the progress view, and the
        // list stays unset.
        broadcast("Audio133650.PlaylistManager.broadcast.ERROR", "PlaylistManager.extra.STATUS", "ERROR_EXPANDING");
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertNull(screen.getListAdapter());
    }

    @Test
    public void ringtoneIsRefusedWithoutStorageForAStreamAndWithoutAPhone() {
        open();
        // With storage removed, the notification entry toasts unable_to_set_no_external_storage
        // with the sound's name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(context(NOTIFICATION, 0));
        assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.notification_sound)),
            ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without a phone the ringtone entry is absent, so context returns false; a RoboMenuItem
        // that reports group RINGTONE still reaches the handler and gets the wifi toast.
        shadowOf((TelephonyManager) screen.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(context(RINGTONE, 0));
        screen.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public int getGroupId() {
                return RINGTONE;
            }
        });
        assertEquals(screen.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        // A stream in the alarm entry gets the live-stream toast, and none of these steps send
        // anything to SetRingtoneService.
        screen.playlist = new Playlist("live", "", Arrays.asList(new AudioItem("http://127.0.0.1:1/", "Live", "", TrackType.STREAM, "", "", "")));
        assertTrue(context(ALARM, 0));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
            ShadowToast.getTextOfLatestToast());
        assertNull(host.last(SetRingtoneService.class));
    }

    @Test
    public void trackInfoOfAStreamShowsItsStatusOrRemembersTheFailure() throws Exception {
        open();
        // Listens on the loopback on a free port with a backlog of 1, and accept gives up after 5
        // s.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            // Reads the request up to a newline with nothing more buffered, then writes an
            // HTTP/1.0 page whose body ends in The Song.
            Thread answer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(5000);
                    InputStream in = s.getInputStream();
                    while (in.read() != '\n' || in.available() > 0) {
                        // reads the request
                    }
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<body>7,1,9,100,5,128,The Song</body>".getBytes("UTF-8"));
                } catch (Exception ignored) {
                    // the task reports the failure
                }
            });
            answer.start();
            screen.playlist = new Playlist("live", "", Arrays.asList(new AudioItem(url, "Live", "", TrackType.STREAM, "", "", "")));
            assertTrue(context(INFO, 0));
            // Waits up to 5 s for the answer to be written before pumping, so the info task's
            // result is delivered.
            answer.join(5000);
            host.pump();
            assertTrue(dialogText(R.id.title_text).endsWith("The Song"));
            assertTrue(dialogText(R.id.shoutcast_text).contains("128"));
            // A successful read leaves lastBadHtml unset.
            assertNull(screen.lastBadHtml);
        }
        // Nothing answers now: the URL is remembered and the next request shows the title at once.
        String dead = screen.playlist.getItemUri(0);
        // Cancelling the dialog clears showingTrackInfo.
        ShadowDialog.getLatestDialog().cancel();
        host.pump();
        assertFalse(screen.showingTrackInfo);
        // Robolectric prepares a managed dialog only when it creates it: a new one is made.
        screen.removeDialog(2);
        assertTrue(context(INFO, 0));
        assertEquals(dead, screen.lastBadHtml);
        assertEquals("Live", dialogText(R.id.title_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void trackInfoFallsBackToTheTitleOrAnErrorWhenNothingCanBeRead() {
        open();
        // An asset that cannot be opened still shows its title and description.
        screen.playlist = new Playlist("gone", "", Arrays.asList(new AudioItem("missing.wav", "Gone", "No file", TrackType.ASSET, "", "", "")));
        assertTrue(context(INFO, 0));
        assertTrue(screen.showingTrackInfo);
        assertEquals("Gone", dialogText(R.id.title_text));
        assertEquals("No file", dialogText(R.id.description_text));
        assertNull(screen.trackInfoItem);
        assertNull(screen.trackInfoTask);

        // With no item pending, the progress dialog closes with the error message.
        screen.removeDialog(3);
        screen.showDialog(3);
        host.pump();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
