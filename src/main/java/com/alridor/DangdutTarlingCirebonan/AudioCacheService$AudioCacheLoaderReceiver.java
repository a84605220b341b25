package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles loader replies. Only a reply whose FILENAME equals loadingFileName is acted on, so
 * replies from superseded loads are dropped.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audiocacheservice) {
        super();
        service = audiocacheservice;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.alridor.DangdutTarlingCirebonan.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.loadedFileName = filename;
                // The loaded map replaces the cache as a whole. The listener is attached to the
                // new map below, because the one set in onCreate stays on the old map.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.alridor.DangdutTarlingCirebonan.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingFileName))
                    service.pendingFileName = "";
                service.cache.setCallback(new ServiceCacheListener(service));
                service.broadcastLoaded(filename);
                // loading and loadingFileName are cleared only after the LOADED broadcast has gone
                // out.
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
                // This error broadcast carries an empty file name.
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
