/*
 * Event whose name joins prefix and name with a colon; for example, prefix abx and name set_push
 * give abx:set_push. Its JSON holds that name, the properties as an object, the timestamp and the
 * duration.
 */
package io.selvedex.sdk.event;

import io.selvedex.sdk.domain.model.j;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionEvent extends j {
    public final Map<String, Object> properties;
    public final long timestamp;
    public final long duration;

    public ActionEvent(String prefix, String name, Map<String, Object> properties, long timestamp, long duration) {
        super(prefix + ":" + name);
        this.properties = properties;
        this.timestamp = timestamp;
        this.duration = duration;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put("name", g)
                .put("properties", new JSONObject(properties))
                .put("timestamp", timestamp)
                .put("duration", duration);
    }
}
