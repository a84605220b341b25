package com.alridor.DangdutTarlingCirebonan;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for handling asynchronous playlist loading
 * and expansion.
 */
public class Audio133645_PlaylistManager extends IntentService {
	// store data about the current object
	private static Playlist currentPlaylist;
		
	// status of operation
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// helpers
	private volatile PlaylistStore playlistStore;
	/**
	 * Kept after build so a later LOAD and onDestroy can still check or cancel it.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Set only by a CANCEL intent and never cleared, so every later load or expansion in this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	public Audio133645_PlaylistManager() {
		// name of the worker thread
		super("Audio133645_PlaylistManager");
	}
	
	/**
	 * Gets the currently stored playlist, if there is one
	 * @return The currently stored playlist, or null if none
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads a stored playlist
	 * @param storedPlaylist  The filename of the stored playlist
	 * @param maxAge          The maximum acceptable age of the stored playlist,
	 *                        in milliseconds, or 0 to always accept
	 * @return The loaded playlist, or null on failure
	 */
	private Playlist loadPlaylist(String storedPlaylist, long maxAge) {
		Playlist p = null;
		
		// Kept in the field before loading so that onStartCommand and onDestroy, which run on the
		// main thread, can mark it cancelled mid-load.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The clock is read before loading, so the time spent reading the file does not
				// count toward the playlist's age.
				long currentTime = System.currentTimeMillis();
				
				playlistStore.load(this, storedPlaylist);
				// If the store was cancelled, the status stays as the caller set it; if it failed
				// without throwing, it is ERROR_LOADING. Either way null is returned.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long deltaTime = currentTime - playlistStore.timestamp;
					// A stored timestamp in the future (negative delta) also counts as stale, and
					// a maxAge of 0 or less accepts any age. Example: with maxAge 86,400,000 (one
					// day), a playlist stored 90,000,000 ms ago is STALE and null is returned.
					if (maxAge > 0 &&
					    (deltaTime < 0 || deltaTime > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						p = playlistStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}	
		return p;
	}
	
	/**
	 * Gets the playlist status from shared preferences
	 * @return The playlist status of this app
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		// Reads the persisted status, so any context can query it without a running service.
		// Returns UNKNOWN when nothing was ever stored.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sp = cw.getSharedPreferences(PL_MAN_NAME, MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains(PREF_STATUS)) {
				// valueOf throws IllegalArgumentException if the stored string is not the name of
				// a PlaylistStatus constant.
				status = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * Sets the current global playlist
	 * @param p  The playlist to set
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * Convenience function to save a playlist
	 * @param p		     The playlist to save
	 * @param filename   The name of the file to save to
	 */
	private void savePlaylist(Playlist p, String filename) {
		// A null playlist, or a null or empty filename, skips saving and falls through to an
		// ERROR_SAVING broadcast.
		if (p != null &&
			filename != null && !"".equals(filename)) {
			// While the status is SAVING, onDestroy does not cancel this store.
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(p);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(PL_MAN_BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(PL_MAN_EXTRA_FILENAME, filename);
            	sendBroadcast(broadcastIntent);
            	return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// error condition
		setStatus(PlaylistStatus.ERROR_SAVING);
		// filename may be null here, and is then left out of the broadcast.
		broadcastError(filename, null);
	}
	
	/**
	 * Sets the playlist status now and in the preferences... use caution
	 */
	private void setStatus(PlaylistStatus s) {
		// The field is set first because broadcastError and the NOT_LOADED broadcast read it as
		// their status extra.
		status = s;
		SharedPreferences sp = getSharedPreferences(PL_MAN_NAME, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString(PREF_STATUS, s.name());			
				// commit() writes synchronously, so the new status is stored before any broadcast
				// that follows, and a receiver calling readStatus sees it.
				spe.commit();
			}
		}
	}

	/**
	 * Sends a broadcast message with the current state code and perhaps a
	 * filename and/or playlist ID
	 * @param filename   The filename that was passed in with the intent, if any
	 * @param playlistID The ID of the current playlist, if any
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PL_MAN_BROADCAST_ERROR);					
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PL_MAN_EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(PL_MAN_EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra(PL_MAN_EXTRA_PLAYLIST_ID, playlistID);
		}
    	sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Gets whether a collection is currently being expanded
	 * @return Whether the collection is being expanded
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets whether the background manager is currently loading or
	 * expanding a playlist
	 * @param cw  The context from which this check is being made
	 * @return Whether a playlist is currently being loaded or expanded
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Gets whether the background manager is currently saving or
	 * expanding a collection
	 * @return Whether the collection is being saved or expanded
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
        super.onCreate();
    }
	
	@Override
	public void onDestroy() {
		// stop any loading and expansion processes that have been started
		// but that aren't done yet
		if (status != PlaylistStatus.SAVING) {
			// Reached only when not SAVING, so a save already under way is left to finish. The
			// expander below is cancelled whatever the status.
			if (playlistStore != null &&
				(playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (expander != null &&
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * The workhorse of the intent service
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
        	final String action = intent.getAction();
	        if (PL_MAN_ACTION_LOAD.equals(action)) {
	        	setStatus(PlaylistStatus.LOADING);
	        	
	        	Playlist p = null;
	        	
				String storedPlaylist = intent.getStringExtra(PL_MAN_EXTRA_FILENAME);
				// Defaults to one day (86,400,000 ms) when the extra is absent; pass 0 to accept a
				// playlist of any age.
				long maxAge = intent.getLongExtra(PL_MAN_EXTRA_MAX_AGE_IN_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (storedPlaylist != null && !"".equals(storedPlaylist)) {
					// The expander checked after this call may be left over from an earlier EXPAND
					// handled by this instance, and a cancelled one also ends this load.
					p = loadPlaylist(storedPlaylist, maxAge);
					
					// a cancel request or a cancelled helper ends the load
					if (cancelled ||
						(playlistStore != null && playlistStore.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(storedPlaylist, null);
					}
					else {
						// loaded if p is not null; otherwise, not found
						if (p != null) {
							// successful load!
							if (p != null) {
								Intent broadcastIntent = new Intent();
			                	broadcastIntent.setAction(PL_MAN_BROADCAST_PLAYLIST_LOADED);						
			                	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                	// Set before the broadcast so that receivers calling
			                	// getCurrentPlaylist already get the new playlist. The field is
			                	// static, so it is shared by all instances and outlives the
			                	// service.
			                	currentPlaylist = p;
			                	broadcastIntent.putExtra(PL_MAN_EXTRA_FILENAME, storedPlaylist);
				            	sendBroadcast(broadcastIntent);
							}
						}
						else {
							Intent broadcastIntent = new Intent();
		                	broadcastIntent.setAction(PL_MAN_BROADCAST_PLAYLIST_NOT_LOADED);						
		                	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                	// Carries the status left by loadPlaylist, such as STALE or NOT_FOUND,
		                	// so receivers can tell why nothing was loaded.
		                	broadcastIntent.putExtra(PL_MAN_EXTRA_STATUS, status.name());
		                	broadcastIntent.putExtra(PL_MAN_EXTRA_FILENAME, storedPlaylist);
			            	sendBroadcast(broadcastIntent);
						}
					}
				}
				else {
					// Reached when the filename extra is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(storedPlaylist, null);
				}
	        	
			} else if (PL_MAN_ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
	        	
	        	// current is the main collection
	        	Playlist current = currentPlaylist;
	        	Playlist p = null;
	        	// Expansion needs a playlist that was already loaded or set; without one it
	        	// reports ERROR_EXPANDING with no ID.
	        	if (current != null) {
	        		String playlistId = current.getId();
	    			// A missing resource ID extra reads as 0, which is not a valid resource ID, so
	    			// getStringArray below throws Resources.NotFoundException. All four extras
	    			// must be supplied.
	    			int filesResID         = intent.getIntExtra(PL_MAN_EXTRA_FILES_RES_ID, 0);
	    			int titlesResID        = intent.getIntExtra(PL_MAN_EXTRA_TITLES_RES_ID, 0);
	    			int descriptionsResID  = intent.getIntExtra(PL_MAN_EXTRA_DESCRIPTIONS_RES_ID, 0);
	    			int trackTypesResID    = intent.getIntExtra(PL_MAN_EXTRA_TRACK_TYPES_RES_ID, 0);
	    			String storedPlaylist  = intent.getStringExtra(PL_MAN_EXTRA_FILENAME);
	    			boolean saveAfterExpanding = false;
	    			// A null filename passes this check; the later save then rejects it and
	    			// reports ERROR_SAVING.
	    			if (!"".equals(storedPlaylist)) {
	    				saveAfterExpanding = intent.getBooleanExtra(PL_MAN_EXTRA_SAVE_AFTER_EXPANDING, false);
	    			}
	    			
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						return;
					}
					else if (current != null){
						Resources r = getResources();
						if (r != null) {
							expander = new PlaylistExpander(current.getId(), current.getName());
							if (expander != null) {
								String[] files        = r.getStringArray(filesResID);
								String[] titles       = r.getStringArray(titlesResID);
								String[] descriptions = r.getStringArray(descriptionsResID);
								String[] trackTypes   = r.getStringArray(trackTypesResID);
								p = expander.withTracks(current.getTracks())
									        .withPlayMode(current.getPlaylistMode())
									        .withRepeatMode(current.getRepeatMode())
									        .withSelectedTrack(current.getCurrentIndex())
									        .withMediaResources(files, titles, descriptions, trackTypes)
									        .build(this);
							}
						}
					}
					
					// a cancelled expander ends the expansion
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						// expanded if p is not null
						if (p != null) {
							setStatus(PlaylistStatus.EXPANDED);
							
							// broadcast that expansion is done
							// main collection replaced by expanded copy
							if (p != null) {
								Intent broadcastIntent = new Intent();
			                	broadcastIntent.setAction(PL_MAN_BROADCAST_PLAYLIST_EXPANDED);						
			                	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                	// The expanded copy replaces the main collection before the
			                	// broadcast, and the broadcast carries the new playlist's ID.
			                	currentPlaylist = p;
			                	broadcastIntent.putExtra(PL_MAN_EXTRA_PLAYLIST_ID, p.getId());
				            	sendBroadcast(broadcastIntent);
							}
							// save, if requested
							if (saveAfterExpanding) {
			                	// Runs after the EXPANDED broadcast, so receivers hear of the
			                	// expansion before the save finishes or fails.
			                	savePlaylist(p, storedPlaylist);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
	    		
	        	} // current not null
	        	else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
	        } else if (PL_MAN_ACTION_SAVE.equals(action)) {
	        	setStatus(PlaylistStatus.SAVING);
	        	savePlaylist(currentPlaylist, intent.getStringExtra(PL_MAN_EXTRA_FILENAME));
	        } else if (PL_MAN_ACTION_CANCEL.equals(action)) {
	        	// cancelling is handled in onStartCommand
	        }
        }
		
	}
	
	@Override
    public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Audio133645_PlaylistManager.PL_MAN_ACTION_CANCEL.equals(action)) {
				// Runs on the main thread as soon as the intent arrives, while onHandleIntent may
				// still be busy with an earlier intent on the worker thread; the volatile flag
				// makes the change visible there.
				cancelled = true;
				
				// stop any loading and expansion processes that were started
				// but aren't done yet
				if (playlistStore != null) {
					// The store is marked cancelled even during a save, unlike in onDestroy.
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// stop self
				stopSelf();
			}
		}
		// The CANCEL intent is still queued to onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	// intent actions
	public static final String 
       PL_MAN_ACTION_CANCEL = "com.alridor.DangdutTarlingCirebonan.Audio133645.PlaylistManager.action.CANCEL",
	   PL_MAN_ACTION_LOAD   = "com.alridor.DangdutTarlingCirebonan.Audio133645.PlaylistManager.action.LOAD",
	   PL_MAN_ACTION_SAVE   = "com.alridor.DangdutTarlingCirebonan.Audio133645.PlaylistManager.action.SAVE",
	   PL_MAN_ACTION_EXPAND = "com.alridor.DangdutTarlingCirebonan.Audio133645.PlaylistManager.action.EXPAND";

	// intent extra keys
	public static final String 
	   PL_MAN_EXTRA_FILENAME        	 = "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME",
	   PL_MAN_EXTRA_MAX_AGE_IN_MILLISECS = "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.MAX_AGE_MILLISECS",
       PL_MAN_EXTRA_PLAYLIST_ID          = "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.PLAYLIST_ID",
	   PL_MAN_EXTRA_STATUS               = "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS",
       PL_MAN_EXTRA_FILES_RES_ID         = "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILES_RES_ID",
	   PL_MAN_EXTRA_TITLES_RES_ID        = "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TITLES_RES_ID",
	   PL_MAN_EXTRA_DESCRIPTIONS_RES_ID  = "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	   PL_MAN_EXTRA_TRACK_TYPES_RES_ID   = "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	   PL_MAN_EXTRA_SAVE_AFTER_EXPANDING = "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// SharedPreferences
	public static final String 
	   PL_MAN_NAME = "com.alridor.DangdutTarlingCirebonan.Audio133645.PlaylistManager",
	   PREF_STATUS   = "STATUS";
	
	// Broadcasts
	public static final String 
	       PL_MAN_BROADCAST_ERROR            = "com.alridor.DangdutTarlingCirebonan.Audio133645.PlaylistManager.broadcast.ERROR",
	       PL_MAN_BROADCAST_PLAYLIST_LOADED     = "com.alridor.DangdutTarlingCirebonan.Audio133645.PlaylistManager.broadcast.PLAYLIST_LOADED",
	       PL_MAN_BROADCAST_PLAYLIST_NOT_LOADED = "com.alridor.DangdutTarlingCirebonan.Audio133645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
	       PL_MAN_BROADCAST_PLAYLIST_SAVED      = "com.alridor.DangdutTarlingCirebonan.Audio133645.PlaylistManager.broadcast.PLAYLIST_SAVED",
	       PL_MAN_BROADCAST_PLAYLIST_EXPANDED   = "com.alridor.DangdutTarlingCirebonan.Audio133645.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

}
