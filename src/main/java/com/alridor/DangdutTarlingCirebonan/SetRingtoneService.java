/*
 * Handles each request on the IntentService worker thread. setRingtone checks the item, the
 * settings permission and the type, opens the audio from the assets or over HTTP, writes it into
 * the type's shared folder through the media store and makes the new row the default sound. Every
 * failure, whether a false return, an IOException or a RuntimeException, ends in the same ERROR
 * broadcast, so receivers learn only success or failure.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Copies a playlist item into the shared ringtones, notifications or alarms folder, adds it to the
 * media store and makes it the default sound of that type. Answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Actions and extras share the class's package prefix so they stay distinct from other apps'
     * names.
     */
    static final String AUDIO_ITEM = "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_ITEM",
        AUDIO_FOLDER = "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_FOLDER",
        RINGTONE_TYPE = "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_TYPE",
        RINGTONE_SET = "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET",
        ERROR = "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR";

    private static final int TIMEOUT_MILLIS = 15000;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every failure path leaves this false, which sends ERROR.
        boolean set = false;
        try {
            set = setRingtone(intent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Intent result = new Intent(set ? RINGTONE_SET : ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    private boolean setRingtone(Intent intent) throws IOException {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        // A missing item or a live track ends with ERROR before any file or network access.
        if (item == null || item.getTrackType().isLive()) {
            return false;
        }
        // From Android M, changing a default sound needs write-settings access granted by the
        // user; without it, the request ends with ERROR here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            return false;
        }
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // A missing type defaults to ringtone, and any value other than ringtone, notification or
        // alarm is refused. The type chooses both the shared folder and the media-store flag
        // column.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String directory;
        String flag;
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
            flag = MediaStore.Audio.Media.IS_NOTIFICATION;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
            flag = MediaStore.Audio.Media.IS_ALARM;
        } else if (type == RingtoneManager.TYPE_RINGTONE) {
            directory = Environment.DIRECTORY_RINGTONES;
            flag = MediaStore.Audio.Media.IS_RINGTONE;
        } else {
            return false;
        }

        String uri = item.getUri();
        String name = Uri.parse(uri).getLastPathSegment();
        if (name == null || "".equals(name)) {
            name = "ringtone";
        }
        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder == null || "".equals(folder) ? uri : folder + "/" + uri);
        } else {
            in = download(uri);
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(name);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        ContentValues values = new ContentValues();
        // An empty item title falls back to the file name.
        values.put(MediaStore.MediaColumns.TITLE, "".equals(item.getTitle()) ? name : item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
        values.put(flag, true);
        Uri row;
        // From Android Q, the row is inserted first with a relative path, and the bytes are
        // streamed into the file the media store created for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Scoped storage: the media store creates the file and the app writes it through the row.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            row = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (row == null) {
                // No row means copy never runs, so the source stream is closed here.
                in.close();
                return false;
            }
            copy(in, getContentResolver().openOutputStream(row));
        } else {
            // Before Q, the file is written directly into the public folder, replacing any file of
            // the same name, and its path is registered in the DATA column.
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            File file = new File(dir, name);
            copy(in, new FileOutputStream(file));
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            row = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (row == null) {
                return false;
            }
        }
        // The media-store row URI, not a file path, becomes the default for the chosen type.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, row);
        return true;
    }

    /**
     * Returns the response stream while the connection is open; closing it in copy ends the
     * transfer. A non-200 status disconnects and throws.
     */
    private static InputStream download(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + uri);
        }
        return conn.getInputStream();
    }

    /**
     * Closes both streams, the output first; the outer finally closes the input even when the
     * output's close throws.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
