/*
 * Holds the settings store, an Android context and an a.c instance, with no behavior; i in this
 * package keeps one.
 */
package io.selvedex.sdk.b;

import android.content.Context;

import io.selvedex.sdk.store.SettingsStore;

public class g {
    public final SettingsStore a;
    public final Context b;
    public final io.selvedex.sdk.a.c c;

    public g(SettingsStore settingsStore, Context context, io.selvedex.sdk.a.c c) {
        this.a = settingsStore;
        this.b = context;
        this.c = c;
    }
}
