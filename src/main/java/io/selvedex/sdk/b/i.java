/*
 * Holds seven collaborators as given: the settings store, a g from this package, and instances of
 * k.c, a.a, c.c, e.b and e.c. The second parameter is stored in field b and the last in field g,
 * so the field letters don't follow the parameter names.
 */
package io.selvedex.sdk.b;

import io.selvedex.sdk.store.SettingsStore;

public class i {
    public final SettingsStore a;
    public final g b;
    public final io.selvedex.sdk.k.c c;
    public final io.selvedex.sdk.a.a d;
    public final io.selvedex.sdk.c.c e;
    public final io.selvedex.sdk.e.b f;
    public final io.selvedex.sdk.e.c g;

    public i(SettingsStore settingsStore, g g, io.selvedex.sdk.k.c c, io.selvedex.sdk.a.a d,
             io.selvedex.sdk.c.c e, io.selvedex.sdk.e.b f, io.selvedex.sdk.e.c ec) {
        this.a = settingsStore;
        this.b = g;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = ec;
    }
}
