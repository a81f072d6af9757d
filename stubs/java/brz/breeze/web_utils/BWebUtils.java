package brz.breeze.web_utils;

import brz.breeze.app_utils.BAppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the maker's utility library (brz.breeze, not served by any registry): HTTP text
 * and file download over HttpURLConnection (which follows the JVM proxy setting).
 */
public class BWebUtils {

    public interface WebDownloadListener {
        /**
         * Percent done, when the length is known.
         */
        void onProgress(int percent);

        void onSuccess(File file);

        void onError(Exception e);
    }

    /**
     * Body of url as UTF-8 text, on the calling thread. Without data a GET, with data a POST of
     * data as form body. headers may be null. A reply code from 400 up throws.
     */
    public static String getWebData(String url, String data, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (data != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = body(connection, url)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, -1, null);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Downloads url into file on a background thread; the listener is called on that thread.
     */
    public static void downloadFile(final String url, final File file, final WebDownloadListener listener) {
        BAppUtils.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open(url);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
                try (InputStream in = body(connection, url); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, connection.getContentLength(), listener);
                }
            } catch (Exception e) {
                file.delete();
                listener.onError(e);
                return;
            } finally {
                if (connection != null) connection.disconnect();
            }
            listener.onSuccess(file);
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static InputStream body(HttpURLConnection connection, String url) throws IOException {
        int code = connection.getResponseCode();
        if (code >= 400) throw new IOException("HTTP " + code + ": " + url);
        return connection.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out, int total, WebDownloadListener listener) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        int n, percent = -1;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            done += n;
            if (listener != null && total > 0 && done * 100 / total != percent) {
                percent = (int) (done * 100 / total);
                listener.onProgress(percent);
            }
        }
    }
}
