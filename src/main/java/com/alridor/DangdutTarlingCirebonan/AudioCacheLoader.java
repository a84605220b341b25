/*
 * Runs each FILENAME request on the IntentService worker thread, one at a time: read loads the
 * private file as UTF-8 text, AudioCacheMap.fromJson parses it, and sendReply broadcasts LOADED
 * with the map or ERROR without one.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads a cache map from a private file. Each request gets one reply that echoes FILENAME; a
 * missing file gives a new empty map.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent request) {
        String filename = request.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME");
        AudioCacheMap map;
        // Only an absent file counts as an empty cache; unreadable text, bad JSON or an unknown
        // state name falls to the second catch and gives ERROR.
        try {
            map = AudioCacheMap.fromJson(new JSONObject(read(filename)));
        } catch (FileNotFoundException e) {
            map = new AudioCacheMap();
        } catch (Exception e) {
            sendReply("ERROR", filename, null);
            return;
        }
        sendReply("LOADED", filename, map);
    }

    private String read(String filename) throws Exception {
        FileInputStream in = openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Copies in 8192-byte chunks until read returns -1, so the whole file is taken before
            // decoding; UTF-8 matches what AudioCacheSaver writes.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void sendReply(String name, String filename, AudioCacheMap map) {
        Intent intent = new Intent("com.alridor.DangdutTarlingCirebonan.AudioCacheLoader.broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FILENAME", filename);
        // The map extra is added only for LOADED.
        if (map != null)
            intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUDIO_CACHE", map);
        sendBroadcast(intent);
    }
}
