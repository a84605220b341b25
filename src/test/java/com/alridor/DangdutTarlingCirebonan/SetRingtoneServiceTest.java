/*
 * Runs SetRingtoneService for one item at a time and checks the single broadcast it sends and the
 * default sound it sets in RingtoneManager. run() sends the item, its folder and the ringtone
 * type, then returns the broadcast action after the service prefix. size() reads the stored sound
 * back through the content resolver to count its bytes. Asset items and downloaded URL items
 * succeed. A stream, a missing asset or denied settings access give ERROR.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String P = "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.";
    private static final String FOLDER = "Audio133645/playlist_594348_568430_133645";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Expects exactly one broadcast per run and cuts off the prefix P, so an action P +
     * "RINGTONE_SET" returns "RINGTONE_SET".
     */
    private String run(AudioItem item, int type) {
        shadowOf(app).clearBroadcastIntents();
        Intent i = new Intent(app, SetRingtoneService.class).putExtra(P + "AUDIO_ITEM", item)
                .putExtra(P + "AUDIO_FOLDER", FOLDER).putExtra(P + "RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, i).create().handleIntent().destroy();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        return sent.get(0).getAction().substring(P.length());
    }

    // Bytes of the sound file behind a default's media-store row.
    private int size(Uri uri) throws Exception {
        InputStream in = app.getContentResolver().openInputStream(uri);
        int n = 0;
        // Counts one byte per read until read returns -1 at the end of the stream.
        while (in.read() >= 0) {
            n++;
        }
        in.close();
        return n;
    }

    @Test
    public void assetAndDownloadedItemsBecomeTheDefaultOfTheirType() throws Exception {
        assertEquals("RINGTONE_SET", run(new AudioItem("track1.wav", "Track 1", "", TrackType.ASSET, "", "", ""),
                RingtoneManager.TYPE_NOTIFICATION));
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertNotNull(notification);
        assertTrue(size(notification) > 0);
        // Setting the notification default leaves the alarm default unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        // Port 0 lets the system pick a free port, which is read back to build the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tone.mp3", exchange -> {
            // These four bytes are what the stored alarm file must hold afterwards.
            byte[] body = new byte[] {1, 2, 3, 4};
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tone.mp3";
            assertEquals("RINGTONE_SET", run(new AudioItem(url, "Tone", "", TrackType.URL, "", "", ""),
                    RingtoneManager.TYPE_ALARM));
        } finally {
            // Stopped with no delay inside finally, so a failed assertion does not leave the
            // server running.
            server.stop(0);
        }
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        // All four downloaded bytes reached the stored alarm sound, a different entry from the
        // notification's.
        assertEquals(4, size(alarm));
        assertTrue(!alarm.equals(notification));
    }

    @Test
    public void liveStreamsMissingFilesAndNoSettingsAccessAreErrors() {
        assertEquals("ERROR", run(new AudioItem("http://127.0.0.1:1/live", "Live", "", TrackType.STREAM, "", "", ""),
                RingtoneManager.TYPE_RINGTONE));
        assertEquals("ERROR", run(new AudioItem("missing.wav", "Gone", "", TrackType.ASSET, "", "", ""),
                RingtoneManager.TYPE_RINGTONE));
        // Marks the write-settings app op as errored for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertEquals("ERROR", run(new AudioItem("track1.wav", "Track 1", "", TrackType.ASSET, "", "", ""),
                RingtoneManager.TYPE_RINGTONE));
        // The failed run left the ringtone default unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
