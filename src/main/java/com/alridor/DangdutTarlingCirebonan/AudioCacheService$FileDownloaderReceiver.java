package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns downloader broadcasts into cache states. URIs the current map does not hold are ignored,
 * for example after a switch to another cache file. The service unregisters this receiver before
 * nulling its cache.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audiocacheservice) {
        super();
        service = audiocacheservice;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromuri = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI");
            if (fromuri != null && fromuri.length() > 0 && service.cache.contains(fromuri)) {
                String targetpath = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.TO_PATH");
                service.cache.setState(fromuri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromuri, targetpath);
            }
        }
        if ("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromuri = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI");
            if (fromuri != null && fromuri.length() > 0 && service.cache.contains(fromuri)) {
                String targetpath = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.TO_PATH");
                // setCached comes before setState, so the item is already flagged cached when its
                // state reads DOWNLOADED.
                service.cache.setCached(fromuri, true);
                service.cache.setState(fromuri, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromuri, targetpath, autoplay);
            }
        }
        if ("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromuri = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI");
            // A cancel only records the state; the service sends no broadcast for it.
            if (fromuri != null && fromuri.length() > 0 && service.cache.contains(fromuri))
                service.cache.setState(fromuri, CacheState.CANCELLED);
        }
        if ("com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromuri = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI");
            if (fromuri != null && fromuri.length() > 0 && service.cache.contains(fromuri)) {
                service.cache.setState(fromuri, CacheState.ERROR);
                String errormessage = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.ERROR_MESSAGE");
                // A non-empty message goes out in the FILE extra of an ERROR broadcast. Otherwise
                // the generic error with an empty FILE is sent.
                if (errormessage != null && errormessage.length() > 0)
                    service.broadcastFileError(errormessage);
                else
                    service.broadcastError();
            }
        }
    }
}
