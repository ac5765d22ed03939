/*
 * Wraps a JSONObject parsed from a string. fromJSON throws JSONException on malformed input, and
 * getJson returns the same object each time.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DfnGrowthEventParam {
    private final JSONObject json;

    private DfnGrowthEventParam(JSONObject json) {
        this.json = json;
    }

    public static DfnGrowthEventParam fromJSON(String jsonString) throws JSONException {
        return new DfnGrowthEventParam(new JSONObject(jsonString));
    }

    public JSONObject getJson() {
        return json;
    }
}
