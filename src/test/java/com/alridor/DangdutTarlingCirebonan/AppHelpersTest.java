/*
 * Robolectric tests for the shared screen helpers: action bar titles, navigation and options
 * handling, the time formatter, the blinking progress indicator and the playlist row adapter. A
 * small SherlockActivity builds its action bar through the helpers, and the tests drive it through
 * its shadow. They idle the main looper so posted work has run, then read back started intents and
 * dialogs.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {
    /**
     * Package prefix that screen class names are built from, for comparing with started
     * components.
     */
    private static final String P = "com.alridor.DangdutTarlingCirebonan.";

    /** A screen outside the table: it takes index 0 and builds the action bar as the screens do. */
    public static class TestScreen extends SherlockActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The index goes to setupNavigation so the list starts on this screen's entry;
            // re-selecting that entry later must start nothing, as choosingAnotherScreenStartsIt
            // checks.
            int index = ActionBarUtils.getScreenIndex(this);
            ActionBarUtils.setupActionBar(getSupportActionBar(), false, true);
            ActionBarUtils.setupNavigation(this, getSupportActionBar(), index);
        }

        @Override
        protected Dialog onCreateDialog(int id) {
            // Dialog id 0 is the one the about item shows, which the options test reads back with
            // getDialogById(0).
            return id == 0 ? AboutDialogs.createAboutDialog(this) : null;
        }
    }

    /**
     * Runs main-looper work due within the next 100 ms, so navigation callbacks have run before
     * the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void titleIsTheScreenLabelOrTheAppName() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Index 3 maps to the Audio133651 screen and its label; once the package manager no longer
        // knows that activity, the title falls back to the app name, which must not be empty.
        assertEquals("Playlist 4", ActionBarUtils.getTitle(ctx, 3));
        shadowOf(ctx.getPackageManager()).removeActivity(new ComponentName(ctx, P + "Audio133651"));
        assertEquals(ctx.getString(R.string.app_name), ActionBarUtils.getTitle(ctx, 3));
        assertTrue(ctx.getString(R.string.app_name).length() > 0);
    }

    @Test
    public void choosingAnotherScreenStartsIt() {
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        idle();
        // Setup selects the screen's own entry, which must not start anything.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Selecting entry 3 starts Audio133651, the same index the title test maps.
        screen.getSupportActionBar().setSelectedNavigationItem(3);
        idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(P + "Audio133651", started.getComponent().getClassName());

        // Coming back re-selects this screen, which starts nothing.
        shadowOf(screen).clearNextStartedActivities();
        // updateActionBar re-selects entry 0 and must also accept a null action bar without
        // throwing.
        ActionBarUtils.updateActionBar(screen.getSupportActionBar(), 0);
        ActionBarUtils.updateActionBar(null, 0);
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void upStartsTheLauncherAndAboutShowsTheDialog() {
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        idle();
        shadowOf(screen).clearNextStartedActivities();

        // Home starts the launcher screen Audio133645 with CLEAR_TOP, so activities above it are
        // cleared instead of a new copy being stacked.
        assertTrue(ActionBarUtils.handleOptionsItem(screen,
                new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "Up")));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(P + "Audio133645", up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        assertTrue(ActionBarUtils.handleOptionsItem(screen,
                new ActionMenuItem(screen, 0, R.id.about, 0, 0, "About")));
        Dialog about = shadowOf(screen).getDialogById(0);
        assertNotNull(about);
        assertTrue(about.isShowing());
        // Items the helper does not handle, such as refresh, return false so the screen can handle
        // them itself.
        assertEquals(false, ActionBarUtils.handleOptionsItem(screen,
                new ActionMenuItem(screen, 0, R.id.refresh, 0, 0, "Refresh")));
    }

    @Test
    public void timeFormatEdges() {
        assertEquals("0:00", TimeFormat.format(0));
        assertEquals("0:00", TimeFormat.format(-5));
        // 3599999 ms is 3599 s after integer division: 0 hours, 59 minutes, 59 seconds; one more
        // millisecond reaches the hour form.
        assertEquals("59:59", TimeFormat.format(3599999));
        assertEquals("1:00:00", TimeFormat.format(3600000));
        // 3665000 ms is 3665 s: 1 hour, (3665 / 60) % 60 = 1 minute and 3665 % 60 = 5 seconds.
        assertEquals("1:01:05", TimeFormat.format(3665000));
    }

    @Test
    public void indicatorBlinksWhileStartedOnly() {
        // An array so the anonymous Runnable can count its calls.
        final int[] runs = {0};
        ProgressIndicator indicator = new ProgressIndicator(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        indicator.start();
        // start runs the action at once; the next second of idling adds two more runs.
        assertEquals(1, runs[0]);
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals(3, runs[0]);
        // A second start while already running adds only one run over the next 500 ms, so the rate
        // is not doubled.
        indicator.start();
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(4, runs[0]);
        // After stop, two seconds of idling bring no further runs.
        indicator.stop();
        looper.idleFor(Duration.ofMillis(2000));
        assertEquals(4, runs[0]);
    }

    @Test
    public void adapterMarksTheCurrentRowAndHidesEmptyDescriptions() {
        Context ctx = RuntimeEnvironment.getApplication();
        Playlist playlist = new Playlist("id", "name", Arrays.asList(
                new AudioItem("a.wav", "First", "Some words", TrackType.ASSET, null, null, null),
                new AudioItem("http://example.com/b.mp3", "", "", TrackType.URL, null, null, null)));
        // Index 1 is current, so only the second row should be bold.
        playlist.setCurrentIndex(1);
        // Built with a null playlist: the count stays zero until setPlaylist supplies one.
        PlaylistAdapter adapter = new PlaylistAdapter(ctx, null, R.layout.audio_list_row_audio133645);
        assertEquals(0, adapter.getCount());
        adapter.setPlaylist(playlist);
        assertEquals(2, adapter.getCount());
        assertEquals("a.wav", ((AudioItem) adapter.getItem(0)).getUri());

        FrameLayout parent = new FrameLayout(ctx);
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        TextView firstTitle = (TextView) first.findViewById(R.id.row_title);
        TextView secondTitle = (TextView) second.findViewById(R.id.row_title);
        assertEquals("First", firstTitle.getText().toString());
        assertNotSame(Typeface.DEFAULT_BOLD, firstTitle.getTypeface());
        assertEquals(View.VISIBLE, first.findViewById(R.id.row_description).getVisibility());
        // An empty title falls back to the URI, and an empty description hides its view.
        assertEquals("http://example.com/b.mp3", secondTitle.getText().toString());
        assertSame(Typeface.DEFAULT_BOLD, secondTitle.getTypeface());
        assertEquals(View.GONE, second.findViewById(R.id.row_description).getVisibility());

        // A recycled row follows the new current track.
        playlist.setCurrentIndex(0);
        // Passing the old view as convertView checks that bold is recomputed on reuse, not left
        // over from the earlier bind.
        View recycled = adapter.getView(1, second, parent);
        assertNotSame(Typeface.DEFAULT_BOLD, ((TextView) recycled.findViewById(R.id.row_title)).getTypeface());
    }
}
