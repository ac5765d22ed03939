/*
 * Declares what a message view factory provides: showing a message, returning it, and handling
 * message events. It also holds the click listener shared by buttons and images. The listener maps
 * an action type to closing the message, opening a URL, or hiding the campaign for the day. It
 * then runs an optional callback and logs the action through ActionLogger, with a flag telling
 * whether the type is one that closes the message.
 */
package io.selvedex.sdk.inappmessage.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppMessageEvent;
import io.selvedex.sdk.a.ActionLogger;
import io.selvedex.sdk.ui.inappmessage.InAppMessageDao;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public interface InAppMessageFactory
{
    /**
     * All fields are public and mutable, and onClick reads them when the click happens.
     */
    class ButtonClickListener implements View.OnClickListener
    {
        public String campaignId;
        public String actionId;
        public String actionType;
        public String actionArgument;
        public MessageEventListener eventListener;
        public InAppMessageDao inAppMessageDao;
        public Runnable clickAction;

        public ButtonClickListener(String campaignId, String actionId, String actionType, String actionArgument, MessageEventListener eventListener, InAppMessageDao inAppMessageDao, Runnable clickAction) {
            this.campaignId = campaignId;
            this.actionId = actionId;
            this.actionType = actionType;
            this.actionArgument = actionArgument;
            this.eventListener = eventListener;
            this.inAppMessageDao = inAppMessageDao;
            this.clickAction = clickAction;
        }

        @Override
        public void onClick(View v) {
            try {
                // In each branch the message is closed before any activity is started.
                if ("close".equals(this.actionType)) {
                    InAppMessageManager.Holder.INSTANCE.close(InAppMessageEvent.ON_CLICK_FROM_CLOSE_BUTTON);
                } else if ("weblink".equals(this.actionType)) {
                    InAppMessageManager.Holder.INSTANCE.close(InAppMessageEvent.OPEN_DEEPLINK);

                    // A null actionArgument makes Uri.parse throw NullPointerException, which the
                    // outer catch logs.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.actionArgument));
                    try {
                        v.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, button action url was " + this.actionArgument, true);
                    }
                } else if ("deeplink_and_close".equals(this.actionType) || "weblink_and_close".equals(this.actionType)) {
                    InAppMessageManager.Holder.INSTANCE.close(InAppMessageEvent.OPEN_DEEPLINK_AND_CLOSE);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.actionArgument));
                    try {
                        v.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, button action url was " + this.actionArgument, true);
                    }
                } else if ("dont_show_me_today_and_close".equals(this.actionType)) {
                    // intentionally hibernate until next day.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
                    // nowMillis adds the default zone's raw offset, without daylight saving, to
                    // UTC milliseconds; for UTC+9 that adds 32,400,000. The weekday comes from the
                    // unshifted current time in the default zone, as an English short name such as
                    // "Mon".
                    long nowMillis = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
                    String dayOfWeek = dateFormat.format(System.currentTimeMillis());
                    inAppMessageDao.updateUnavailableTime(this.campaignId, dayOfWeek, nowMillis);

                    // intentionally close.
                    InAppMessageManager.Holder.INSTANCE.close(InAppMessageEvent.ON_CLICK_FROM_CLOSE_BUTTON);
                } else {
                    AbxLog.d("messageViewFactory: unknown button action '" + this.actionType + "'", true);
                }

                // Runs after the action for every type, including unknown ones; a null callback is
                // skipped.
                if (this.clickAction != null) {
                    this.clickAction.run();
                }

                // True only for close, deeplink_and_close, weblink_and_close and
                // dont_show_me_today_and_close. "weblink" closes the message above but is logged
                // with false.
                boolean shouldClose = "close".equals(this.actionType)
                        || "deeplink_and_close".equals(this.actionType)
                        || "weblink_and_close".equals(this.actionType)
                        || "dont_show_me_today_and_close".equals(this.actionType);

                ActionLogger.Holder.INSTANCE
                        .log(this.actionId, this.actionType, this.actionArgument, shouldClose);
            } catch (NullPointerException npe) {
                AbxLog.d("NullPointerException in inAppMessage click action : " + npe.toString(), true);
            }
        }
    }

    void show(Activity activity, DfnInAppMessage message, boolean isCarried);

    DfnInAppMessage getMessage();

    void handleEvent(Activity activity, InAppMessageEvent event);
}
