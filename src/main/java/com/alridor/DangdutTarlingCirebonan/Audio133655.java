/*
 * Runs a list screen for one playlist of audio tracks, with a bar of music controls, and hands
 * playback to a bound AudioService and downloads to a bound AudioCacheService. When the track
 * resources can be expanded, the playlist comes from Audio133655_PlaylistManager: LOAD, EXPAND and
 * SAVE intents go out, and the results come back through broadcast receivers registered in
 * onStart. Otherwise onCreate builds the playlist straight from resource arrays. List clicks, the
 * context menu, the options menu and the control buttons become either intents to those services
 * or direct calls on the bound service. Shuffle and repeat modes are kept in one shared
 * preferences file and copied to both the local playlist and the service's playlist. The track
 * info dialog is filled by background tasks into the trackInfo fields, which, with the other
 * screen state, survive recreation through onSaveInstanceState and onCreate.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Being a SherlockListActivity gives the screen a compat action bar and a ListView, and the list's
 * clicks arrive in onListItemClick. Implementing View.OnClickListener lets the single onClick
 * serve every control button and indicator box, told apart by view id.
 */
public class Audio133655 extends SherlockListActivity
        implements View.OnClickListener {

    private static boolean sEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether home-as-up is enabled for the "list"
     * screen before setting up the action bar.
     */
    private static ActionBarHelper sActionBarHelper = new ActionBarHelper();

    /**
     * Playlist shown in the list; it stays null until onCreate builds it or the playlist manager
     * delivers one, so nearly every method checks it for null first.
     */
    Playlist playlist;

    /**
     * -1 means "not resolved yet". onCreate asks ActionBarUtils for the index only while the field
     * still holds -1.
     */
    int screenIndex = -1;

    /**
     * Root of the inflated track info layout, kept so onPrepareDialog can fill its fields and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    /**
     * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog; preparing
     * DIALOG_GETTING_TRACK_INFO is what starts the background fetch.
     */
    private static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Text for the track info dialog, written by setTrackInfo, shown by onPrepareDialog and
     * carried across recreation under the TrackInfo keys of the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's ScrollView, captured in onSaveInstanceState only
     * while the dialog is showing and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * onPrepareDialog fills the track info dialog only while this is true; it is saved and
     * restored with the bundle.
     */
    boolean showingTrackInfo;

    /**
     * Refreshed from PlayerPreferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Single Toast reused by showToast, so a quick second message replaces the text of the first
     * instead of queuing behind it.
     */
    private Toast toast = null;

    /** We are currently getting track info */
    TrackInfoTask pendingTask;
    /** Track about which we're getting information. */
    AudioItem pendingItem;
    /**
     * Address compared by isDifferentFromLastHtml before a live stream's metadata is fetched;
     * volatile makes a write from any thread visible to the UI thread that reads it, and it is
     * kept in the saved bundle.
     */
    volatile String lastBad7Html;

    /**
     * Last text passed to setTrackTitle; it is saved even when no title view exists yet, so
     * onCreate can put it back after recreation.
     */
    String statusText;
    /**
     * Registered in onStart and unregistered and set to null in onStop; the null check in onStart
     * keeps it from being registered twice.
     */
    private Audio133655AudioServiceReceiver audioServiceReceiver;

    /** Set on a fresh start; cleared once the first playlist has been shown. */
    boolean firstLoad;

    /**
     * Only released in onDestroy, where both its drawables are cleared before the reference is
     * dropped.
     */
    private ImageView backgroundImage;

    /**
     * Gets the results of SetRingtoneService started by setAsSound; same onStart to onStop
     * lifetime as the other receivers.
     */
    private Audio133655SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Gets the LOADED, NOT_LOADED, SAVED, EXPANDED and ERROR broadcasts of the playlist manager
     * while the activity is started.
     */
    private Audio133655PlaylistManagerReceiver playlistManagerReceiver;

    /** Whether the playlist has to be expanded by the playlist manager. */
    private boolean playlistExpandable;

    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set when
     * the playlist is expandable and kept in the saved bundle.
     */
    private boolean needRefreshAction;

    /**
     * Records that the progress spinner was asked for before the refresh menu item existed;
     * onCreateOptionsMenu replays the request once the item is found.
     */
    private boolean progressPending;
    /**
     * Refresh item found in onCreateOptionsMenu, or null when that item was removed; the spinner
     * methods swap its action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * Added to a list position to turn it into a playlist index in the click and context menu
     * handlers.
     */
    private int listOffset;
    /**
     * List view state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
     * onResume, which then clears it.
     */
    private Parcelable listState;

    // Music controls
    private ImageButton playButton;
    /**
     * Both buttons are looked up lazily, in onCreate or updatePlayPauseButtons, and only one of
     * them is visible at a time.
     */
    private ImageButton pauseButton;
    /**
     * Looked up again on every refreshSeekBar and dropped in onStop.
     */
    SeekBar seekBar;
    /**
     * Cleared when the cache service is unbound in onStop.
     */
    boolean cacheBound;
    /**
     * With serviceBindRequested, tracks the AudioService binding so onStart and playTrack do not
     * bind twice before the connection arrives.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before the connection is delivered; onStop clears it
     * together with serviceBound after unbinding.
     */
    private boolean serviceBindRequested = false;

    /**
     * Cached by setCurrentTimeText; stopTimeBlink acts only once it has been found.
     */
    TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Cached title view; playTrack and onStop set it to null, and refreshSeekBar treats null as
     * "title not set yet" and takes the now-playing text from the service.
     */
    private TextView titleView;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause resets it.
     */
    private boolean configurationRetained;

    /** Bound audio service. */
    AudioService audioService;

    /**
     * Feature switches for the context menu entries; each is checked both when the menu is built
     * and when an entry is handled.
     */
    private boolean alarmEnabled = true;
    private boolean notificationEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its action
     * provider.
     */
    private boolean shareMenuEnabled = true;

    boolean blinkVisible = false;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * Created with the activity on the UI thread, so runnables posted from task callbacks run on
     * the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Drives Audio133655BlinkRunnable; startTimeBlink and stopTimeBlink start and stop it.
     */
    ProgressIndicator progressHelper = new ProgressIndicator(new Audio133655BlinkRunnable(this));
    /**
     * Posted on the seek bar one second after refreshSeekBar when the service is playing.
     */
    Runnable progressUpdater = new Audio133655ProgressUpdater(this);

    /**
     * Used both by the bind in onStart and by the rebind in playTrack; onStop releases it.
     */
    private ServiceConnection playerConnection =
        new Audio133655ServiceConnection(this);

    /** Class for interacting with the cache service interface. */
    AudioCacheService audioCacheService;

    /**
     * Cancelled with interruption and dropped in onStop.
     */
    Audio133655CacheRefreshTask cacheRefreshTask;

    CacheStore cacheStore;

    /**
     * Bound on every onStart and unbound on every onStop.
     */
    private ServiceConnection cacheConnection = new Audio133655CacheConnection(this);

    /**
     * Describes an audio item.
     *
     * @param item The {@link AudioItem} to describe.
     * @return A string that describes the item.
     */
    private String describeItem(AudioItem item) {
        // Stays empty for a null item, so the result is the listening_to string with an empty
        // argument.
        String trackString = "";

        if (item != null) {
            trackString = item.getTitle();
            // With a title, the non-empty metadata goes in parentheses in the order artist, album,
            // year, separated by commas; for example title "Song", artist "A", no album and year
            // "1999" give "Song (A, 1999)".
            if ((trackString != null) && (trackString.length() > 0)) {

                String artistString = item.getArtist();
                String albumString = item.getAlbum();
                // Despite its name, this holds the value returned by getYear.
                String composerString = item.getYear();
                boolean hasArtist = (artistString != null)
                    && (artistString.length() > 0);
                boolean hasAlbum = (albumString != null)
                    && (albumString.length() > 0);
                boolean hasComposer = (composerString != null)
                    && (composerString.length() > 0);

                // Include metadata
                if (hasArtist || hasAlbum || hasComposer) {
                    trackString += " (";

                    // Include artist, album and composer
                    if (hasArtist) {
                        trackString += artistString;

                        if (hasAlbum) {
                            trackString += ", " + albumString;
                        }

                        if (hasComposer) {
                            trackString += ", " + composerString;
                        }
                    } else if (hasAlbum) {
                        // Include album and composer

                        trackString += albumString;

                        if (hasComposer) {
                            trackString += ", " + composerString;
                        }
                    } else if (hasComposer) {
                        // Include composer

                        trackString += composerString;
                    }

                    trackString += ")";
                }

                if (item.shouldShareUri()) {
                    if (trackString.length() > 0) {
                        trackString += " ";
                    }

                    trackString += item.getUri();
                }
            } else {
                // No title - use the address

                trackString = item.getUri();
                // Without a title the address alone is used, and a null address becomes the empty
                // string.
                if ((trackString == null) || (trackString.length() <= 0)) {
                    trackString = "";
                } else {
                    trackString = item.getUri();
                }
            }
        }

        // Every path ends in the listening_to format string with the built text as its argument.
        return getString(R.string.listening_to, trackString);
    }

    /**
     * Handle a selection from the context menu.
     *
     * @param index Index into the list.
     * @param type Sound type (ringtone, alarm, or notification sound)
     */
    private void setAsSound(int index, int type) {
        // Checks run in order: external storage mounted, playlist present, index valid, track not
        // live, and a phone radio for ringtones; the first check that fails shows a long toast and
        // stops. On success SetRingtoneService is started, and its outcome comes back through
        // setRingtoneReceiver.
        AudioItem item = null;

        // "mounted" is the value of Environment.MEDIA_MOUNTED; the sound file needs external
        // storage.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An invalid index leaves item null, which leads to the
                // could-not-get-selected-item toast below.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    // Live streams cannot become a ringtone, notification or alarm sound; the
                    // toast names the requested sound type.
                    if (item.getTrackType().isLive()) {
                        Toast.makeText(
                            this,
                            getString(
                                R.string.unable_to_set_live_stream,
                                getSoundTypeLabel(type)), Toast.LENGTH_LONG)
                            .show();
                    } else {
                        boolean enable = true;

                        // A device without a phone radio cannot use a ringtone, but notification
                        // and alarm sounds are still allowed.
                        if (!hasPhoneRadio() && (type == RingtoneManager.TYPE_RINGTONE)) {
                            enable = false;
                            Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }

                        if (enable) {
                            Intent setRingtoneIntent =
                                new Intent(this, SetRingtoneService.class);

                            // The service gets the item itself, the playlist's asset folder and
                            // the RingtoneManager type.
                            setRingtoneIntent.putExtra(
                                "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra(
                                "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                            setRingtoneIntent.putExtra(
                                "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                this,
                getString(
                    R.string.unable_to_set_no_external_storage,
                    getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(
        final int requestCode,
        final int resultCode,
        final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super.onBackPressed, which by default finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Request that the playlist be loaded.
     * @param maxAgeMs Maximum age of the saved playlist in milliseconds.
     */
    private void requestPlaylistLoad(long maxAgeMs) {
        // Sends a LOAD request to the playlist manager service; the loaded playlist or a failure
        // arrives later as a broadcast to playlistManagerReceiver.
        Intent getPlaylistIntent = new Intent(
            "com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.action.LOAD",
            null,
            this,
            Audio133655_PlaylistManager.class);
        getPlaylistIntent.putExtra(
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME",
            "Audio133655_playlist.json");
        // onCreate passes one day, or 0 while track info was showing or requested; onRestart
        // always passes one day.
        getPlaylistIntent.putExtra(
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(getPlaylistIntent);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Item ids carry the list position given to menu.add in onCreateContextMenu, and group ids
        // select the action; an id of -1 goes straight to the superclass.
        int itemId = item.getItemId();
        boolean handled;

        if (itemId != -1) {
            // Example: long-press on row 3 with listOffset 0 gives playlist index 3.
            int index = listOffset + itemId;

            // onCreateContextMenu adds groups 1 ringtone, 2 notification, 3 alarm, 4 share and 6
            // track info; groups 11 to 19 act on downloads, playback and the cache.
            switch (item.getGroupId()) {
            case 1:
                // Ringtone
                if (ringtoneEnabled) {
                    // Feature flags are checked again here, so a disabled entry does nothing even
                    // if selected.
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // Notification sound
                if (notificationEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // Alarm sound
                if (alarmEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Share
                if (shareEnabled) {
                    // Share sends plain text with ACTION_SEND; an empty description falls back to
                    // the screen title from ActionBarUtils.
                    Intent shareIntent;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String text = describeItem(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                    ActionBarUtils.getTitle(this, this.screenIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(
                                this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                    } else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6:
                // Track info
                if (playlist != null) {
                    // pendingItem is set before showDialog, because onPrepareDialog for
                    // DIALOG_GETTING_TRACK_INFO reads it to start the fetch.
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLive();
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case 11:
                // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Only cacheable tracks that are not live are downloaded; a bound cache
                    // service is called directly, otherwise a DOWNLOAD intent with the address and
                    // AUTOPLAY true starts the service.
                    if ((audioItem != null) && audioItem.isCacheable()
                        && !audioItem.getTrackType().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent downloadIntent = new Intent(
                                "com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            downloadIntent.putExtra(
                                "com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra(
                                "com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 12:
                // Download only
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Same as the group above, but AUTOPLAY is false, so the file is only stored.
                    if ((audioItem != null) && audioItem.isCacheable()
                        && !audioItem.getTrackType().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent downloadIntent = new Intent(
                                "com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            downloadIntent.putExtra(
                                "com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra(
                                "com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback here.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both start the selected track through playTrack.
            case 14:
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            // Pause acts only when the service holds this playlist and the selected index is its
            // current track; autoplay is turned off before the pause intent is sent.
            case 16:
                // Pause the selected track if it is the current one
                if ((audioService != null) && (playlist != null)
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass()));
                }
                break;
            // Stop follows the same rule as pause and sends the service's stop action.
            case 17:
                // Stop the selected track if it is the current one
                if ((audioService != null) && (playlist != null)
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
                }
                break;
            case 18:
                // Resets the saved position of the track to 0. For the current track of the
                // service it also seeks to 0; for any other track it needs the bound cache
                // service. The list is redrawn only when something changed, so with no cache
                // service and a different track nothing happens.
                if ((audioService != null) && (playlist != null)) {
                    boolean changed;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.savePosition(playlist.getItemUri(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.savePosition(playlist.getItemUri(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file directly through the bound cache service, or with a DELETE
            // intent when it is not bound.
            case 19:
                // Delete the cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent deleteIntent = new Intent(
                                "com.alridor.DangdutTarlingCirebonan.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            deleteIntent.putExtra(
                                "com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            // Unknown groups return the superclass result at once instead of reaching the handled
            // flag below.
            default:
                return super.onContextItemSelected(item);
            }
            // Every known group counts as handled, even when its checks skipped the action.
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(
        final Bundle savedInstanceState) {
        // Steps run in order: content view, controls, button listeners, action bar, context menu,
        // restoring saved state, choosing where the playlist comes from, then volume stream,
        // hooks, theme and rotation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Music control view
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is replaced by the music_controls layout; View.NO_ID keeps the id the inflated
        // root has in its own layout.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            final View controls = stub.inflate();
            // If inflation gives no view, the stub is hidden so the list keeps the space.
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView textView =
                    (TextView) controls.findViewById(R.id.track_title);
                if (textView != null) {
                    // The text color is set in code over the layout's value; if parsing throws,
                    // the layout color stays.
                    try {
                        // Color.parseColor can throw IllegalArgumentException. In that case the
                        // layout's own text color stays.
                        textView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Do nothing
                    }
                }
            }
        }

        // Buttons are looked up only once per field; prev, next and the indicator boxes below are
        // looked up every time and not kept.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // The screen index is resolved once and then reused for the action bar theme and colors.
        if (screenIndex == -1) {
            screenIndex = ActionBarUtils.getScreenIndex(this);
        }

        // ActionBar settings
        ActionBar actionBar = getSupportActionBar();
        // Home-as-up comes from the shared helper, then navigation is set for the resolved screen
        // index.
        if (actionBar != null) {
            ActionBarUtils.setupActionBar(
                actionBar,
                false,
                sActionBarHelper.isHomeAsUpEnabled(this, "list"));
            ActionBarUtils.setupNavigation(this, actionBar, screenIndex);
        }

        // The list is registered for a context menu, so a long press reaches onCreateContextMenu
        // and onContextItemSelected.
        ListView listView = getListView();

        // Register context menu
        registerForContextMenu(listView);

        // Customize colors
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            // Semi-transparent dark grey in ARGB form: alpha 0x7f out of 0xff over a grey of 0x33
            // per channel.
            view.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoRequested;
        // Keys match those written by onSaveInstanceState; a missing key reads back as null, false
        // or the given default.
        if (savedInstanceState != null) {
            // Restore dialog status
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a fetch was in progress or the dialog was open; this later makes the
            // playlist load use a max age of 0.
            trackInfoRequested = (pendingItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore status text
            statusText = savedInstanceState.getString("StatusText");
            // The title bar text is reapplied only when some text was saved.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restore progress spinner
            progressPending =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");

            // Restore Refresh menu status
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");

            // Restored first, but overwritten below when the playlist manager is idle.
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoRequested = false;
        }

        // True only for a fresh start; updateListAdapter clears it once it has checked for
        // autoplay with a bound service.
        firstLoad = savedInstanceState == null;

        // An idle manager lets this screen choose: an expandable playlist is requested from the
        // manager, otherwise one is built from the resource arrays and shown at once. A busy
        // manager will broadcast its own result, so only the flags and spinner are set.
        if (!Audio133655_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this, R.array.Audio133655_track_types, R.array.Audio133655_track_files);
            // Building from resources uses automatic expand mode and the shuffle and repeat modes
            // stored in preferences, then fills the list through updateListAdapter.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: with no dialog involved the max age is AlarmManager.INTERVAL_DAY,
                // 86,400,000 ms; with the info dialog pending or showing it is 0.
                long maxAgeMs = (!showingTrackInfo && !trackInfoRequested)
                    ? 1 * AlarmManager.INTERVAL_DAY : 0;
                requestPlaylistLoad(maxAgeMs);
            } else {
                // Load playlist
                playlist = new PlaylistBuilder(this)
                    .setName("Audio133655/playlist_594348_568430_133655")
                    .setResources(
                        this,
                        R.array.Audio133655_track_files,
                        R.array.Audio133655_track_titles,
                        R.array.Audio133655_track_descriptions,
                        R.array.Audio133655_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

                // Load the audio list into the UI
                updateListAdapter(listView);
            }
        } else {

            if (savedInstanceState == null) {
                // The chained assignment gives needRefreshAction and playlistExpandable the same
                // value; after recreation both were already restored from the bundle.
                this.needRefreshAction =
                    playlistExpandable =
                        Playlist.isExpandable(this, R.array.Audio133655_track_types, R.array.Audio133655_track_files);
            }

            // Spinner shown only while expanding, not while loading; if the menu is not ready,
            // showProgressIndicator only sets progressPending.
            if (Audio133655_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        // getSystemService returns Object, so the cast to WindowManager is needed to reach the
        // display.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(
        ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built only for a valid playlist index, so an invalid row gets no entries;
        // item ids store the list position, and onContextItemSelected adds listOffset again.
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the context menu being registered only for the ListView, which
        // supplies AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterMenuInfo.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);

            if (item != null) {
                // Track info is offered only when the row has an item; otherwise a generic header
                // title is used.
                menu.setHeaderTitle(item.getTitle());

                // Track info
                menu.add(
                    6,
                    adapterMenuInfo.position,
                    0,
                    R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Unlike the other entries, the ringtone entry also needs a phone radio.
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(
                    1,
                    adapterMenuInfo.position,
                    0,
                    R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(
                    2,
                    adapterMenuInfo.position,
                    0,
                    R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(
                    3,
                    adapterMenuInfo.position,
                    0,
                    R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(
                    4,
                    adapterMenuInfo.position,
                    0,
                    R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // With managed dialogs, showDialog calls this once per id and reuses the dialog
        // afterwards; per-show content is set in onPrepareDialog.
        AlertDialog alert;
        Dialog retval;

        switch (id) {
        case DIALOG_ABOUT:
            retval = AboutDialogs.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:

            // Create layout view
            trackInfoView =
                LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info,
                    null);
            // The OK button and the cancel path have their own listeners, created with this
            // activity.
            alert =
                new AlertDialog.Builder(this).setTitle(
                    R.string.track_info_dialog_title).setView(
                    trackInfoView).setPositiveButton(
                    android.R.string.ok,
                    new Audio133655ClickListener(this)).setOnCancelListener(
                    new Audio133655CancelListener(this)).create();

            // The view itself is filled later, in onPrepareDialog.
            retval = alert;
            break;
        case DIALOG_GETTING_TRACK_INFO:

            // Create and show progress dialog
            ProgressDialog progressDialog = new ProgressDialog(this);
            // Indeterminate progress with a cancel listener that stops the pending fetch.
            progressDialog.setMessage(getString(
                R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Audio133655TaskCancelListener(this));

            retval = progressDialog;
            break;
        default:
            // Unknown ids go to the superclass.
            retval = super.onCreateDialog(id);
            break;
        }

        return retval;
    }

    @Override
    public boolean onCreateOptionsMenu(
        com.actionbarsherlock.view.Menu menu) {
        // The screen's menu is inflated first and the default menu is added after it, so both sets
        // of items appear.
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Share: action provider
        if (shareMenuEnabled) {
            com.actionbarsherlock.view.MenuItem shareItem =
                menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // The share intent is built once, when the menu is created, so the action
                    // provider shares the text of that moment; the share item handler in
                    // onOptionsItemSelected builds a fresh one.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Default menu
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists; a spinner asked for before the
        // menu existed is started now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The hook runs before super.onDestroy; the cleanup after it only drops references held by
        // this activity.
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        if (pendingTask != null) {
            // Cancelling with interruption stops a fetch still running, so it does not report back
            // to a destroyed activity.
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            // Both the image and the background drawable are cleared before the view reference is
            // dropped.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);

            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(
        final ListView listView,
        final View itemView,
        final int position,
        final long id) {
        // Negative indexes are ignored; the superclass is still called either way.
        int index = position + listOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, itemView, position, id);
    }

    /**
     * Play a specific track in the playlist.
     *
     * @param index Zero-based index to the track to play.
     */
    void playTrack(int index) {
        // The current index is set on the local playlist before playback starts.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item is read from the adapter at the same index.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            // Play this file
            if (audioService != null) {
                // The service gets this playlist and has autoplay turned off before the play
                // intent, which carries the index as TRACK_INDEX.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);

                Intent startIntent =
                    new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                startIntent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TRACK_INDEX", index);
                startService(startIntent);

                // Clearing the cached title makes the next refreshSeekBar take the now-playing
                // text from the service.
                titleView = null;

                // Service is not yet bound - bind it
                if (!serviceBound) {
                    // Binds again with the start intent when serviceBound is false; when bound,
                    // the seek bar is refreshed at once.
                    serviceBindRequested = true;
                    bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Start/update the progress thread
                    refreshSeekBar();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(
        com.actionbarsherlock.view.MenuItem item) {
        // true means consumed. The shuffle items leave it false, so ActionBarUtils and the
        // superclass still see them, while the repeat items count only when a playlist exists.
        boolean selected = false;
        Intent intent;

        switch (item.getItemId()) {
        // Stop sends the service's stop action when it is bound, and is consumed even when it is
        // not.
        case R.id.stop:
        {
            if (audioService != null) {
                intent =
                    new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            }

            selected = true;
            break;
        }
        case R.id.refresh:
        {
            // The scroll and playback state are saved before the playlist is expanded again.
            savePlaybackState();
            expandPlaylist();
            selected = true;
            break;
        }
        case R.id.share: {
            // A fresh share intent is built from the current track at click time.
            intent = createShareIntent();
            startActivity(intent);
            selected = true;
            break;
        }
        case R.id.goto_current_track: {
            // Always shows the no-current-track toast.
            Toast.makeText(
                this,
                R.string.no_current_track,
                Toast.LENGTH_LONG).show();
            selected = true;
            break;
        }

        // Shuffle mode menu items
        case R.id.shuffle_mode_on:
            // selected stays false, so the item is still passed to ActionBarUtils.handleOptionsItem
            // and the superclass.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            // Shuffle mode is set without a toast message.
            selected = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            selected = false;
            break;

        // Repeat mode menu items
        case R.id.repeat_mode_off:
            // Repeat changes need a playlist; without one the item falls through to the other
            // handlers.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                selected = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                selected = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                selected = true;
            }
            break;

        }

        // Short-circuit order: a consumed item stops here, then ActionBarUtils gets a chance, and
        // only then the superclass.
        return selected || ActionBarUtils.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();

        // The scroll position and playback state are written on every pause, so updateListAdapter
        // can put the list back later.
        savePlaybackState();

        // Reset because any retained configuration was flagged in
        // onRetainNonConfigurationInstance, which runs after onPause.
        configurationRetained = false;
    }

    @Override
    protected void onPrepareDialog(
        int id,
        Dialog dialog) {
        // Called on every show of a managed dialog. For the track info dialog it fills the title
        // and five optional sections. For the progress dialog it starts the background fetch that
        // matches the track type.
        TextView textView;

        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fill in the track info dialog
            if (showingTrackInfo && (trackInfoView != null)) {

                // The title is always shown, with a fallback text when empty.
                textView =
                    (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null)
                        && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(
                            getString(R.string.track_has_no_title));
                    }
                }

                // Artist
                View headingView =
                    trackInfoView.findViewById(R.id.artist_heading);
                // Each optional section has a heading, a divider line and a text view; all three
                // are shown when the text is non-empty and all three are hidden otherwise, and
                // each view is checked for null first.
                View dividerView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null)
                    && (trackInfoArtist.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the artist
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Album
                headingView = trackInfoView.findViewById(R.id.album_heading);
                dividerView = trackInfoView.findViewById(R.id.album_line);
                // Album follows the same show or hide rule as artist.
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null)
                    && (trackInfoAlbum.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the album
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Year
                headingView = trackInfoView.findViewById(R.id.year_heading);
                dividerView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                // Year follows the same rule; setTrackInfo leaves it empty, so it is hidden unless
                // the field came from somewhere else.
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the year
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Shoutcast
                headingView =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView =
                    (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                // The stream metadata section is filled only when setTrackInfo got real stream
                // info.
                if ((trackInfoShoutcast != null)
                    && (trackInfoShoutcast.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the Shoutcast info
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Description
                headingView =
                    trackInfoView.findViewById(R.id.description_heading);
                dividerView = trackInfoView.findViewById(R.id.description_line);
                textView =
                    (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null)
                    && (trackInfoDescription.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The scroll runnable is posted, not run, so it runs on the UI thread
                        // after this prepare call has returned.
                        final ScrollView scrollView =
                            (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(
                                new Audio133655ScrollRunnable(
                                    this,
                                    scrollView));
                        }
                    }
                } else {
                    // Hide the description
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }

        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Start getting the info for the selected item
            AudioItem item = pendingItem;
            // Without a pending item there is nothing to describe, so the error toast runnable is
            // posted instead.
            if (item != null) {
                // Live streams get stream metadata; other tracks get file info from an asset or a
                // URL.
                if (item.getTrackType().isLive()) {
                    // Stream metadata is fetched only for an address different from lastBad7Html.
                    // Otherwise the info is shown with StreamInfo.empty().
                    if (isDifferentFromLastHtml(item.getUri())) {
                        pendingItem = item;

                        Audio133655ResolveListener resolveListener =
                            new Audio133655ResolveListener(this, item);
                        // The task is stored in pendingTask so onDestroy and the dialog's cancel
                        // listener can stop it.
                        MetadataTask metadataTask = new MetadataTask(resolveListener);
                        pendingTask = metadataTask;
                        // Example: pressing track info twice on a stream whose address equals
                        // lastBad7Html skips this fetch and shows the info with
                        // StreamInfo.empty().
                        metadataTask.execute(item.getUri());
                    } else {
                        // Show the track info without stream metadata
                        postTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    // Files use a callback shared by the asset and URL tasks.
                    pendingItem = item;
                    Audio133655InfoCallback infoCallback =
                        new Audio133655InfoCallback(this, item);

                    // Use AsyncTask to do the fetching in the background
                    if (item.isAsset()) {
                        // Load this from an asset
                        AssetLoadTask assetTask = new AssetLoadTask(infoCallback);
                        // Stored before the asset is opened, and cleared again if opening fails.
                        pendingTask = assetTask;

                        try {
                            String filename = item.getUri();
                            // A dialog restored before the playlist has loaded fails like an asset that
                            // cannot be opened.
                            if (playlist == null) {
                                // Throwing here reuses the failure path below, which clears the
                                // pending state and posts the item info runnable.
                                throw new IOException("No playlist yet for " + filename);
                            }
                            String folder = playlist.getFolder();
                            // Example: folder "music" and address "a.mp3" open the asset
                            // "music/a.mp3"; a null or empty folder opens "a.mp3".
                            if ((folder != null) && (!"".equals(folder))) {
                                filename = folder + "/" + filename;
                            }
                            // openFd throws IOException when the asset is missing or cannot be
                            // opened as a file descriptor.
                            AssetFileDescriptor assetFileDescriptor =
                                getAssets().openFd(filename);

                            assetTask.execute(assetFileDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Pending state is cleared so a later request can start fresh; the
                            // runnable still shows what the item itself holds.
                            pendingTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(
                                    new Audio133655ItemInfoRunnable(
                                        this,
                                        item));
                            }
                        }
                    } else {
                        // Plain audio item
                        UrlLoadTask streamTask = new UrlLoadTask(infoCallback);
                        // Other files are read from their address by a URL task.
                        pendingTask = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else {
                // There is no item to describe, so Audio133655ErrorToast is posted instead.
                if (handler != null) {
                    handler.post(new Audio133655ErrorToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(
        com.actionbarsherlock.view.Menu menu) {
        // Runs before each display of the menu and ticks the submenu entry that matches the stored
        // shuffle and repeat modes.
        com.actionbarsherlock.view.MenuItem menuItem;
        SubMenu submenu;

        // Shuffle mode submenu
        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            submenu = menuItem.getSubMenu();
            if (submenu != null) {
                PlaylistMode mode = getPlaylistMode();
                int itemId;

                // Any mode other than SEQUENTIAL ticks the shuffle-on entry.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                } else {
                    itemId = R.id.shuffle_mode_on;
                }

                menuItem = submenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        // Repeat mode submenu
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            submenu = menuItem.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                int itemId;

                switch (mode) {
                // default shares the OFF branch, so an unexpected mode ticks repeat off.
                default:
                case OFF:
                    itemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                }

                menuItem = submenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists check the manager again after a restart; an EXPANDED status
        // shows the new list, SAVED reloads the file with a one-day max age, and any other status
        // does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            // Check the state of the PlaylistManager
            PlaylistStatus status = Audio133655_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Update Playlist View
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist file

                long maxAgeMs = 1 * AlarmManager.INTERVAL_DAY;
                requestPlaylistLoad(maxAgeMs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only the list state is read here; the rest of the bundle was read in onCreate, and
        // onResume, which runs after this, applies the state.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the state of the list view
        if (listState != null) {
            // Applied once and cleared, so a later resume without a saved state leaves the scroll
            // position alone.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is keeping the instance; onPause clears the flag.
        configurationRetained = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The list state goes to the bundle and also stays in the field.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // Save track whose info we were getting
        if (pendingItem != null) {
            // Only written while a fetch is pending; a missing key reads back as null in onCreate,
            // which means no fetch.
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBad7Html);

        // Persist track info dialog data
        savedInstanceState.putBoolean(
            "ShowingTrackInfo",
            showingTrackInfo);
        // The scroll offset is refreshed only while the info dialog is showing; otherwise the
        // previous value in the field is kept.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View scrollView =
                    trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt(
                        "TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString(
            "TrackInfoShoutcast",
            trackInfoShoutcast);
        savedInstanceState.putString(
            "TrackInfoDescription",
            trackInfoDescription);

        // Persist progress spinner
        savedInstanceState.putBoolean(
            "StartProgressWhenActionReady", progressPending);

        // Persist Refresh menu status
        savedInstanceState.putBoolean(
            "NeedRefreshAction", needRefreshAction);

        // Restored in onCreate, but replaced there whenever the playlist manager is idle.
        savedInstanceState.putBoolean(
            "PlaylistIsExpandable", playlistExpandable);

        // Persist status text
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs the hook, refreshes the action bar for the screen index and reads the player type.
        // Then it binds the audio service unless a bind is already bound or requested, binds the
        // cache service, registers the three receivers once each, and finally syncs the seek bar.
        ActivityHooks.onStart(this);

        final ActionBar actionBar = getSupportActionBar();
        ActionBarUtils.updateActionBar(actionBar, screenIndex);

        playbackMode = PlayerPreferences.getPlayerType(this);

        // A bind still pending counts as bound here, so a second onStart before the connection
        // arrives does not bind twice.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;

            Intent startIntent =
                new Intent("com.alridor.DangdutTarlingCirebonan.audio.action.START", null, this,
                    AudioService.class);

            // The START intent asks for player type 0; playbackMode read above is not passed.
            startIntent.putExtra(
                "com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
            bindService(
                startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind the download cache service while started.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        // Each receiver is created only when its field is null, and onStop unregisters it and sets
        // it back to null.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    "com.alridor.DangdutTarlingCirebonan.broadcast.STATE_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.POSITION_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.TRACK_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio133655AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(
                    audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio133655SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(
                    setRingtoneReceiver, filter);
            }
        }

        // Any of the five manager broadcasts, with the default category, reaches this receiver.
        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    "com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                "com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio133655PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(
                    playlistManagerReceiver, filter);
            }
        }

        // If player service is playing the current playlist, sync the seekbar
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is saving or expanding. Then it cancels
        // the cache refresh, unbinds both services and unregisters all three receivers, so each
        // onStart can redo the same steps.
        super.onStop();

        // Save the playlist if PlaylistManager is not in the process of saving
        if (playlistExpandable) {
            // Skipped while the manager is busy, so two saves of the same file do not overlap.
            if (!Audio133655_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Cancel the cache refresh task
        if (cacheRefreshTask != null) {
            // Cancelled with interruption so it cannot update a stopped screen.
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // A bind still pending is released too, so the next start binds again.
        if (serviceBound || serviceBindRequested) {
            // Resetting both flags lets the next onStart bind from scratch.
            unbindService(playerConnection);

            serviceBound = false;
            serviceBindRequested = false;
        }

        // The cache service is bound from onStart to onStop.
        unbindService(cacheConnection);
        // The cache service is unbound here with no flag check, matching the bind on every
        // onStart.
        cacheBound = false;

        // Unregister receiver
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister setRingtoneReceiver
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped and looked up again on the next use.
        titleView = null;
        seekBar = null;

        // Also clears progressPending, so a spinner does not come back by itself on the next menu
        // creation.
        hideProgressIndicator();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Fill in the track info fields for an audio item.
     *
     * @param item
     *            The {@link AudioItem} to describe.
     * @param shoutcastInfo Extra info for shoutcast streams.
     */
    void setTrackInfo(
        AudioItem item,
        StreamInfo shoutcastInfo) {
        // StreamInfo.empty() is compared by identity and means "no stream metadata".
        if ((shoutcastInfo != null) && (shoutcastInfo != StreamInfo.empty())) {
            // The platform line separator joins the stream lines.
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Radio" and song title "Now" give "Radio", two line separators,
            // then "Now"; an empty song title keeps just "Radio".
            if (shoutcastInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                    + shoutcastInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline status, current and unique listeners, peak listeners,
            // maximum listeners and bitrate. A status of 0 means offline, and any other value
            // means online.
            trackInfoShoutcast = new StringBuilder()
                .append(shoutcastInfo.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(shoutcastInfo.getCurrentListeners()),
                    Integer.valueOf(shoutcastInfo.getUniqueListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(shoutcastInfo.getPeakListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(shoutcastInfo.getMaxListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(shoutcastInfo.getBitrate())))
                .toString();
        } else {
            // Without stream metadata the stream section stays empty and onPrepareDialog hides it.
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so those dialog sections are hidden; only the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Post the track info of an item to the UI thread.
     *
     * @param item The item whose info was fetched.
     * @param shoutcastInfo Extra info for shoutcast streams.
     */
    void postTrackInfo(AudioItem item, StreamInfo shoutcastInfo) {
        // Pending state is cleared before posting, so a new request can start while the result is
        // still in the queue.
        pendingTask = null;
        pendingItem = null;
        // The runnable fills the fields and shows the dialog on the UI thread, where the handler
        // was created.
        if (handler != null) {
            handler.post(new Audio133655TrackInfoRunnable(this, item, shoutcastInfo));
        }
    }

    /**
     * Set the track number and title in the play bar.
     *
     * @param titleText Status text.
     */
    final void setTrackTitle(
        String titleText) {
        // Stored first, so the text survives even when the title view is not inflated yet.
        statusText = titleText;

        // Update the title in the player layout
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    /**
     * Update the state of the play and pause buttons.
     *
     * @param playerActive
     *            Determines if the player should be active.
     */
    void updatePlayPauseButtons(
        boolean playerActive) {
        // Pause is shown only when the player is active and the service is playing this playlist;
        // otherwise play is shown, so exactly one of the two is visible when both exist.
        boolean playingCurrentPlaylist = false;
        if (playerActive) {
            playingCurrentPlaylist = isPlayingCurrentPlaylist();
        }

        // Show the pause button while the current playlist is playing
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Check whether the given address has a cached file.
     *
     * @param uri Address of the track.
     * @return {@code true} if the cached file exists.
     */
    boolean isCached(String uri) {
        // Short-circuit order means the cache service is asked for a path only when it is bound
        // and the address is non-empty; the result is true only if that file exists on disk.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * See if the current title is different from the previous one.
     *
     * @param current Current title.
     * @return {@code true} if the current title is different from the most recent one.
     */
    boolean isDifferentFromLastHtml(String current) {
        // Returns false for a null address; with lastBad7Html null, any non-null address counts as
        // different.
        return current != null && !current.equals(lastBad7Html);
    }

    /**
     * Update the list adapter.
     *
     * @param listView The playlist list view.
     */
    void updateListAdapter(ListView listView) {
        // Creates the adapter on the first call and afterwards only swaps the playlist into it. It
        // then restores the scroll position saved by savePlaybackState, and on a fresh start may
        // begin playback.
        if (listView != null) {
            // Create the adapter
            if (getListAdapter() == null) {
                // The adapter holds this playlist and the row layout used for every track.
                setListAdapter(
                    new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_audio133655));
            } else {
                // We have a playlist adapter
                PlaylistAdapter adapter =
                    (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Set the selected position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Both values default to 0, which puts the first row at the top.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // Start playback on the first load if the service asks for it
            if (firstLoad) {
                if (playlist != null) {
                    // firstLoad is cleared only once the service is bound, so a call made before
                    // binding leaves it set and a later call checks again.
                    if (audioService != null) {
                        boolean hasCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Example: autoplay off, autoplay-when-idle on and the service holding
                        // another playlist starts track 0; the same settings with this playlist
                        // already in the service start nothing.
                        if (audioService.isAutoPlayEnabled()
                            || (audioService.isAutoPlayWhenIdle() && !hasCurrentPlaylist)) {
                            // Play the first track
                            playTrack(0);
                        }

                        firstLoad = false;
                    }
                }
            }
        }
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the
     * current track if the service is playing the same playlist.
     *
     * @param newPlaylist The loaded playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Hands a new playlist to the service. When the service already holds a different playlist
        // that is not the same list as the new one, the method returns without touching the
        // service. When the playlist matches, the current track is carried over to the new
        // playlist by index, item or address. The player state is copied before the hand-over.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // When the service's playlist is identical to the shown playlist, the index
                // mapping is skipped and only the player state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is used as is only when it points at the item
                    // the service is actually playing.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1)
                        || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Looked up first by item and then by address; example: a track moved
                            // from index 2 to 5 in the new playlist still gives 5.
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or any other invalid one, leaves the new playlist's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied only when the service had a playlist; otherwise the
                // new playlist is handed over as it is.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Set the state of the shuffle indicator graphic.
     * @param mode Shuffle mode.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator =
            (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Set the playlist mode.
     *
     * @param mode
     *            Shuffle mode.
     * @param message
     *            Message to display in a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // The mode is applied to the local playlist, which is reshuffled on SHUFFLE, and then to
        // the service's playlist.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // The service's playlist is shuffled only when there is no local playlist or its
                // order differs from the local one, so a list already in the same order is not
                // shuffled again.
                if ((playlist == null)
                    || (!audioServicePlaylist.hasSameOrder(playlist))) {
                    audioServicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // Save to preferences
        SharedPreferences prefs =
            getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", MODE_PRIVATE);
        // The mode name is stored under PLAYLIST_MODE, where getPlaylistMode reads it; commit
        // writes it synchronously before returning.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String key = "PLAYLIST_MODE";
                editor.putString(key, mode.name());
                editor.commit();
            }
        }

        // Show a popup
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Update the state of the repeat indicator.
     *
     * @param mode
     *            Repeat mode.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator =
            (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
            case OFF:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;

            default:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Update both mode indicators from the preferences.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Set the repeat mode.
     * @param mode Repeat mode.
     * @param message Message to display in a toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Service, local playlist, indicator and preference are all updated, and the toast is
        // shown only for a non-empty message.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);

        // Save to preferences
        SharedPreferences prefs =
            getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String key = "REPEAT_MODE";
                editor.putString(key, mode.name());
                // Stored by name, so getRepeatMode can rebuild it with valueOf.
                editor.commit();
            }
        }

        // Show a popup
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    @Override
    public void onClick(
        View view) {
        Intent intent;

        // Dispatches on the view id of the clicked control; a null view is ignored.
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this playlist to the service and starts its current index, or
                    // index 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    // Play this file
                    intent =
                        new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    intent.putExtra(
                        "com.alridor.DangdutTarlingCirebonan.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                    // The play button asks for player type 0, as onStart does.
                    intent.putExtra(
                        "com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent =
                        new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent =
                        new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, the service moves to the previous
                // track; otherwise only the local current index moves and the list is redrawn to
                // show it. A true result from isPlayingCurrentPlaylist means audioService is not
                // null.
                if (isPlayingCurrentPlaylist()) {
                    intent =
                        new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Same rule as previous, moving forward with AdvanceReason.MANUAL when the
                // playlist is only local.
                if (isPlayingCurrentPlaylist()) {
                    intent =
                        new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);

                        BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE with a toast naming the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(
                        PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                        PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
                // toast.
                switch (mode) {
                case OFF:
                    setRepeatMode(
                        RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(
                        RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(
                        RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Show a message in a Toast.
     *
     * @param message The message to display.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            // The Toast is created once with empty text; later calls only change its text and show
            // it again.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Get the UI label for a type of sound.
     *
     * @param type
     *            One of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, or
     *            TYPE_ALARM
     * @return The name of the type of sound (Ringtone, Notification sound, or
     *         Alarm sound)
     */
    private String getSoundTypeLabel(int type) {
        String retval;

        // Maps the three RingtoneManager types to labels for toasts; any other value throws
        // IllegalArgumentException, and all callers here pass only those three constants.
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            retval = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            retval = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            retval = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return retval;
    }

    /**
     * Set the text of the total time TextView.
     * @param text Total time.
     */
    private void setTotalTimeText(String text) {
        // The view is looked up on the first call and cached for later calls.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Set the text of the current time TextView.
     * @param text Current time.
     */
    final void setCurrentTimeText(String text) {
        // Same lazy lookup as the total time view; stopTimeBlink depends on this field being set.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Ask the playlist manager to expand the playlist.
     */
    final void expandPlaylist() {
        // Builds an empty playlist with this screen's name and stored modes and makes it the
        // manager's current playlist. It then sends EXPAND with the resource array ids and file
        // name, and shows the spinner until the result arrives.
        Intent getPlaylistIntent = new Intent(
            "com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Audio133655_PlaylistManager.class);

        PlaylistBuilder playlistBuilder =
            new PlaylistBuilder(this);
        Playlist retry =
            playlistBuilder.setName("Audio133655/playlist_594348_568430_133655")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(this.getClass().getName())
                .build();

        // When no playlist could be built, a toast explains it and the list is refreshed with the
        // playlist already held.
        if (retry != null) {
            // Set before the intent is sent, so the manager finds the playlist when it handles
            // EXPAND.
            Audio133655_PlaylistManager.setCurrentPlaylist(retry);

            getPlaylistIntent.putExtra(
                "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio133655_track_files);
            getPlaylistIntent.putExtra(
                "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio133655_track_titles);
            getPlaylistIntent.putExtra(
                "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio133655_track_descriptions);
            getPlaylistIntent.putExtra(
                "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio133655_track_types);

            getPlaylistIntent.putExtra(
                "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME",
                "Audio133655_playlist.json");
            // Asks the manager to save the expanded playlist to the same JSON file that LOAD
            // reads.
            getPlaylistIntent.putExtra(
                "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(getPlaylistIntent);

            showProgressIndicator();
        } else {
            Toast.makeText(
                this,
                R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG)
                .show();

            // Refresh the list view
            updateListAdapter(getListView());
        }
    }

    /**
     * Get the repeat mode.
     *
     * @return Repeat mode value from preferences.
     */
    final RepeatMode getRepeatMode() {
        // Reads the mode name saved by setRepeatMode, with OFF as the default; valueOf throws
        // IllegalArgumentException for a name that matches no RepeatMode constant.
        RepeatMode retval = null;
        SharedPreferences prefs =
            getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String key = "REPEAT_MODE";
            retval =
                RepeatMode.valueOf(prefs.getString(
                    key,
                    RepeatMode.OFF.name()));
        }

        // retval is null only when no preferences were returned; then the playlist, then the
        // service, then OFF is used.
        if (retval == null) {
            if (playlist != null) {
                retval = playlist.getRepeatMode();
            } else if (audioService != null) {
                retval = audioService.getRepeatMode();
            } else {
                retval = RepeatMode.OFF;
            }
        }
        return retval;
    }

    /**
     * Gets the playlist mode.
     *
     * @return Shuffle mode value from preferences.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode retval = null;
        SharedPreferences prefs =
            getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String key = "PLAYLIST_MODE";
            // Same pattern as getRepeatMode, with SEQUENTIAL as the default and the PLAYLIST_MODE
            // key.
            retval =
                PlaylistMode.valueOf(prefs.getString(
                    key,
                    PlaylistMode.SEQUENTIAL.name()));
        }

        if (retval == null) {
            if (playlist != null) {
                retval = playlist.getPlaylistMode();
            } else if (audioService != null) {
                retval = audioService.getPlaylistMode();
            } else {
                retval = PlaylistMode.SEQUENTIAL;
            }
        }
        return retval;
    }

    /**
     * Save the state of the player so it can be restored.
     */
    private void savePlaybackState() {
        // The first visible position and the pixel offset of its row are taken together; example:
        // row 5 scrolled 12 px off the top saves listIndex 5 and listTop -12, which
        // updateListAdapter passes to setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        // With no child rows the offset is 0.
        int top = (itemView == null) ? 0 : itemView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {

                // Save the scroll position of the list view
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // Player state name and current track are written only when a playlist exists;
                // commit writes synchronously.
                if (playlist != null) {
                    // Save the state and track position
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Test whether the service is playing the current playlist.
     *
     * @return {@code true} if the service is playing the current playlist.
     */
    final boolean isPlayingCurrentPlaylist() {
        // False when either the service or the playlist is missing; otherwise whether both hold
        // the same playlist.
        boolean retval = false;
        if (audioService != null) {
            if (playlist != null) {
                retval = playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }
        return retval;
    }

    /**
     * See if this device has a phone radio.
     * @return {@code true} if the device has a phone radio.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager telMgr =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a radio, so the ringtone entry is only
        // hidden when the phone type is PHONE_TYPE_NONE.
        return (telMgr == null)
            || (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Creates and returns the intent for sharing the current audio.
     * @return Intent with extras.
     */
    private Intent createShareIntent() {

        // The bound service's now-playing text comes first, then the described current item of the
        // local playlist, then the screen title.
        String text = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();

            // The service's placeholder text for no track is not shared.
            if ((trackTitle != null) && (trackTitle.length() > 0)
                && !trackTitle.equals(getString(R.string.no_track))) {
                text =
                    getString(R.string.listening_to, trackTitle);
            }

            // Add the address of the stream
            AudioItem audioItem = audioService.getCurrentItem();

            // The stream address follows after one space when the current item asks for it.
            if ((audioItem != null) && (audioItem.shouldShareUri())) {
                if (text.length() > 0) {
                    text += " ";
                }

                text += audioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            // Used only when the service has no current track and the local playlist has a current
            // index.
            text = describeItem(playlist.getCurrentItem());
        }

        // Any empty result falls back to the listening_to text with the screen title.
        if (text.length() == 0) {
            text =
                getString(R.string.listening_to, ActionBarUtils.getTitle(this, screenIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Show the spinner in the title bar.
     */
    private void showProgressIndicator() {
        // Replaces the refresh item with the indeterminate progress layout; when the menu is not
        // built yet, only progressPending is set, and onCreateOptionsMenu calls this again.
        if (refreshMenuItem != null) {
            // Put the button back to the spinner
            refreshMenuItem.setActionView(
                R.layout.actionbar_indeterminate_progress);

            progressPending = false;
        } else {
            // Action bar may not be ready - set a flag
            progressPending = true;
        }
    }

    /**
     * Hide the progress spinner.
     */
    final void hideProgressIndicator() {
        // Clearing the action view brings the refresh icon back; progressPending is cleared either
        // way.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Stop the time display from blinking and show it.
     */
    void stopTimeBlink() {
        // Runs only once currentTimeView has been found, and makes the time visible again after
        // the blink may have hidden it.
        if ((progressHelper != null) && (currentTimeView != null)) {
            progressHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Let the time display blink while paused.
     */
    void startTimeBlink() {
        if (progressHelper != null) {
            progressHelper.start();
        }
    }

    /**
     * Reset the seekbar and the current time to zero.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // The time text is reset even when the seek bar is missing.
        setCurrentTimeText("0:00");
    }

    /**
     * Refresh the seekbar.
     */
    final void refreshSeekBar() {
        // Looked up again on every call. The bar is enabled only while the service is playing this
        // playlist. Position and duration go to the bar and both time texts, with -1 shown as
        // "0:00". The updater is scheduled only while the service is playing.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    int duration = audioService.getDuration();
                    // The bar's maximum is the track duration, so progress values use the same
                    // units as getPosition.
                    seekBar.setMax(duration);

                    // The title is taken from the service only when no title view is cached.
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Seek to the right position
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(
                            TimeFormat.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    // Show total time
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // The first progress update runs one second later, posted on the seek bar.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // With no current track, only the progress is reset; the time texts keep their
                    // last values.
                    seekBar.setProgress(0);
                }

                // A fresh listener is set on every refresh.
                seekBar.setOnSeekBarChangeListener(new Audio133655SeekListener(this));

                // The buttons follow the service's playing state.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Save the playlist to a JSON file.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent =
            new Intent(
                "com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.action.SAVE",
                null,
                this,
                Audio133655_PlaylistManager.class);

        savePlaylistIntent.putExtra(
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME",
            "Audio133655_playlist.json");
        // The playlist is handed to the manager before SAVE is sent, so the service finds it when
        // it handles the intent.
        Audio133655_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }
}
