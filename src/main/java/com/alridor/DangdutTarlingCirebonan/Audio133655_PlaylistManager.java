/*
 * Loads, expands and saves playlists from intents that an IntentService processes in sequence on
 * its worker thread, and announces each result through broadcasts. The playlist in use is kept in
 * a static field, set after a successful load or expansion or through setCurrentPlaylist, and both
 * SAVE and EXPAND act on it, so one of those must happen first. setStatus records each step in a
 * field and commits it to private SharedPreferences, from which the static status queries read
 * without needing the service. CANCEL is acted on in onStartCommand, which marks the store or
 * expander in progress as cancelled and stops the service.
 */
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
 * IntentService untuk loading, saving playlist bentuk file, ekspansi file audio lokal.
 * Menyediakan {@link #getCurrentPlaylist()} sebagai getter untuk objek Playlist global.
 * 
 * @see android.app.IntentService
 * @see Playlist
 * 
 */
public class Audio133655_PlaylistManager extends IntentService {
	
	public Audio133655_PlaylistManager() {
		super("Audio133655_PlaylistManager");
	}

	/**
	 * One value per process, shared by all instances of this service; changed only by a successful
	 * load or expansion or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Held in fields so that cancellation from onStartCommand or onDestroy, on another thread, can
	 * reach the running task; volatile makes the change visible to the worker.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;

	/**
	 * Last status passed to setStatus, read by onDestroy and broadcastError without a preferences
	 * lookup.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL sets this, and nothing resets it, so every later LOAD and EXPAND on this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Me-load playlist.
	 * 
	 * @param playlistFilename nama file playlist untuk di-load; playlist akan dimuat dari local storage
	 * 					
	 * @param maxAgeAllowedMs
	 * 					max usia playlist dalam ms; 0 atau kurang berarti usia tidak dicek
	 * 
	 * @return
	 * 			playlist; null bila playlist kedaluwarsa (stale), tidak ditemukan, 
	 * 			dibatalkan, atau gagal dimuat.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeAllowedMs) {
		// Stays null unless the store loads without being cancelled or failing and the age check
		// passes; each other path records its reason in the status.
		Playlist playlist = null;
		
		store = new PlaylistStore();

		if (store != null) {
			try {
				// Read before loading, so the time spent reading the file is not added to the age.
				final long TIME_NOW = System.currentTimeMillis();
				
				store.load(this, playlistFilename);
				
				// If the store reports cancellation, status stays LOADING; an error without throwing
				// sets ERROR_LOADING. Either way null is returned.
				if (!store.isCancelled() && !store.isFailed()) {
					boolean isMaxAgeAllowedCheck = maxAgeAllowedMs > 0;
					
					long oldness = TIME_NOW - store.timestamp;
					
					boolean isNotStale;
					
					// Example with the default one-day limit of 86,400,000 ms: a timestamp
					// 90,000,000 ms old exceeds it and is STALE, and so is a future timestamp,
					// whose oldness is negative. A limit of 0 or less skips the test.
					if (isMaxAgeAllowedCheck && (oldness < 0 || oldness > maxAgeAllowedMs)) {
						isNotStale = false;
					} else {
						isNotStale = true;
					}
					
					if (!isNotStale) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// A stale file is read but never converted; only a fresh one becomes a
						// Playlist.
						playlist = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught before the more general IOException, so a missing file reports NOT_FOUND
				// instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Mengambil status dari SharedPrefs.
	 * 
	 * @param ctx
	 * context untuk mengakses SharedPrefs.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		// UNKNOWN until a status has been committed; otherwise the stored name is mapped back to
		// the enum constant written by setStatus.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Preferences name and key must match setStatus, or every query falls back to UNKNOWN.
		SharedPreferences prefs = ctx.getSharedPreferences("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				 status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	/**
	 * Me-set objek Playlist ke global code
	 * 
	 * @param pl
	 * 		object Playlist
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * Me-save playlist untuk file local.
	 * 
	 * @param pl
	 * 			objek Playlist untuk di-save
	 * @param filename
	 * 			nama file untuk menyimpan playlist
	 */
	private void savePlaylist(Playlist pl, String filename) {
		// A null playlist, a null or empty filename, or an IOException during save each lead to
		// ERROR_SAVING and an ERROR broadcast; PLAYLIST_SAVED goes out only after save returns.
		boolean error = false;
		
		if (pl == null || filename == null || "".equals(filename)) {
			error = true;
		} else {
			setStatus(PlaylistStatus.SAVING);
			
			// Overwrites the field, so any loading store held before can no longer be cancelled
			// through it.
			store = new PlaylistStore(pl);
		
			if (store != null) {
				try {
					store.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);

					Intent bcast = new Intent();
					
				    bcast.setAction("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.broadcast.PLAYLIST_SAVED");
				    bcast.addCategory(Intent.CATEGORY_DEFAULT);
				    bcast.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", filename);
					
				    sendBroadcast(bcast);
				    
				} catch (IOException e) {
					e.printStackTrace();
					
					error = true;
				}
			} 
		}
		
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit is synchronous, so the preference holds the new status before any broadcast the
	 * caller sends next.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sp = getSharedPreferences("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager", MODE_PRIVATE);
		
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			
			if (e != null) {
				e.putString("STATUS", status.name());
				
				e.commit();
			}
		}
	}
	
	/**
	 * Carries the status currently in the field, so each caller sets its error status first;
	 * filename and id extras are added only when present.
	 */
	private void broadcastError(String filename, String id) {
		Intent i = new Intent();
		
	    i.setAction("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.broadcast.ERROR");
	    i.addCategory(Intent.CATEGORY_DEFAULT);
	    i.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS", this.status.name());
	    
	    if (filename != null) {
	    	i.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", filename);
	    }

		if (id != null) {
			i.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.PLAYLIST_ID", id);
		}
			
	    sendBroadcast(i);
	}
	
	/**
	 * Based on the committed preference, so these answer from any context and still return the
	 * last state after the service stops.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus s = readStatus(ctx);
		
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus s = readStatus(ctx);
		
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// batalkan task di store kecuali sedang menyimpan
		if (! (status == PlaylistStatus.SAVING) ) {
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}
		
		// batalkan task expander apabila masih pending atau berjalan
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {		
		// Queued intents are handled one at a time on the worker thread, so loads, expansions and
		// saves in this service never run together; a null intent or an unmatched action is
		// ignored.
		if (intent != null) {
			final String action = intent.getAction();
			
			/** 
			 *
			 * == LOAD ==
			 * 
			 */
			if ("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = 
					intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME");
				
				//set default aktif cek usia file playlist
				long maxAgeAllowed = 
					intent.getLongExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				
				boolean validFilename = 
					(filename != null && !"".equals(filename));

				Playlist playlist = null;
				
				if (validFilename) {
					// Without the MAX_AGE_MILLISECS extra the limit is one day; 0 or less disables
					// the age test.
					playlist = loadPlaylist(filename, maxAgeAllowed);
					
					// Checked again after loading, because a CANCEL can arrive on the main thread
					// while the store is reading; a cancelled load reports CANCELLED_LOADING, even
					// with a playlist read, and does not replace the static playlist.
					if (! cancelled &&
						(store == null || !store.isCancelled()) && 
						(expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent bcast = new Intent();
								bcast.setAction("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.broadcast.PLAYLIST_LOADED");
							    bcast.addCategory(Intent.CATEGORY_DEFAULT);
							    // A successful, uncancelled load is the only way a LOAD changes
							    // the static playlist.
							    currentPlaylist = playlist;
							    bcast.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", filename);
								
							    sendBroadcast(bcast);
						    }
						} else {
							Intent bcast = new Intent();
							bcast.setAction("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						    bcast.addCategory(Intent.CATEGORY_DEFAULT);
						    // STATUS carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
						    bcast.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS", this.status.name());
						    bcast.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", filename);
						    
						    sendBroadcast(bcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename fails before any store is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			/**
			 * 
			 * == EXPAND ==
			 * 
			 */
			else if ("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.action.EXPAND".equals(action)) {
				/**
				 * Panggil ekspansi playlist
				 */
				setStatus(PlaylistStatus.EXPANDING);
				String id = null;
				// Expansion starts from the current static playlist; without one, it reports
				// ERROR_EXPANDING with no playlist id.
				Playlist pl = currentPlaylist;
								
				if (pl != null) {
					// The four resource id extras below are each passed to getStringArray and must
					// name string array resources; their default of 0 names none.
					id = pl.getId();
					
					/*
					 * ambil id resource dari intent
					 */
					final int filesResId = 
						intent.getIntExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = 
						intent.getIntExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = 
						intent.getIntExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = 
						intent.getIntExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					/*
					 * ambil filename & apakah playlist disimpan setelah ekspansi
					 */
					final String filename =
						intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME");
					
					// A null filename also passes this test; savePlaylist then refuses it and
					// sends ERROR_SAVING after a successful expansion.
					boolean saveAfterExpand = !"".equals(filename) 
							&& intent.getBooleanExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist newPlaylist = null;
					
					// A CANCEL that arrived earlier ends the request here, before an expander is
					// created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.getId());
						return;
					} else if (pl != null) {
						Resources r = getResources();
						
						if (r != null) {
							// Assigned to the field before build runs, so a CANCEL during the
							// build can cancel it.
							expander = new PlaylistExpander(pl.getId(), pl.getName());
							
							if (expander != null) {
								String[] fileNames = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] descriptions = r.getStringArray(descriptionsResId);
								String[] trackTypes = r.getStringArray(trackTypesResId);
								
								
								// Tracks, modes and selected track come from the current playlist;
								// the resources add the tracks they list or expand.
								newPlaylist = 
									expander
									  .withTracks( pl.getTracks() )
									  .withPlayMode( pl.getPlaylistMode() )
									  .withRepeatMode( pl.getRepeatMode() )
									  .withSelectedTrack( pl.getCurrentIndex() )
									  .withMediaResources(fileNames, titles, descriptions, trackTypes)
									  .build(this);
							}
						}
					}
					
					/*
					 * cek apakah proses expanding dibatalkan
					 */
					if (expander != null && expander.isCancelled()) {
						// Cancellation outranks a finished result: the built playlist is discarded
						// and the static playlist stays as it was.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (newPlaylist != null) {
							Intent bcast = new Intent();
							bcast.setAction("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						    bcast.addCategory(Intent.CATEGORY_DEFAULT);
						    
						    currentPlaylist = newPlaylist;
						    
					    	bcast.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							
						    sendBroadcast(bcast);
					    }
						
						// Runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED
						// first, then the save result.
						if (saveAfterExpand) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			/**
			 * 
			 * == SAVE ==
			 * 
			 */
			else if ("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever the static playlist holds now; when it is null, savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = 
						intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME");
				
				Playlist playlist = currentPlaylist;
				
				savePlaylist(playlist, filename);
			}
			/**
			 * cancel service; ditangani di onStartCommand
			 */
			else if ("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.action.CANCEL".equals(action)) {
				
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread for each delivered intent, before it is queued, so CANCEL can
		// act while the worker is still busy; the CANCEL intent still goes to super and later
		// reaches onHandleIntent, which ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.alridor.DangdutTarlingCirebonan.Audio133655.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// Without a start id, stopSelf stops the service regardless of queued intents,
				// leading to onDestroy.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
