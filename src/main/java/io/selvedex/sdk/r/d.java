/*
 * Implements r.b by holding a Context and an instance name. It also has a static slot b that all
 * instances share.
 */
package io.selvedex.sdk.r;

import android.content.Context;

public class d implements b {
    public static d b;

    public final Context a;
    public final String c;

    public d(Context context, String instanceName) {
        this.a = context;
        this.c = instanceName;
    }
}
