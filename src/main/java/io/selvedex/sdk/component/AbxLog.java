/*
 * Writes to Android's log under the tag AbxLog at debug, info, warn or error level. Each method
 * logs only when its boolean flag is true, so callers can turn output on or off per call. The
 * error form that takes only a throwable uses the throwable's toString as the message.
 */
package io.selvedex.sdk.component;

import android.util.Log;

public class AbxLog {
    private static final String TAG = "AbxLog";

    public static void d(String message, boolean log) {
        if (log) Log.d(TAG, message);
    }

    public static void i(String message, boolean log) {
        if (log) Log.i(TAG, message);
    }

    public static void w(String message, boolean log) {
        if (log) Log.w(TAG, message);
    }

    public static void w(Throwable throwable, boolean log) {
        if (log) Log.w(TAG, throwable);
    }

    public static void e(String message, boolean log) {
        if (log) Log.e(TAG, message);
    }

    public static void e(Throwable throwable, boolean log) {
        if (log) Log.e(TAG, throwable.toString(), throwable);
    }

    public static void e(String message, Throwable throwable, boolean log) {
        if (log) Log.e(TAG, message, throwable);
    }
}
