/*
 * Identifies an in-app message trigger and decides whether an event's attributes satisfy it.
 * matches accepts every event when CommonUtils reports the property string as empty. Otherwise
 * each key in the stored JSON must appear in the event with an equal string form. equals and
 * hashCode use all six fields, so equal keys behave as one in sets and maps.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

public class InAppTriggerKey {
    public final String campaignId;
    private final String type;
    private final String eventName;
    private final int priority;
    private final String evtProperties;
    private final long lastUpdatedTime;

    public InAppTriggerKey(String campaignId, String type, String eventName, int priority, String evtProperties, long lastUpdatedTime) {
        this.campaignId = campaignId;
        this.type = type;
        this.eventName = eventName;
        this.priority = priority;
        this.evtProperties = evtProperties;
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public boolean matches(JSONObject evtAttr) {
        if (CommonUtils.isNullOrEmpty(CommonUtils.convertNullStringToNull(evtProperties))) {
            return true;
        }
        try {
            JSONObject properties = new JSONObject(evtProperties);
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are compared through String.valueOf, so the stored number 3 matches the
                // event string "3". For example, properties {"level":3} match {"level":"3","x":1},
                // but a null evtAttr or a missing key fails.
                if (evtAttr == null || !evtAttr.has(key)
                        || !String.valueOf(evtAttr.opt(key)).equals(String.valueOf(properties.opt(key)))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            AbxLog.w(e, true);
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InAppTriggerKey that = (InAppTriggerKey) o;
        return priority == that.priority && lastUpdatedTime == that.lastUpdatedTime
                && Objects.equals(campaignId, that.campaignId) && Objects.equals(type, that.type)
                && Objects.equals(eventName, that.eventName) && Objects.equals(evtProperties, that.evtProperties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(campaignId, type, eventName, priority, evtProperties, lastUpdatedTime);
    }
}
