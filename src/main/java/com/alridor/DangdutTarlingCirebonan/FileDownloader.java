/*
 * Takes download and cancel requests as start commands and keeps each pending request in a map
 * keyed by source URI. A single worker thread runs the requests in order. Each download streams
 * into a ".tmp" file beside the target and renames it on success. Progress and outcome go out as
 * broadcasts restricted to this package, whose action is the prefix plus DOWNLOADING, DOWNLOADED,
 * CANCELLED or ERROR. A cancel sets a flag that the copy loop checks and disconnects the live
 * connection. Every exit from run passes through finished, which drops the entry and stops the
 * service once the map is empty.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one at a time on a worker thread. It is not an IntentService, so a CANCEL
 * reaches a download while it runs. The service stops itself when no download is left.
 */
public class FileDownloader extends Service {
    static final String CANCEL = "com.alridor.DangdutTarlingCirebonan.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.alridor.DangdutTarlingCirebonan.FileDownloader.broadcast.";
    private static final String EXTRA = "com.alridor.DangdutTarlingCirebonan.extra.";

    /**
     * There is one thread, so downloads run strictly in submission order. shutdownNow in onDestroy
     * interrupts the running one.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** Queued and running downloads by URI; also the lock for lastStartId. */
    private final Map<String, Download> downloads = new HashMap<String, Download>();
    /**
     * Holds the newest start id. finished passes it to stopSelf, so a stop issued from the worker
     * cannot end a start request that arrived later.
     */
    private int lastStartId;

    private final class Download implements Runnable {
        final String fromUri;
        final String toPath;
        final String accept;
        final boolean autoplay;
        final boolean overwrite;
        final ArrayList<String> unacceptableMimeTypes;
        /**
         * Written on the main thread by a cancel or onDestroy and read by the worker's copy loop,
         * hence volatile.
         */
        volatile boolean cancelled;
        volatile HttpURLConnection connection;
        /**
         * Guarded by downloads. It decides whether a cancel answers the request itself or leaves
         * the answer to run.
         */
        boolean started;

        Download(Intent intent) {
            fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
            toPath = intent.getStringExtra(EXTRA + "TO_PATH");
            accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
            overwrite = intent.getBooleanExtra(EXTRA + "OVERWRITE", false);
            ArrayList<String> types = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // A missing list means no content type is rejected.
            unacceptableMimeTypes = types != null ? types : new ArrayList<String>();
        }

        @Override
        public void run() {
            synchronized (downloads) {
                // A download cancelled while queued has been answered already.
                if (cancelled)
                    return;
                // Set under the same lock the cancel path takes, so exactly one side sends
                // CANCELLED for a given request.
                started = true;
            }
            File target = new File(toPath);
            File temp = new File(toPath + ".tmp");
            try {
                // Without OVERWRITE, an existing target is reported as DOWNLOADED with no network
                // access. The finally block still calls finished.
                if (!overwrite && target.exists()) {
                    sendDownloaded(this);
                    return;
                }
                sendReply("DOWNLOADING", this, null);
                connection = (HttpURLConnection) new URL(fromUri).openConnection();
                // Allows 15 s to connect and 30 s per read, so a stalled server surfaces as an
                // exception that is reported as ERROR.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (accept != null)
                    connection.setRequestProperty("Accept", accept);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    sendReply("ERROR", this, "HTTP " + code + " for " + fromUri);
                    return;
                }
                String type = connection.getContentType();
                // Compares only the lowercased media type: "Text/HTML; charset=utf-8" becomes
                // "text/html". List entries therefore match only when written lowercase and
                // without parameters.
                if (type != null && unacceptableMimeTypes.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                    sendReply("ERROR", this, "Unacceptable content type " + type + " for " + fromUri);
                    return;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // The flag is checked between chunks of at most 8 KB. A disconnect during a
                    // blocked read throws instead, and the catch handles it.
                    while (!cancelled && (n = in.read(buffer)) != -1)
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                    in.close();
                }
                // Only a complete copy is renamed over the target. Cancelled or failed copies
                // delete the temp file.
                if (cancelled) {
                    temp.delete();
                    sendReply("CANCELLED", this, null);
                } else if (temp.renameTo(target)) {
                    sendDownloaded(this);
                } else {
                    temp.delete();
                    sendReply("ERROR", this, "Unable to write " + toPath);
                }
            } catch (Exception e) {
                // Any failure removes the temp file, including one thrown by a cancel's
                // disconnect. The flag decides whether it is reported as CANCELLED or ERROR.
                temp.delete();
                if (cancelled)
                    sendReply("CANCELLED", this, null);
                else
                    sendReply("ERROR", this, e.toString());
            } finally {
                if (connection != null)
                    connection.disconnect();
                finished(this);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (downloads) {
            lastStartId = startId;
            if (intent != null && CANCEL.equals(intent.getAction())) {
                // A cancel for a URI that is not in the map is ignored and sends no reply.
                Download download = downloads.get(intent.getStringExtra(EXTRA + "FROM_URI"));
                if (download != null) {
                    download.cancelled = true;
                    if (!download.started) {
                        // Still queued: it never starts, so it is answered here.
                        downloads.remove(download.fromUri);
                        sendReply("CANCELLED", download, null);
                    } else if (download.connection != null) {
                        // Running: closing the connection ends a blocked read.
                        download.connection.disconnect();
                    }
                }
            } else if (intent != null) {
                Download download = new Download(intent);
                // A URI already queued or running is not fetched twice.
                if (download.fromUri != null && download.toPath != null && !downloads.containsKey(download.fromUri)) {
                    downloads.put(download.fromUri, download);
                    worker.execute(download);
                }
            }
            // Also covers a start that queued nothing, such as a duplicate URI or a cancel of an
            // unknown URI, so an idle service stops.
            if (downloads.isEmpty())
                stopSelf(startId);
        }
        // With START_NOT_STICKY, the system does not restart the service after its process is
        // killed, so pending requests are lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (downloads) {
            // Flags every remaining download so the running copy loop stops. shutdownNow then
            // drops queued tasks without running them, and those send no reply.
            for (Download download : downloads.values())
                download.cancelled = true;
        }
        worker.shutdownNow();
    }

    private void finished(Download download) {
        synchronized (downloads) {
            // Compares identity, so a download only removes its own entry. A cancel made while the
            // request was queued has already removed it.
            if (downloads.get(download.fromUri) == download)
                downloads.remove(download.fromUri);
            if (downloads.isEmpty())
                stopSelf(lastStartId);
        }
    }

    private void sendDownloaded(Download download) {
        Intent intent = reply("DOWNLOADED", download);
        intent.putExtra(EXTRA + "TO_PATH", download.toPath);
        intent.putExtra(EXTRA + "AUTOPLAY", download.autoplay);
        sendBroadcast(intent);
    }

    /** DOWNLOADING carries TO_PATH, ERROR carries the message; CANCELLED only FROM_URI. */
    private void sendReply(String name, Download download, String errorMessage) {
        Intent intent = reply(name, download);
        if ("DOWNLOADING".equals(name))
            intent.putExtra(EXTRA + "TO_PATH", download.toPath);
        if (errorMessage != null)
            intent.putExtra(EXTRA + "ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
    }

    private Intent reply(String name, Download download) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA + "FROM_URI", download.fromUri);
        return intent;
    }
}
