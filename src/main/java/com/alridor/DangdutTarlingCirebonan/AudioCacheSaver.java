/*
 * Runs each request on the IntentService worker thread: the parcelled map is turned into JSON
 * text, written as UTF-8 over any earlier file of that name, and a SAVED or ERROR broadcast
 * follows.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileOutputStream;

/**
 * Writes a cache map to a private file. Each request gets one reply that echoes FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent request) {
        String filename = request.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
        String name = "SAVED";
        try {
            // If the extra is missing the map is null and toJson throws, which the catch below
            // turns into ERROR.
            AudioCacheMap map = request.getParcelableExtra("com.alridor.DangdutTarlingCirebonan.extra.AUDIO_CACHE");
            byte[] data = map.toJson().toString().getBytes("UTF-8");
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            name = "ERROR";
        }
        // The reply goes out whether or not the write worked, and carries no map.
        Intent intent = new Intent("com.alridor.DangdutTarlingCirebonan.AudioCacheSaver.broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
}
