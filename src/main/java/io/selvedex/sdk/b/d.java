/*
 * Holds the settings store together with instances of m.b, e.b and e.c, as given, and adds no
 * behavior.
 */
package io.selvedex.sdk.b;

import io.selvedex.sdk.store.SettingsStore;

public class d {
    public final SettingsStore a;
    public final io.selvedex.sdk.m.b b;
    public final io.selvedex.sdk.e.b c;
    public final io.selvedex.sdk.e.c d;

    public d(SettingsStore settingsStore, io.selvedex.sdk.m.b b, io.selvedex.sdk.e.b c, io.selvedex.sdk.e.c d) {
        this.a = settingsStore;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
