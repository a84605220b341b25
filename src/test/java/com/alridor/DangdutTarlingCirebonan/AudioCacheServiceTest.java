/*
 * Tests the audio cache service under Robolectric against a local HTTP server that serves three
 * paths: a normal audio body, the same bytes labelled as HTML, and a slow body whose second half
 * waits on a latch. Each test sends action intents straight to the service's onStartCommand.
 * Robolectric only records the downloader, saver or loader intents the service starts, so the test
 * hands each one to a service it builds by hand. A receiver collects reply suffixes in arrival
 * order, and the await helper idles the main looper so those broadcasts are delivered. tearDown
 * opens the latch before stopping the server so no slow handler is left blocked.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Package prefix that action, extra and broadcast names are appended to, e.g. P +
     * "AudioCache.action." + "DOWNLOAD".
     */
    private static final String P = "com.alridor.DangdutTarlingCirebonan.";
    /**
     * Download body; only its bytes matter, and after a download the stored file is compared with
     * it as text.
     */
    private static final byte[] SONG = "not really an mp3".getBytes();

    /**
     * Suffixes of the replies received so far, appended by the receiver when the main looper
     * delivers a broadcast, so they appear only after an idle.
     */
    private final List<String> replies = new ArrayList<String>();
    /**
     * One-count latch that holds the slow.mp3 handler between its two writes; tearDown counts it
     * down so the server thread can finish.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private Application app;
    private HttpServer server;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, SONG.length);
            ex.getResponseBody().write(SONG);
            ex.close();
        });
        // Same bytes as song.mp3 but with an HTML content type, so an error on this path comes
        // from the type and not from the body.
        server.createContext("/page.mp3", ex -> {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, SONG.length);
            ex.getResponseBody().write(SONG);
            ex.close();
        });
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // A response length of 0 selects chunked encoding, so the client sees no declared
            // length and the download stays open after the first chunk.
            ex.sendResponseHeaders(200, 0);
            OutputStream body = ex.getResponseBody();
            body.write(SONG);
            // Flushes the first half so the client receives data and reaches the downloading state
            // while the handler blocks.
            body.flush();
            try {
                // Waits at most five seconds; if the download was cancelled the client has closed
                // the connection, so the second write throws and is ignored.
                release.await(5, TimeUnit.SECONDS);
                body.write(SONG);
            } catch (Exception e) {
                // the client has gone
            }
            ex.close();
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        // Listens for all seven reply suffixes the tests check.
        for (String name : new String[] {"ALREADY_IN_CACHE", "DOWNLOADING", "DOWNLOADED", "DELETED", "SAVED",
                "LOADED", "ERROR"})
            filter.addAction(P + "AudioCache.broadcast." + name);
        // Every category on an intent must appear in the filter, so broadcasts carrying the
        // default category match only because it is listed here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the suffix, e.g. "...AudioCache.broadcast.DOWNLOADED" becomes
                // "DOWNLOADED".
                replies.add(intent.getAction().substring((P + "AudioCache.broadcast.").length()));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // create() runs onCreate only; start commands are later delivered by send().
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        // Unwraps the ServiceBinder from onBind so tests can call the service's methods directly
        // on this thread.
        service = (AudioCacheService) ((ServiceBinder) controller.get().onBind(new Intent())).getService();
    }

    @After
    public void tearDown() {
        // Opened before the server stops so a slow.mp3 handler still waiting returns at once.
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void send(String action, String extra, String value) {
        Intent intent = new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value);
        // A direct call with flags 0 and start id 1; nothing is queued, so any started service
        // appears only in the shadow application's record.
        service.onStartCommand(intent, 0, 1);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is checked at least once, and each round sleeps 10 ms so the server and
        // download threads can make progress between idles.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        // The message lists the replies received so far, showing how far the flow got before the
        // timeout.
        throw new AssertionError("timed out; replies " + replies);
    }

    /** Runs the downloader on the next started service intent, as Android would. */
    private ServiceController<FileDownloader> runDownloader() {
        // Takes the oldest recorded service start and checks that it targets the downloader.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), intent.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with the recorded intent, flags 0 and start id 1.
        return Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void downloadStoresFileThenAnswersFromCacheAndDeleteRemovesIt() throws Exception {
        String uri = url("/song.mp3");
        send("DOWNLOAD", "FROM_URI", uri);
        ServiceController<FileDownloader> downloader = runDownloader();
        await(() -> replies.contains("DOWNLOADED"));
        // Exactly two replies, in this order, with nothing before the download starts.
        assertEquals(List.of("DOWNLOADING", "DOWNLOADED"), replies);
        File file = new File(service.getFilePath(uri));
        assertTrue(file.getPath().startsWith(service.getCacheDirPath()) && file.getPath().endsWith(".mp3"));
        assertTrue(service.isCached(uri));
        assertEquals(new String(SONG), new String(Files.readAllBytes(file.toPath())));
        // The downloader stops itself once the file is written.
        assertTrue(shadowOf(downloader.get()).isStoppedBySelf());

        // A second request for the same URI is answered from the cache: a third reply and no new
        // downloader start.
        send("DOWNLOAD", "FROM_URI", uri);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ALREADY_IN_CACHE", replies.get(2));
        assertNull(shadowOf(app).getNextStartedService());

        send("DELETE", "FROM_URI", uri);
        await(() -> replies.contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        // After a delete the entry remains but returns to the ready state.
        assertEquals(CacheState.READY, service.getStatus(uri));
    }

    @Test
    public void cancelStopsRunningDownload() throws Exception {
        String uri = url("/slow.mp3");
        send("DOWNLOAD", "FROM_URI", uri);
        ServiceController<FileDownloader> downloader = runDownloader();
        // The slow server keeps the download open, so the status stays at downloading until it is
        // cancelled.
        await(() -> service.getStatus(uri) == CacheState.DOWNLOADING);
        service.cancelDownload(uri);
        // cancelDownload starts the downloader again with a cancel action; the test delivers it to
        // the running instance with start id 2.
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        downloader.get().onStartCommand(cancel, 0, 2);
        await(() -> service.getStatus(uri) == CacheState.CANCELLED);
        // Neither the partial temp file nor the final file is left behind.
        assertFalse(new File(service.getTempPath(uri)).exists());
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void unreachableUrlAndHtmlReplyGiveError() throws Exception {
        int closedPort;
        // Binds a free local port and closes it when the try block ends, so connections to that
        // port are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort + "/gone.mp3";
        send("DOWNLOAD", "FROM_URI", unreachable);
        runDownloader();
        await(() -> replies.contains("ERROR"));
        assertEquals(CacheState.ERROR, service.getStatus(unreachable));

        String page = url("/page.mp3");
        send("DOWNLOAD", "FROM_URI", page);
        runDownloader();
        // Waits on the status rather than the replies, because ERROR is already in the replies
        // from the unreachable download.
        await(() -> service.getStatus(page) == CacheState.ERROR);
        assertFalse(service.isCached(page));
        assertFalse(new File(service.getFilePath(page)).exists());
    }

    @Test
    public void saveAndLoadRoundTripTheMap() throws Exception {
        String uri = url("/song.mp3");
        // Entries are set directly, with no download, before the map is saved.
        service.setCached(uri, true);
        service.setPath(uri, "/sdcard/song.mp3");
        service.savePosition(uri, 1234);
        send("SAVE_CACHE", "FILENAME", "test_cache.dat");
        Intent save = shadowOf(app).getNextStartedService();
        // The map crosses into the saver as a parcel, as it does between processes.
        Parcel parcel = Parcel.obtain();
        // Writing and reading the intent through a parcel forces the map extra to be marshalled,
        // not passed by reference.
        save.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The extras need the class loader that knows AudioCacheMap, or the map cannot be
        // unparcelled from the copy.
        copy.setExtrasClassLoader(AudioCacheMap.class.getClassLoader());
        // onHandleIntent is called directly, so the save runs on this thread.
        Robolectric.buildService(AudioCacheSaver.class, copy).create().get().onHandleIntent(copy);
        await(() -> replies.contains("SAVED"));

        // Clears the flag so that only the load can set it back.
        service.setCached(uri, false);
        send("LOAD_CACHE", "FILENAME", "test_cache.dat");
        Intent load = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        await(() -> replies.contains("LOADED"));
        assertTrue(service.isCached(uri));
        assertEquals("/sdcard/song.mp3", service.getFilePath(uri));
        // The saved position comes back in the item's progress field.
        assertEquals(1234, ((AudioCacheMap) service.cache).getItem(uri).progress);
    }
}
