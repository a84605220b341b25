/*
 * Tests the Audio133652 playlist screen under Robolectric, driving it the way a user or the system
 * would and checking the effects. Effects are read from the screen's views and fields and from the
 * audio service, cache service and sent intents exposed by ScreenHost. Every test starts from a
 * fresh, fully set-up activity. Each helper performs one action (a click, a menu or context pick,
 * or a broadcast) and then calls host.pump() before any assertion reads the result. Some tests
 * write the screen's fields directly, such as playlist, to reach cases the UI cannot easily
 * produce. One test answers a stream info request from a loopback socket.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio133652Test {
    /**
     * Package prefix joined to class names, preference names, actions and extra keys. The expected
     * strings below depend on it matching the app's package.
     */
    private static final String P = "com.alridor.DangdutTarlingCirebonan.";
    /**
     * Test double for the app's surroundings, giving access to the audio and cache services, the
     * application and the last intent sent to a given service.
     */
    private ScreenHost host;
    /**
     * Kept so tests can recreate, pause, stop and restart the same activity. After recreate(),
     * screen must be re-read from it.
     */
    private ActivityController<Audio133652> controller;
    private Audio133652 screen;

    /**
     * Runs after a fresh ScreenHost exists, so the activity binds to this test's services. setup()
     * takes the activity through create, start and resume before the first assertion.
     */
    @Before
    public void setUp() {
        host = new ScreenHost();
        controller = Robolectric.buildActivity(Audio133652.class).setup();
        screen = controller.get();
        host.pump();
    }

    /**
     * Reads a TextView's current text as a plain String. This throws ClassCastException if the id
     * is not a TextView.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Performs the click and then pumps the host, so the service calls it triggers have finished
     * before the caller asserts.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        host.pump();
    }

    /**
     * Returns the drawable resource id the ImageView was set from, so indicator states compare
     * against R.drawable ids rather than bitmaps.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Advances the main looper's clock by ms milliseconds, running any delayed posts due in that
     * span, for example the blink of the paused time.
     */
    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Preferences file where the shuffle and repeat modes are stored as the strings PLAYLIST_MODE
     * and REPEAT_MODE; mode 0 is private.
     */
    private SharedPreferences modes() {
        return screen.getSharedPreferences(P + "AudioActivity", 0);
    }

    /**
     * Creates the options panel and then prepares it, as the framework does. The check marks and
     * hidden items the tests assert are only correct after both calls.
     */
    private MenuBuilder optionsMenu() {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /**
     * Sends the selection through Robolectric's activity shadow, so it reaches the screen's
     * options-item handling just as a real tap would.
     */
    private void option(int id) {
        shadowOf(screen).clickMenuItem(id);
        host.pump();
    }

    // Builds the row's context menu as Android would and picks the entry of the group; false if absent.
    private boolean context(int group, int position) {
        // Position doubles as both the row position and the id. The target view is null because
        // the screen only needs the row.
        ContextMenu menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        // Picks the first item whose group matches, so a menu with one item per group behaves like
        // a direct choice.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                screen.onContextItemSelected(menu.getItem(i));
                host.pump();
                return true;
            }
        }
        // A missing group means the screen left that entry out of the menu, for example the
        // ringtone entry on a device without a phone.
        return false;
    }

    /**
     * Looks the view up in the most recent dialog shown, so it follows whichever dialog the last
     * action opened.
     */
    private TextView dialogText(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void broadcast(String action, String extra, String value) {
        // Both the action and the extra key get the package prefix, and the default category is
        // added to each broadcast sent here.
        screen.sendBroadcast(new Intent(P + action).putExtra(P + extra, value).addCategory(Intent.CATEGORY_DEFAULT));
        host.pump();
    }

    // The refresh spinner waiting for the options menu, as the screen saves it.
    private boolean spinning() {
        // Saving state is the only way this test reads the pending-spinner flag; the key must
        // match what onSaveInstanceState writes.
        Bundle state = new Bundle();
        screen.onSaveInstanceState(state);
        return state.getBoolean("StartProgressWhenActionReady");
    }

    /**
     * The screen loads its three tracks from a resource array. Because of that, setUp alone starts
     * the service playing the first track, and no playlist-manager intent is sent.
     */
    @Test
    public void openShowsTheArrayTracksRestoresThePositionAndPlaysTheFirst() {
        ListView list = screen.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Track 2", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
        assertSame(screen.playlist, host.audio.getPlaylist());
        assertEquals(PlayerState.Playing, host.audio.getState());
        assertEquals("Track 1", text(R.id.track_title));
        assertNull(host.last(Audio133652_PlaylistManager.class));

        // Saves row 2 as the remembered scroll position with zero top offset, to be read by the
        // next screen built.
        screen.getPreferences(0).edit().putInt("listIndex", 2).putInt("listTop", 0).commit();
        // Only create() is run here, so the assertion proves the saved position is applied during
        // onCreate.
        ListView again = Robolectric.buildActivity(Audio133652.class).create().get().getListView();
        // A 10 px tall list shows about one row, so the first visible position equals the restored
        // index: 2.
        again.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        again.layout(0, 0, 200, 10);
        assertEquals(2, again.getFirstVisiblePosition());
    }

    /**
     * Tapping row 1 makes it current in the service. The controls then show a playing track of
     * 60000 ms, formatted as minutes and seconds, giving "1:00".
     */
    @Test
    public void tappingATrackPlaysItAndTheControlsFollow() {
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

    /**
     * Covers play, pause, next and previous, seeking, the blinking time while paused, and what
     * next and previous do when the service holds another list or none.
     */
    @Test
    public void controlsDriveTheServiceOrTheListAndThePausedTimeBlinks() {
        click(R.id.pause);
        assertEquals(PlayerState.Paused, host.audio.getState());
        assertTrue(shown(R.id.play));
        // Right after pause the current time is hidden. After 500 ms it is visible again, which
        // shows it toggles on a timer while paused.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        idle(500);
        assertTrue(shown(R.id.time_current));
        click(R.id.play);
        assertEquals(PlayerState.Playing, host.audio.getState());
        click(R.id.next);
        assertEquals("Track 2", text(R.id.track_title));
        click(R.id.prev);
        assertEquals(0, host.audio.getPlaylist().getCurrentIndex());

        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // A user-driven change to 30000 ms seeks the service to that position, and the label reads
        // 30000 / 1000 = 30 s, shown as "0:30".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        host.pump();
        assertEquals(30000, host.audio.getPosition());
        assertEquals("0:30", text(R.id.time_current));

        // While the service plays another list, next and previous only move this list's cursor.
        Playlist other = new Playlist("other", "", Arrays.asList(AudioItem.empty()));
        host.audio.setPlaylist(other);
        click(R.id.next);
        assertEquals(1, screen.playlist.getCurrentIndex());
        assertSame(other, host.audio.getPlaylist());
        // With no playlist at all, the previous button only shows the no-playlist toast.
        screen.playlist = null;
        click(R.id.prev);
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A click on each indicator moves its mode one step from the start state: shuffle turns on and
     * repeat becomes ONE_TRACK. The menu then shows those modes checked and can set them directly.
     */
    @Test
    public void shuffleAndRepeatCycleFromIndicatorsAndMenus() {
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals("SHUFFLE", modes().getString("PLAYLIST_MODE", null));
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, host.audio.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));

        MenuBuilder menu = optionsMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        // Menu choices write the same preferences the indicators do, and the repeat icon follows
        // the stored mode.
        option(R.id.repeat_mode_all);
        option(R.id.shuffle_mode_off);
        assertEquals("ALL_TRACKS", modes().getString("REPEAT_MODE", null));
        assertEquals("SEQUENTIAL", modes().getString("PLAYLIST_MODE", null));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
    }

    /**
     * The info entry opens a dialog for row 0 and clears showingTrackInfo when closed. The alarm
     * entry sends row 1 to SetRingtoneService with the list folder and TYPE_ALARM. The share entry
     * starts a send intent for row 2.
     */
    @Test
    public void contextMenuShowsInfoSetsRingtonesAndShares() {
        assertTrue(context(Audio133652.CONTEXT_INFO_GROUP_ID, 0));
        assertTrue(screen.showingTrackInfo);
        assertEquals("Track 1", dialogText(R.id.title_text).getText().toString());
        assertEquals("Placeholder tone, 440 Hz", dialogText(R.id.description_text).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertFalse(screen.showingTrackInfo);

        // Mounted external storage is required before a ringtone request is sent at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(context(Audio133652.CONTEXT_ALARM_GROUP_ID, 1));
        Intent ringtone = host.last(SetRingtoneService.class);
        assertEquals("Track 2", ((AudioItem) ringtone.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).getTitle());
        assertEquals(screen.playlist.getFolder(), ringtone.getStringExtra(P + "SetRingtoneService.AUDIO_FOLDER"));
        assertEquals(RingtoneManager.TYPE_ALARM, ringtone.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", -1));

        assertTrue(context(Audio133652.CONTEXT_SHARE_GROUP_ID, 2));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Track 3"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The refresh item is absent while the playlist comes from the array. Share also has an action
     * provider. Navigation entry 3 opens Audio133651, and home opens Audio133645.
     */
    @Test
    public void optionsMenuSharesStopsAndOffersAboutAndTheScreens() {
        MenuBuilder menu = optionsMenu();
        assertNull(menu.findItem(R.id.refresh));
        assertTrue(menu.findItem(R.id.share).getActionProvider() != null);
        option(R.id.share);
        assertEquals(screen.getString(R.string.listening_to, "Track 1"),
            shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        option(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        option(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        option(android.R.id.home);
        assertEquals(P + "Audio133645", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.getSupportActionBar().setSelectedNavigationItem(3);
        host.pump();
        assertEquals(P + "Audio133651", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Stopping clears the title and resets the time label to "0:00".
        option(R.id.stop);
        assertEquals(PlayerState.Stopped, host.audio.getState());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    /**
     * A seek in the service moves the bar and label (5000 ms shows "0:05"). An empty now-playing
     * text is replaced by the no-track string, and an error message takes the title line.
     */
    @Test
    public void serviceBroadcastsUpdateTitleSeekBarAndErrors() {
        host.audio.seekTo(5000);
        host.pump();
        assertEquals(5000, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:05", text(R.id.time_current));
        broadcast("broadcast.NOW_PLAYING_TEXT_CHANGED", "extra.NOW_PLAYING_TEXT", "");
        assertEquals(screen.getString(R.string.no_track), text(R.id.track_title));
        broadcast("broadcast.ERROR", "extra.ERROR_MESSAGE", "Unable to play it");
        assertEquals("Unable to play it", text(R.id.track_title));
        broadcast("broadcast.STATE_CHANGED", "extra.STATE", "Paused");
        assertTrue(shown(R.id.play));
        // Broadcasts for another list leave the controls alone.
        host.audio.setPlaylist(null);
        // The service's list is now null and no longer this screen's, so a Playing state must not
        // hide the play button.
        broadcast("broadcast.STATE_CHANGED", "extra.STATE", "Playing");
        assertTrue(shown(R.id.play));
    }

    /**
     * A NOT_FOUND answer starts the spinner and asks the manager to expand this screen's file and
     * track types. Running that intent service by hand then fills the list and stops the spinner.
     * Later STALE or ERROR answers leave the spinner off.
     */
    @Test
    public void managerAnswersAreTakenUpByTheList() {
        broadcast("Audio133652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", "PlaylistManager.extra.STATUS", "NOT_FOUND");
        assertTrue(spinning());
        Intent expand = host.last(Audio133652_PlaylistManager.class);
        assertEquals(P + "Audio133652.PlaylistManager.action.EXPAND", expand.getAction());
        assertEquals(R.array.Audio133652_track_types, expand.getIntExtra(P + "PlaylistManager.extra.TRACK_TYPES_RES_ID", 0));
        assertEquals("Audio133652_playlist.json", expand.getStringExtra(P + "PlaylistManager.extra.FILENAME"));
        // Runs the captured EXPAND intent synchronously. The manager's result then reaches the
        // screen once the host is pumped.
        Robolectric.buildIntentService(Audio133652_PlaylistManager.class, expand).create().handleIntent().destroy();
        host.pump();
        assertSame(Audio133652_PlaylistManager.getCurrentPlaylist(), screen.playlist);
        assertEquals(3, screen.getListAdapter().getCount());
        assertFalse(spinning());
        broadcast("Audio133652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", "PlaylistManager.extra.STATUS", "STALE");
        broadcast("Audio133652.PlaylistManager.broadcast.ERROR", "PlaylistManager.extra.STATUS", "ERROR_EXPANDING");
        assertFalse(spinning());
    }

    /**
     * The info dialog for row 1 survives recreation. Stopping unbinds both services, dropping the
     * bound count by 2, and clears the cache refresh task. Restarting binds them again.
     */
    @Test
    public void rotationKeepsTheDialogAndStopUnbindsAndCancelsTheSync() {
        assertTrue(context(Audio133652.CONTEXT_INFO_GROUP_ID, 1));
        // controller.get() now returns a new instance, so screen must be re-read before any
        // assertion.
        controller.recreate();
        screen = controller.get();
        host.pump();
        assertTrue(screen.showingTrackInfo);
        assertEquals("Track 2", dialogText(R.id.title_text).getText().toString());

        int bound = shadowOf(host.app).getBoundServiceConnections().size();
        controller.pause().stop();
        host.pump();
        assertEquals(bound - 2, shadowOf(host.app).getBoundServiceConnections().size());
        assertFalse(screen.cacheServiceBound);
        assertFalse(screen.serviceBound);
        assertNull(screen.cacheRefreshTask);
        controller.restart().resume();
        host.pump();
        assertTrue(screen.cacheServiceBound && screen.serviceBound);
    }

    @Test
    public void cacheSyncMarksThePlayingTrackAndStopsTheOthers() throws Exception {
        assertTrue(screen.cacheServiceBound);
        assertSame(host.cache, screen.audioCacheService);
        // Marks a track that is not current as PLAYING so the restart's sync pass has something to
        // correct.
        host.cache.setState("track2.wav", CacheState.PLAYING);
        // Restarting runs the sync pass again. It marks the current track, index 0 (track1), as
        // PLAYING and sets every other track to STOPPED.
        controller.pause().stop().restart().resume();
        host.pump();
        assertEquals(CacheState.PLAYING, host.cache.getStatus("track1.wav"));
        assertEquals(CacheState.STOPPED, host.cache.getStatus("track2.wav"));
        // A changed pass redraws the list.
        assertEquals(Boolean.TRUE, screen.cacheRefreshTask.get());
    }

    /**
     * Shows the refusal toast for each guard: missing storage (naming the sound type), no phone
     * for the ringtone entry, and a stream item. None of them sends a SetRingtoneService intent.
     */
    @Test
    public void ringtoneIsRefusedWithoutStorageForAStreamAndWithoutAPhone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(context(Audio133652.CONTEXT_NOTIFICATION_GROUP_ID, 0));
        assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.notification_sound)),
            ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) screen.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(context(Audio133652.CONTEXT_RINGTONE_GROUP_ID, 0));
        // Selects the ringtone item directly, bypassing the menu that omitted it, to reach the
        // screen's own phone check.
        screen.onContextItemSelected(new ContextMenuBuilder(screen).add(Audio133652.CONTEXT_RINGTONE_GROUP_ID, 0, 0, "r"));
        assertEquals(screen.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        // A one-item stream list. The alarm request is refused because of the track type, before
        // any network use.
        screen.playlist = new Playlist("live", "", Arrays.asList(new AudioItem("http://127.0.0.1:1/", "Live", "", TrackType.STREAM, "", "", "")));
        assertTrue(context(Audio133652.CONTEXT_ALARM_GROUP_ID, 0));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
            ShadowToast.getTextOfLatestToast());
        assertNull(host.last(SetRingtoneService.class));
    }

    @Test
    public void trackInfoOfAStreamShowsItsStatusOrRemembersTheFailure() throws Exception {
        // Port 0 picks a free port, and the socket is bound to loopback with a backlog of 1. The
        // accept timeout stops the helper thread from hanging if no request comes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            Thread answer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(5000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    // Reads header lines until the blank line that ends the HTTP request head,
                    // then answers.
                    for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                        // reads the request head
                    }
                    OutputStream out = s.getOutputStream();
                    // The body is a comma-separated line. The test expects the dialog title to end
                    // with its last field and the status text to contain 128.
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<body>7,1,9,100,5,128,The Song</body>".getBytes("UTF-8"));
                } catch (Exception ignored) {
                    // the task reports the failure
                }
            });
            answer.start();
            screen.playlist = new Playlist("live", "", Arrays.asList(new AudioItem(url, "Live", "", TrackType.STREAM, "", "", "")));
            assertTrue(context(Audio133652.CONTEXT_INFO_GROUP_ID, 0));
            // Waits up to 5 s for the reply to be written before pumping, so the dialog shows the
            // fetched status.
            answer.join(5000);
            host.pump();
            assertTrue(dialogText(R.id.title_text).getText().toString().endsWith("The Song"));
            assertTrue(dialogText(R.id.shoutcast_text).getText().toString().contains("128"));
            assertNull(screen.lastBadHtml);
        }
        // Nothing answers now: the URL is remembered and the dialog shows the title alone.
        String dead = screen.playlist.getItemUri(0);
        // Robolectric prepares a managed dialog only when it creates it.
        screen.removeDialog(Audio133652.AUDIO_DIALOG_TRACK_INFO);
        assertTrue(context(Audio133652.CONTEXT_INFO_GROUP_ID, 0));
        assertEquals(dead, screen.lastBadHtml);
        assertEquals("Live", dialogText(R.id.title_text).getText().toString());
        assertEquals(View.GONE, dialogText(R.id.shoutcast_text).getVisibility());

        // With no item pending, the progress dialog closes with the error message.
        screen.removeDialog(Audio133652.AUDIO_DIALOG_GETTING_TRACK_INFO);
        // Showing the progress dialog with no item pending triggers the error path. That path
        // closes the dialog and posts the unable-to-get-info toast.
        screen.showDialog(Audio133652.AUDIO_DIALOG_GETTING_TRACK_INFO);
        host.pump();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
