/*
 * Builds the app and device info object from the package manager and the model and OS values held
 * in c.
 */
package io.selvedex.sdk.i;

import android.content.Context;
import android.content.pm.PackageManager;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.store.SettingsStore;

public class a {
    public final SettingsStore a;
    public final Context b;
    public final io.selvedex.sdk.g.d c;

    public a(SettingsStore settingsStore, Context context, io.selvedex.sdk.g.d deviceInfo) {
        this.a = settingsStore;
        this.b = context;
        this.c = deviceInfo;
    }

    public io.selvedex.sdk.domain.model.c a() {
        String appVersion = null;
        try {
            // If the app's own package can't be found, the version stays null and the info is
            // still built, without that key in its JSON.
            appVersion = b.getPackageManager().getPackageInfo(b.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AbxLog.w(e, true);
        }
        return new io.selvedex.sdk.domain.model.c(b.getPackageName(), appVersion, c.e, c.f);
    }
}
