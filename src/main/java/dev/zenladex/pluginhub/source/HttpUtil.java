/*
 * Shared HTTP layer for the source clients. Every request goes through open, which applies the
 * optional mirror rewrite, timeouts, redirect following and headers. getString buffers a 2xx body
 * as UTF-8 text for JSON parsing, while downloadToFile streams a 2xx body into a file and reports
 * its size and the server's suggested name. Both throw IOException on any non-2xx status and
 * always disconnect afterwards.
 */
package dev.zenladex.pluginhub.source;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Tiny HTTP helper specialised for the source APIs (redirect-following, streamed downloads). */
public final class HttpUtil {

    private static final String USER_AGENT =
            "ExampleAgent/1.0 (+https://agent.example)";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    private HttpUtil() {
    }

    /**
     * URLEncoder encodes a space as "+", and the replace turns it into %20, so "my plugin" becomes
     * "my%20plugin". A literal plus was already encoded as %2B and is not affected. Null gives an
     * empty string.
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** GETs a URL and returns the body as a string (must be HTTP 2xx). */
    public static String getString(String url) throws IOException {
        HttpURLConnection conn = open(url, "application/json");
        try {
            int code = conn.getResponseCode();
            // Integer division groups status codes by class, so 204 passes and 404 or 500 throw.
            // The message names only the host.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + host(url));
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copy(conn.getInputStream(), buffer);
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    /** Result of a download: byte count and the server-side file name, or null. */
    public static final class Download {

        public final long size;
        public final String fileName;

        Download(long size, String fileName) {
            this.size = size;
            this.fileName = fileName;
        }
    }

    /**
     * Opens the target with FileOutputStream, which creates or overwrites it, and copies the body
     * into it. The returned size is the count of bytes written, and fileName is null when the
     * response has no usable Content-Disposition name.
     */
    public static Download downloadToFile(String url, File target) throws IOException {
        HttpURLConnection conn = open(url, "*/*");
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + host(url));
            }
            String serverName = fileNameFrom(conn.getHeaderField("Content-Disposition"));
            OutputStream out = new FileOutputStream(target);
            try {
                long size = copy(conn.getInputStream(), out);
                return new Download(size, serverName);
            } finally {
                out.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, String accept) throws IOException {
        // The pluginhub.api-mirror system property sends every request to a stand-in of the web
        // APIs: https://HOST/PATH?QUERY goes to MIRROR/HOST/PATH?QUERY.
        String mirror = System.getProperty("pluginhub.api-mirror");
        if (mirror != null && !mirror.isEmpty()) {
            url = mirror + "/" + url.replaceFirst("^https?://", "");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        // Redirects are followed inside HttpURLConnection, so the status checked by callers is the
        // one from the final response.
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("User-Agent", USER_AGENT);
        conn.setRequestProperty("Accept", accept);
        return conn;
    }

    /**
     * Copies the stream in 8 KiB chunks and returns the total byte count as a long, so bodies over
     * 2 GiB still count correctly. Only the input stream is closed here; the caller owns the
     * output.
     */
    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0L;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
            }
        } finally {
            in.close();
        }
        return total;
    }

    /**
     * Falls back to the whole URL string when it cannot be parsed.
     */
    private static String host(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return url;
        }
    }

    /** Extracts a file name from a Content-Disposition header, if present. */
    private static String fileNameFrom(String header) {
        if (header == null) {
            return null;
        }
        String lower = header.toLowerCase(Locale.ROOT);
        int idx = lower.indexOf("filename=");
        if (idx < 0) {
            return null;
        }
        // A quoted value ends at the next quote, so attachment; filename="Foo-1.0.jar" gives
        // Foo-1.0.jar. When the closing quote is missing, the rest of the value is kept. An
        // unquoted value ends at the first semicolon. A blank result becomes null.
        String name = header.substring(idx + "filename=".length()).trim();
        if (name.startsWith("\"")) {
            int end = name.indexOf('"', 1);
            name = end > 0 ? name.substring(1, end) : name.substring(1);
        } else {
            int end = name.indexOf(';');
            if (end > 0) {
                name = name.substring(0, end);
            }
        }
        name = name.trim();
        return name.isEmpty() ? null : name;
    }
}
