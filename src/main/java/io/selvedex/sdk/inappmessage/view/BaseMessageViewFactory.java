/*
 * Base for in-app message factories. It keeps the DAO and event recorder it is given and a message
 * field that subclasses set; getMessage returns null until a message is set.
 */
package io.selvedex.sdk.inappmessage.view;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.recorder.EventRecorder;
import io.selvedex.sdk.ui.inappmessage.InAppMessageDao;

public abstract class BaseMessageViewFactory implements InAppMessageFactory {
    public DfnInAppMessage message;
    public InAppMessageDao inAppMessageDao;
    public EventRecorder eventRecorder;

    public BaseMessageViewFactory(InAppMessageDao inAppMessageDao, EventRecorder eventRecorder) {
        this.inAppMessageDao = inAppMessageDao;
        this.eventRecorder = eventRecorder;
    }

    @Override
    public DfnInAppMessage getMessage() {
        return message;
    }
}
