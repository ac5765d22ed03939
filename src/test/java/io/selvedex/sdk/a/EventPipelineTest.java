/*
 * Tests the path from an event handed to sdk.h().a to requests received by an AnalyticsServer:
 * which events go out at once together with earlier unsent ones, what the request body holds, what
 * the static event listener is told, how an offline failure is kept for a later flush, and which
 * parts sdk.a shares between its components. Each test instance gets its own server, queue and sdk
 * from field initializers, and tearDown closes the server and clears the listener. ApiUrls fields
 * are static, so each new server overwrites the URLs before its test runs.
 */
package io.selvedex.sdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.igaworks.v2.core.AdBrixRm;

import io.selvedex.sdk.domain.model.EventData;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.endpoints.ApiUrls;
import io.selvedex.sdk.event.ActionEvent;
import io.selvedex.sdk.recorder.EventRecorder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class EventPipelineTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run once per test, so every test gets a fresh server and re-points the
     * static URLs at it before any event is sent.
     */
    AnalyticsServer server = startServer();
    io.selvedex.sdk.d.c queue = new io.selvedex.sdk.d.c();
    EventRecorder recorder = new EventRecorder(queue);
    c sdk = new c();
    BlockingQueue<Object> completions = new ArrayBlockingQueue<>(10);

    static AnalyticsServer startServer() {
        try {
            AnalyticsServer server = new AnalyticsServer();
            ApiUrls.bulkEventUrl = server.url(AnalyticsServer.BULK_EVENT_PATH + "%s");
            ApiUrls.gdprRequestUrl = server.url(AnalyticsServer.GDPR_PATH);
            return server;
        } catch (Exception e) {
            // Field initializers cannot throw checked exceptions, so a failure to start the server
            // is wrapped in an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        server.close();
        // The listener is static, so it is cleared here to keep one test's listener from receiving
        // another test's events.
        AdBrixRm.setEventListener(null);
    }

    static ActionEvent event(String prefix, String name) {
        // Property values carry a type prefix, as in string:c1, and the first test checks they
        // reach the request body unchanged.
        return new ActionEvent(prefix, name, Collections.singletonMap("abx:gf:campaign_id", "string:c1"), 0L, 0L);
    }

    Result<Response> send(io.selvedex.sdk.domain.model.j event) throws Exception {
        // The callback puts the single result into completions; poll waits up to ten seconds and
        // returns null on timeout, which the cast passes through.
        sdk.h().a(event, completions::add);
        @SuppressWarnings("unchecked")
        Result<Response> result = (Result<Response>) completions.poll(10, TimeUnit.SECONDS);
        return result;
    }

    static List<String> names(JSONObject body) throws Exception {
        List<String> names = new CopyOnWriteArrayList<>();
        JSONArray events = body.getJSONArray("evts");
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).getString("name"));
        }
        return names;
    }

    @Test
    public void eventsReachTheServerWithTheUnsentOnesAndTheListenerIsTold() throws Exception {
        sdk.a(ctx, queue, recorder);
        List<String> told = new CopyOnWriteArrayList<>();
        // Records event name and package for each notification so the test can check which events
        // the listener saw and in what order.
        AdBrixRm.setEventListener((EventData data) -> told.add(data.event.g + "@" + data.info.e));

        // A null callback is accepted here; custom:purchase is only kept, as the still-empty
        // server list shows.
        sdk.h().a(event("custom", "purchase"), null);
        assertTrue("not an event that goes at once", server.received.isEmpty());

        // This event goes out at once and carries the kept purchase with it in one request, older
        // event first.
        Result<Response> result = send(event("abx", "in_app_message_action"));
        assertEquals(200, ((Success<Response>) result).value.code);
        assertEquals(1, server.received.size());
        AnalyticsServer.Received request = server.received.get(0);
        // The bulk path ends with the package name filled into the URL's %s slot.
        assertEquals(AnalyticsServer.BULK_EVENT_PATH + "com.welretor.saenong", request.path);
        assertEquals(List.of("custom:purchase", "abx:in_app_message_action"), names(request.body));
        assertEquals("com.welretor.saenong", request.body.getJSONObject("common").getString("package_name"));
        assertEquals("string:c1", request.body.getJSONArray("evts").getJSONObject(1)
                .getJSONObject("properties").getString("abx:gf:campaign_id"));

        // set_push is also sent successfully, yet the listener's list afterwards holds only the
        // two earlier events.
        assertTrue(send(event("abx", "set_push")) instanceof Success);
        assertEquals(List.of("custom:purchase@com.welretor.saenong", "abx:in_app_message_action@com.welretor.saenong"), told);
    }

    @Test
    public void offlineEventsStayUnsentUntilAFlushSendsThemOnce() throws Exception {
        sdk.a(ctx, queue, recorder);
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the send reports an Error and no request reaches the server; the
        // event stays unsent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(send(event("abx", "in_app_message_action")) instanceof io.selvedex.sdk.domain.model.Error);
        assertTrue(server.received.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The one-argument a flushes unsent events: the first flush delivers the kept event, and
        // the second still reports a result but sends no request, so a sent event is not sent
        // twice.
        sdk.h().a(completions::add);
        assertTrue(completions.poll(10, TimeUnit.SECONDS) instanceof Success);
        assertEquals(List.of("abx:in_app_message_action"), names(server.received.get(0).body));
        sdk.h().a(completions::add);
        assertNotNull(completions.poll(10, TimeUnit.SECONDS));
        assertEquals(1, server.received.size());
    }

    @Test
    public void wiringHandsOutItsParts() {
        sdk.a(ctx, queue, recorder);
        // Checks that the store from d(), the device info from f() and the queue are the same
        // instances held inside other parts, so each is created once by sdk.a and shared.
        assertSame(sdk.d(), ((d) sdk.h().b.b).a);
        assertSame(sdk.f(), ((d) sdk.h().b.b).deviceInfo);
        assertTrue(((d) sdk.h().b.b).d instanceof io.selvedex.sdk.j.a);
        assertSame(recorder, sdk.f().c);
        assertSame(queue, sdk.w.a);
        assertSame(sdk.d(), sdk.e().a);
        assertSame(sdk.m, sdk.e().b);
        assertNotNull(sdk.j());
        assertSame(ctx, sdk.o());
    }
}
