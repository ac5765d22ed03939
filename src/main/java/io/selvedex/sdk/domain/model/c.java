/*
 * Holds app and device info, and getJson writes it with os fixed to "android". The constructor
 * stores its parameters in fields with different letters: packageName in e, appVersion in a, model
 * in b and osVersion in d.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    public final String a;
    public final String b;
    public final String d;
    public final String e;

    public c(String packageName, String appVersion, String model, String osVersion) {
        this.e = packageName;
        this.a = appVersion;
        this.b = model;
        this.d = osVersion;
    }

    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put("package_name", e)
                .put("app_version", a)
                .put("os", "android")
                .put("os_version", d)
                .put("model", b);
    }
}
