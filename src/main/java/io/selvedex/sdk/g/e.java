/*
 * Pairs a settings store with an Android context, both set once at construction and publicly
 * readable.
 */
package io.selvedex.sdk.g;

import android.content.Context;

import io.selvedex.sdk.store.SettingsStore;

public class e {
    public final SettingsStore a;
    public final Context b;

    public e(SettingsStore settingsStore, Context context) {
        this.a = settingsStore;
        this.b = context;
    }
}
