/*
 * Stand-in for the SDK's analytics and GDPR server, which can't be reached here: a small HTTP
 * server on the loopback address that takes the bulk event and GDPR requests, keeps what it got
 * and answers. Runs and tests point ApiUrls' fields at it through url(path).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsServer implements AutoCloseable {
    public static final String BULK_EVENT_PATH = "/api/v6/event/bulk/";
    public static final String GDPR_PATH = "/api/opengdpr_requests";

    /** A request as it came: the path and the JSON body. */
    public static class Received {
        public final String path;
        public final JSONObject body;

        Received(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code;
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.startsWith(BULK_EVENT_PATH)) {
                answer.put("result", "ok").put("received", body.getJSONArray("evts").length());
                received.add(new Received(path, body));
                code = 200;
            } else if (path.equals(GDPR_PATH)) {
                answer.put("subject_request_id", body.getString("subject_request_id"))
                        .put("received_time", System.currentTimeMillis());
                received.add(new Received(path, body));
                code = 201;
            } else {
                code = 404;
            }
        } catch (JSONException e) {
            code = 400;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
