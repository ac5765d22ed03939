/*
 * Owns one in-app message view. prepareView sizes it to fill its parent, show adds it to the
 * activity and registers this controller in InAppMessageManager, and dismiss removes it. view must
 * be set before prepareView runs, and prepareView must run before show, which reads the layout
 * params it sets.
 */
package io.selvedex.sdk.inappmessage.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import io.selvedex.sdk.domain.model.DfnInAppMessage;

public class MessageController {
    public final DfnInAppMessage message;
    public final MessageEventListener eventListener;
    public View view;

    public MessageController(DfnInAppMessage message, MessageEventListener eventListener) {
        this.message = message;
        this.eventListener = eventListener;
    }

    public void prepareView() {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show(Activity activity, DfnInAppMessage message, boolean isPortrait) {
        activity.addContentView(view, view.getLayoutParams());
        InAppMessageManager.Holder.INSTANCE.controller = this;
        InAppMessageManager.Holder.INSTANCE.activity = activity;
    }

    public void dismiss(Activity activity) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Clears the manager only if it still points here, so dismissing an older message doesn't
        // forget a newer one.
        if (InAppMessageManager.Holder.INSTANCE.controller == this) {
            InAppMessageManager.Holder.INSTANCE.controller = null;
            InAppMessageManager.Holder.INSTANCE.activity = null;
        }
    }
}
