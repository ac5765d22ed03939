/*
 * Builds and shows a full-screen in-app message. show inflates a layout chosen by the message's
 * layout string, then hands createMessage to the UI thread. createMessage creates a
 * MessageController whose listener dismisses it, loads the bitmap for the current orientation, and
 * wires zero, one or two buttons, the text and the close button. It then prepares the view and
 * calls sendImpression, which shows the message and records an impression unless the message was
 * carried. Any exception while building closes the message through InAppMessageManager with ERROR.
 * The messageController field is replaced on each build and read by handleEvent.
 */
package io.selvedex.sdk.inappmessage.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppMessageEvent;
import io.selvedex.sdk.event.ActionEvent;
import io.selvedex.sdk.recorder.EventRecorder;
import io.selvedex.sdk.ui.inappmessage.InAppMessageDao;
import io.selvedex.sdk.ui.inappmessage.InAppMessageView;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class FullscreenMessageViewFactory extends BaseMessageViewFactory
{
    /**
     * Null until the first createMessage runs, and replaced on every later one; handleEvent checks
     * for null.
     */
    public MessageController messageController;

    public FullscreenMessageViewFactory(InAppMessageDao storage, EventRecorder recorder)
    {
        super(storage, recorder);
    }

    @Override
    public void show(final Activity activity, final DfnInAppMessage message, final boolean isCarried)
    {
        // Kept in the inherited field before any UI-thread work starts.
        this.message = message;

        LayoutInflater inflater = activity.getLayoutInflater();
        InAppMessageView fullMessageView;

        // A null layout throws here, in show, outside any catch. Every value other than "image"
        // and "scrollable_image", including "image_and_text", inflates the image-with-text layout.
        if (message.getLayout().equals("image")) {
            fullMessageView = (InAppMessageView) inflater.inflate(R.layout.layout_full_message_image, null);
        } else if (message.getLayout().equals("scrollable_image")) {
            fullMessageView = (InAppMessageView) inflater.inflate(R.layout.layout_full_message_scrollable_image, null);
        } else {
            fullMessageView = (InAppMessageView) inflater.inflate(R.layout.layout_full_message_image_with_text, null);
        }

        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(() -> createMessage(message, activity, fullMessageView, isCarried));
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unparsable color string. When called
     * from createMessage, that exception ends in the ERROR close.
     */
    public final void bindTextContent(View view, DfnInAppMessage message) {

        RelativeLayout text_layout = view.findViewById(R.id.com_selvedex_inappmessage_text_layout);

        TextView textViewTitle = view.findViewById(R.id.com_selvedex_inappmessage_title);
        textViewTitle.setText(message.getTitleText());
        textViewTitle.setTextColor(Color.parseColor(message.getTitleTextColor()));

        TextView textViewBody = view.findViewById(R.id.com_selvedex_inappmessage_body);
        textViewBody.setText(message.getBodyText());
        textViewBody.setTextColor(Color.parseColor(message.getBodyTextColor()));

        // Any alignment other than center, right or left leaves the gravity from the layout XML.
        if ("center".equals(message.getTextAlign())) {
            textViewTitle.setGravity(Gravity.CENTER);
            textViewBody.setGravity(Gravity.CENTER);
        } else if ("right".equals(message.getTextAlign())) {
            textViewTitle.setGravity(Gravity.RIGHT);
            textViewBody.setGravity(Gravity.RIGHT);
        } else if ("left".equals(message.getTextAlign())) {
            textViewTitle.setGravity(Gravity.LEFT);
            textViewBody.setGravity(Gravity.LEFT);
        }

        // Only the text area gets the background color; in the scrollable layout loadImage colors
        // the scroll view instead.
        text_layout.setBackgroundColor(Color.parseColor(message.getBgColor()));
    }

    /**
     * All building happens inside one try, so any failure below closes the message with ERROR and
     * nothing is shown.
     */
    private void createMessage(final DfnInAppMessage message, final Activity activity, InAppMessageView fullScreenInappmessageView, boolean isCarried)
    {
        try {
            // The listener reads the field when the event arrives, so it dismisses whichever
            // controller is current at that time.
            this.messageController = new MessageController(message, new MessageEventListener() {
                @Override
                public void handleEvent(Activity activity, InAppMessageEvent event) {
                    AbxLog.i("inAppMessage onClose: " + event, true);
                    messageController.dismiss(activity);
                }
            });

            //-----------------
            // Load Image
            //-----------------
            boolean isPortrait = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            // On a missing bitmap, loadImage reports ERROR and the message is not shown.
            if (!loadImage(fullScreenInappmessageView, isPortrait, message, messageController, activity)) {
                return;
            }

            //--------------------
            // OnClick Listener for Buttons
            //--------------------
            int numberOfButtons = message.getNumberOfButtons();
            // For example, 1 shows the single-button row wired to button index 0, and 2 shows the
            // dual row with indices 0 and 1. Any other count hides both rows, logs an error, and
            // the message is still shown.
            switch (numberOfButtons) {
                case 0:
                    hideButtons(fullScreenInappmessageView);
                    break;
                case 1: {
                    LinearLayout oneButton_layout = fullScreenInappmessageView.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
                    LinearLayout twoButton_layout = fullScreenInappmessageView.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);

                    twoButton_layout.setVisibility(View.GONE);
                    oneButton_layout.setVisibility(View.VISIBLE);

                    Button button_single = fullScreenInappmessageView.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_single);
                    setupButton(this.messageController, button_single, message, 0);
                    break;
                }
                case 2:
                    showDualButtons(fullScreenInappmessageView, this.messageController, message, activity);
                    break;
                default:
                    hideButtons(fullScreenInappmessageView);
                    AbxLog.e("createInAppMessage: Invalid button number!", true);
                    break;
            }

            // Only the exact string "image_and_text" binds title and body. Other unknown layout
            // names get the text layout but keep its XML text.
            if (message.getLayout().equals("image_and_text")) {
                bindTextContent(fullScreenInappmessageView, message);
            }

            setupCloseButton(fullScreenInappmessageView, message);

            // The view must be attached before prepareView().
            messageController.view = fullScreenInappmessageView;
            messageController.prepareView();
            // The controller is shown here, so showing and impression logging stay one step.
            sendImpression(activity, messageController, message, isPortrait, isCarried);
        } catch (Exception e) {
            AbxLog.e("createInAppMessage: " , e, true);
            InAppMessageManager.Holder.INSTANCE.close(InAppMessageEvent.ERROR);
        }
    }

    /**
     * Uses the same view IDs for every layout, so each inflated layout must contain both button
     * rows or findViewById returns null and the next call throws.
     */
    public final void hideButtons(View view) {
        LinearLayout singleButton_layout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
        LinearLayout dualButton_layout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
        singleButton_layout.setVisibility(View.GONE);
        dualButton_layout.setVisibility(View.GONE);
    }

    /**
     * The message is always shown first; a carried message then returns before anything is logged.
     * Parameters start from the growthEventParam JSON, and on any exception, including a null
     * param, they start from an empty map. The campaign ID is added only if missing, while
     * event_type is always overwritten with "impression".
     */
    public final void sendImpression(final Activity activity, final MessageController messageController, final DfnInAppMessage message, final boolean isPortrait, boolean isCarried)
    {
        messageController.show(activity, message, isPortrait);

        if (isCarried) {
            AbxLog.w("send impression is blocked because it is carried.", true);
            return;
        }

        Map<String, Object> inAppMsgActionLogData;
        try {
            inAppMsgActionLogData = CommonUtils.getMapFromJSONObject(message.growthEventParam.getJson());
        } catch (Exception e) {
            AbxLog.w(e, true);
            inAppMsgActionLogData = new HashMap<String, Object>();
        }

        // For example, if the campaign's JSON already carries abx:gf:campaign_id, that value is
        // kept rather than replaced by getCampaignId().
        if (!inAppMsgActionLogData.containsKey("abx:gf:campaign_id")) {
            inAppMsgActionLogData.put("abx:gf:campaign_id", message.getCampaignId());
        }
        inAppMsgActionLogData.put("abx:gf:event_type", "impression");

        // Image details are added only for the bitmap of the current orientation, and only if that
        // bitmap exists. image_size is the bitmap's allocated byte count.
        if (isPortrait) {
            if (message.getPortraitImage() != null) {
                inAppMsgActionLogData.put("abx:gf:image_url", message.getPortraitImageURL());
                inAppMsgActionLogData.put("abx:gf:is_image_downloaded", message.getsIsPortraitImageDownloaded());
                inAppMsgActionLogData.put("abx:gf:image_size", message.getPortraitImage().getAllocationByteCount());
            }
        } else {
            if (message.getLandScapeImage() != null) {
                inAppMsgActionLogData.put("abx:gf:image_url", message.getLandscapeImageURL());
                inAppMsgActionLogData.put("abx:gf:is_image_downloaded", message.getsIsLandscapeImageDownloaded());
                inAppMsgActionLogData.put("abx:gf:image_size", message.getLandScapeImage().getAllocationByteCount());
            }
        }

        eventRecorder.send(new ActionEvent("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(inAppMsgActionLogData, CommonUtils.FixType.PREFIX),
                0L,
                0L));
    }

    /**
     * The click handler ignores its view and closes the message with ON_CLICK_FROM_CLOSE_BUTTON.
     * Both the icon and its background are tinted with SRC_IN. On API levels below Q (29) this
     * goes through PorterDuff.Mode, because BlendModeColorFilter only exists from Q on.
     */
    public final void setupCloseButton(View view, DfnInAppMessage message)
    {
        ImageButton imageButton_close = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_close_button);
        imageButton_close.setOnClickListener(FullscreenMessageViewFactory::onCloseButtonClick);

        int symbolColor = Color.parseColor(message.getDefaultCloseButtonColor());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            imageButton_close.setColorFilter(symbolColor, PorterDuff.Mode.SRC_IN);
        } else {
            imageButton_close.setColorFilter(new BlendModeColorFilter(symbolColor, BlendMode.SRC_IN));
        }

        int bgColor = Color.parseColor(message.getDefaultCloseButtonBgColor());
        // The background drawable comes from resources and is tinted with the message's
        // close-button background color before being set.
        Drawable bgDrawable = view.getResources().getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            bgDrawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        } else {
            bgDrawable.setColorFilter(new BlendModeColorFilter(bgColor, BlendMode.SRC_IN));
        }
        imageButton_close.setBackgroundDrawable(bgDrawable);
    }

    /**
     * Once a bitmap exists, the progress and placeholder views are hidden, the image view is
     * shown and the result is true. Without one, ERROR is reported and the result is false.
     */
    public final boolean loadImage(View view, boolean isPortrait, DfnInAppMessage message, MessageController messageController, Activity activity)
    {
        ImageView imageView = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_imageview);
        ProgressBar progressBar = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_progressbar);
        FrameLayout progressBarLayout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_progressbar_layout);
        ImageView defaultImageView = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_default_imageview);
        LinearLayout defaultImageViewLayout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_default_imageview_layout);

        // Orientation alone picks the bitmap, so a portrait screen with only a landscape bitmap
        // takes the ERROR path below.
        Bitmap imageBitmap = isPortrait ? message.getPortraitImage() : message.getLandScapeImage();

        if (CommonUtils.isNull(imageBitmap)) {
            AbxLog.e("image is null", true);
            InAppMessageManager.Holder.INSTANCE.close(InAppMessageEvent.ERROR);
            return false;
        }

        progressBar.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        defaultImageViewLayout.setVisibility(View.GONE);

        // In the scrollable layout the ratio of height to width decides placement. For example, a
        // 1080x1920 screen gives 1.78 and a 1080x2400 image gives 2.22. Since 2.22 > 1.78, the
        // image is taller than the screen and is pinned to the top so it scrolls. A shorter image
        // is aligned by the scrollable-align option, and the scroll view takes the message
        // background color.
        if("scrollable_image".equals(message.getLayout())) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            // Without a WindowManager the screen size is unknown, so the image falls back to the
            // center-crop used by the other layouts.
            if (wm == null) {
                imageView.setImageBitmap(imageBitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                // Casting to double keeps the ratio from being truncated by integer division.
                double screenRatio = (double) height / width;
                double imageRatio = (double) imageBitmap.getHeight() / imageBitmap.getWidth();

                if (imageRatio > screenRatio) {
                    imageView.setImageBitmap(imageBitmap);
                    setImageGravity(imageView, Gravity.TOP);
                } else {
                    if ("center".equals(message.getScrollableImageOptionAlign())) {
                        setImageGravity(imageView, Gravity.CENTER);
                    } else {
                        setImageGravity(imageView, Gravity.TOP);
                    }

                    imageView.setImageBitmap(imageBitmap);
                    ScrollView scrollView = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_scrollable_image_scrollview);
                    scrollView.setBackgroundColor(Color.parseColor(message.getBgColor()));
                }
            }
        } else {
            imageView.setImageBitmap(imageBitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Images get a click handler only when an image action ID is set. That handler runs the
        // action and then records a click event.
        if (!CommonUtils.isNullOrEmpty(message.getImageClickActionId())) {
            imageView.setOnClickListener(new InAppMessageFactory.ButtonClickListener(message.getCampaignId(),
                    message.getImageClickActionId(),
                    message.getImageClickActionType(),
                    message.getImageClickActionArg(),
                    messageController.eventListener,
                    inAppMessageDao,
                    () -> sendImageClickEvent(message)));
        }
        return true;
    }

    /**
     * Builds the parameters the same way as sendImpression, then sets action_id to the image
     * action and event_type to "click".
     */
    private void sendImageClickEvent(DfnInAppMessage message)
    {
        Map<String, Object> inAppMsgActionLogData;
        try {
            inAppMsgActionLogData = CommonUtils.getMapFromJSONObject(message.growthEventParam.getJson());
        } catch (Exception e) {
            AbxLog.w(e, true);
            inAppMsgActionLogData = new HashMap<String, Object>();
        }

        if (!inAppMsgActionLogData.containsKey("abx:gf:campaign_id")) {
            inAppMsgActionLogData.put("abx:gf:campaign_id", message.getCampaignId());
        }
        inAppMsgActionLogData.put("abx:gf:action_id", message.getImageClickActionId());
        inAppMsgActionLogData.put("abx:gf:event_type", "click");

        eventRecorder.send(new ActionEvent("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(inAppMsgActionLogData, CommonUtils.FixType.PREFIX),
                0L,
                0L));
    }

    /**
     * The cast needs the image view's parent to be a FrameLayout; any other LayoutParams type
     * throws ClassCastException.
     */
    public final void setImageGravity(ImageView imageView, int gravity)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.gravity = gravity;
        imageView.setLayoutParams(params);
    }

    /**
     * Button indices 0 and 1 map to the first and second button, in that order.
     */
    public void showDualButtons(View view, MessageController messageController, DfnInAppMessage message, Activity activity)
    {
        LinearLayout oneButton_layout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
        LinearLayout twoButton_layout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);

        twoButton_layout.setVisibility(View.VISIBLE);
        oneButton_layout.setVisibility(View.GONE);

        Button button_first = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_dual_first);
        Button button_second = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_dual_second);

        setupButton(messageController, button_first, message, 0);
        setupButton(messageController, button_second, message, 1);
    }

    /**
     * buttonID is the button's index in the message data. The border is a 5-pixel stroke. Every
     * color is parsed with Color.parseColor, so a bad color string throws.
     */
    public void setupButton(MessageController messageController, Button button, DfnInAppMessage message, int buttonID)
    {
        button.setText(message.getButtonText(buttonID));

        button.setTextColor(Color.parseColor(message.getButtonTextColor(buttonID)));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(5, Color.parseColor(message.getButtonBoarderColor(buttonID)));
        shape.setColor(Color.parseColor(message.getButtonBackgroundColor(buttonID)));
        button.setBackground(shape);

        // On click the listener runs the configured action and then the callback that records the
        // click event.
        button.setOnClickListener(new InAppMessageFactory.ButtonClickListener(message.getCampaignId(),
                message.getButtonActionID(buttonID),
                message.getButtonActionType(buttonID),
                message.getButtonActionArgument(buttonID),
                messageController.eventListener,
                inAppMessageDao,
                () -> sendButtonClickEvent(message, buttonID)));
    }

    /**
     * Unlike the image click, action_id here is the action of the clicked button's index.
     */
    private void sendButtonClickEvent(DfnInAppMessage message, int buttonID)
    {
        Map<String, Object> inAppMsgActionLogData;
        try {
            inAppMsgActionLogData = CommonUtils.getMapFromJSONObject(message.growthEventParam.getJson());
        } catch (Exception e) {
            AbxLog.w(e, true);
            inAppMsgActionLogData = new HashMap<String, Object>();
        }

        if (!inAppMsgActionLogData.containsKey("abx:gf:campaign_id")) {
            inAppMsgActionLogData.put("abx:gf:campaign_id", message.getCampaignId());
        }
        inAppMsgActionLogData.put("abx:gf:event_type", "click");
        inAppMsgActionLogData.put("abx:gf:action_id", message.getButtonActionID(buttonID));

        eventRecorder.send(new ActionEvent("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(inAppMsgActionLogData, CommonUtils.FixType.PREFIX),
                0L,
                0L));
    }

    /**
     * Forwards to the current controller's listener, which dismisses it; before the first build
     * this does nothing.
     */
    @Override
    public void handleEvent(Activity activity, InAppMessageEvent event)
    {
        if (this.messageController != null) {
            this.messageController.eventListener.handleEvent(activity, event);
        }
    }

    /**
     * Static, so it can serve as a method reference; the clicked view is ignored.
     */
    public static void onCloseButtonClick(View v) {
        InAppMessageManager.Holder.INSTANCE.close(InAppMessageEvent.ON_CLICK_FROM_CLOSE_BUTTON);
    }
}
