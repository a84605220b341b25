/*
 * Drives the Audio133653 list screen under Robolectric against real AudioService and
 * AudioCacheService instances, and checks playback controls, menus, dialogs, broadcasts and cache
 * syncing. setUp creates both services, registers them as the binders returned when the screen
 * binds, and gives every media source a 60000 ms length so times are predictable. Robolectric does
 * not run started services on its own, so pump alternates idling the main looper with handing each
 * started-service intent to the matching service's onStartCommand. Intents for other components go
 * into others. Each test calls start first, and calls pump or click after each action, so posted
 * work and service starts settle before it asserts.
 */
package com.alridor.DangdutTarlingCirebonan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.net.ServerSocket;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Audio133653 as Android runs it: built by Robolectric, bound to the app's own services. */
@RunWith(RobolectricTestRunner.class)
public class Audio133653Test {
    /**
     * Package name, used as the prefix of every action, broadcast and extra key the tests build.
     */
    private static final String P = "com.alridor.DangdutTarlingCirebonan";
    private Application app;
    private AudioCacheService cache;
    private AudioService player;
    /**
     * Started-service intents for components other than the two services, kept in start order
     * until cleared; started searches them.
     */
    private final List<Intent> others = new ArrayList<Intent>();
    /**
     * controller and screen are set by start and replaced after recreate, so every test must call
     * start before touching them.
     */
    private ActivityController<Audio133653> controller;
    private Audio133653 screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every data source reports a 60000 ms duration with zero preparation delay, which is why
        // the seek bar max is 60000 and the total time reads 1:00.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Paused AsyncTasks run their background work inline on the calling thread, so the cache
        // sync task finishes inside a pump instead of waiting on an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // The cache's bind intent has no action, while the player is registered under both the
        // START and PLAY intents so either bind reaches the same instance.
        bind(new Intent(app, AudioCacheService.class), new ServiceBinder(cache));
        player = Robolectric.buildService(AudioService.class).create().get();
        bind(new Intent(P + ".audio.action.START", null, app, AudioService.class), new ServiceBinder(player));
        bind(new Intent(P + ".audio.action.PLAY", null, app, AudioService.class), new ServiceBinder(player));
    }

    private void bind(Intent intent, ServiceBinder binder) {
        // Robolectric hands this binder to the connection when bindService is called with a
        // matching intent, instead of creating the service itself.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    private void start() {
        // setup runs create, start, postCreate, resume and visible; the pump afterwards delivers
        // the service starts and bindings those callbacks triggered.
        controller = Robolectric.buildActivity(Audio133653.class).setup();
        screen = controller.get();
        pump();
    }

    /** Runs posted work and hands started intents to the services (binds carry no action). */
    private void pump() {
        // At most 50 rounds, so services that keep starting each other cannot loop forever;
        // anything left stays queued for the next pump.
        for (int n = 0; n < 50; n++) {
            shadowOf(getMainLooper()).idle();
            // Popping the intent removes it from Robolectric's queue, so each start is delivered
            // once.
            Intent i = shadowOf(app).getNextStartedService();
            if (i == null) {
                return;
            }
            String c = i.getComponent().getClassName();
            if (c.equals(AudioService.class.getName())) {
                // The round number doubles as the startId.
                player.onStartCommand(i, 0, n);
            } else if (c.equals(AudioCacheService.class.getName())) {
                // Only cache intents carrying an action are forwarded; actionless ones are
                // dropped.
                if (i.getAction() != null) {
                    cache.onStartCommand(i, 0, n);
                }
            } else {
                others.add(i);
            }
        }
    }

    /**
     * Returns the first recorded intent for the class, or null; since others is only cleared
     * explicitly, intents from earlier pumps still count.
     */
    private Intent started(Class<?> component) {
        for (Intent i : others) {
            if (i.getComponent().getClassName().equals(component.getName())) {
                return i;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private void click(int id) {
        // Calls the screen's click handler directly rather than performing a view click, then
        // settles the results.
        screen.onClick(screen.findViewById(id));
        pump();
    }

    private ContextMenuBuilder contextMenu(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The menu info has no target view and uses the row position as both position and id, as a
        // list would pass for that row.
        screen.onCreateContextMenu(menu, screen.getListView(),
            new AdapterView.AdapterContextMenuInfo(null, position, position));
        return menu;
    }

    private void choose(ContextMenuBuilder menu, int group) {
        // Tests name context entries by group id, so this selects the first item in the group and
        // fails the test if the group is absent, e.g. the ringtone entry without a phone.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                screen.onContextItemSelected(menu.getItem(i));
                pump();
                return;
            }
        }
        fail("no item of group " + group);
    }

    private MenuBuilder optionsMenu() {
        MenuBuilder menu = new MenuBuilder(screen);
        // Prepare runs after create so checked states reflect the current shuffle and repeat
        // modes.
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private Playlist streamPlaylist(String url) {
        // One STREAM item titled Radio at the given url, used to reach the stream-only branches.
        return new Playlist("s", "", Arrays.asList(
            new AudioItem(url, "Radio", "", TrackType.STREAM, "", "", "")));
    }

    @Test
    public void opensWithTheTracksOfItsArraysAndPlaysTheFirst() {
        start();
        // The three rows come from the screen's resource arrays; row 1 holds the second track.
        assertEquals(3, screen.getListAdapter().getCount());
        assertEquals("Track 2", ((AudioItem) screen.getListAdapter().getItem(1)).getTitle());
        assertEquals("Audio133653/playlist_594348_568430_133653", screen.playlist.getId());
        assertNull("not expandable: no manager", started(Audio133653_PlaylistManager.class));
        // assertSame proves the service holds the screen's own Playlist object.
        assertSame(screen.playlist, player.getPlaylist());
        assertEquals(PlayerState.Playing, player.getState());
        assertEquals("Track 1", text(R.id.track_title));
    }

    @Test
    public void tappingATrackPlaysIt() {
        start();
        // Position 1 and id 1 select the second row.
        screen.onListItemClick(screen.getListView(), null, 1, 1);
        pump();
        assertEquals(1, player.getPlaylist().getCurrentIndex());
        assertEquals(PlayerState.Playing, player.getState());
        assertEquals("Track 2", text(R.id.track_title));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.GONE, visibility(R.id.play));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        // The 60000 ms from the media provider in setUp shows as 1:00.
        assertEquals(60000, seekBar.getMax());
        assertEquals("1:00", text(R.id.time_total));
    }

    @Test
    public void controlsDriveTheServiceAndThePausedTimeBlinks() {
        start();
        click(R.id.pause);
        assertEquals(PlayerState.Paused, player.getState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // After pause the current time is hidden, and 500 ms of looper time later it reappears, so
        // the paused time blinks.
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        click(R.id.play);
        assertEquals(PlayerState.Playing, player.getState());
        click(R.id.next);
        assertEquals(1, player.getPlaylist().getCurrentIndex());
        click(R.id.prev);
        assertEquals(0, player.getPlaylist().getCurrentIndex());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Simulates a user drag (fromUser true) to 30000 ms; after pump the bar and label show
        // 0:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        pump();
        assertEquals(30000, seekBar.getProgress());
        assertEquals("0:30", text(R.id.time_current));
    }

    @Test
    public void indicatorsAndSubmenusSetShuffleAndRepeat() {
        start();
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, screen.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on,
            shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
        String[] toasts = {screen.getString(R.string.repeating_current_song),
            screen.getString(R.string.repeating_all_songs), screen.getString(R.string.repeat_is_off)};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        // Three clicks cycle repeat through ONE_TRACK, ALL_TRACKS and OFF, each with its own toast
        // and mirrored in the service, leaving it off for the menu checks below.
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], screen.getRepeatMode());
            assertEquals(modes[i], player.getRepeatMode());
        }
        MenuBuilder menu = optionsMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_off).isChecked());
        // Selecting a repeat item returns true and sets the playlist's repeat mode.
        assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_all)));
        screen.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_off));
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        assertEquals(PlaylistMode.SEQUENTIAL, screen.getPlaylistMode());
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_all).isChecked());
    }

    @Test
    public void contextMenuGivesTrackInfoSoundsAndShare() {
        // Mounted storage lets the sound entries proceed; soundsAreRefusedWithAMessage removes it
        // to get the refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        ContextMenuBuilder menu = contextMenu(0);
        assertEquals("Track 1", menu.getHeaderTitle().toString());
        // Five entries with the default phone type; group 6 shows track info, group 1 sets the
        // ringtone, group 4 shares.
        assertEquals(5, menu.size());
        choose(menu, 6);
        assertTrue(screen.showingTrackInfo);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Track 1", dialogText(R.id.title_text));
        assertEquals("Placeholder tone, 440 Hz", dialogText(R.id.description_text));
        choose(menu, 1);
        Intent ringtone = started(SetRingtoneService.class);
        // The ringtone request carries the item, the playlist folder and the ringtone type.
        assertEquals("track1.wav", ((AudioItem) ringtone.getParcelableExtra(P + ".SetRingtoneService.AUDIO_ITEM")).getUri());
        assertEquals(screen.playlist.getFolder(), ringtone.getStringExtra(P + ".SetRingtoneService.AUDIO_FOLDER"));
        assertEquals(RingtoneManager.TYPE_RINGTONE, ringtone.getIntExtra(P + ".SetRingtoneService.RINGTONE_TYPE", -1));
        choose(menu, 4);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Track 1"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsMenuItemsAndScreenList() {
        start();
        MenuBuilder menu = optionsMenu();
        // The share item is backed by ShareActionProvider, and selecting it below starts a send
        // intent.
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        assertNull("not expandable: no Refresh", menu.findItem(R.id.refresh));
        screen.onOptionsItemSelected(menu.findItem(R.id.stop));
        pump();
        assertEquals(PlayerState.Stopped, player.getState());
        // After stop there is no current track, so going to it only shows a toast.
        screen.onOptionsItemSelected(menu.findItem(R.id.goto_current_track));
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        screen.onOptionsItemSelected(menu.findItem(R.id.share));
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.about)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Up is simulated with an added home-id item; it opens Audio133645 with CLEAR_TOP, which
        // clears activities above it.
        assertTrue(screen.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Up")));
        Intent up = shadowOf(app).getNextStartedActivity();
        assertEquals(Audio133645.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        com.actionbarsherlock.app.ActionBar bar = screen.getSupportActionBar();
        assertEquals(com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        // List navigation has this screen selected at index 5; choosing index 6 through the
        // listener opens Audio133655.
        assertEquals(5, bar.getSelectedNavigationIndex());
        ((android.app.ActionBar.OnNavigationListener) bar).onNavigationItemSelected(6, 6);
        assertEquals(P + ".Audio133655", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceBroadcastsUpdateTheScreen() {
        start();
        click(R.id.pause);
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // A text-change broadcast sets the title, and a 15000 ms position broadcast shows as 0:15.
        Intent text = new Intent(P + ".broadcast.NOW_PLAYING_TEXT_CHANGED");
        app.sendBroadcast(text.putExtra(P + ".extra.NOW_PLAYING_TEXT", "Now"));
        pump();
        assertEquals("Now", text(R.id.track_title));
        app.sendBroadcast(new Intent(P + ".broadcast.POSITION_CHANGED").putExtra(P + ".extra.SEEK_POSITION", 15000));
        pump();
        assertEquals(15000, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:15", text(R.id.time_current));
        click(R.id.play);
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        // The stop action goes straight to the service; the screen then resets to the play button,
        // an empty title and 0:00.
        player.onStartCommand(new Intent(player.getStopAction()), 0, 0);
        pump();
        assertEquals(View.VISIBLE, visibility(R.id.play));
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        // An error broadcast shows its message in the title line.
        app.sendBroadcast(new Intent(P + ".broadcast.ERROR").putExtra(P + ".extra.ERROR_MESSAGE", "Boom"));
        pump();
        assertEquals("Boom", text(R.id.track_title));
    }

    @Test
    public void rotationKeepsTheTrackInfoDialogAndStopUnbinds() {
        start();
        // Opens track info for row 1 (Track 2) before recreating the activity.
        choose(contextMenu(1), 6);
        controller.recreate();
        screen = controller.get();
        pump();
        // The new instance restores the dialog flag and title and shows the dialog again.
        assertTrue(screen.showingTrackInfo);
        assertEquals("Track 2", screen.trackInfoTitle);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Track 2", dialogText(R.id.title_text));
        // A pending item is saved under GettingTrackInfo, here the third track.
        screen.pendingItem = screen.playlist.getItem(2);
        Bundle state = new Bundle();
        screen.onSaveInstanceState(state);
        assertEquals("track3.mp3", ((AudioItem) state.getParcelable("GettingTrackInfo")).getUri());
        int unbound = shadowOf(app).getUnboundServiceConnections().size();
        // Pausing and stopping unbinds both the player and the cache connection, so two more
        // connections are unbound.
        controller.pause().stop();
        assertEquals(unbound + 2, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(screen.serviceBound);
        assertFalse(screen.cacheBound);
    }

    @Test
    public void cacheIsBoundAndItsSyncTaskReconcilesTheTracks() {
        // Before the screen starts, track 2 is preset as cached at a missing path and marked as
        // playing.
        cache.setCached("track2.wav", true);
        cache.setPath("track2.wav", "/nonexistent/track2.wav");
        cache.setState("track2.wav", CacheState.PLAYING);
        start();
        assertSame(cache, screen.audioCacheService);
        assertTrue(screen.cacheBound);
        // The cache loader is started with the screen's cache file name.
        assertEquals("Audio133653_cache.dat",
            started(AudioCacheLoader.class).getStringExtra(P + ".extra.FILENAME"));
        assertNotNull(screen.cacheRefreshTask);
        // With the inline executor from setUp the sync task has already run: track 2's file is
        // missing, so its cached mark is cleared, and because track 1 is current its state returns
        // to STOPPED.
        assertFalse("no file: mark cleared", cache.isCached("track2.wav"));
        assertEquals("not the current item", CacheState.STOPPED, cache.getStatus("track2.wav"));
        // Started again while track 1 plays: the new pass marks it.
        controller.pause().stop().restart().start().resume();
        pump();
        assertEquals(CacheState.PLAYING, cache.getStatus("track1.wav"));
    }

    @Test
    public void controlsWithoutThisPlaylistInTheService() {
        start();
        // Because the service now has a different playlist, next and prev move only the screen's
        // list, and the service's own playlist stays at index -1.
        player.setPlaylist(streamPlaylist("http://127.0.0.1:1/"));
        click(R.id.next);
        assertEquals("list moves, service not asked", 1, screen.playlist.getCurrentIndex());
        assertEquals(-1, player.getPlaylist().getCurrentIndex());
        click(R.id.prev);
        assertEquals(0, screen.playlist.getCurrentIndex());
        // With no playlist, prev only shows an error toast.
        screen.playlist = null;
        click(R.id.prev);
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundsAreRefusedWithAMessage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        // With no phone type the ringtone entry is left out of the context menu.
        shadowOf((TelephonyManager) screen.getSystemService(TelephonyManager.class))
            .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        ContextMenuBuilder menu = contextMenu(0);
        assertEquals("no ringtone entry", 4, menu.size());
        // An added group-1 item still reaches the ringtone branch, which refuses with the wifi
        // message.
        screen.onContextItemSelected(menu.add(1, 0, 0, "ringtone"));
        assertEquals(screen.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        // Removed storage makes the alarm entry (group 3) refuse, and a stream makes the
        // notification entry (group 2) refuse; no ringtone service is started in either case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choose(menu, 3);
        assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.alarm_sound)),
            ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.playlist = streamPlaylist("http://127.0.0.1:1/");
        choose(menu, 2);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
            ShadowToast.getTextOfLatestToast());
        assertNull(started(SetRingtoneService.class));
    }

    @Test
    public void trackInfoErrors() throws Exception {
        start();
        int port;
        // The socket is closed when the try block ends, so the URL names a port that was just free
        // and where nothing should be listening.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/";
        screen.playlist = streamPlaylist(url);
        choose(contextMenu(0), 6);
        // The failed stream url is remembered in lastBad7Html, yet the dialog still opens with the
        // item title and hides the shoutcast line.
        assertEquals("unreadable stream remembered", url, screen.lastBad7Html);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Radio", dialogText(R.id.title_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        // With no pending item, showing dialog 3 only shows a toast saying track info is
        // unavailable.
        screen.pendingItem = null;
        screen.showDialog(3);
        pump();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void managerBroadcastsReplaceTheListOrExpand() {
        start();
        // The loaded playlist reuses the screen's playlist id.
        Playlist loaded = new Playlist("Audio133653/playlist_594348_568430_133653", "",
            Arrays.asList(new AudioItem("a.mp3", "Loaded", "", TrackType.ASSET, "", "", "")));
        // On PLAYLIST_LOADED the screen takes the manager's current playlist, gives it to the
        // service, refills the list and starts the manager again.
        Audio133653_PlaylistManager.setCurrentPlaylist(loaded);
        String b = P + ".Audio133653.PlaylistManager.broadcast.";
        app.sendBroadcast(new Intent(b + "PLAYLIST_LOADED"));
        pump();
        assertSame(loaded, screen.playlist);
        assertSame(loaded, player.getPlaylist());
        assertEquals("Loaded", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertNotNull("saved again", started(Audio133653_PlaylistManager.class));
        // Clearing others lets started find only the manager intent sent after the next broadcast.
        others.clear();
        // On PLAYLIST_NOT_LOADED the screen asks the manager to expand, passing the playlist file
        // name and the track files array resource.
        app.sendBroadcast(new Intent(b + "PLAYLIST_NOT_LOADED"));
        pump();
        Intent expand = started(Audio133653_PlaylistManager.class);
        assertEquals(P + ".Audio133653.PlaylistManager.action.EXPAND", expand.getAction());
        assertEquals("Audio133653_playlist.json", expand.getStringExtra(P + ".PlaylistManager.extra.FILENAME"));
        assertEquals(R.array.Audio133653_track_files, expand.getIntExtra(P + ".PlaylistManager.extra.FILES_RES_ID", 0));
    }
}
