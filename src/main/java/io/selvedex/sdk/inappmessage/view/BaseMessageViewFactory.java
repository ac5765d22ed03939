package io.selvedex.sdk.inappmessage.view;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.recorder.EventRecorder;
import io.selvedex.sdk.ui.inappmessage.InAppMessageDao;

public abstract class BaseMessageViewFactory implements InAppMessageFactory {
    public DfnInAppMessage message;
    public InAppMessageDao messageView;
    public EventRecorder eventRecorder;

    public BaseMessageViewFactory(InAppMessageDao messageView, EventRecorder eventRecorder) {
        this.messageView = messageView;
        this.eventRecorder = eventRecorder;
    }

    @Override
    public DfnInAppMessage getMessage() {
        return message;
    }
}
