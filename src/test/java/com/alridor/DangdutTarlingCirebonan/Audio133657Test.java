/*
 * Exercises the Audio133657 screen under Robolectric through a ScreenHost, whose audio, cache and
 * app fields and pump and last methods give the tests the services and the intents the screen
 * starts. The activity is built and set up fresh for each test, and each helper that touches the
 * screen ends with host.pump so posted work settles before assertions. Menus are driven through
 * the window panel callbacks and the shadow's clickMenuItem, context menus through a real
 * ContextMenuBuilder, and broadcasts through the activity's own sendBroadcast. Stream track info
 * is checked against a small local socket server started inside the test.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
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
public class Audio133657Test {
    /**
     * Ends with a dot, so the actions, extra keys and class names built from it are written
     * without a leading one.
     */
    private static final String P = "com.alridor.DangdutTarlingCirebonan.";
    /**
     * Context menu group ids: track info, ringtone, notification sound, alarm sound and share, as
     * the tests below confirm entry by entry.
     */
    private static final int INFO = 6, RINGTONE = 1, NOTIFICATION = 2, ALARM = 3, SHARE = 4;
    private ScreenHost host;
    private ActivityController<Audio133657> controller;
    private Audio133657 screen;

    @Before
    public void setUp() {
        host = new ScreenHost();
        // Set up after the host exists; the pump that follows runs the work posted during start,
        // so every test begins on a playing first track.
        controller = Robolectric.buildActivity(Audio133657.class).setup();
        screen = controller.get();
        host.pump();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        // performClick goes through the view's own click listener rather than calling a handler on
        // the activity.
        screen.findViewById(id).performClick();
        host.pump();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private MenuBuilder optionsMenu() {
        MenuBuilder menu = new MenuBuilder(screen);
        // The options panel feature routes through onCreatePanelMenu and onPreparePanel, the path
        // the window itself uses.
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void option(int id) {
        // Selects the item by id through the activity's menu handling; the tests also use it for
        // android.R.id.home.
        shadowOf(screen).clickMenuItem(id);
        host.pump();
    }

    // Builds the row's context menu as Android would and picks the entry of the group; false if absent.
    private boolean context(int group, int position) {
        ContextMenu menu = new ContextMenuBuilder(screen);
        // No target view; the row position serves as both position and id.
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                screen.onContextItemSelected(menu.getItem(i));
                host.pump();
                return true;
            }
        }
        // False lets a test assert that an entry is missing from the menu, as with the ringtone
        // entry on a device without a phone.
        return false;
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void broadcast(String action, String extra, String value) {
        // Both the action and the extra key get the package prefix, and CATEGORY_DEFAULT is added
        // to the intent.
        screen.sendBroadcast(new Intent(P + action).putExtra(P + extra, value).addCategory(Intent.CATEGORY_DEFAULT));
        host.pump();
    }

    /**
     * Looks through the unbound connections by type, since the test holds no reference to the
     * screen's connection objects.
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
    public void openShowsTheArrayTracksAndPlaysTheFirst() {
        assertEquals(3, screen.getListAdapter().getCount());
        assertEquals("Track 2", ((AudioItem) screen.getListAdapter().getItem(1)).getTitle());
        assertSame(screen.playlist, host.audio.getPlaylist());
        assertEquals(PlayerState.Playing, host.audio.getState());
        assertEquals("Track 1", text(R.id.track_title));
        assertNull(host.last(Audio133657_PlaylistManager.class));
    }

    @Test
    public void theManagerExpandsThePlaylistItCouldNotLoadAndTheListKeepsItsPosition() {
        // A saved list position of index 2 with top offset 0 is written before the reload, so
        // after expansion row 2 must be selected.
        screen.getPreferences(0).edit().putInt("listIndex", 2).putInt("listTop", 0).commit();
        broadcast("Audio133657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", "PlaylistManager.extra.STATUS", "NOT_FOUND");
        Intent expand = host.last(Audio133657_PlaylistManager.class);
        assertEquals(P + "Audio133657.PlaylistManager.action.EXPAND", expand.getAction());
        // The captured EXPAND intent is run by building the manager and calling handleIntent
        // directly, then pump settles what follows.
        Robolectric.buildIntentService(Audio133657_PlaylistManager.class, expand).create().handleIntent();
        host.pump();
        assertNotNull(screen.playlist);
        // The screen adopts the manager's current playlist object and hands the same object to the
        // service.
        assertSame(Audio133657_PlaylistManager.getCurrentPlaylist(), screen.playlist);
        assertSame(screen.playlist, host.audio.getPlaylist());
        assertEquals(3, screen.getListAdapter().getCount());
        assertEquals("Track 3", ((AudioItem) screen.getListAdapter().getItem(2)).getTitle());
        assertEquals(2, screen.getListView().getSelectedItemPosition());
    }

    @Test
    public void tappingATrackPlaysItAndTheControlsFollow() {
        // The shadow performs an item click on row 1 as a tap would.
        shadowOf(screen.getListView()).performItemClick(1);
        host.pump();
        assertEquals(1, host.audio.getPlaylist().getCurrentIndex());
        assertEquals("Track 2", text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertTrue(bar.isEnabled());
        assertEquals(60000, bar.getMax());
        assertEquals("1:00", text(R.id.time_total));
    }

    @Test
    public void controlsDriveTheServiceOrTheListAndThePausedTimeBlinks() {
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
        // A user drag to 30000 ms moves the service there, and the current time reads "0:30".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        host.pump();
        assertEquals(30000, host.audio.getPosition());
        assertEquals("0:30", text(R.id.time_current));

        // While the service plays another list, next and previous only move this list's cursor.
        Playlist other = new Playlist("other", "", Arrays.asList(AudioItem.empty()));
        host.audio.setPlaylist(other);
        click(R.id.next);
        // Only the screen's index moves to 1; the service keeps the other playlist.
        assertEquals(1, screen.playlist.getCurrentIndex());
        assertSame(other, host.audio.getPlaylist());
        screen.playlist = null;
        click(R.id.prev);
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shuffleAndRepeatCycleFromIndicatorsAndMenus() {
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, screen.getPlaylistMode());
        assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        // Two taps from OFF step through ONE_TRACK to ALL_TRACKS, shown in toast, service and
        // icon.
        click(R.id.indicator_repeat_box);
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));

        MenuBuilder menu = optionsMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        // Menu choices are stored in the AudioActivity shared preferences as the enum names
        // ONE_TRACK and SEQUENTIAL, and the repeat indicator follows.
        option(R.id.repeat_mode_single);
        option(R.id.shuffle_mode_off);
        assertEquals("ONE_TRACK", screen.getSharedPreferences(P + "AudioActivity", 0).getString("REPEAT_MODE", null));
        assertEquals("SEQUENTIAL", screen.getSharedPreferences(P + "AudioActivity", 0).getString("PLAYLIST_MODE", null));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
    }

    @Test
    public void contextMenuShowsInfoSetsRingtonesAndShares() {
        assertTrue(context(INFO, 0));
        assertTrue(screen.showingTrackInfo);
        assertEquals("Track 1", dialogText(R.id.title_text));
        assertEquals("Placeholder tone, 440 Hz", dialogText(R.id.description_text));

        // Storage mounted so the alarm request is allowed; it carries row 1's item, the playlist
        // folder and TYPE_ALARM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(context(ALARM, 1));
        Intent ringtone = host.last(SetRingtoneService.class);
        assertEquals("Track 2", ((AudioItem) ringtone.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).getTitle());
        assertEquals(screen.playlist.getFolder(), ringtone.getStringExtra(P + "SetRingtoneService.AUDIO_FOLDER"));
        assertEquals(RingtoneManager.TYPE_ALARM, ringtone.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", -1));

        // Share for row 2 fills listening_to with "Track 3".
        assertTrue(context(SHARE, 2));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Track 3"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsMenuSharesStopsAndOffersAboutAndTheScreens() {
        MenuBuilder menu = optionsMenu();
        assertNull(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.share).getActionProvider());
        // Selecting share starts ACTION_SEND with the current title; goto_current_track only
        // toasts here.
        option(R.id.share);
        assertEquals(screen.getString(R.string.listening_to, "Track 1"),
            shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        option(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        option(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Home goes Up to Audio133645; the navigation list shows this screen at index 7, and
        // picking index 2 starts Audio133650.
        option(android.R.id.home);
        assertEquals(P + "Audio133645", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, screen.getSupportActionBar().getSelectedNavigationIndex());
        screen.getSupportActionBar().setSelectedNavigationItem(2);
        host.pump();
        assertEquals(P + "Audio133650", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Stop leaves the service Stopped and resets title to empty and time to "0:00".
        option(R.id.stop);
        assertEquals(PlayerState.Stopped, host.audio.getState());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void serviceBroadcastsUpdateTitleSeekBarAndErrors() {
        // Seeking the service directly makes the screen follow: 5000 ms gives progress 5000 and
        // "0:05".
        host.audio.seekTo(5000);
        host.pump();
        assertEquals(5000, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:05", text(R.id.time_current));
        // An empty now-playing text shows the no_track string rather than a blank title.
        broadcast("broadcast.NOW_PLAYING_TEXT_CHANGED", "extra.NOW_PLAYING_TEXT", "");
        assertEquals(screen.getString(R.string.no_track), text(R.id.track_title));
        broadcast("broadcast.ERROR", "extra.ERROR_MESSAGE", "Unable to play it");
        assertEquals("Unable to play it", text(R.id.track_title));
        // The STATE extra carries the state name; Paused brings back the play button.
        broadcast("broadcast.STATE_CHANGED", "extra.STATE", "Paused");
        assertTrue(shown(R.id.play));
        // While the service is stopped, a new text is blanked.
        option(R.id.stop);
        broadcast("broadcast.NOW_PLAYING_TEXT_CHANGED", "extra.NOW_PLAYING_TEXT", "Track 1");
        assertEquals("", text(R.id.track_title));
        // Broadcasts for another list leave the controls alone.
        host.audio.setPlaylist(null);
        broadcast("broadcast.STATE_CHANGED", "extra.STATE", "Playing");
        assertTrue(shown(R.id.play));
    }

    @Test
    public void rotationKeepsTheDialogAndStopUnbindsBothServicesAndCancelsTheSync() {
        // Opens info for row 1 and rotates; the recreated activity must show the dialog again with
        // "Track 2".
        assertTrue(context(INFO, 1));
        controller.recreate();
        screen = controller.get();
        host.pump();
        assertTrue(screen.showingTrackInfo);
        assertEquals("Track 2", dialogText(R.id.title_text));

        // Stopping unbinds both connection types, clears both flags and the sync task, and starts
        // no playlist manager.
        controller.pause().stop();
        host.pump();
        assertTrue(has(shadowOf(host.app).getUnboundServiceConnections(), Audio133657ServiceConnection.class));
        assertTrue(has(shadowOf(host.app).getUnboundServiceConnections(), Audio133657CacheConnection.class));
        assertFalse(screen.serviceBound);
        assertFalse(screen.cacheActive);
        assertNull(screen.cacheRefreshTask);
        assertNull(host.last(Audio133657_PlaylistManager.class));
        // Restarting binds both services again.
        controller.restart().start().resume();
        host.pump();
        assertTrue(screen.serviceBound && screen.cacheActive);
    }

    @Test
    public void cacheSyncMarksThePlayingTrackStopsTheOthersAndRedraws() {
        assertTrue(screen.cacheActive);
        assertSame(host.cache, screen.audioCacheService);
        // track2 is marked PLAYING while track 1 is current; the observer counts the adapter's
        // change notifications.
        host.cache.setState("track2.wav", CacheState.PLAYING);
        final int[] redraws = {0};
        screen.getListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // The stop and restart cycle runs a new sync pass that sets track1 PLAYING and track2
        // STOPPED and notifies the adapter at least once.
        controller.pause().stop().restart().start().resume();
        host.pump();
        assertEquals(CacheState.PLAYING, host.cache.getStatus("track1.wav"));
        assertEquals(CacheState.STOPPED, host.cache.getStatus("track2.wav"));
        assertTrue(redraws[0] > 0);
    }

    @Test
    public void ringtoneIsRefusedWithoutStorageForAStreamAndWithoutAPhone() {
        // Storage removed: the notification request is refused with a message naming the sound
        // type.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(context(NOTIFICATION, 0));
        assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.notification_sound)),
            ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) screen.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // Without a phone the ringtone entry is absent, so context returns false; a menu item
        // reporting group RINGTONE still reaches the handler and gets the wifi message.
        assertFalse(context(RINGTONE, 0));
        screen.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public int getGroupId() {
                return RINGTONE;
            }
        });
        assertEquals(screen.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        // A stream item is refused for the alarm, and no request reaches SetRingtoneService
        // anywhere in this test.
        screen.playlist = new Playlist("live", "", Arrays.asList(new AudioItem("http://127.0.0.1:1/", "Live", "", TrackType.STREAM, "", "", "")));
        assertTrue(context(ALARM, 0));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
            ShadowToast.getTextOfLatestToast());
        assertNull(host.last(SetRingtoneService.class));
    }

    @Test
    public void trackInfoOfAStreamShowsItsStatusOrRemembersTheFailure() throws Exception {
        // Port 0 gives a free port; the 5000 ms timeouts keep accept and reads from blocking the
        // test for long.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            Thread answer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(5000);
                    InputStream in = s.getInputStream();
                    // Reads until a newline with nothing more waiting, taken as the end of the
                    // request, then answers with an HTML body of comma-separated fields.
                    while (in.read() != '\n' || in.available() > 0) {
                        // reads the request
                    }
                    OutputStream out = s.getOutputStream();
                    // The assertions expect the last field in the dialog title and 128 in the
                    // shoutcast text.
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<body>7,1,9,100,5,128,The Song</body>".getBytes("UTF-8"));
                } catch (Exception ignored) {
                    // the task reports the failure
                }
            });
            answer.start();
            screen.playlist = new Playlist("live", "", Arrays.asList(new AudioItem(url, "Live", "", TrackType.STREAM, "", "", "")));
            assertTrue(context(INFO, 0));
            // Joining gives the server thread time to answer before pump runs the screen's pending
            // work.
            answer.join(5000);
            host.pump();
            assertTrue(dialogText(R.id.title_text).endsWith("The Song"));
            assertTrue(dialogText(R.id.shoutcast_text).contains("128"));
            // A successful read leaves lastBadHtml null.
            assertNull(screen.lastBadHtml);
        }
        // Nothing answers now: the URL is remembered and the next request shows the title at once.
        String dead = screen.playlist.getItemUri(0);
        ShadowDialog.getLatestDialog().dismiss();
        // Reset together with the dismissal so the next request starts from a closed dialog.
        screen.showingTrackInfo = false;
        assertTrue(context(INFO, 0));
        assertEquals(dead, screen.lastBadHtml);
        assertTrue(screen.showingTrackInfo);
        assertEquals("Live", screen.trackInfoTitle);
        // On failure the dialog carries the item title and an empty shoutcast text.
        assertEquals("", screen.trackInfoShoutcast);
    }

    @Test
    public void trackInfoFallsBackToTheTitleOrAnErrorWhenNothingCanBeRead() {
        // An asset that cannot be opened still shows its title and description.
        screen.playlist = new Playlist("gone", "", Arrays.asList(new AudioItem("missing.wav", "Gone", "No file", TrackType.ASSET, "", "", "")));
        assertTrue(context(INFO, 0));
        assertTrue(screen.showingTrackInfo);
        assertEquals("Gone", dialogText(R.id.title_text));
        assertEquals("No file", dialogText(R.id.description_text));
        // After the dialog shows, no item is left pending and no load task remains.
        assertNull(screen.pendingItem);
        assertNull(screen.infoLoadTask);

        // With no item pending, the progress dialog closes with the error message.
        screen.removeDialog(3);
        screen.showDialog(3);
        host.pump();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
