/*
 * Implements a, which has no methods, and only holds the context given.
 */
package io.selvedex.sdk.c;

import android.content.Context;

public class b implements a {
    public final Context a;

    public b(Context context) {
        this.a = context;
    }
}
