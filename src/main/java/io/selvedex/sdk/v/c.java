/*
 * Provides two static checks. a reports whether an active network is connected. b reads the GDPR
 * forget-me flag, runs the given action when the flag is set, and returns the flag.
 */
package io.selvedex.sdk.v;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.selvedex.sdk.setting.SettingKey;
import io.selvedex.sdk.store.SettingsStore;

public class c {
    public static boolean a(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        // The call needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean b(SettingsStore settingsStore, Runnable onForgetMe) {
        // The flag defaults to false, so the action runs only after something, such as
        // GdprRequestCallback, has saved it as true.
        boolean forgetMe = settingsStore.a(SettingKey.BOOLEAN_GDPR_FORGET_ME, false);
        if (forgetMe) {
            onForgetMe.run();
        }
        return forgetMe;
    }
}
