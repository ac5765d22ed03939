/*
 * Singleton that tracks the message controller and activity currently on screen;
 * MessageController.show sets them and dismiss clears them.
 */
package io.selvedex.sdk.inappmessage.view;

import android.app.Activity;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.InAppMessageEvent;

public class InAppMessageManager {
    public static class Holder {
        public static final InAppMessageManager INSTANCE = new InAppMessageManager();
    }

    public MessageController controller;
    public Activity activity;

    public void close(InAppMessageEvent event) {
        if (controller == null) {
            AbxLog.d("InAppMessageManager: no message on screen for " + event, true);
            return;
        }
        // OPEN_DEEPLINK leaves the message open, while every other event goes to the controller's
        // listener.
        if (event == InAppMessageEvent.OPEN_DEEPLINK) {
            return;
        }
        controller.eventListener.handleEvent(activity, event);
    }
}
