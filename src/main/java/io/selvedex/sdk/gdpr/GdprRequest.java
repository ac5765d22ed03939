/*
 * Sends a GDPR request for a session. The request model is built from the session context and
 * passed through a NetworkTask to the gdprRequest API call, and the reply goes to a
 * GdprRequestCallback. Failures inside the try are logged and dropped, and the result is always
 * null.
 */
package io.selvedex.sdk.gdpr;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.GdprRequestModel;
import io.selvedex.sdk.endpoints.GdprTarget;
import io.selvedex.sdk.network.NetworkTask;
import io.selvedex.sdk.request.GdprRequestBuilder;
import io.selvedex.sdk.session.GdprRequestCallback;
import io.selvedex.sdk.session.GdprSession;

public class GdprRequest
{
    public GdprTarget target;

    public GdprRequest(GdprTarget target) {
        this.target = target;
    }

    public Void execute() {
        // The cast sits outside the try, so a target that is not a GdprSession throws
        // ClassCastException to the caller instead of being logged.
        GdprSession session = (GdprSession) target;
        try {
            NetworkTask networkTask = new NetworkTask<>(new GdprRequestCallback(session), session.context);
            GdprRequestModel requestModel = new GdprRequestBuilder(session.context).build();
            networkTask.start(session.apiService.api().gdprRequest(requestModel), false);
        } catch (Exception e) {
            AbxLog.e("GDPR Request Error: ", e, true);
        }
        return null;
    }
}
