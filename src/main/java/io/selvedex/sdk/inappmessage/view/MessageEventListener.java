/*
 * Receives in-app message events together with the activity showing them.
 */
package io.selvedex.sdk.inappmessage.view;

import android.app.Activity;

import io.selvedex.sdk.domain.model.InAppMessageEvent;

public interface MessageEventListener {
    void handleEvent(Activity activity, InAppMessageEvent event);
}
