/*
 * Holds the settings store and the a.a instance passed as deeplinkAdKeyFilter, and adds no
 * behavior.
 */
package io.selvedex.sdk.b;

import io.selvedex.sdk.store.SettingsStore;

public class e {
    public final SettingsStore a;
    public final io.selvedex.sdk.a.a b;

    public e(SettingsStore settingsStore, io.selvedex.sdk.a.a deeplinkAdKeyFilter) {
        this.a = settingsStore;
        this.b = deeplinkAdKeyFilter;
    }
}
