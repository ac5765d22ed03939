/*
 * Reads and writes settings in the app-private SharedPreferences file sdk_settings. The two a
 * overloads read a string or a boolean and fall back to the caller's default. b writes a single
 * value and picks the typed putter from the value's runtime class.
 */
package io.selvedex.sdk.l;

import android.content.Context;
import android.content.SharedPreferences;

public class a implements b {
    public final SharedPreferences c;

    public a(Context context) {
        this.c = context.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE);
    }

    public String a(String key, String defaultValue) {
        return c.getString(key, defaultValue);
    }

    public boolean a(String key, boolean defaultValue) {
        return c.getBoolean(key, defaultValue);
    }

    public void b(String key, Object value) {
        SharedPreferences.Editor editor = c.edit();
        // A null value deletes the key, so later reads get the caller's default again.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type, such as a Double, is stored as its toString text and can then be
            // read back only as a string.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
