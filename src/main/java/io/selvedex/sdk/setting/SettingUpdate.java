/*
 * Carries a setting key and value to SettingsStore. The priority, source and persist arguments are
 * accepted but not stored.
 */
package io.selvedex.sdk.setting;

public class SettingUpdate {
    public final SettingKey key;
    public final Object value;

    public SettingUpdate(SettingKey key, Object value, int priority, String source, boolean persist) {
        this.key = key;
        this.value = value;
    }
}
