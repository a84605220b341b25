/*
 * Runs playlist jobs on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * stored playlist and rejects it when too old. EXPAND builds a track list from the current
 * playlist plus string-array resources and may save it, and SAVE writes the current playlist to a
 * file. Outcomes go out as default-category broadcasts, and each step records a status in a field
 * and in private preferences that the static helpers read. The static current playlist carries
 * results between intents, so EXPAND and SAVE need an earlier LOAD or setCurrentPlaylist. CANCEL
 * acts in onStartCommand.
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
 * IntentService to manage playlists. It manages the loading of a playlist 
 * with a check of its age, the expansion of a playlist to its audio tracks, 
 * and the save/load of expanded playlists in a file.
 * 
 */

public class Audio133651_PlaylistManager extends IntentService {

    /**
     * The action and broadcast strings include this class's number, while the extra keys further
     * down do not, so intents are matched on these actions but use plain extra names.
     */
    public static final String PLAYLIST_MANAGER_LOAD      =
            "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.action.LOAD";
    public static final String PLAYLIST_MANAGER_EXPAND    =
            "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.action.EXPAND";
    public static final String PLAYLIST_MANAGER_ERROR     =
            "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.ERROR";
    public static final String PLAYLIST_MANAGER_SAVE      =
            "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.action.SAVE";
    public static final String PLAYLIST_MANAGER_SAVED      =
            "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_MANAGER_LOADED    =
            "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_MANAGER_NOT_LOADED    =
            "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_MANAGER_EXPANDED    =
            "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_MANAGER_CANCEL     =
            "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.action.CANCEL";
    
    /**
     * Names the private preferences file that holds the last status under the key STATUS;
     * setStatus writes it and readStatus reads it, so the status outlives this instance and can be
     * read without one.
     */
    private static final String PREFERENCES_NAME = 
            "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager";
    
    public static final String PLAYLIST_MANAGER_EXTRA_FILENAME            =
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; a value of zero or below turns the age check in loadPlaylist off entirely.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS  =
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID   =
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Honoured only when the filename extra is not the empty string; see the EXPAND branch of
     * onHandleIntent.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING   =
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Each of the four resource-id extras names a string array; a missing extra reads as 0 and is
     * handed to getStringArray unchanged.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID  =
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILES_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID  =
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TITLES_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID  =
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID  =
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Carries a PlaylistStatus name in error and not-loaded broadcasts, taken from the status
     * field at the moment of sending.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_STATUS           =
            "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS";
    
    /**
     * store and expander are assigned on the worker thread and read on the main thread by
     * onStartCommand and onDestroy, hence volatile; each new job replaces the previous object.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and reset nowhere in this class, so any later LOAD or EXPAND handled
     * by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value given to setStatus; broadcastError and the not-loaded broadcast read
     * it, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Static, so it survives this service being destroyed and recreated and is shared with callers
     * of getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist;
    
    public Audio133651_PlaylistManager() {
        super("Audio133651_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // A store still pending or running is marked cancelled, except while status is SAVING so a
        // save is not flagged; a live expander is cancelled the same way before the worker is torn
        // down.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;
        
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called when a new intent to be handled is received.
     * 
     * @param intent
     *            an Intent object describing the role we
     *            should play.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            // Intents reach this method one at a time on the worker thread, so a LOAD, EXPAND and
            // SAVE sent in that order run in that order and each sees the currentPlaylist left by
            // the one before.
            if (PLAYLIST_MANAGER_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename =
                    intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                // The default limit is 86,400,000 ms, one day.
                final long maxAge =
                    intent.getLongExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            
                // Rejects a missing or empty filename before any store is made; when the filename
                // is null the error broadcast carries only the status, since broadcastError drops
                // null extras.
                if (!(filename != null && !"".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            
                playlist = loadPlaylist(filename, maxAge);
                
                // Checked after loadPlaylist returns, so a CANCEL that arrived during the read
                // overrides the FRESH or STALE status set there; expander here is whatever an
                // earlier EXPAND on this instance left.
                if (cancelled || (store != null && store.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    // Status is already FRESH from loadPlaylist; the playlist becomes the shared
                    // current one before the broadcast, so receivers calling getCurrentPlaylist
                    // see it.
                    currentPlaylist = playlist;
                    if (playlist != null) {
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(PLAYLIST_MANAGER_LOADED);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistLoadedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                        sendBroadcast(playlistLoadedIntent);
                    }
                } else {
                    // This covers stale, missing and unreadable files, and the status extra tells
                    // them apart. It is ERROR_LOADING when the store failed without throwing.
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction(PLAYLIST_MANAGER_NOT_LOADED);
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistNotLoadedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
                    playlistNotLoadedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                    sendBroadcast(playlistNotLoadedIntent);
                }
                
            } else if (PLAYLIST_MANAGER_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever currentPlaylist holds; with none it fails at once with
                // ERROR_EXPANDING and a broadcast that has neither filename nor id.
                Playlist preview = currentPlaylist;
                Playlist expanded = null;
                String id = null;
                int filesResId = 0, titlesResId = 0, descriptionsResId = 0, typesResId = 0;
                String filename = "";
                boolean saveAfterExpanding = false;
                
                // Expand preview to expanded version
                if (preview == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    id = preview.getId();
                    filesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    typesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist later rejects it and reports
                    // ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                
                // The cancel flag is checked here before any work, and cancellation during the
                // build is caught afterwards through expander.isCancelled().
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, preview.getId());
                    return;
                } else if (preview != null) {
                    String[] filepaths = null;
                    String[] titles = null;
                    String[] descriptions = null;
                    String[] trackTypes = null;
                    Resources res = getResources();
                    if (res != null) {
                        // The new expander is stored in the field before building, so a CANCEL
                        // arriving during build can reach it through onStartCommand.
                        expander = new PlaylistExpander(preview.getId(), preview.getName());
                        if (expander != null) {
                            filepaths = res.getStringArray(filesResId);
                            titles = res.getStringArray(titlesResId);
                            descriptions = res.getStringArray(descriptionsResId);
                            trackTypes = res.getStringArray(typesResId);
                            
                            // The builder takes the preview's tracks, play mode, repeat mode and
                            // selected index, then the four resource arrays; build receives the
                            // service as its Context.
                            expanded = expander
                                    .withTracks(preview.getTracks())
                                    .withPlayMode(preview.getPlaylistMode())
                                    .withRepeatMode(preview.getRepeatMode())
                                    .withSelectedTrack(preview.getCurrentIndex())
                                    .withMediaResources(filepaths, titles, descriptions, trackTypes)
                                    .build(this);
                        }
                    }
                }
                
                // A cancelled expander takes precedence over a non-null result, so a build that
                // completed while being cancelled is discarded and currentPlaylist is left
                // unchanged.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    currentPlaylist = expanded;
                    if (expanded != null) {
                        Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction(PLAYLIST_MANAGER_EXPANDED);
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistExpandedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, expanded.getId());
                        sendBroadcast(playlistExpandedIntent);
                    }
                    
                    // The save runs after the EXPANDED broadcast, so status moves on from EXPANDED
                    // to SAVED or ERROR_SAVING and a second broadcast follows.
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (PLAYLIST_MANAGER_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; with no current playlist or no
                // filename the job ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME));
            } else if (PLAYLIST_MANAGER_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    static Playlist getCurrentPlaylist() {        
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }
    
    /**
     * Returns UNKNOWN when no status was ever written; valueOf throws IllegalArgumentException if
     * the stored text names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus output = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences
                (PREFERENCES_NAME, ContextWrapper.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            output = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return output;
    }
    
    /**
     * These tests read the persisted status, not the field, so they work from any ContextWrapper
     * even when no instance of this service exists; a status never moved past LOADING or EXPANDING
     * keeps them returning true.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Puts a fresh store in the field so onStartCommand can cancel it, then returns a playlist
     * only when the read was neither cancelled nor failed and passes the age test; otherwise null,
     * with status STALE, ERROR_LOADING or NOT_FOUND, or still LOADING when only cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist output = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The clock is read before the load, so time spent reading the file is not counted
                // in the age.
                long now = System.currentTimeMillis();
                
                store.load(this, filename);
                // nothing is returned when reading was cancelled or failed
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // Stale when the timestamp lies in the future (age below 0) or is older than
                    // maxAge: now 90,000,000 and timestamp 2,000,000 give age 88,000,000, above
                    // the default 86,400,000, so STALE and no conversion.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        output = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return output;
    }

    /**
     * Saves only with a playlist and a non-empty filename; success broadcasts SAVED and returns
     * early, while bad arguments or an IOException both fall through to ERROR_SAVING and an error
     * broadcast. The new store replaces the field while status is SAVING, which onDestroy checks.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                
                Intent playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction(PLAYLIST_MANAGER_SAVED);
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                sendBroadcast(playlistSavedIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Updates the field first, then persists the name with commit(), which writes synchronously on
     * this thread, so readStatus sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("STATUS", newStatus.name());
                prefsEdit.commit();
            }
        }
    }
    
    /**
     * Every error broadcast carries the current status name, which is how receivers tell failure
     * kinds apart; filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(PLAYLIST_MANAGER_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
        if (filename != null) errorIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
        if (playlistId != null) errorIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(errorIntent);
    }
    
    /**
     * Runs on the main thread before the intent is queued, so CANCEL can flag the job the worker
     * is busy with instead of waiting behind it; super still queues the CANCEL intent, which
     * onHandleIntent then ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && PLAYLIST_MANAGER_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
}
