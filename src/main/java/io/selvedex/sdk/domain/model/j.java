/*
 * Base event whose name is kept in g; each subclass supplies its own JSON form.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class j {
    public final String g;

    public j(String g) {
        this.g = g;
    }

    public abstract JSONObject getJson() throws JSONException;
}
