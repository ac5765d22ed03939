/*
 * Turns event data into a POST request. The body is JSON with the common info and the evts array,
 * and the URL is bulkEventUrl formatted with the package name.
 */
package io.selvedex.sdk.j;

import android.util.Pair;

import io.selvedex.sdk.domain.model.i;
import io.selvedex.sdk.endpoints.ApiUrls;
import io.selvedex.sdk.store.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class a implements d {
    public final SettingsStore a;

    public a(SettingsStore settingsStore) {
        this.a = settingsStore;
    }

    @Override
    public Pair<String, String> b(i eventData) {
        String body;
        try {
            body = new JSONObject().put("common", eventData.a).put("evts", eventData.b).toString();
        } catch (JSONException e) {
            // A JSON error is rethrown as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
        return new Pair<>(String.format(ApiUrls.bulkEventUrl, eventData.c), body);
    }
}
