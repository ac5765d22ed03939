/*
 * Holds the settings store, an Android context and the j.d passed as apiConnection, and adds no
 * behavior.
 */
package io.selvedex.sdk.e;

import android.content.Context;

import io.selvedex.sdk.store.SettingsStore;

public class c {
    public final SettingsStore a;
    public final Context b;
    public final io.selvedex.sdk.j.d c;

    public c(SettingsStore settingsStore, Context context, io.selvedex.sdk.j.d apiConnection) {
        this.a = settingsStore;
        this.b = context;
        this.c = apiConnection;
    }
}
