/*
 * Tests GdprRequest: executing it with a GdprSession sends one erasure request to the GDPR URL,
 * after which events are refused with an Error and no further request reaches the server. A target
 * that is not a GdprSession makes execute throw ClassCastException.
 */
package io.selvedex.sdk.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import io.selvedex.sdk.a.c;
import io.selvedex.sdk.endpoints.ApiUrls;
import io.selvedex.sdk.event.ActionEvent;
import io.selvedex.sdk.recorder.EventRecorder;
import io.selvedex.sdk.session.GdprSession;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class GdprRequestTest {
    Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void forgetMeReachesTheServerAndStopsEvents() throws Exception {
        try (AnalyticsServer server = new AnalyticsServer()) {
            ApiUrls.bulkEventUrl = server.url(AnalyticsServer.BULK_EVENT_PATH + "%s");
            ApiUrls.gdprRequestUrl = server.url(AnalyticsServer.GDPR_PATH);
            io.selvedex.sdk.d.c queue = new io.selvedex.sdk.d.c();
            c sdk = new c();
            sdk.a(ctx, queue, new EventRecorder(queue));

            // The test does not rely on execute having finished, so it polls io.selvedex.sdk.v.c.b
            // on the store until it gives true or ten seconds pass.
            new GdprRequest(new GdprSession(ctx)).execute();
            long deadline = System.currentTimeMillis() + 10_000;
            // Checks run 20 ms apart; if the deadline passes the loop simply ends and the size
            // assertion below reports the failure.
            while (!io.selvedex.sdk.v.c.b(sdk.d(), () -> { }) && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals(1, server.received.size());
            assertEquals(AnalyticsServer.GDPR_PATH, server.received.get(0).path);
            assertEquals("erasure", server.received.get(0).body.getString("subject_request_type"));

            BlockingQueue<Object> completions = new ArrayBlockingQueue<>(1);
            // The same event that EventPipelineTest sees sent at once now fails with an Error and
            // adds no request.
            sdk.h().a(new ActionEvent("abx", "in_app_message_action", Collections.emptyMap(), 0L, 0L), completions::add);
            assertTrue(completions.poll(10, TimeUnit.SECONDS) instanceof io.selvedex.sdk.domain.model.Error);
            assertEquals(1, server.received.size());
        }
    }

    @Test
    public void aTargetThatIsNotASessionThrows() {
        try {
            // An empty anonymous GdprTarget: execute casts its target to GdprSession, so the cast
            // fails before any request is made.
            new GdprRequest(new io.selvedex.sdk.endpoints.GdprTarget() { }).execute();
            fail();
        } catch (ClassCastException expected) {
        }
    }
}
