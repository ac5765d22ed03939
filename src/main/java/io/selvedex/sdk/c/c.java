/*
 * Holds the settings store and instances of a.v, this package's a, a.k and e.c, as given, and adds
 * no behavior.
 */
package io.selvedex.sdk.c;

import io.selvedex.sdk.store.SettingsStore;

public class c {
    public final SettingsStore a;
    public final io.selvedex.sdk.a.v b;
    public final a c;
    public final io.selvedex.sdk.a.k d;
    public final io.selvedex.sdk.e.c e;

    public c(SettingsStore settingsStore, io.selvedex.sdk.a.v v, a a, io.selvedex.sdk.a.k k, io.selvedex.sdk.e.c c) {
        this.a = settingsStore;
        this.b = v;
        this.c = a;
        this.d = k;
        this.e = c;
    }
}
