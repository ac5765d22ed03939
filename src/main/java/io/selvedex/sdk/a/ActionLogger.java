/*
 * A singleton, created through the Holder class, that writes each in-app message action's id,
 * type, argument and close flag to the debug log.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.component.AbxLog;

public class ActionLogger {
    public static class Holder {
        public static final ActionLogger INSTANCE = new ActionLogger();
    }

    public void log(String actionId, String actionType, String actionArgument, boolean shouldClose) {
        AbxLog.d("inAppMessage action: id=" + actionId + ", type=" + actionType
                + ", argument=" + actionArgument + ", close=" + shouldClose, true);
    }
}
