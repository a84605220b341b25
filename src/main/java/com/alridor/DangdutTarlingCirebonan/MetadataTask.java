/*
 * doInBackground fetches and parses the status page, recording the stream URL and a failure code
 * in fields. onPostExecute reads those fields to report failures through PlaybackListener and
 * always delivers some StreamInfo.
 */
package com.alridor.DangdutTarlingCirebonan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a SHOUTcast v1 server's /7.html status page for a live stream and parses its seven
 * comma-separated fields: current listeners, status, peak, max, unique listeners, bitrate and song
 * title.
 */
final class MetadataTask extends TrackInfoTask<String, StreamInfo> {
    // The server sends the status page only to browsers.
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";
    private static final int TIMEOUT_MS = 15000;
    private final PlaybackListener listener;
    private String url;
    private int errorCode;

    MetadataTask(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... params) {
        this.url = params[0];
        HttpURLConnection connection = null;
        try {
            URL streamUrl = new URL(this.url);
            URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");
            connection = (HttpURLConnection) statusUrl.openConnection();
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 gives -2 without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.errorCode = -2;
                return null;
            }
            StreamInfo info = parse(readAll(connection.getInputStream()));
            if (info == null) {
                this.errorCode = -3;
            }
            return info;
        } catch (IOException e) {
            this.errorCode = -1;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        if (info == null) {
            this.listener.onError(this.url, this.errorCode);
            info = StreamInfo.empty();
        }
        this.listener.onStreamInfo(info);
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decodes as UTF-8 only after all bytes are in, so a multibyte character split across
            // reads stays intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    // Example: "<body>12,1,40,100,9,128,Artist - Song</body>". Null when the reply has no such body.
    private static StreamInfo parse(String html) {
        int start = html.indexOf("<body>");
        int end = html.indexOf("</body>");
        if (start < 0 || end < start) {
            return null;
        }
        // The limit of 7 keeps commas inside the title: "12,1,40,100,9,128,A, B - C" gives
        // fields[6] = "A, B - C".
        String[] fields = html.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            // The six counters are trimmed before parsing, while the title is kept as sent. Any
            // non-numeric counter makes the reply unparsable, reported as -3.
            return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
