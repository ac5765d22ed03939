/*
 * Builds an erasure GdprRequestModel from a new random UUID, the app's package name and the
 * current wall-clock time in milliseconds. Each build call therefore produces a different
 * identifier.
 */
package io.selvedex.sdk.request;

import android.content.Context;

import io.selvedex.sdk.domain.model.GdprRequestModel;

import java.util.UUID;

public class GdprRequestBuilder {
    public final Context context;

    public GdprRequestBuilder(Context context) {
        this.context = context;
    }

    public GdprRequestModel build() {
        return new GdprRequestModel(UUID.randomUUID().toString(), "erasure",
                context.getPackageName(), System.currentTimeMillis());
    }
}
