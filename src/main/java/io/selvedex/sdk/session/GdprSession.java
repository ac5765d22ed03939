/*
 * Implements GdprTarget. It holds the Context that GdprRequestCallback uses to open settings
 * storage, plus an ApiService created with each session.
 */
package io.selvedex.sdk.session;

import android.content.Context;

import io.selvedex.sdk.a.ApiService;
import io.selvedex.sdk.endpoints.GdprTarget;

public class GdprSession implements GdprTarget {
    public final Context context;
    public final ApiService apiService = new ApiService();

    public GdprSession(Context context) {
        this.context = context;
    }
}
