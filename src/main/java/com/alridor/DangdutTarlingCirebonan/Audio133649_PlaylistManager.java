/*
 * Runs playlist loading, expansion and saving as a background IntentService, reporting each
 * outcome by broadcast and recording progress as a status in shared preferences. Intents are
 * handled one at a time on a worker thread in onHandleIntent. LOAD reads a file through
 * PlaylistStore and checks its age. EXPAND rebuilds the held playlist with PlaylistExpander from
 * four string-array resources and may then save it, and SAVE writes the held playlist through
 * PlaylistStore. A successful load or expansion is stored in a static field before its broadcast
 * goes out. CANCEL is acted on in onStartCommand on the main thread, which sets the volatile
 * cancelled flag and stops the active store or expander.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The static members outlive any one service instance, so the held playlist and the stored status
 * stay readable by other components after the service stops.
 */
public class Audio133649_PlaylistManager extends IntentService {
	// static part

	// current playlist
	static private Playlist currentPlaylist = null;

	// returns current playlist object
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
		}

	// sets current playlist object
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
		}

	// reads status from shared preferences and returns it; returns UNKNOWN if none is stored
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(
				"com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager",
				Context.MODE_PRIVATE);

		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// The stored text must be the name of a PlaylistStatus constant, because valueOf
				// throws IllegalArgumentException for any other string; setStatus writes
				// status.name(), so the two round-trip.
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
				}
			}

		return result;
		}

	// returns true if the stored status is EXPANDING
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.EXPANDING);
		}

	// returns true if the stored status is either LOADING or EXPANDING
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return ((status == PlaylistStatus.LOADING) ||
							 (status == PlaylistStatus.EXPANDING));
		}

	// returns true if the stored status is either SAVING or EXPANDING
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return ((status == PlaylistStatus.SAVING) ||
							 (status == PlaylistStatus.EXPANDING));
		}
	

	private volatile PlaylistStore fileStore = null;
	private volatile PlaylistExpander expander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared here, so it affects every intent this instance
	 * handles afterwards.
	 */
	private volatile boolean cancelled = false;


	public Audio133649_PlaylistManager() {
		super("Audio133649_PlaylistManager");
		}

	@Override
	public void onCreate() {
		super.onCreate();
		}

	@Override
	public void onDestroy() {
		// While the status is SAVING, the store is left alone so a file being written can finish;
		// a load in progress is cut off.
		if (!(status == PlaylistStatus.SAVING)) {
			// cancel any IO in progress
			if ((fileStore != null) && (fileStore.isPending() || fileStore.isRunning())) {
				fileStore.state = TaskState.CANCELLED;
				}
			}

		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
			}

		super.onDestroy();
		}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager.action.LOAD".equals(action)) {
				// load playlist from file
				setStatus(PlaylistStatus.LOADING);

				final String fileName = intent.getStringExtra
							("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME");

				// The maximum age defaults to one day (86,400,000 ms) when the extra is absent;
				// zero or a negative value turns the age check in loadPlaylist off.
				final long fileMaxAgeMillis = intent.getLongExtra
						("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.MAX_AGE_MILLISECS",
								DateUtils.DAY_IN_MILLIS);

				if ((fileName != null) && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, fileMaxAgeMillis);

					// Cancellation is checked after the load returns and wins over any result, so
					// a playlist read just before CANCEL is dropped and the held playlist keeps
					// its old value.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) ||
								(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(fileName, null);
						}
					else if (playlist != null) {
						if (playlist != null) {
							// broadcast PLAYLIST_LOADED
							Intent responseIntent = new Intent();
							responseIntent.setAction("com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager.broadcast.PLAYLIST_LOADED");
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before sending, so a receiver of
							// PLAYLIST_LOADED that calls getCurrentPlaylist sees the new one; the
							// status stays FRESH from loadPlaylist.
							Audio133649_PlaylistManager.setCurrentPlaylist(playlist);
							responseIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(responseIntent);
							}
						}
					else {
						// broadcast PLAYLIST_NOT_LOADED
						Intent responseIntent = new Intent();
						// STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
						responseIntent.setAction("com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						responseIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS", status.name());
						responseIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(responseIntent);
						}
					}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(fileName, null);
					}
				}
			else if ("com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager.action.EXPAND".equals(action)) {
				// expand current playlist, optionally saving it to file
				setStatus(PlaylistStatus.EXPANDING);

				// EXPAND works on the playlist already held statically, so a load or
				// setCurrentPlaylist must come first; without one it ends in ERROR_EXPANDING with
				// neither file name nor id.
				Playlist currentPlaylist = Audio133649_PlaylistManager.getCurrentPlaylist();
				Playlist playlist = null;
				boolean saveAfterExpanding = false;

				if (currentPlaylist != null) {
					final String playlistId = currentPlaylist.getId();

					// All four resource ids are needed: each defaults to 0, which names no
					// resource, and getStringArray throws Resources.NotFoundException for an id it
					// cannot find.
					final int mediaFilesResId = intent.getIntExtra
							("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILES_RES_ID", 0);
					final int mediaTitlesResId = intent.getIntExtra
							("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int mediaDescriptionsResId = intent.getIntExtra
							("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int mediaTypesResId = intent.getIntExtra
							("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					final String fileName = intent.getStringExtra
							("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME");

					// "".equals(null) is false, so a missing file name still reads the flag;
					// savePlaylist then rejects the null name and reports ERROR_SAVING.
					if (!("".equals(fileName))) {
						saveAfterExpanding = intent.getBooleanExtra
								("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
						}

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, currentPlaylist.getId());
						return;
						}
					else if (currentPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander goes into the field before building so that CANCEL or
							// onDestroy can reach it during the build.
							expander = new PlaylistExpander(currentPlaylist.getId(),
									currentPlaylist.getName());
							if (expander != null) {
								String [] mediaFiles = resources.getStringArray(mediaFilesResId);
								String [] mediaTitles = resources.getStringArray(mediaTitlesResId);
								String [] mediaDescriptions = resources.getStringArray (mediaDescriptionsResId);
								String [] mediaTypes = resources.getStringArray(mediaTypesResId);

								// build the expanded playlist from the current one and the resource arrays
								playlist = expander.withTracks(currentPlaylist.getTracks()).withPlayMode
										(currentPlaylist.getPlaylistMode()).withRepeatMode
										(currentPlaylist.getRepeatMode()).withSelectedTrack(
										currentPlaylist.getCurrentIndex()). withMediaResources(mediaFiles, mediaTitles,
										mediaDescriptions, mediaTypes).build(this);
								}
							}
						}

					// Checked even when build returned a playlist, so a cancelled expansion is
					// never published.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistId);
						}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							// broadcast PLAYLIST_EXPANDED
							Intent responseIntent = new Intent();
							responseIntent.setAction("com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio133649_PlaylistManager.setCurrentPlaylist(playlist);
							responseIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(responseIntent);
							}

						// Saving runs after the broadcast on the same worker thread, so the status
						// moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, fileName);
							}
						}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);
						}
					}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
					}
				}
			else if ("com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager.action.SAVE".equals(action)) {
				// save playlist to file
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = Audio133649_PlaylistManager.getCurrentPlaylist();

				String fileName = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, fileName);
				}
			else if ("com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
				}
			}
		}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
		// effect while onHandleIntent is still busy with an earlier intent.
		final String action = (intent == null ? null : intent.getAction());

		if ("com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager.action.CANCEL".equals(action)) {
			cancelled = true;

			// cancel any I/O in progress
			if (fileStore != null) {
				fileStore.state = TaskState.CANCELLED;
				}

			if (expander != null) {
				expander.cancel();
				}

			// terminate the service
			stopSelf();
			}

		// The CANCEL intent is still passed on and queued, reaching the empty CANCEL branch of
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
		}

	private Playlist loadPlaylist(String fileName, long fileMaxAgeMillis) {
		Playlist result = null;

		fileStore = new PlaylistStore();

		if (fileStore != null) {
			try {
				// The clock is read before loading, so the age is measured from when the load
				// started.
				long currentMillis = System.currentTimeMillis();

				fileStore.load(this, fileName);

				// A store that was cancelled but did not fail sets no status here, leaving LOADING
				// for the caller to turn into CANCELLED_LOADING.
				if (!(fileStore.isCancelled() || fileStore.isFailed())) {
					long age = currentMillis - fileStore.timestamp;

					// Accepts when the check is off or when age is between 0 and the maximum. With
					// the default 86,400,000 ms, a file stamped two days ago has age 172,800,000
					// and is STALE; a future timestamp gives a negative age and is STALE too.
					if (!(fileMaxAgeMillis > 0 && (age < 0 ||
							age > fileMaxAgeMillis))) {
						result = fileStore.toPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
						}
					else {
						// it's too old
						setStatus(PlaylistStatus.STALE);
						}
					}
				else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			catch (FileNotFoundException fnfe) {
				// This catch must come before the IOException one, since FileNotFoundException is
				// a subclass and Java rejects a subclass catch placed after its superclass.
				setStatus(PlaylistStatus.NOT_FOUND);
				}
			catch (IOException ioe) {
				ioe.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}

		return result;
		}

	private void savePlaylist(Playlist playlist, String fileName) {
		if ((playlist != null) && (fileName != null) && !("".equals(fileName))) {
			setStatus(PlaylistStatus.SAVING);

			// The store built from the playlist stays in the field; while the status is SAVING,
			// onDestroy leaves it running.
			fileStore = new PlaylistStore(playlist);

			if (fileStore != null) {
				try {
					fileStore.save(this, fileName);

					setStatus(PlaylistStatus.SAVED);

					// broadcast PLAYLIST_SAVED
					Intent responseIntent = new Intent();
					responseIntent.setAction("com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager.broadcast.PLAYLIST_SAVED");
					responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
					responseIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(responseIntent);

        			return;
					}
				catch (IOException ioe) {
					ioe.printStackTrace();
					}
				}
			}

		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(fileName, null);
		}

	// store status in shared preferences
	private void setStatus(PlaylistStatus status) {
		// The field is updated first because broadcastError reads it, so callers must set the
		// status before broadcasting.
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(
				"com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager",
				Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("STATUS", status.name());
				// commit writes synchronously, so a readStatus made right after this call sees the
				// new value.
				ed.commit();
				}
			}
		}

	/**
	 * Sends the ERROR broadcast with the current status; fileName and playlistId are each added
	 * only when non-null, so receivers must treat both extras as optional.
	 */
	private void broadcastError(String fileName, String playlistId) {
		// broadcast ERROR
		Intent responseIntent = new Intent();
		responseIntent.setAction("com.alridor.DangdutTarlingCirebonan.Audio133649.PlaylistManager.broadcast.ERROR");
		responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

		responseIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			responseIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME",
					fileName);
			}
		if (playlistId != null) {
			responseIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
			}

		sendBroadcast(responseIntent);
		}
	}
