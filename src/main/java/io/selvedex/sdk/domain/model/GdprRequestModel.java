/*
 * Immutable GDPR subject request. getJson maps its four fields to snake_case keys such as
 * subject_request_id and submitted_time, and ApiService posts that JSON. A null string field is
 * left out, because JSONObject.put removes the key when the value is null.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GdprRequestModel {
    public final String subjectRequestId;
    public final String subjectRequestType;
    public final String packageName;
    public final long submittedTime;

    public GdprRequestModel(String subjectRequestId, String subjectRequestType, String packageName, long submittedTime) {
        this.subjectRequestId = subjectRequestId;
        this.subjectRequestType = subjectRequestType;
        this.packageName = packageName;
        this.submittedTime = submittedTime;
    }

    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put("subject_request_id", subjectRequestId)
                .put("subject_request_type", subjectRequestType)
                .put("package_name", packageName)
                .put("submitted_time", submittedTime);
    }
}
