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

// Class Audio133657_PlaylistManager
//
// This class provides a service to manage playlists:
//   Load playlists from persistent storage;
//   Expand loaded playlists;
//   Save expanded playlists to persistent storage.
public class Audio133657_PlaylistManager extends IntentService {
    
    // Keys for shared preferences. These are valid names for both files and preferences
    private static final String PLAYLISTMGR_PREF_FILENAME                = "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager";
    private static final String PLAYLISTMGR_PREF_STATUS                  = "STATUS";
    
    /**
     * Static so the playlist outlives this service instance, which stops once its queue is empty;
     * EXPAND and SAVE work on what an earlier LOAD, EXPAND or setCurrentPlaylist left here.
     */
    private static Playlist currentPlaylist;
    
    // Variables accessed by multiple threads
    private volatile PlaylistStatus status;
    /**
     * Assigned on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    
    // true: a CANCEL action has been received; cancel loading / expanding
    // false: no cancellation requested; proceed with normal workflow
    private volatile boolean cancelled;

    // Construct
    public Audio133657_PlaylistManager() {
        // The name is used for the worker thread.
        super("Audio133657_PlaylistManager");
        // status must be non-null before the first setStatus because broadcastError calls
        // status.name().
        status = PlaylistStatus.UNKNOWN;
    }
    
    // Create service
    @Override
    public void onCreate(){
        super.onCreate();
    }
    
    // Stop service
    @Override
    public void onDestroy(){
        // Cancel tasks that take long to run, but not save;
        //   if saving is in progress, let it be saved
        if (status != PlaylistStatus.SAVING && 
            playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            // Skipped while SAVING so a write in progress is allowed to finish.
            playlistStore.state = TaskState.CANCELLED;
        }
        // If the playlist expander is still running, cancel it
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * IntentService hands intents to one worker thread one at a time, so LOAD, EXPAND and SAVE
     * never overlap each other.
     */
    @Override
    protected void onHandleIntent(Intent workIntent){
        if (workIntent != null) {
            final String action = workIntent.getAction();
            // Load this playlist
            if ("com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.action.LOAD".equals(action)) {
                // Set status to loading, in case of cancellation
                setStatus(PlaylistStatus.LOADING);
                // Get a filename and a max age for the playlist
                final String filename      = workIntent.getStringExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME");
                final long maxAgeMillis    = workIntent.getLongExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                    // Default is one day
                    DateUtils.DAY_IN_MILLIS);
                // Can't load a playlist without a filename
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Null for stale, missing, unreadable or cancelled files; status records which
                    // of these applies.
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);                    
                    // Don't broadcast the playlist if the task was cancelled
                    if (cancelled || 
                        (playlistStore != null && playlistStore.isCancelled()) || 
                        (playlistExpander != null && playlistExpander.isCancelled())) {
                        
                        // Cancellation is checked before the null test, so a cancelled load
                        // reports CANCELLED_LOADING even when no playlist was built.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Notify other components
                        if (playlist != null) {
                            // currentPlaylist is assigned before sendBroadcast, so a receiver
                            // calling getCurrentPlaylist gets the new playlist.
                            final Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction("com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                           
                            // Save a reference to the loaded playlist
                            currentPlaylist = playlist;
                            
                            playlistLoadedIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // Notify other components that the playlist was not loaded
                        final Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction("com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // Carries STALE, NOT_FOUND or ERROR_LOADING so receivers can tell why
                        // nothing was loaded.
                        playlistNotLoadedIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else if ("com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.action.EXPAND".equals(action)) {
                // Set status to expanding in case of cancellation
                setStatus(PlaylistStatus.EXPANDING);
                
                // Try and get the playlist, which should have been loaded before
                final Playlist playlist = getCurrentPlaylist();
                // EXPAND needs a playlist already in currentPlaylist; otherwise it reports
                // ERROR_EXPANDING without ids.
                if (playlist != null) {
                    // In case of error, broadcast the playlist id
                    final String playlistId = playlist.getId();
                    // Get resource identifiers of files, titles, descriptions and track types
                    final int filesResourceId        = workIntent.getIntExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId       = workIntent.getIntExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = workIntent.getIntExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId   = workIntent.getIntExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    // Get optional filename where to save expanded playlist
                    final String filename = workIntent.getStringExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME");
                    // Save playlist after expanding if the filename is not empty and the appropriate flag is set
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                        workIntent.getBooleanExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A null filename passes the saveAfterExpanding test above; savePlaylist then
                    // reports ERROR_SAVING after the expansion succeeds.
                    Playlist expandedPlaylist;

                    // Don't expand if a cancellation has been requested
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist == null) {
                        expandedPlaylist = null;
                    } else {
                        final Resources resources = getResources();
                        if (resources == null) {
                            expandedPlaylist = null;
                        // Everything is present, let's do the expansion
                        } else {
                            playlistExpander = new PlaylistExpander(
                                playlist.getId(), 
                                playlist.getName());
                            if (playlistExpander == null) {
                                expandedPlaylist = null;
                            } else {
                                // A missing resource extra leaves its id at 0. getStringArray
                                // cannot resolve 0 and throws Resources.NotFoundException, which
                                // nothing here catches.
                                final String[] files = resources.getStringArray(filesResourceId);
                                final String[] titles = resources.getStringArray(titlesResourceId);
                                final String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                final String[] trackTypeNames = resources.getStringArray(trackTypesResourceId);
                            
                                expandedPlaylist = playlistExpander.withTracks(playlist.getTracks())
                                    .withPlayMode(playlist.getPlaylistMode())
                                    .withRepeatMode(playlist.getRepeatMode())
                                    .withSelectedTrack(playlist.getCurrentIndex())
                                    .withMediaResources(files,titles,descriptions,trackTypeNames)
                                    .build(this);
                            }
                        }
                    }
                
                    // If the playlist expansion was cancelled, send a cancellation message back to the calling activity
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Checked before the null result so a cancellation during build reports
                        // CANCELLED_EXPANDING, not ERROR_EXPANDING.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    // If the playlist expansion failed, send an error message back to the calling activity
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // If the playlist expansion was successful, send a broadcast with the new playlist id to the calling activity
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // currentPlaylist is replaced before the broadcast so receivers read
                            // the expanded playlist.
                            final Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // Save the reference to the expanded playlist
                            currentPlaylist = expandedPlaylist;
                            
                            // Send the id of the expanded playlist
                            playlistExpandedIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        
                        // Save the expanded playlist if requested
                        if (saveAfterExpanding) {
                            // Runs after PLAYLIST_EXPANDED is sent. Status moves from EXPANDED to
                            // SAVING, then SAVED or ERROR_SAVING, and a failed save sends ERROR
                            // after the expansion broadcast.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }        
            } else if ("com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.action.SAVE".equals(action)) {
                // Set status to saving, in case of cancellation
                setStatus(PlaylistStatus.SAVING);
                
                // Try and save the current playlist
                final Playlist playlist = getCurrentPlaylist();
                // Use the filename from the intent
                final String filename = workIntent.getStringExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME");
                // Saves whatever currentPlaylist holds; if it is null, the result is ERROR_SAVING.
                savePlaylist(playlist, filename);
            } else if ("com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called when the service is started.
     *   On a CANCEL action, cancels the running tasks and stops the service.
     * @param intent           The intent containing the action and info for the task the service is running.
     * @param flags            Additional data about this start request, provided by the OS.
     * @param startId          A unique integer representing this specific request to start.
     */    
    @Override
    public int onStartCommand(Intent intent,int flags,int startId) {
        // Runs on the main thread while onHandleIntent runs on the worker thread, so CANCEL is
        // acted on here instead of waiting in the queue behind the task it should stop.
        if (intent != null) {
            final String action = intent.getAction();
            // If a CANCEL action has been destined to PlaylistManager,
            //   cancel what is running
            if ("com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.action.CANCEL".equals(action)) {
                // Checked by onHandleIntent before broadcasting results
                cancelled = true;
                // Cancel loading or saving in progress
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                // Cancel expansion in progress
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf() without a start id stops the service even if other intents are still
                // queued.
                stopSelf();
            }
        }
        // The super call queues the intent for onHandleIntent; without it no LOAD, EXPAND or SAVE
        // would ever run. A queued CANCEL reaches onHandleIntent only as a no-op.
        return super.onStartCommand(intent,flags,startId);
    }
    
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Working copy
        Playlist playlist = null;
        
        // Create a new store to hold the playlist that is loaded
        playlistStore = new PlaylistStore();

        if (playlistStore != null) {
            try {
                // Get ms since 1970
                final long currentTimeMillis = System.currentTimeMillis();
                // The clock is sampled before reading, so time spent reading does not count toward
                // the file's age.
                playlistStore.load(this, filename);
                // Only build the playlist if reading was neither cancelled nor failed
                if (!playlistStore.isCancelled() && !playlistStore.isFailed())  {
                    // Time when the playlist was saved
                    final long savedAsMillis = playlistStore.timestamp;
                    // Refuse stale files: the saved timestamp is in the future
                    //   or the difference between saved and current is greater than the max age of the playlist
                    final long millisAgo = (currentTimeMillis - savedAsMillis);
                    // Playlist age will be checked only if there is a max age for the playlist
                    if (maxAgeMillis > 0 && (millisAgo < 0 || millisAgo > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Example: saved 2 hours ago gives millisAgo = 7,200,000, within
                        // 86,400,000, so the playlist is fresh. A maxAgeMillis of 0 or less skips
                        // the age check entirely.
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        // Don't allow save without a playlist or a filename
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Get an instance of the class holding the playlist
            playlistStore = new PlaylistStore(playlist);

            if (playlistStore == null) {
                return;
            }else {
                try {
                    // Save the playlist to the file
                    playlistStore.save(this, filename);

                    // Return updated status and send this back
                    setStatus(PlaylistStatus.SAVED);

                    final Intent intent = new Intent();
                    intent.setAction("com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException ex) {
                    // The exception is not rethrown; the status check below reports the failure.
                    ex.printStackTrace();
                }
            }

            // Only a completed write sets SAVED, so any other status here means the write threw.
            if (!PlaylistStatus.SAVED.equals(status)) {
                // Return error status and send this back
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
    
    /**
     * The field is set before the preferences write because broadcastError and the save check read
     * the field, not the stored value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;        
        SharedPreferences statusPrefs = 
            getSharedPreferences(PLAYLISTMGR_PREF_FILENAME, Context.MODE_PRIVATE);
        if (statusPrefs != null) {            
            SharedPreferences.Editor statusPrefsEditor = statusPrefs.edit();
            
            if (statusPrefsEditor != null) {
                statusPrefsEditor.putString(PLAYLISTMGR_PREF_STATUS, status.name());
                // commit() writes synchronously, so a component calling readStatus after this
                // returns sees the new status.
                statusPrefsEditor.commit();
            }
        }
    }
    
    // Broadcast the current status as an error; filename and playlist id are optional
    private void broadcastError(String filename, String playlistId) {
        // Notify other components
        final Intent intent = new Intent();
        intent.setAction("com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status field, so every caller sets the error status before calling this.
        intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }
    
    // Read status
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        // Stored names are parsed with PlaylistStatus.valueOf, which throws
        // IllegalArgumentException for a name not in the enum, so renaming a constant breaks
        // reading a status stored under the old name.
        SharedPreferences statusPrefs = 
            context.getSharedPreferences(PLAYLISTMGR_PREF_FILENAME, Context.MODE_PRIVATE);
        
        // Keep UNKNOWN if no status has been stored yet
        if (statusPrefs != null && statusPrefs.contains(PLAYLISTMGR_PREF_STATUS)) {
            // The status is stored by its enum name
            status = PlaylistStatus.valueOf(statusPrefs.getString(PLAYLISTMGR_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    // Check if loading or expanding
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    // Check if saving or expanding
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    // Check if expanding
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        
        return (status == PlaylistStatus.EXPANDING);
    }
    
    // Expose current playlist
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    // Set current playlist
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
