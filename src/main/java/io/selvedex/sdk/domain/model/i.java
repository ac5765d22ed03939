/*
 * Bundles common info, an events array and a package name. j.a posts the first two and fills the
 * package name into the URL.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class i {
    public final JSONObject a;
    public final JSONArray b;
    public final String c;

    public i(JSONObject info, JSONArray events, String packageName) {
        this.a = info;
        this.b = events;
        this.c = packageName;
    }
}
