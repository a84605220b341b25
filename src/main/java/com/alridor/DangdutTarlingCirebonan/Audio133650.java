/*
 * A list screen that shows a playlist of audio tracks with playback controls, and drives playback
 * by sending action intents to an audio service it also binds to. onStart binds the player and
 * cache services and registers three broadcast receivers, and onStop saves an expandable playlist,
 * then unbinds and unregisters them, so those steps pair up across each start and stop. The
 * playlist is either built from resource arrays in onCreate, or loaded and expanded by a playlist
 * manager service whose broadcasts this activity registers for; restoreListState then attaches it
 * to the list adapter. Shuffle and repeat modes live in shared preferences and are pushed to both
 * the local playlist and the service's playlist. Track info dialogs start a background lookup, and
 * its result is posted through mainHandler into the trackInfo fields that onPrepareDialog
 * displays.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class Audio133650 extends SherlockListActivity implements OnClickListener {


	private static boolean sEnabled = true;
	/**
	 * Static, so one helper is shared by every instance; onCreate asks it whether the "list"
	 * screen shows home-as-up navigation.
	 */
	private static ActionBarHelper actionBarHelper = new ActionBarHelper();

	/**
	 * Filled from Display.getRotation at the end of onCreate whenever a display is available.
	 */
	private int lastRotation = -1; // -1 means last rotation not yet set

	/**
	 * Reread from PlayerPreferences in every onStart, so this initial value holds only until the
	 * first start.
	 */
	private PlayerType streamMode = PlayerType.STREAM; // which type of audio player to use
	/**
	 * Stays -1 until onCreate reads it from ActionBarUtils; it then also picks the action bar
	 * title that share texts fall back to.
	 */
	int screenIndex = -1;
	/**
	 * Created with the activity, so posted runnables (track info results, error toasts) run on the
	 * thread that created the activity.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Started and stopped only through startLoadingIndicator and stopLoadingIndicator; stopping it
	 * also makes currentTimeText visible again.
	 */
	ProgressIndicator loadingIndicator = new ProgressIndicator(new Audio133650BlinkRunnable(this));
	
	/**
	 * Each receiver field is non-null exactly while it is registered: onStart registers one only
	 * when the field is null, and onStop unregisters it and nulls it, so it is never registered
	 * twice.
	 */
	private Audio133650PlaylistManagerReceiver playlistManagerReceiver;
	private Audio133650AudioServiceReceiver audioServiceReceiver;
	/* package */ AudioCacheService audioCacheService;
	/**
	 * Cleared in onStop right after the cache connection is unbound.
	 */
	boolean cacheServiceBound;
	private Audio133650SetRingtoneReceiver ringtoneReceiver;

	private boolean playlistExpandable; // true if the playlist can be expanded with current preferences
	private boolean needRefreshAction; // true if the activity needs a refresh action item
	/**
	 * Set by showRefreshProgress when the refresh item does not exist yet, consumed by
	 * onCreateOptionsMenu once the item is inflated, and carried across instance state.
	 */
	private boolean progressPending; // true if the progress indicator needs to be turned on but it wasn't possible to do it yet
	private MenuItem refreshMenuItem; // refresh item

	/**
	 * Package-private so helper objects and the static methods below can update the elapsed time;
	 * it is looked up lazily by setCurrentTimeText.
	 */
	TextView currentTimeText;
	private TextView totalTimeText;
	/**
	 * Cached lazily by setTrackTitle; onStop and playTrack null it, so the next lookup finds the
	 * current view and updateSeekBar knows to refresh the title.
	 */
	private TextView trackTitleText;
	private ImageView albumArtView;
	/**
	 * Looked up again on every updateSeekBar call and nulled in onStop.
	 */
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Saved under "StatusText" and shown again through setTrackTitle when onCreate receives a
	 * saved state.
	 */
	String statusText; // displayed where the current track information is shown, and copied to sharing intents

	/**
	 * Cleared once restoreListState has decided on autoplay, or by clearInitialLoad.
	 */
	boolean needsInitialLoad; // false if the onCreate() callback received a saved instance state
	/**
	 * Set in onRetainNonConfigurationInstance and reset to false in every onPause.
	 */
	private boolean retainingConfig; // true while a non-configuration instance is being retained

	/**
	 * Nulled in onDestroy; almost every control path checks it first and does nothing, or falls
	 * back to the local playlist, when it is null.
	 */
	AudioService audioService; // non-null if the activity is bound to the service
	/**
	 * Null until onCreate builds a fixed playlist or the playlist manager supplies one, so the
	 * handlers below check it before use.
	 */
	Playlist playlist;
	/**
	 * These exact connection objects must be passed to unbindService in onStop, because Android
	 * matches an unbind to the connection that was bound.
	 */
	private ServiceConnection playerConnection = new Audio133650ServiceConnection(this);
	private ServiceConnection audioCacheConnection = new Audio133650CacheConnection(this);
	
	/**
	 * Posted on the seek bar with a 1000 ms delay by updateSeekBar, and only while the service
	 * reports that it is playing.
	 */
	Runnable positionUpdater = new Audio133650ProgressUpdater(this);

	/**
	 * Reset to null through clearCacheStore.
	 */
	CacheStore cacheStore;

	/**
	 * Captured in onSaveInstanceState, read back in onRestoreInstanceState, then applied once and
	 * cleared in onResume.
	 */
	private Parcelable listState; // list view state for restoring the view
	/**
	 * Added to each adapter position to form a playlist index; with the default 0, list row 3 is
	 * playlist index 3.
	 */
	private int listOffset;

	/**
	 * One toast is reused by showToast, so a new message replaces the text on screen instead of
	 * queueing another toast.
	 */
	private Toast toast = null;
	
	boolean isBound = false;
	/**
	 * Set when a bind is started but not yet confirmed, so onStart does not bind the player twice;
	 * onStop unbinds when either this or isBound is set.
	 */
	private boolean bindRequested = false;

	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	Audio133650CacheRefreshTask cacheRefreshTask;

	/**
	 * These flags gate both the entries added to the context menu and the handling of those
	 * entries, so turning one off hides and disables the action together.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean shareOptionEnabled = true;
	boolean timeTextHidden = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before any findViewById call below, which would otherwise
		// return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// inflate the music controls
		
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		// The controls are inflated from a stub; INVALID_POSITION is -1, the same value as
		// View.NO_ID, so inflate leaves the id of the layout's root as it is.
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(AdapterView.INVALID_POSITION);
			View v = musicControls.inflate();
			if (v == null) {
				musicControls.setVisibility(View.GONE);
			}
			else {
				TextView text = (TextView) v.findViewById(R.id.track_title);
				if (text != null) {
					try {
						// parseColor throws IllegalArgumentException for a string it cannot parse;
						// the empty catch then leaves the layout's own text color.
						text.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Looked up only when not cached yet; updatePlayPauseButtons caches the same two buttons
		// the same way.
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

		ImageButton btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		// The shuffle and repeat indicator boxes are clickable as wholes, and onClick cycles their
		// modes.
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		// restore the selected color theme
		
		if (screenIndex == -1) {
			screenIndex = ActionBarUtils.getScreenIndex(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarUtils.setupActionBar(ab, false, actionBarHelper.isHomeAsUpEnabled(this, "list"));
			ActionBarUtils.setupNavigation(this, ab, screenIndex);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

        // 0x7F333333 is ARGB: alpha 0x7F, 127 of 255 or about half opacity, over a dark gray of
        // 0x33 in each color channel.
        v = findViewById(R.id.background_frosting);
        if (v != null) {
        	v.setBackgroundColor(0x7F333333);
        }

		boolean trackInfoPending;
		// A lookup counts as pending when a track item was being fetched ("GettingTrackInfo"
		// saved) or the info dialog was open; in both cases the saved playlist is loaded below
		// with max age 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}
		needsInitialLoad = (savedInstanceState == null);
		
		// If the playlist manager is idle, decide now: an expandable playlist is loaded through
		// the manager, and otherwise a fixed playlist is built straight from the resource arrays.
		if (!Audio133650_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio133650_track_types, R.array.Audio133650_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 × 60 × 60 × 1000, one day; the max age drops to 0 while a
				// track info dialog is shown or pending.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			}
			else {
				// The fixed playlist takes the stored shuffle and repeat modes, so a recreated
				// activity starts in the same modes.
				playlist = new PlaylistBuilder(this)
					.setName("Audio133650/playlist_594348_568430_133650")
					.setResources(this, R.array.Audio133650_track_files, R.array.Audio133650_track_titles, R.array.Audio133650_track_descriptions, R.array.Audio133650_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();
				// Only the fixed playlist is attached to the list here; an expandable one is
				// attached once it arrives.
				restoreListState(lv);
			}
		}
		else {
			// The manager is busy, so no load is started; on a fresh start the flags are worked
			// out again, but after a restore the saved flags from the bundle are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio133650_track_types, R.array.Audio133650_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner only becomes visible once the menu exists, because showRefreshProgress
			// sets progressPending when the refresh item is still missing.
			if (Audio133650_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		// getDefaultDisplay is checked for null before its rotation is read.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// currently not checking the result codes

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		
		ActivityHooks.onBackPressed(this);
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		Intent intent;

		if (view == null) {
			return;
		}
		int id = view.getId();

		// The playlist is handed to the service before the play intent, so the TRACK_INDEX extra
		// refers to this playlist; the index falls back to 0 without a playlist.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.prev) {
			// When the service is playing this playlist, the service moves to the previous track;
			// otherwise only the local current index moves and the list is redrawn.
			if (isPlayingPlaylist()) {
				intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				// The local advance is tagged MANUAL so the playlist can tell a user skip from an
				// automatic advance.
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			// The toggle turns SEQUENTIAL into SHUFFLE and any other mode into SEQUENTIAL; the
			// message is shown as a toast.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			// Each tap moves one step around OFF → ONE_TRACK → ALL_TRACKS → OFF.
			RepeatMode mode = getRepeatMode();
			switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The item id carries the adapter position and the group id selects the action. The entries
	 * that onCreateContextMenu adds use its MENUITEM_ constants as group ids. An id of -1 goes
	 * straight to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		Intent intent;

		int idx = item.getItemId();
		if (idx != -1) {
			// The menu entries carry the adapter position as item id, so the same offset as
			// onCreateContextMenu is added to get back the playlist index.
			idx += listOffset;
			switch (item.getGroupId()) {
				// Each feature flag is checked again here, so a disabled action does nothing even
				// if its entry exists.
				case MENUITEM_RINGTONE: // Set as ringtone
					if (ringtoneEnabled) {
						setRingtone(idx, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENUITEM_NOTIFICATION_SOUND: // Set as notification sound
					if (notificationEnabled) {
						setRingtone(idx, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENUITEM_ALARM_SOUND: // Set as alarm sound
					if (alarmEnabled) {
						setRingtone(idx, RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENUITEM_SHARE_TRACK: // Share
					intent = null;
					if (shareContextEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(idx);
							if (audioItem != null) {
								
								// getNowPlayingText builds a line like "Title (Album, Artist,
								// Year)", with the URI added when the item asks for it to be
								// shared.
								String trackInfo = getNowPlayingText(audioItem);
								if (trackInfo.length() == 0) {
									trackInfo = getString(R.string.listening_to, ActionBarUtils.getTitle(this, this.screenIndex));
								}
								
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, trackInfo);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();							
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case MENUITEM_GET_TRACK_INFO: // Track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(idx);
						if (audioItem != null) {
							audioItem.getTrackType().isLive();
							trackInfoItem = audioItem;
							// trackInfoItem must be set before showDialog, because onPrepareDialog
							// for id 3 reads it to start the lookup.
							showDialog(3); // getting track info
						}
					}
					break;
				// Only cacheable, non-live items are downloaded; with the cache service bound it
				// is called directly, and otherwise a DOWNLOAD intent with AUTOPLAY true starts
				// it.
				case 11: // Download and play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(idx);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								intent = new Intent("com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				// The same as the case above, but with autoplay off in both paths.
				case 12: // Download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(idx);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							}
							else {
								intent = new Intent("com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; there is no intent fallback here.
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(idx);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14: // Play
					playTrack(idx);
					break;
				case 15: // Play
					playTrack(idx);
					break;
				case 16: // Pause
					// Pause acts only when the service holds this same playlist and the chosen row
					// is its current track; autoplay is switched off before the pause intent.
					if (audioService != null && playlist != null) {
						boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
						if (isSameList && playlist.isCurrentIndex(idx)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17: // Stop
					// Stop has the same guards as pause, with the stop action instead.
					if (audioService != null && playlist != null) {
						boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
						if (isSameList && playlist.isCurrentIndex(idx)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18: // Reset to start
					// For the track now loaded in the service, playback seeks to 0 and its saved
					// position is reset; for any other track only the saved position is reset,
					// which needs the cache service. The list is redrawn only if something was
					// reset.
					if (audioService != null && playlist != null) {
						boolean reload = false;
						boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
						if (isSameList && playlist.isCurrentIndex(idx)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							reload = true;
							if (audioCacheService != null) {
								audioCacheService.savePosition(playlist.getItemUri(idx), 0);
							}
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.savePosition(playlist.getItemUri(idx), 0);
								reload = true;
							}
						}
						if (reload) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // Remove download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(idx);
						if (audioItem != null) {
							// Deleting goes through the bound cache service, or through a DELETE
							// intent when it is not bound.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							}
							else {
								intent = new Intent("com.alridor.DangdutTarlingCirebonan.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on this menu being opened for the list view registered in onCreate.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		int idx = info.position + listOffset;
		// Out-of-range rows get no menu entries at all.
		if (playlist != null && playlist.isValidIndex(idx)) {

			AudioItem item = playlist.getItem(idx);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The item id is the raw adapter position and the group id selects the action;
				// onContextItemSelected reverses this mapping.
				menu.add(MENUITEM_GET_TRACK_INFO, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only on devices with a phone radio, while notification
			// and alarm entries need no telephony.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(MENUITEM_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENUITEM_NOTIFICATION_SOUND, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENUITEM_ALARM_SOUND, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled) {
				menu.add(MENUITEM_SHARE_TRACK, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Group ids for the context menu, switched on in onContextItemSelected.
	 */
	final static private int MENUITEM_GET_TRACK_INFO = 6;
	final static private int MENUITEM_RINGTONE = 1;
	final static private int MENUITEM_NOTIFICATION_SOUND = 2;
	final static private int MENUITEM_ALARM_SOUND = 3;
	final static private int MENUITEM_SHARE_TRACK = 4;

	/**
	 * Creates the activity's dialogs
	 * 
	 * @param id
	 *            id of the dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity creates each managed dialog once per id and reuses it, so anything that
		// changes between showings is filled in onPrepareDialog.
		Dialog dialog = null;
		LayoutInflater inflater;

		switch (id) {
			case 0: // about
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 2: // track info
				inflater = LayoutInflater.from(this);
				View layout = inflater.inflate(R.layout.audio_track_info, null);
				// Kept so onPrepareDialog can fill the fields and onSaveInstanceState can read the
				// scroll position.
				trackInfoView = layout;

				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(layout)
					.setPositiveButton(android.R.string.ok, new Audio133650ClickListener(this))
					.setOnCancelListener(new Audio133650CancelListener(this));
				dialog = builder.create();
				break;
			case 3: // getting track info
				// Dialog 3 is only a spinner; the actual lookup starts in onPrepareDialog.
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new Audio133650TaskCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Locate MenuItem with ShareActionProvider
		if (shareOptionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The default items are inflated second, so they follow the screen's own items.
		inflater.inflate(R.menu.default_options_menu, menu);		
		
		// The refresh item is kept so its action view can be swapped for a spinner; a spinner
		// requested earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		ActivityHooks.onDestroy(this);

		super.onDestroy();

		// release some resources that we really don't need
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int idx = listOffset + position;
		// With the default listOffset of 0, any row position is 0 or more, so the track is played.
		if (idx >= 0) {
			playTrack(idx);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle cases leave result false, so the item is also offered to
	 * ActionBarUtils.handleOptionsItem and to super. The repeat cases count as handled only when a
	 * playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		Intent intent;

		switch(item.getItemId()) {
			// Stop is reported as handled even when no service is bound.
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so restoreListState can return the list to
				// the same row after expanding.
				savePlaylistPosition();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				intent = createShareIntent();
				startActivity(intent);
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				// Only shows a toast; it does not scroll the list.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}

		// Short-circuits, so ActionBarUtils and super see the item only when no case above handled
		// it.
		return result || ActionBarUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		ActivityHooks.onPause(this);

		super.onPause();
		// Saves the scroll row and player state on every pause, so restoreListState can return to
		// them.
		savePlaylistPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 has five sections; for artist, album, year, status and description, an empty
		// value hides the heading, divider and text, and a non-empty value shows all three.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						// A missing or empty title is replaced by the track_has_no_title string
						// instead of being hidden.
						titleText.setText(trackInfoTitle);
					}
					else{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs on the UI thread after the text has been laid out.
							scrollView.post(new Audio133650ScrollRunnable(this, scrollView));
						}
					}
				}
			}
		}
		else if (id == 3) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLive()) {
					// A live stream is queried unless its URL equals lastBadHtml; in that case
					// empty stream info is posted right away, which fillTrackInfo turns into a
					// title-only entry.
					if (hasNewHtml(item.getUri())) {
						trackInfoItem = item;
						Audio133650ResolveListener listener = new Audio133650ResolveListener(this, item);
						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
					else {
						postTrackInfo(item, StreamInfo.empty());
					}
				}
				else {
					trackInfoItem = item;
					Audio133650InfoCallback listener = new Audio133650InfoCallback(this, item);
					// Bundled assets are opened through AssetManager.openFd, and any other item is
					// fetched by URL.
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(listener);
						trackInfoTask = task;
						try {
							String fileName = item.getUri();
							// A dialog restored before the playlist has loaded fails like an asset that cannot be
							// opened.
							if (playlist == null) {
								throw new IOException("No playlist yet for " + fileName);
							}
							String audioFolder = playlist.getFolder();
							// A folder of "audio" and a URI of "a.mp3" give the asset path
							// "audio/a.mp3"; a null or empty folder leaves the URI as it is.
							if (audioFolder != null && !"".equals(audioFolder)) {
								fileName = audioFolder + "/" + fileName;
							}
							AssetFileDescriptor assetFile = getAssets().openFd(fileName);
							task.execute(assetFile);
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Audio133650ItemInfoRunnable(this, item));
							}
						}
					}
					else {
						UrlLoadTask task = new UrlLoadTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// A dialog shown without an item posts an error toast.
				if (mainHandler != null) {
					mainHandler.post(new Audio133650ErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so the checked radio items match the stored shuffle and
		// repeat modes.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		SubMenu sub;
		MenuItem menuItem;
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				PlaylistMode mode = getPlaylistMode();
				int id = mode == PlaylistMode.SEQUENTIAL
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on;
				menuItem = sub.findItem(id);
				if (menuItem != null) {
					menuItem.setChecked(true); // make sure that the correct item is chosen
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						// Any repeat mode without a matching item shows as off.
						id = R.id.repeat_mode_off;
						break;
				}
				menuItem = sub.findItem(id);
				if (menuItem != null) {
					menuItem.setChecked(true); // make sure that the correct item is chosen
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists react to the manager's stored status: EXPANDED expands again,
		// SAVED reloads with a one-day max age, and other statuses do nothing.
		if (playlistExpandable) {

			ActivityHooks.onRestart();
			
			PlaylistStatus status = Audio133650_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it, after the list has its adapter.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so later resumes do not jump back to an old scroll
		// position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Every key written here must match the keys onCreate and onRestoreInstanceState read, for
		// example "LastBad7Html" and "StartProgressWhenActionReady".
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// Written only when a lookup is pending; onCreate reads a missing key as null, meaning no
		// pending lookup.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is read from the live view only while the dialog is showing;
				// otherwise the last recorded value is saved.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		ActionBarUtils.updateActionBar(getSupportActionBar(), screenIndex);

		// bind to the audio service only if needed
		
		streamMode = PlayerPreferences.getPlayerType(this);
		// The bindRequested guard stops a second bind while the first is still pending.
		if (!isBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.alridor.DangdutTarlingCirebonan.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, matching the unconditional unbind in onStop.
		bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.alridor.DangdutTarlingCirebonan.broadcast.STATE_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.POSITION_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.TRACK_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.ERROR");
            // Each filter also requires CATEGORY_DEFAULT, so it matches only broadcasts that carry
            // that category.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio133650AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio133650SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio133650PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Syncs the seek bar, times and play/pause buttons with the service, if it is already
        // bound.
        updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The current playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio133650_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Both binding flags are cleared together, so the next onStart binds again.
		if (isBound || bindRequested) {
			unbindService(playerConnection);
			isBound = false;
			bindRequested = false;
		}
		// Receivers are unregistered and nulled, so onStart registers fresh ones.
		unbindService(audioCacheConnection);
		cacheServiceBound = false;
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Nulling the cached views forces fresh lookups on the next start.
		trackTitleText = null;
		seekBar = null;
		// Also clears progressPending, so no stale spinner shows up after a restart.
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * maxAge goes to the manager as milliseconds; onCreate passes one day, or 0 while track info
	 * is pending, and onRestart passes one day.
	 */
	private void loadPlaylist(long maxAge) {
		Intent playlistIntent = new Intent("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.action.LOAD", null, this, Audio133650_PlaylistManager.class);
		playlistIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", "Audio133650_playlist.json");
		playlistIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(playlistIntent);
	}

	private void restoreListState(ListView lv) {
		if (lv != null) {

			// The first call creates the adapter, and later calls only swap in the current
			// playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio133650));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// listIndex and listTop come from savePlaylistPosition; both default to 0, the top
				// of the list.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// On a fresh creation only, track 0 is played if the service has autoplay on, or has
			// autoplay-when-idle on and holds a different playlist.
			if (needsInitialLoad && playlist != null && audioService != null) {
				// first time the list is loaded, start playback from the first track if needed
				
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isAutoPlayEnabled() || (audioService.isAutoPlayWhenIdle() && !isSameList)) {
					playTrack(0);
				}

				// Cleared so autoplay happens at most once per fresh creation.
				needsInitialLoad = false;
			}
		}
	}

	final void setTrackTitle(String text) {
		// The text is stored even when the view is missing, so it can be saved in instance state
		// and shown later.
		statusText = text;
		if (trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(text);
		}
	}

	/**
	 * Applies the mode to the service, the local playlist and the indicator, then stores its name
	 * under REPEAT_MODE; a null or empty message shows no toast, and the menu paths pass null.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", Context.MODE_PRIVATE);
		Editor editor;
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Enum.valueOf never returns null and throws IllegalArgumentException for a name that
			// is not a constant, so the fallback chain below runs only when getSharedPreferences
			// gives null.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Shuffling the local playlist happens only when the new mode is SHUFFLE; switching back to
	 * SEQUENTIAL only changes the mode.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// shuffle the service's playlist too, unless it has the same tracks as this one
				if (playlist != null) {
					if (!audioPlaylist.hasSameOrder(playlist)) {
						audioPlaylist.shuffle();
					}
				}
				else {
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", Context.MODE_PRIVATE);
		Editor editor;
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				// The mode is stored under PLAYLIST_MODE, the key getPlaylistMode reads.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Mirrors getRepeatMode: the stored name wins, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * True only when the service is bound, a playlist exists, and the service holds the same
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return result;
	}

	/**
	 * Matches the current position of the given playlist to the service's playlist and hands it to the service
	 */
	static void setCurrentPlaylistPosition(Audio133650 audio, Playlist audioPlaylist) {
		if (audio.audioService != null && audioPlaylist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkConsistency();
				// When the service holds something other than this exact playlist object, the new
				// playlist is used only if it is the same playlist; otherwise the method returns
				// without touching the service.
				if (!servicePlaylist.isIdentical(audio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(audioPlaylist)) {
						return;
					}
					int idx = servicePlaylist.getCurrentIndex();
					// The service's current index is kept only if it still points at the service's
					// current item; otherwise that item is searched for in the new playlist, first
					// as an item and then by URI, and -1 means no match.
					if (idx == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(idx), audio.audioService.getCurrentItem())) {
						// try to match the current audio item with the same item in the new playlist
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							idx = audioPlaylist.indexOf(item);
							if (idx == -1) {
								idx = audioPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							idx = -1;
						}
					}
					// An invalid or -1 index leaves the new playlist's current index as it was.
					if (audioPlaylist.isValidIndex(idx)) {
						audioPlaylist.setCurrentIndex(idx);
					}
				}
				// The service's player state is copied onto the playlist before it is handed over.
				audioPlaylist.setPlayerState(audio.audioService.getState());
			}
			// Reached also when the service had no playlist, so the new playlist is installed
			// without any index matching.
			audio.audioService.setPlaylist(audioPlaylist);
			audio.audioService.refresh();
		}
	}

	/**
	 * The trackInfo fields are filled by fillTrackInfo, shown by onPrepareDialog for dialog 2, and
	 * saved and restored across instance state.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Holds the running lookup; postTrackInfo and the clear helpers null it once a result is
	 * handled.
	 */
	TrackInfoTask trackInfoTask;
	AudioItem trackInfoItem;
	/**
	 * Declared volatile, so reads in hasNewHtml see the latest write from any thread.
	 */
	volatile String lastBadHtml;

	/**
	 * False for a null URL or one equal to lastBadHtml; true otherwise.
	 */
	private boolean hasNewHtml(String url) {
		boolean result = false;
		if (url != null) {
			if (!url.equals(lastBadHtml)) {
				result = true;
			}
		}
		return result;
	}

	private void updatePlayPauseButtons(boolean isPlayingOrPaused) {
		// Exactly one of the two buttons is visible: pause while the service plays or pauses this
		// playlist, play in every other case.
		boolean isPlayingPlaylist = isPlayingOrPaused && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	final void updateSeekBar() {
		// Looked up on each call; while the service is not playing this playlist the bar is only
		// disabled, and its progress and time texts stay as they were.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// A null title view means the title has not been shown since playTrack or
					// onStop, so the service's now-playing text is applied.
					if (trackTitleText == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// The service returns -1 for an unknown position, shown as 0 and "0:00"; for
					// example a position of 65000 becomes TimeFormat.format(65000).
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormat.format(duration));
					}
					else {
						setTotalTimeText("0:00");
					}
					// The first position update is scheduled only while playing, which keeps a
					// paused track from polling.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio133650SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void postTrackInfo(AudioItem item, StreamInfo info) {
		// Task and item are cleared before posting, so a new lookup can start even before the
		// result is displayed.
		trackInfoTask = null;
		trackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new Audio133650TrackInfoRunnable(this, item, info));
		}
	}

	final void savePlaylist() {

		Intent intent = new Intent("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.action.SAVE", null, this, Audio133650_PlaylistManager.class);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", "Audio133650_playlist.json");

		// The playlist is handed over through the manager's static setter before the SAVE intent
		// is sent.
		Audio133650_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	final void expandPlaylist() {

		Intent intent = new Intent("com.alridor.DangdutTarlingCirebonan.Audio133650.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio133650_PlaylistManager.class);

		// The new list has no tracks of its own; the manager gets the resource array ids and fills
		// it, and saves it afterwards because SAVE_AFTER_EXPANDING is true.
		Playlist newList = new PlaylistBuilder(this)
			.setName("Audio133650/playlist_594348_568430_133650")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();

		if (newList != null) {
			Audio133650_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILES_RES_ID", R.array.Audio133650_track_files);
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio133650_track_titles);
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio133650_track_descriptions);
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio133650_track_types);
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", "Audio133650_playlist.json");
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner runs until hideRefreshProgress is called, at the latest in onStop.
			showRefreshProgress();
		}
		else {
			// If no playlist could be built, the current list is attached again and nothing is
			// expanded.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	final void setCurrentTimeText(String value) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(value);
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also cancels a spinner that was requested before the menu existed.
		progressPending = false;
	}

	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	private void setTotalTimeText(String value) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(value);
		}
	}

	private void savePlaylistPosition() {
		// Stores the first visible row and its pixel offset; a list whose row 5 is scrolled 12 px
		// up stores listIndex 5 and listTop -12, which setSelectionFromTop later restores.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				// Without a playlist, only the scroll position is stored.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private boolean hasTelephony() {
		// Defaults to true when no TelephonyManager is available, and becomes false only for
		// PHONE_TYPE_NONE.
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}
		return result;
	}

	private String getNowPlayingText(AudioItem audio) {
		String trackInfo = "";
		if (audio != null) {
			trackInfo = audio.getTitle();
			if (trackInfo != null && trackInfo.length() > 0) {
				
				String album = audio.getAlbum();
				String artist = audio.getArtist();
				String year = audio.getYear();
				
				// Only non-empty parts go inside the brackets; title "Song", no album, artist "A"
				// and year "1999" give "Song (A, 1999)", and an album alone gives "Song (Album)".
				if ((album != null && album.length() > 0)
					|| (artist != null && artist.length() > 0)
					|| (year != null && year.length() > 0)) {
					trackInfo += " (";
					if (album != null && album.length() > 0) {
						trackInfo += album;
						if (artist != null && artist.length() > 0) {
							trackInfo += ", ";
							trackInfo += artist;
						}
						if (year != null && year.length() > 0) {
							trackInfo += ", ";
							trackInfo += year;
						}
					}
					else {
						if (artist != null && artist.length() > 0) {
							trackInfo += artist;
							if (year != null && year.length() > 0) {
								trackInfo += ", ";
								trackInfo += year;
							}
						}
						else if (year != null && year.length() > 0) {
							trackInfo += year;
						}
					}
					trackInfo += ")";
				}
				// The URI is added after a space when the item asks for its URI to be shared.
				if (audio.shouldShareUri()) {
					if (trackInfo.length() > 0) {
						trackInfo += " ";
					}
					trackInfo += audio.getUri();
				}
			}
			else {
				// Without a title the URI stands in, and a null or empty URI becomes "".
				trackInfo = audio.getUri();
				if (trackInfo == null || trackInfo.length() <= 0) {
					trackInfo = "";
				}
				else {
					trackInfo = audio.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackInfo);
	}
	
	private Intent createShareIntent() {
		String trackInfo = "";
		// Read once into a local variable, so every check below uses the same service reference.
		AudioService audioService = this.audioService;
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// The service's text is used unless it is empty or equals the no_track string; the URI
			// may still be added on its own.
			if (trackTitle != null && trackTitle.length() > 0
				&& !trackTitle.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem audio = audioService.getCurrentItem();
			if (audio != null && audio.shouldShareUri()) {
				if (trackInfo.length() > 0) {
					trackInfo += " ";
				}
				trackInfo += audio.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {

			AudioItem audio = playlist.getCurrentItem();

			trackInfo = getNowPlayingText(audio);
		}
		// With nothing to describe, the text names the screen title instead.
		if (trackInfo.length() == 0) {
			trackInfo = getString(R.string.listening_to, ActionBarUtils.getTitle(this, this.screenIndex));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, trackInfo);
		
		return intent;
	}

	/**
	 * starts the player with resource at index in current playlist
	 * 
	 * @param index
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// The item comes from the list adapter at the same index, so this assumes an adapter is
		// attached and the index is valid for it.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {

			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Autoplay is turned off, so only the explicit play intent starts this track.
			audioService.setAutoPlay(false);

			// then play track

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TRACK_INDEX", index);
			startService(intent);

			// Nulling the cached title view makes updateSeekBar write the new track's title.
			trackTitleText = null;

			// Without a binding yet, the play intent itself is used to bind; once bound, the
			// controls are refreshed right away.
			if (!isBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Displays a message to the user in a toast
	 * 
	 * @param state - the message to show
	 */
	private void showToast(String state) {
		// Null or empty messages are ignored, so callers can pass an optional message straight
		// through.
		if (state != null && state.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(state);
				toast.show();
			}
		}
	}
	/**
	 * Sets the selected item at index in the list as the given type of ringtone
	 * 
	 * @param index
	 * @param type - e.g. RingtoneManager.TYPE_ALARM
	 */

	private void setRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		// Every type requires mounted external storage, and live streams are refused for every
		// type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audio = null;
				if (playlist.isValidIndex(index)) {
					audio = playlist.getItem(index);
				}
				if (audio != null) {
					if (audio.getTrackType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						// Only the ringtone type needs a phone; on other devices it shows a toast
						// instead of starting the service.
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							// notifications, alarms, and anything else that doesn't involve a call do not require a phone
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							// The item, its folder and the type go to SetRingtoneService, whose
							// success and error broadcasts ringtoneReceiver listens for.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_ITEM", audio);
							intent.putExtra("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {

			// external storage is not available, notify user that the ringtone can't be set
			
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private String getTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				// Only the three RingtoneManager types used in this class are accepted; any other
				// value throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	static String formatTime(int position) {
		return TimeFormat.format(position);
	}

	static void showList(Audio133650 audio, ListView lv) {
		audio.restoreListState(lv);
	}

	/**
	 * Fills the track info fields from the item and the stream's server status
	 */
	static void fillTrackInfo(Audio133650 audio, AudioItem item, StreamInfo info) {
		// Compared by reference with StreamInfo.empty(), so only that exact empty instance counts
		// as having no status.
		if (info != null && info != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// Title "Radio" with song "Tune" gives "Radio", an empty line, then "Tune"; an
				// empty song title keeps just the item title.
				audio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			}
			else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline (a status of 0 means offline), current and unique
			// listeners, peak, maximum, and bitrate.
			audio.trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0
					? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline))
				.append(separator)
				.append(audio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
				.append(separator)
				.append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
				.append(separator)
				.append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
				.append(separator)
				.append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
				.toString();
		}
		else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those three
		// sections.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	static boolean shouldUpdateOnPlay() {
		return true;
	}

	static boolean isCached(Audio133650 audio, String uri) {
		// Short-circuits on a null cache service or an empty URI before asking for the cached
		// file's path and checking that it exists.
		return audio.audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	static void postTrackInfoFor(Audio133650 audio, AudioItem item, StreamInfo info) {
		audio.postTrackInfo(item, info);
	}

	static void updatePlayPause(Audio133650 audio, boolean isPlayingOrPaused) {
		audio.updatePlayPauseButtons(isPlayingOrPaused);
	}

	static boolean shouldTrackPosition() {
		return false;
	}

	static boolean isNewHtml(Audio133650 audio, String url) {
		return audio.hasNewHtml(url);
	}

	static boolean shouldShowNowPlaying() {
		return true;
	}

	static int resetScrollY(Audio133650 audio) {
		// Resets the saved dialog scroll offset and returns the new value, 0.
		audio.trackInfoScrollY = 0;
		return 0;
	}

	static boolean shouldRefreshCache() {
		return false;
	}

	static AudioItem clearTrackInfoItem(Audio133650 audio) {
		audio.trackInfoItem = null;
		return null;
	}

	static TrackInfoTask clearTrackInfoTask(Audio133650 audio) {
		audio.trackInfoTask = null;
		return null;
	}

	static void stopLoadingIndicator(Audio133650 audio) {
		// Does nothing unless both the indicator and the time view exist; stopping also shows the
		// elapsed time again.
		if (audio.loadingIndicator != null && audio.currentTimeText != null) {
			audio.loadingIndicator.stop();
			audio.currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio133650 audio) {
		// Uses the cached bar when there is one, otherwise looks it up, then zeroes the progress
		// and shows "0:00".
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTimeText("0:00");
	}

	static void startLoadingIndicator(Audio133650 audio) {
		if (audio.loadingIndicator != null) {
			audio.loadingIndicator.start();
		}
	}

	static void updateIndicators(Audio133650 audio) {
		// Redraws both indicators from the stored modes.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio133650 audio) {
		// Plays playlist index 0 through the same path as a tapped row.
		audio.playTrack(0);
	}

	static boolean clearInitialLoad(Audio133650 audio) {
		// Clears the flag so restoreListState skips its first-load autoplay.
		audio.needsInitialLoad = false;
		return false;
	}

	static CacheStore clearCacheStore(Audio133650 audio) {
		audio.cacheStore = null;
		return null;
	}
}
