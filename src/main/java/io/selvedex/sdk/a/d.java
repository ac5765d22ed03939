/*
 * Sends a package of events. After validation and two gate checks, it serializes the events and a
 * freshly built info object into one payload and hands it to the API connection d. The outcome is
 * reported through the listener, which is cast to j throughout and so must be a j. Results go
 * either to its two-argument a or, on the url-bearing callback, to its completion field.
 */
package io.selvedex.sdk.a;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Success;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d implements p {
    public final Context b;

    public final io.selvedex.sdk.g.d deviceInfo;

    public final io.selvedex.sdk.store.SettingsStore a;

    public final io.selvedex.sdk.j.d d;

    public d(io.selvedex.sdk.store.SettingsStore settingsStore, Context context, io.selvedex.sdk.g.d deviceInfo, io.selvedex.sdk.j.d apiConnection) {
        this.a = settingsStore;
        this.b = context;
        this.deviceInfo = deviceInfo;
        this.d = apiConnection;
    }

    /**
     * A null package or a null event list returns without calling the listener.
     */
    public void a(final io.selvedex.sdk.p.b eventPackage, final p.a sendActionListener) {

        if (eventPackage == null || eventPackage.a == null) {
            AbxLog.d("Invalid eventPackage!", true);
            return;
        }

        //인터넷 연결 체크
        if (!(io.selvedex.sdk.v.c.a(b))) {
            // Reached when the check on the context b fails: the listener gets a Response with
            // code 12163 and an empty body together with the unsent package, and nothing is sent.
            AbxLog.e("Fail to sending event. You are not connected to the network.", true);
            Response response = new Response(12163, "");
            ((j) sendActionListener).a(response, eventPackage);
            return;
        }

        //gdpr forget me 체크
        if (io.selvedex.sdk.v.c.b(a, () -> { })) {
            // Reached when this check on the settings returns true: code 12030 is reported the
            // same way and nothing is sent.
            AbxLog.d("GdprForgetMe is true", true);
            Response response = new Response(12030, "");
            ((j) sendActionListener).a(response, eventPackage);
            return;
        }

        io.selvedex.sdk.domain.model.c eventInfo = new io.selvedex.sdk.i.a(a, b, deviceInfo).a();
        JSONArray events = new JSONArray();
        JSONObject info = null;
        // Null events are skipped, and an event whose JSON fails is logged and dropped, so the
        // array can be shorter than the list; three events with one null give two entries.
        for (io.selvedex.sdk.domain.model.j event : eventPackage.a) {
            if (event != null) {
                try {
                    events.put(event.getJson());
                } catch (JSONException e) {
                    AbxLog.e(e, true);
                }
            }
        }

        // If the info JSON fails, info stays null and the payload is still sent.
        try {
            info = eventInfo.getJson();
        } catch (JSONException e) {
            AbxLog.e(e, true);
        }

        io.selvedex.sdk.domain.model.i eventData = new io.selvedex.sdk.domain.model.i(info, events, eventInfo.e);

        // The first callback method below casts its data argument back to an io.selvedex.sdk.p.b.
        new io.selvedex.sdk.j.b<>(new io.selvedex.sdk.j.b.Callback() {
            @Override
            public void a(int responseCode, Object data) {
                // This path logs a failed send and hands the listener the response code with an
                // empty body plus the returned package, or null when no package came back.
                io.selvedex.sdk.p.b sentPackage = (io.selvedex.sdk.p.b) data;
                if (sendActionListener == null) {
                    AbxLog.d("sendActionListener is null", true);
                } else if (sentPackage == null) {
                    AbxLog.d("eventPackage is null", true);
                    ((j) sendActionListener).a(
                            new Response(responseCode, ""), null);
                } else {
                    ((j) sendActionListener).a(new Response(responseCode, ""), sentPackage);
                    AbxLog.d("Sending event is failed. responseCode : " + responseCode, true);
                }
            }

            @Override
            public void a(String url, int responseCode, Object data) {
                // This path wraps the code and url in a Response and passes Success of it to the
                // listener's completion; the listener's two-argument a is not called here.
                if (sendActionListener == null) {
                    AbxLog.d("sendActionListener is null", true);
                } else {
                    Response response = new Response(responseCode, url);
                    Completion completion = ((j) sendActionListener).a;
                    if (completion == null) {
                        AbxLog.e("completion is null", true);
                    } else {
                        completion.handle(Success.of(response));
                    }
                }
            }
        }, eventPackage).a(this.d.b(eventData));

    }

}
