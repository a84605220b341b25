package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles saver replies for savingFileName. Saved, cancelled and failed saves all go on to load
 * the waiting file, so a failed save does not block a cache switch.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audiocacheservice) {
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
                    // loadCache clears pendingFileName when it starts. Clearing it again here also
                    // drops a switch that loadCache skipped, for example when the cache is null or
                    // that file is already loading.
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
