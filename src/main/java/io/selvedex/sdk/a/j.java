/*
 * Handles a failed send. It puts any returned event package back on k's pending queue and, if a
 * completion was given, reports an Error that carries the response code.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;

public class j implements p.a {
    public final Completion<Result<Response>> a;
    public final k b;

    public j(k sessionTracker, Completion<Result<Response>> completion) {
        this.b = sessionTracker;
        this.a = completion;
    }

    public void a(Response response, io.selvedex.sdk.p.b eventPackage) {
        if (eventPackage != null) {
            b.a(eventPackage);
        }
        if (a != null) {
            a.handle(Error.of("Sending event is failed. responseCode : " + response.code));
        }
    }
}
