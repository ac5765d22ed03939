/*
 * Runs a Callable on a new background thread and passes its outcome to a completion callback as a
 * Result. A normal return becomes a Success. Any Exception is first passed to AbxLog.e with the
 * log flag and then becomes an Error that carries the exception's toString text.
 */
package io.selvedex.sdk.network;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;

import java.util.concurrent.Callable;

public class NetworkTask<T> {
    public final Completion<Result<T>> callback;
    public final Context context;

    public NetworkTask(Completion<Result<T>> callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void start(final Callable<T> call, final boolean log) {
        new Thread(() -> {
            Result<T> result;
            try {
                result = Success.of(call.call());
            } catch (Exception e) {
                AbxLog.e("NetworkTask: ", e, log);
                result = Error.of(e.toString());
            }
            // The callback runs on the worker thread, not on the caller's thread, so it must not
            // touch Android views directly.
            callback.handle(result);
        }).start();
    }
}
