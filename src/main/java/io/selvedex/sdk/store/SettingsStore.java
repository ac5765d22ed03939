/*
 * Maps SettingKey values to l.a preference entries keyed by the enum constant's name, so a save
 * and a read of the same key use one entry. The q argument is accepted but not kept.
 */
package io.selvedex.sdk.store;

import io.selvedex.sdk.setting.SettingKey;
import io.selvedex.sdk.setting.SettingUpdate;

public class SettingsStore {
    public final io.selvedex.sdk.l.a storage;

    public SettingsStore(io.selvedex.sdk.l.a storage, io.selvedex.sdk.a.q q) {
        this.storage = storage;
    }

    public void save(SettingUpdate update) {
        // A null value removes the entry, because l.a.b deletes on null.
        storage.b(update.key.name(), update.value);
    }

    public String a(SettingKey key, String defaultValue) {
        return storage.a(key.name(), defaultValue);
    }

    public boolean a(SettingKey key, boolean defaultValue) {
        return storage.a(key.name(), defaultValue);
    }
}
