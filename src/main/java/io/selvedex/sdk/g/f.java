/*
 * Holds one Android context, set once at construction and publicly readable.
 */
package io.selvedex.sdk.g;

import android.content.Context;

public class f {
    public final Context a;

    public f(Context context) {
        this.a = context;
    }
}
