/*
 * Builds deferred GDPR requests. When called, each Callable posts the request model's JSON to the
 * GDPR URL and returns the code and URL. It throws IOException for any code outside 200 to 299, so
 * a 404 fails and a 204 succeeds.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.domain.model.GdprRequestModel;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.endpoints.ApiUrls;

import java.io.IOException;
import java.util.concurrent.Callable;

public class ApiService {
    public ApiService api() {
        return this;
    }

    public Callable<Response> gdprRequest(final GdprRequestModel requestModel) {
        return () -> {
            String url = ApiUrls.gdprRequestUrl;
            int responseCode = io.selvedex.sdk.j.b.post(url, requestModel.getJson().toString());
            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("GDPR request failed. responseCode : " + responseCode);
            }
            return new Response(responseCode, url);
        };
    }
}
