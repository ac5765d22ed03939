/*
 * Sends JSON by HTTP POST. The static post writes the body as UTF-8 and returns the status code.
 * a(Pair) runs post on a new thread and then reports to the callback, passing the data held since
 * construction. A 2xx code goes to the three-argument callback along with the URL; any other code,
 * or -1 after an IOException, goes to the two-argument one.
 */
package io.selvedex.sdk.j;

import android.util.Pair;

import io.selvedex.sdk.component.AbxLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class b<T> {
    public interface Callback {
        void a(int responseCode, Object data);

        void a(String url, int responseCode, Object data);
    }

    public final Callback callback;
    public final T b;

    public b(Callback callback, T data) {
        this.callback = callback;
        this.b = data;
    }

    /**
     * The pair holds the URL first and the body second. A null pair sends nothing and never calls
     * back.
     */
    public void a(final Pair<String, String> request) {
        if (request == null) {
            return;
        }
        new Thread(() -> {
            int responseCode;
            try {
                responseCode = post(request.first, request.second);
            } catch (IOException e) {
                AbxLog.e(e, true);
                responseCode = -1;
            }
            if (responseCode >= 200 && responseCode < 300) {
                callback.a(request.first, responseCode, b);
            } else {
                callback.a(responseCode, b);
            }
        }).start();
    }

    public static int post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode();
        } finally {
            // Disconnect runs even if writing the body or reading the code throws.
            connection.disconnect();
        }
    }
}
