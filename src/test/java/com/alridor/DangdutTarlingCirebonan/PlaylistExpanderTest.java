/*
 * Checks that the playlist expander turns parallel arrays of track files, titles, descriptions and
 * types into a playlist, replacing M3U entries with their tracks. One test reads an M3U packaged
 * with the app. The other serves one from a local HTTP server whose handler can cancel an expander
 * mid-request, and shows that an HTTP error or a cancel makes build return null.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PlaylistExpanderTest {
    /**
     * Used as the seed's name and as the expander's id and name; it also becomes the playlist
     * folder.
     */
    private static final String ID = "Audio133650/playlist_594348_568430_133650";

    @Test
    public void assetM3uIsExpandedIntoItsTracks() {
        Context ctx = RuntimeEnvironment.getApplication();
        Playlist seed = new PlaylistBuilder(ctx).setName(ID).setRepeatMode(RepeatMode.ALL_TRACKS).build();
        Resources r = ctx.getResources();
        PlaylistExpander expander = new PlaylistExpander(seed.getId(), seed.getName());
        // The expander reports pending before build is called.
        assertTrue(expander.isPending());
        // Selected track 1 becomes the current index of the built playlist.
        Playlist p = expander.withTracks(seed.getTracks()).withPlayMode(seed.getPlaylistMode())
                .withRepeatMode(seed.getRepeatMode()).withSelectedTrack(1)
                .withMediaResources(r.getStringArray(R.array.Audio133650_track_files),
                        r.getStringArray(R.array.Audio133650_track_titles),
                        r.getStringArray(R.array.Audio133650_track_descriptions),
                        r.getStringArray(R.array.Audio133650_track_types))
                .build(ctx);
        // The built playlist counts as the same playlist as the seed it was made from.
        assertTrue(p.isSamePlaylist(seed));
        assertEquals(ID, p.getFolder());
        assertEquals(3, p.size());
        assertEquals(1, p.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, p.getRepeatMode());
        AudioItem first = p.getItem(0);
        assertEquals("track1.wav|Track 1", first.getUri() + "|" + first.getTitle());
        assertEquals("Three placeholder tones read from an M3U file", first.getDescription());
        assertTrue(first.isAsset());
        assertEquals("Track 3", p.getItem(2).getTitle());
        // A finished expander is not cancelled.
        expander.cancel();
        assertFalse(expander.isCancelled() || expander.isRunning());
    }

    @Test
    public void urlM3uIsExpandedAndCancelledOrFailedExpansionGivesNull() throws Exception {
        // Shared between the test thread and the server thread; while it is null the handler
        // cancels nothing.
        final AtomicReference<PlaylistExpander> toCancel = new AtomicReference<PlaylistExpander>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            PlaylistExpander e = toCancel.get();
            if (e != null) {
                e.cancel();
            }
            String path = exchange.getRequestURI().getPath();
            // One entry with an #EXTINF title and an absolute URL, a blank line, then a bare
            // relative path.
            byte[] body = ("#EXTM3U\n#EXTINF:5,Remote one\nhttp://127.0.0.1:" + server.getAddress().getPort()
                    + "/a.mp3\n\nsub/b.mp3\n").getBytes(StandardCharsets.UTF_8);
            // Only paths ending in .m3u get 200; any other path gets 404 with the same body.
            exchange.sendResponseHeaders(path.endsWith(".m3u") ? 200 : 404, body.length);
            // Closing the body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/lists/";
            // The arrays are parallel by index: a remote M3U and then an asset; descriptions has
            // one entry, so the asset at index 1 gets an empty description.
            String[] files = {base + "list.m3u", "c.wav"};
            String[] titles = {"List", "C"};
            String[] descriptions = {"From the server"};
            String[] types = {"url_m3u", "asset"};
            Playlist p = new PlaylistExpander(ID, ID).withMediaResources(files, titles, descriptions, types)
                    .build(null);
            // Two tracks from the M3U plus the asset.
            assertEquals(3, p.size());
            assertEquals("Remote one", p.getItem(0).getTitle());
            assertEquals(base.replace("/lists/", "/a.mp3"), p.getItemUri(0));
            // A relative entry is resolved against the M3U's directory, giving base + "sub/b.mp3".
            assertEquals(base + "sub/b.mp3", p.getItemUri(1));
            // An entry without #EXTINF takes its path text as title and the list resource's
            // description.
            assertEquals("sub/b.mp3|From the server", p.getItem(1).getTitle() + "|" + p.getItem(1).getDescription());
            assertTrue(p.getItem(1).isCacheable());
            assertEquals("c.wav|C|", p.getItemUri(2) + "|" + p.getItem(2).getTitle() + "|" + p.getItem(2).getDescription());
            assertTrue(p.getItem(2).isAsset());

            // An HTTP error fails the expansion.
            String[] missing = {base + "missing.txt"};
            // missing.txt gets a 404 because it does not end in .m3u, and the whole build returns
            // null.
            assertNull(new PlaylistExpander(ID, ID).withMediaResources(missing, titles, descriptions, types)
                    .build(null));

            // A cancel that arrives while the M3U is read stops the expansion before the next entry.
            PlaylistExpander expander = new PlaylistExpander(ID, ID)
                    .withTracks(Collections.<AudioItem>emptyList())
                    .withMediaResources(files, titles, descriptions, types);
            // From now on the handler cancels this expander as soon as its request arrives.
            toCancel.set(expander);
            assertNull(expander.build(null));
            assertTrue(expander.isCancelled());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
