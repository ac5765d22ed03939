/*
 * Holds the settings store, context, event recorder and an f instance. It also captures the device
 * model and OS release from Build when constructed, and i.a reads those two values.
 */
package io.selvedex.sdk.g;

import android.content.Context;
import android.os.Build;

import io.selvedex.sdk.recorder.EventRecorder;
import io.selvedex.sdk.store.SettingsStore;

public class d {
    public final SettingsStore a;
    public final Context b;
    public final EventRecorder c;
    public final f d;
    public final String e = Build.MODEL;
    public final String f = Build.VERSION.RELEASE;

    public d(SettingsStore settingsStore, Context context, EventRecorder eventRecorder, f adIdFetcher) {
        this.a = settingsStore;
        this.b = context;
        this.c = eventRecorder;
        this.d = adIdFetcher;
    }
}
