/*
 * Holds the storage, the q and the settings store passed in, with no behavior of its own.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.store.SettingsStore;

public class v {
    public final io.selvedex.sdk.l.b a;
    public final q b;
    public final SettingsStore c;

    public v(io.selvedex.sdk.l.b storage, q q, SettingsStore settingsStore) {
        this.a = storage;
        this.b = q;
        this.c = settingsStore;
    }
}
