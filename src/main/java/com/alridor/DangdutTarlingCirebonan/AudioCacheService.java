/*
 * Keeps an in-memory audio cache map for the app and runs its slow work in helper services:
 * AudioCacheSaver writes the map to a file, AudioCacheLoader reads one back, and FileDownloader
 * fetches audio into the cache folder. Requests arrive as start intents in onStartCommand or as
 * direct calls through the binder. Each helper reports back by broadcast to one of three inner
 * receivers, which update the map and the service's state fields and then send AudioCache
 * broadcasts of their own. The fields loadedFileName, pendingFileName, loadingFileName and
 * savingFileName link the saver and loader so that switchCache saves the current file before it
 * loads the next.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {	
	/**
	 * Name of the file whose contents are in cache. Only the loader receiver sets it, on LOADED.
	 * While it is empty, switchCache loads at once instead of saving first, and onDestroy saves
	 * nothing.
	 */
	String loadedFileName = "";	
	/**
	 * File to load once the running save finishes; empty means no load is waiting.
	 */
	String pendingFileName = "";
	private final Handler handler = new Handler();
	
	/**
	 * Each name marks the request in flight: a helper broadcast carrying a different name is
	 * ignored, and a second request for the same name is dropped by loadCache or saveCache.
	 */
	String loadingFileName;
	String savingFileName;
	boolean loading;
	boolean saving;
	
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * Every CacheStore method below forwards to this map. It is null after onDestroy, and the
	 * forwarders then return neutral defaults.
	 */
	CacheStore cache = new AudioCacheMap();	
	/**
	 * Set by setCallback. The map itself gets a ServiceCacheListener instead, so this value is
	 * never forwarded to it.
	 */
	CacheListener callback;
	
	@Override
	public IBinder onBind(Intent intent) {		
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}
	
	@Override
	public void onCreate() {
		// A null field or the AudioCacheMap.EMPTY instance is replaced by a new map before the
		// listener is attached.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			this.cache = new AudioCacheMap();
		
		cache.setCallback(new ServiceCacheListener(this));
		
		// Each receiver is created and registered only while its field is null, which keeps one
		// registration per receiver; onDestroy clears the fields again.
		if (downloaderReceiver == null) {
			IntentFilter fileDownloadedFilter = new IntentFilter("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.DOWNLOADED");
			fileDownloadedFilter.addAction("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.DOWNLOADING");
			fileDownloadedFilter.addAction("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.CANCELLED");
			fileDownloadedFilter.addAction("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.ERROR");				
			fileDownloadedFilter.addCategory(Intent.CATEGORY_DEFAULT);				
			downloaderReceiver = new FileDownloaderReceiver(this);
			
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, fileDownloadedFilter);
			}
		}
		
		// The saving and loading flags are reset at registration, so a new service instance starts
		// with no save or load in flight.
		if (saverReceiver == null) {
			IntentFilter cacheSavedFilter = new IntentFilter("com.alridor.DangdutTarlingCirebonan.AudioCacheSaver.broadcast.SAVED");			
			cacheSavedFilter.addAction("com.alridor.DangdutTarlingCirebonan.AudioCacheSaver.broadcast.CANCELLED");
			cacheSavedFilter.addAction("com.alridor.DangdutTarlingCirebonan.AudioCacheSaver.broadcast.ERROR");							
			cacheSavedFilter.addCategory(Intent.CATEGORY_DEFAULT);		
			saverReceiver = new AudioCacheSaverReceiver(this);			
			
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, cacheSavedFilter);			
				saving = false;
				savingFileName = "";
			}
		}
		
		if (loaderReceiver == null) {
			IntentFilter cacheLoadedFilter = new IntentFilter("com.alridor.DangdutTarlingCirebonan.AudioCacheLoader.broadcast.LOADED");			
			cacheLoadedFilter.addAction("com.alridor.DangdutTarlingCirebonan.AudioCacheLoader.broadcast.CANCELLED");
			cacheLoadedFilter.addAction("com.alridor.DangdutTarlingCirebonan.AudioCacheLoader.broadcast.ERROR");							
			cacheLoadedFilter.addCategory(Intent.CATEGORY_DEFAULT);		
			loaderReceiver = new AudioCacheLoaderReceiver(this);			
			
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, cacheLoadedFilter);					
				loading = false;
				loadingFileName = "";
			}
		}		
	}
	
	/**
	 * From API 33 (TIRAMISU) the receivers are registered as not exported, so only broadcasts sent
	 * by this app reach them; older versions use the two-argument form, which has no such flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {					
		// Receivers are unregistered before the final save, so the SAVED broadcast for that save
		// is not handled by this instance.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}		
		
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		
		// This runs after savingFileName has been cleared, so the same-name guard in saveCache
		// cannot block it. It must also run before cache is nulled, because saveCache skips when
		// cache is null and copies the map into its intent.
		saveCache(loadedFileName);
		
		// Detaching the listener stops the map from calling back into a destroyed service.
		if (cache != null)
			cache.setCallback(null);
		
		cache = null;
	}		
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent.getAction();			
 		
		// Actions are matched by exact string; START, SET_ITEM and unknown actions start no work.
		if (action.equals("com.alridor.DangdutTarlingCirebonan.AudioCache.action.START")) {
			// nothing to do
		} else if (action.equals("com.alridor.DangdutTarlingCirebonan.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
			// A missing or empty FILENAME extra falls back to the default cache file name;
			// LOAD_CACHE below does the same.
			if (filename == null || filename.length() == 0)
				filename = "com.alridor.DangdutTarlingCirebonan_cache.dat";
			
			saveCache(filename);
		} else if (action.equals("com.alridor.DangdutTarlingCirebonan.AudioCache.action.LOAD_CACHE")) {			
			String filename = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "com.alridor.DangdutTarlingCirebonan_cache.dat";
			
			loadCache(filename);
		} else if (action.equals("com.alridor.DangdutTarlingCirebonan.AudioCache.action.SET_ITEM")) {
			// nothing to do
		} else if (action.equals("com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD")) {			
			String fromUri = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.alridor.DangdutTarlingCirebonan.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", false);					
			// The boolean result of download is not used here, so an unavailable storage produces
			// no broadcast.
			download(fromUri, overwrite, autoplay);			
		} else if (action.equals("com.alridor.DangdutTarlingCirebonan.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI");
			deleteItem(fromUri);
		}		

		// START_NOT_STICKY: if the process is killed, the system does not restart the service with
		// a null intent.
		return START_NOT_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {			
		// Returning true makes the system call onRebind for later binds instead of onBind.
		return true;
	}			
	
	// Saves the currently loaded cache first; the requested one is loaded once saving finishes.
	public final void switchCache(String filename) {
		// Cases: a null or empty name is ignored; with nothing loaded yet, it loads directly; the
		// same name as the loaded one only clears pendingFileName. For a different name it is
		// queued and the current file is saved. Example: loaded "a.dat", switchCache("b.dat") sets
		// pending to "b.dat" and saves "a.dat"; the saver's SAVED, CANCELLED or ERROR for "a.dat"
		// then calls loadCache("b.dat").
		if (filename != null && filename.length() > 0) {
			if  (loadedFileName != null && loadedFileName.length() != 0) {
				if (!filename.equals(loadedFileName)) {
					pendingFileName = filename;
					saveCache(loadedFileName);
				} else {
					pendingFileName = "";
				}					
			} else {
				loadCache(filename);
			}
		}
	}
	
	final void loadCache(String filename) {
		// Only a repeat of the file already loading is dropped. A different file starts a second
		// load and overwrites loadingFileName, so only the later file's broadcasts are accepted by
		// the loader receiver.
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFileName)) {
			final Intent loadService = new Intent(AudioCacheService.this, AudioCacheLoader.class);
			loadService.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME", filename);
			
			loading = true;
			loadingFileName = filename;					
			startService(loadService);
			
			// Clearing pending here keeps the saver receiver from starting the same load a second
			// time.
			if (filename.equals(pendingFileName))
				pendingFileName = "";
		}
	}
	
	private void saveCache(String filename) {
		// The map is sent as a parcelable extra, so cache must be an AudioCacheMap at this point;
		// both onCreate and the loader receiver store that type.
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFileName)) {
			Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME", filename);
			
			saving = true;
			savingFileName = filename;
			startService(intent);
		}
	}
	
	/**
	 * Returns false when there is no map, the URI is null or empty, or storage is unavailable. It
	 * returns true when the file is already cached or a download was started.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay) { 
		if (cache == null || fromUri == null || fromUri.length() <= 0)
			return false;
		
		// Without overwrite, an entry marked cached whose file still exists is not fetched again:
		// its state becomes READY and ALREADY_IN_CACHE is broadcast with the existing path. If the
		// file is gone, the code falls through to a new download.
		if (!overwrite && cache.isCached(fromUri)) {
			final String targetPath = cache.getFilePath(fromUri);										
			
			if (new File(targetPath).exists()) {
				cache.setState(fromUri, CacheState.READY);
				
				final Intent intent = new Intent();
				intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", fromUri);
				intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TO_PATH", targetPath);
				intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);				
				return true;
			}
		}
		
		if (AppSettings.isStorageAvailable()) {			
			// Order matters: the entry is queued, the cache folder is created, and the target path
			// is stored in the map. TO_PATH is then read back with getFilePath, so the downloader
			// writes to the path the map records.
			cache.setState(fromUri, CacheState.QUEUED);
			
			new File(cache.getCacheDirPath()).mkdirs();
			String targetPath = cache.getTargetPath(fromUri);
			cache.setPath(fromUri, targetPath);
			final Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", fromUri);
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TO_PATH", cache.getFilePath(fromUri));
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", autoplay);
			// The downloader always receives OVERWRITE false. The caller's flag only decides
			// whether the cached-file shortcut above is skipped.
			intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.OVERWRITE", false);		
			final ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
			unacceptableMimeTypes.add("text/html");
			intent.putStringArrayListExtra("com.alridor.DangdutTarlingCirebonan.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
			startService(intent);
			return true;
		} else {
			return false;
		}
	}
	
	public final void cancelDownload(String fromUri) { 
		if (cache == null || fromUri == null || fromUri.length() <= 0)
			return;
		
		// Only an entry in the DOWNLOADING state leads to a CANCEL request. Its state changes to
		// CANCELLED later, when FileDownloaderReceiver gets the downloader's CANCELLED broadcast.
		CacheState curState = cache.getStatus(fromUri);
		
		if (curState == CacheState.QUEUED) {
			
		} else if (curState == CacheState.DOWNLOADING) {
			Intent serviceIntent = new Intent("com.alridor.DangdutTarlingCirebonan.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class)
				   .putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", fromUri);
				startService(serviceIntent);        			
		}
	}
	
	public final boolean deleteItem(String fromUri) {	
		// Returns false when there is no map, the URI is empty, storage is unavailable or the
		// entry is not marked cached. Otherwise it returns true, even when the stored path is
		// empty and nothing is done.
		if (cache == null || fromUri == null || fromUri.length() <= 0 || !AppSettings.isStorageAvailable() || !cache.isCached(fromUri))
			return false;
		
		String targetPath = cache.getFilePath(fromUri);
		if (targetPath != null && targetPath.length() > 0) {
			final File file = new File(targetPath);
			// An existing file is deleted in the background by FileDeleteTask, and DeleteCallback
			// gets the URI and path for the follow-up. A file that is already missing only has its
			// entry reset to not cached and READY at once.
			if (file.exists()){
				new FileDeleteTask(new DeleteCallback(this, fromUri, targetPath)).execute(targetPath);					
			} else {
				cache.setCached(fromUri, false);
				cache.setState(fromUri, CacheState.READY);				
			}
		}
		
		return true;
	}					
	
	final void broadcastDownloaded(final String fromUri, final String targetPath, final boolean autoplay) {		
		// Each broadcast helper builds an action-only intent with CATEGORY_DEFAULT plus the
		// matching extras; listeners tell them apart by action string.
		final Intent intent = new Intent();
		intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", fromUri);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TO_PATH", targetPath);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	
	final void broadcastSaved(final String file) {		
		final Intent intent = new Intent();
		intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME", file);
		sendBroadcast(intent);
	}	
	
	final void broadcastDeleted(final String fromUri, final String targetPath) {		
		final Intent intent = new Intent();
		intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", fromUri);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TO_PATH", targetPath);
		sendBroadcast(intent);
	}	
	
	final void broadcastLoaded(final String file) {
		final Intent intent = new Intent();
		intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME", file);
		sendBroadcast(intent);
	}
	
	final void broadcastError() {
		// The version without arguments sends an empty FILE extra and no ERROR_MESSAGE. The loader
		// and saver receivers use it on ERROR, and the downloader receiver uses it when no message
		// came with the error.
		final Intent intent = new Intent();
		intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	final void broadcastError(final String file, final String errorMessage) {
		final Intent intent = new Intent();
		intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(final String fromUri, final String file) {
		final Intent intent = new Intent();
		intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", fromUri);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TO_PATH", file);
		sendBroadcast(intent);
	}	
	
	final void broadcastCancelled(final String file) {
		final Intent intent = new Intent();
		intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME", file);
		sendBroadcast(intent);
	}	

	final void broadcastFileError(final String file) {
		final Intent intent = new Intent();
		intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILE", file);
		sendBroadcast(intent);
	}
		
	final void broadcastStatus(final String file, final CacheState status) {
		final Intent intent = new Intent();
		intent.setAction("com.alridor.DangdutTarlingCirebonan.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The state travels as its enum name, which a receiver can turn back into a value with
		// CacheState.valueOf.
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.STATUS", status.name());		
		intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILE", file);
		sendBroadcast(intent);
	}	
	
	@Override
	public final boolean contains(String uri) {
		// These CacheStore forwarders return false, NONE, CacheItem.empty() or "" once cache is
		// null; the setters then do nothing.
		return cache != null ? cache.contains(uri) : false;
	}

	@Override
	public final CacheState getStatus(String fromUri) {
		return cache != null ? cache.getStatus(fromUri) : CacheState.NONE;
	}

	@Override
	public final CacheItem getItem(String uri) {
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}
	
	@Override
	public final void setState(String uri, CacheState status) {
		if (cache != null)
			cache.setState(uri, status);
	}

	@Override
	public final void savePosition(String uri, int progress) {
		if (cache != null)
			cache.savePosition(uri, progress);
	}

	@Override
	public final void setProgressState(String uri, int progress,
			CacheState status) {
		if (cache != null)
			cache.setProgressState(uri, progress, status);
	}
	
	@Override
	public final void setCallback(CacheListener callback) {		
		// Only stored on the service; the map keeps the ServiceCacheListener attached in onCreate
		// or after a load.
		this.callback = callback;
	}

	@Override
	public final String getCacheDirPath() {
		return cache != null ? cache.getCacheDirPath() : "";
	}

	@Override
	public final boolean isCached(String uri) {
		return cache != null ? cache.isCached(uri) : false;
	}

	@Override
	public final String getFilePath(String uri) {
		return cache != null ? cache.getFilePath(uri) : "";
	}

	@Override
	public final String getTempPath(String uri) {
		return cache != null ? cache.getTempPath(uri) : "";
	}

	@Override
	public final String getTargetPath(String uri) {
		return cache != null ? cache.getTargetPath(uri) : "";
	}

	@Override
	public final void setPath(String uri, String path) {
		if (cache != null)
			cache.setPath(uri, path);
	}

	@Override
	public final void setCached(String uri, boolean value) {
		if (cache != null)
			cache.setCached(uri, value);
	}	

	/**
	 * Handles the loader's outcome broadcasts, accepting only those whose FILENAME equals the
	 * service's loadingFileName. LOADED replaces the whole map with the one in the intent;
	 * CANCELLED and ERROR leave the map and loadedFileName unchanged. All three clear the loading
	 * state.
	 */
	static final class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		AudioCacheLoaderReceiver(AudioCacheService audiocacheservice) {
			super();
			service = audiocacheservice;
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.alridor.DangdutTarlingCirebonan.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
				if (filename != null && filename.equals(service.loadingFileName)) {
					service.loadedFileName = filename;
					// The map is swapped as a whole, so entries added since the load began are not
					// kept.
					service.cache = (AudioCacheMap) intent.getParcelableExtra("com.alridor.DangdutTarlingCirebonan.extra.AUDIO_CACHE");
					if (filename.equals(service.pendingFileName))
						service.pendingFileName = "";
					// The map built from the parcel is a new object with no listener, so the
					// listener is attached again before LOADED is broadcast.
					service.cache.setCallback(new ServiceCacheListener(service));
					service.broadcastLoaded(filename);
					service.loading = false;
					service.loadingFileName = "";
				}
			}
			if ("com.alridor.DangdutTarlingCirebonan.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
				if (filename != null && filename.equals(service.loadingFileName)) {
					service.broadcastCancelled(filename);
					service.loading = false;
					service.loadingFileName = "";
				}
			}
			if ("com.alridor.DangdutTarlingCirebonan.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
				if (filename != null && filename.equals(service.loadingFileName)) {
					service.broadcastError();
					service.loading = false;
					service.loadingFileName = "";
				}
			}
		}
	}

	/**
	 * On SAVED, CANCELLED or ERROR for the current save, clears the saving state and then starts
	 * any pending load. A queued switch therefore goes ahead even when the save failed or was
	 * cancelled.
	 */
	static final class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		AudioCacheSaverReceiver(AudioCacheService audiocacheservice) {
			super();
			service = audiocacheservice;
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.alridor.DangdutTarlingCirebonan.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
				if (filename != null && filename.equals(service.savingFileName)) {
					service.broadcastSaved(filename);
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						// loadCache clears pendingFileName itself when the names match; the next
						// line clears it in every case.
						service.loadCache(service.pendingFileName);
						service.pendingFileName = "";
					}
				}
			}
			if ("com.alridor.DangdutTarlingCirebonan.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
				if (filename != null && filename.equals(service.savingFileName)) {
					service.broadcastCancelled(filename);
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						service.loadCache(service.pendingFileName);
						service.pendingFileName = "";
					}
				}
			}
			if ("com.alridor.DangdutTarlingCirebonan.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
				if (filename != null && filename.equals(service.savingFileName)) {
					service.broadcastError();
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						service.loadCache(service.pendingFileName);
						service.pendingFileName = "";
					}
				}
			}
		}
	}

	/**
	 * Maps downloader outcomes onto map states: DOWNLOADING to DOWNLOADING, DOWNLOADED to cached
	 * plus DOWNLOADED, CANCELLED to CANCELLED, and ERROR to ERROR. URIs with no entry in the map
	 * are ignored.
	 */
	static final class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		FileDownloaderReceiver(AudioCacheService audiocacheservice) {
			super();
			service = audiocacheservice;
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromuri = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI");
				if (fromuri != null && fromuri.length() > 0 && service.cache.contains(fromuri)) {
					String targetpath = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.TO_PATH");
					// The state changes only when the downloader reports progress; download itself
					// set QUEUED.
					service.cache.setState(fromuri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromuri, targetpath);
				}
			}
			if ("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromuri = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI");
				if (fromuri != null && fromuri.length() > 0 && service.cache.contains(fromuri)) {
					String targetpath = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.TO_PATH");
					// The cached flag is set here, on success only. This is the flag that the
					// download shortcut and deleteItem check later.
					service.cache.setCached(fromuri, true);
					service.cache.setState(fromuri, CacheState.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromuri, targetpath, autoplay);
				}
			}
			if ("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromuri = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI");
				// Cancellation only updates the state; no AudioCache broadcast is sent for it.
				if (fromuri != null && fromuri.length() > 0 && service.cache.contains(fromuri))
					service.cache.setState(fromuri, CacheState.CANCELLED);
			}
			if ("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromuri = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI");
				if (fromuri != null && fromuri.length() > 0 && service.cache.contains(fromuri)) {
					service.cache.setState(fromuri, CacheState.ERROR);
					String errormessage = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.ERROR_MESSAGE");
					// A non-empty message is passed to broadcastFileError; otherwise the
					// broadcastError version without arguments is sent.
					if (errormessage != null && errormessage.length() > 0)
						service.broadcastFileError(errormessage);
					else
						service.broadcastError();
				}
			}
		}
	}
}
