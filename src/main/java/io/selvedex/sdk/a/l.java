/*
 * Holds a settings store and nothing else.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.store.SettingsStore;

public class l {
    public final SettingsStore a;

    public l(SettingsStore settingsStore) {
        this.a = settingsStore;
    }
}
