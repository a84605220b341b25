/*
 * Runs three background tasks and checks that their results reach callbacks on the main thread.
 * AssetLoadTask and UrlLoadTask read tags through MediaMetadataRetriever, whose Robolectric shadow
 * returns only what the test registers for each data source. MetadataTask is pointed at a loopback
 * HttpServer, and the test sets the server's reply status and body before each fetch. finish
 * blocks on the task result and then idles the main looper, so results posted to the main thread
 * are delivered before any assert runs.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    /**
     * openFd works only on assets that are stored uncompressed in the package.
     */
    private static final String ASSET = "Audio133645/playlist_594348_568430_133645/track3.mp3";
    private HttpServer server;
    /**
     * The handler reads these on the server's thread while the test thread writes them, so they
     * are volatile.
     */
    private volatile int replyStatus;
    private volatile String replyBody;
    /**
     * The server thread appends to this list, so it is synchronized. Each entry is the request
     * path and User-Agent joined by a space.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stopServer() {
        // Only the MetadataTask tests start a server, so it may be null here. stop(0) closes it
        // without waiting.
        if (server != null) {
            server.stop(0);
        }
    }

    private static <R> void finish(AsyncTask<?, ?, R> task) throws Exception {
        // The 10 s timeout raises TimeoutException instead of hanging if the task never completes.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = replyBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(replyStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    @Test
    public void assetAndUrlTracksDeliverTheirTagsOnTheMainThread() throws Exception {
        // Robolectric's retriever parses nothing: it hands back the tags the track3.mp3 asset carries.
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(ASSET);
        // The shadow keys metadata by data source, so the registered source must match the
        // descriptor, offset and length the retriever is given for fd.
        DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Placeholder Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Placeholder Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        List<TrackInfo> got = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        // The callback records each result and the thread it ran on, in arrival order.
        InfoCallback callback = info -> {
            got.add(info);
            threads.add(Thread.currentThread());
        };
        finish(new AssetLoadTask(callback).execute(fd));
        assertEquals("Placeholder Artist", got.get(0).getArtist());
        assertEquals("Placeholder Tones", got.get(0).getAlbum());
        assertEquals("2016", got.get(0).getYear());
        // The callback ran on the main looper's thread, not on the task's worker thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        assertFalse("the task closes the descriptor it was given", fd.getFileDescriptor().valid());

        String url = "http://localhost/music/track.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote Artist");
        finish(new UrlLoadTask(callback).execute(url));
        assertEquals("Remote Artist", got.get(1).getArtist());
        // Only the artist was registered for this URL, so the album comes back null.
        assertNull(got.get(1).getAlbum());

        // A track the retriever cannot open gives null info.
        String bad = "http://localhost/music/broken.mp3";
        // This makes the retriever throw when it is given this source.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException());
        finish(new UrlLoadTask(callback).execute(bad));
        // The failed load still calls back once, with null info.
        assertEquals(3, got.size());
        assertNull(got.get(2));
    }

    private List<Object> fetch(String url) throws Exception {
        List<Object> events = new ArrayList<>();
        // The listener puts every event into one list in the order it arrives: a StreamInfo on
        // success, or the URL followed by the code on error.
        finish(new MetadataTask(new PlaybackListener() {
            @Override
            public void onStreamInfo(StreamInfo info) {
                events.add(info);
            }

            @Override
            public void onError(String errorUrl, int errorCode) {
                events.add(errorUrl);
                events.add(errorCode);
            }
        }).execute(url));
        return events;
    }

    @Test
    public void metadataTaskParsesTheStreamServersStatusPage() throws Exception {
        String url = startServer();
        replyStatus = 200;
        // The page body holds comma-separated fields. The title keeps its own comma ("Begadang,
        // live"), so splitting stops after the first six numbers.
        replyBody = "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>12,1,40,100,9,128,Rhoma Irama - Begadang, live</body></html>";
        List<Object> events = fetch(url);
        assertEquals(1, events.size());
        StreamInfo info = (StreamInfo) events.get(0);
        assertEquals(12, info.getCurrentListeners());
        assertEquals(1, info.getStatus());
        assertEquals(40, info.getPeakListeners());
        assertEquals(100, info.getMaxListeners());
        assertEquals(9, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("Rhoma Irama - Begadang, live", info.getSongTitle());
        // The assert message is the recorded request, and the request must be for /7.html with a
        // User-Agent starting with "Mozilla/".
        assertTrue(requests.get(0), requests.get(0).startsWith("/7.html Mozilla/"));
    }

    @Test
    public void metadataTaskFailuresReportTheUrlThenEmptyInfo() throws Exception {
        int deadPort;
        // The socket binds a free port and is closed at once, so a later connection to that port
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + deadPort + "/stream";
        List<Object> events = fetch(unreachable);
        // Each failure reports onError(url, code) and then the same shared StreamInfo.empty()
        // instance. An unreachable host gives code -1.
        assertEquals(unreachable, events.get(0));
        assertEquals(-1, events.get(1));
        assertSame(StreamInfo.empty(), events.get(2));

        String url = startServer();
        replyStatus = 404;
        replyBody = "not found";
        events = fetch(url);
        assertEquals(url, events.get(0));
        // An HTTP 404 reply gives code -2.
        assertEquals(-2, events.get(1));
        assertSame(StreamInfo.empty(), events.get(2));

        replyStatus = 200;
        // A 200 reply whose body holds "ICY 401 …" in place of the numeric fields gives code -3.
        replyBody = "<html><body>ICY 401 Service Unavailable</body></html>";
        events = fetch(url);
        assertEquals(-3, events.get(1));
        assertSame(StreamInfo.empty(), events.get(2));
    }
}
