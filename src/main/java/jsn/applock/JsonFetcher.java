/*
 * Fetches one JSON object over HTTP. fetch opens a connection with ten-second connect and read
 * limits, reads the whole body into memory and parses it as UTF-8. Every I/O or parse failure
 * becomes null, so callers only need to test for null.
 */
package jsn.applock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonFetcher {

    /**
     * Returns the JSONObject that an HTTP GET of url answers, or null when none can be had (no
     * answer, an error status or a body that is not a JSON object).
     */
    public JSONObject fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Loops until read answers -1 at the end of the stream; the 8 KB buffer bounds
                // each chunk, not the size of the body.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                // Runs whether the body parsed or not, so the connection is released on the
                // success path and on the null path alike.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
