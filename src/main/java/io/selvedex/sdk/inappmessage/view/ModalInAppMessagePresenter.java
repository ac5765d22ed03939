/*
 * Builds a modal in-app message on the activity's UI thread and shows it, then records an
 * impression event. The layout string chooses image-and-text, image-only or text-only; createModal
 * then sets the image, text, overlay, buttons and close button. createModal creates the
 * MessageController first, because the button and image click listeners capture its eventListener;
 * it then stores the finished view on the controller before prepareView and show. Click and
 * impression events are built the same way: properties come from the message's growthEventParam
 * JSON, the campaign id is added if absent, and the result goes to eventRecorder. An exception
 * while building closes the current message with ERROR through InAppMessageManager.
 */
package io.selvedex.sdk.inappmessage.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.recorder.EventRecorder;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppMessageEvent;
import io.selvedex.sdk.event.ActionEvent;
import io.selvedex.sdk.ui.inappmessage.InAppMessageDao;
import io.selvedex.sdk.ui.inappmessage.InAppMessageView;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class ModalInAppMessagePresenter extends BaseMessageViewFactory {
    /**
     * Replaced on every createModal call and null until the first one; handleEvent forwards to
     * whichever controller it holds, and the dismiss listener reads this field rather than a
     * local.
     */
    public MessageController messageController;

    public ModalInAppMessagePresenter(InAppMessageDao inAppMessageDao, EventRecorder eventRecorder) {
        super(inAppMessageDao, eventRecorder);
    }

    @Override
    public void show(Activity activity, DfnInAppMessage inAppMessage, boolean bIsCarried) {
        this.message = inAppMessage;
        activity.runOnUiThread(() -> {
            createModal(inAppMessage, activity, bIsCarried);
        });
    }

    /**
     * Fills the header and body text and their colours, and paints the text area and optional
     * button area with the message background colour. Color.parseColor throws on a malformed
     * colour string; from createModal that is caught and closes the message with ERROR.
     */
    public void bindTextContent(View modalView, DfnInAppMessage inAppMessage) {
        RelativeLayout headerBodyView = modalView.findViewById(R.id.com_adbirx_inappmessage_modal_text_and_button_layout);
        TextView headerTextView = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_header_text);
        TextView bodyTextView = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_message_text);

        headerTextView.setText(inAppMessage.getTitleText());
        headerTextView.setVisibility(View.VISIBLE);
        headerTextView.setTextColor(Color.parseColor(inAppMessage.getTitleTextColor()));
        bodyTextView.setText(inAppMessage.getBodyText());
        bodyTextView.setVisibility(View.VISIBLE);
        bodyTextView.setTextColor(Color.parseColor(inAppMessage.getBodyTextColor()));

        // Any value other than center, right or left, including null, leaves the gravity set in
        // the layout XML; equals on the literal keeps a null align from throwing.
        if ("center".equals(inAppMessage.getTextAlign())) {
            headerTextView.setGravity(Gravity.CENTER);
            bodyTextView.setGravity(Gravity.CENTER);
        } else if ("right".equals(inAppMessage.getTextAlign())) {
            headerTextView.setGravity(Gravity.RIGHT);
            bodyTextView.setGravity(Gravity.RIGHT);
        } else if ("left".equals(inAppMessage.getTextAlign())) {
            headerTextView.setGravity(Gravity.LEFT);
            bodyTextView.setGravity(Gravity.LEFT);
        }

        headerBodyView.setBackgroundColor(Color.parseColor(inAppMessage.getBgColor()));

        // Not every modal layout has this frame, so findViewById can return null here and the
        // colour is applied only when it exists.
        FrameLayout buttonLayoutView = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout);
        if (CommonUtils.notNull(buttonLayoutView)) {
            buttonLayoutView.setBackgroundColor(Color.parseColor(inAppMessage.getBgColor()));
        }
    }

    /**
     * Orientation is read once and used both to pick the image and to choose which image fields
     * the impression reports. Any early return happens before the view is attached or an
     * impression is sent.
     */
    private void createModal(DfnInAppMessage inAppMessage, Activity activity, boolean bIsCarried) {
        try {
            messageController = new MessageController(
                inAppMessage,
                new MessageEventListener() {
                    @Override
                    public void handleEvent(Activity activity, InAppMessageEvent event) {
                        AbxLog.i("inAppMessage onClose: " + event, true);
                        messageController.dismiss(activity);
                    }
                }
            );

            boolean bIsPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            InAppMessageView v;
            // Each branch inflates its own layout; the image layouts fail fast if the bitmap for
            // the current orientation is missing.
            if ("image_and_text".equals(inAppMessage.getLayout())) {
                v = (InAppMessageView) activity.getLayoutInflater().inflate(R.layout.layout_modal_message_image_and_text, null);

                Bitmap bitmapImage;
                if (bIsPortrait)
                    bitmapImage = inAppMessage.getPortraitImage();
                else
                    bitmapImage = inAppMessage.getLandScapeImage();
                // A false result means setupImage has already closed the message with ERROR, so
                // building stops without showing anything or sending an impression.
                if (!setupImage(v, inAppMessage, messageController, bitmapImage)) {
                    return;
                }
                bindTextContent(v, inAppMessage);
            } else if ("image".equals(inAppMessage.getLayout())) {
                v = (InAppMessageView) activity.getLayoutInflater().inflate(R.layout.layout_modal_message_image, null);
                Bitmap bitmapImage;
                if (bIsPortrait)
                    bitmapImage = inAppMessage.getPortraitImage();
                else
                    bitmapImage = inAppMessage.getLandScapeImage();
                if (!setupImage(v, inAppMessage, messageController, bitmapImage)) {
                    return;
                }
            } else if ("text".equals(inAppMessage.getLayout())) {
                v = (InAppMessageView) activity.getLayoutInflater().inflate(R.layout.layout_modal_message_text, null);
                bindTextContent(v, inAppMessage);
            } else {
                AbxLog.d("createInAppMessage: unknown modal layout type", true);
                return;
            }

            RelativeLayout modalContainerView = v.findViewById(R.id.com_selvedex_inappmessage_modal_container);
            // The container is the overlay behind the modal; its touch listener receives this
            // presenter rather than the controller.
            modalContainerView.setBackgroundColor(Color.parseColor(inAppMessage.getOverlayColor()));
            modalContainerView.setOnTouchListener(new ModalOverlayTouchListener(this));

            // Button count maps to the layout: 2 gives dual buttons, 1 the single button, 0 none;
            // any other value, for example 3 or -1, also hides the buttons and logs an error.
            switch (inAppMessage.getNumberOfButtons()) {
                case 2:
                    setupDualButtons(v, messageController, inAppMessage, activity);
                    break;
                case 1:
                    showSingleButton(v, messageController, inAppMessage, activity);
                    break;
                case 0:
                    hideButtons(v);
                    break;
                default:
                    hideButtons(v);
                    AbxLog.e("CreateInAppMessage : Invalid button number!", true);
                    break;
            }

            setupCloseButton(v, inAppMessage);
            // The view must be assigned before prepareView, and sendImpression calls show, so
            // these three steps keep this order.
            messageController.view = v;
            messageController.prepareView();
            sendImpression(activity, messageController, inAppMessage, bIsPortrait, bIsCarried);
        } catch (Exception e) {
            AbxLog.e("CreateInAppMessage : ", e, true);
            InAppMessageManager.Holder.INSTANCE.close(InAppMessageEvent.ERROR);
        }
    }

    /**
     * The spacer and outer button frame are optional and null-checked; the single and dual layouts
     * are used directly, so every modal layout must contain both.
     */
    public final void hideButtons(View v) {
        LinearLayout linearLayoutSingleButton = v.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        LinearLayout linearLayoutDualButton = v.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
        View viewButtonSpace = v.findViewById(R.id.com_selvedex_inappmessage_modal_view_button_space);

        if (CommonUtils.notNull(viewButtonSpace)) {
            viewButtonSpace.setVisibility(View.GONE);
        }
        linearLayoutSingleButton.setVisibility(View.GONE);
        linearLayoutDualButton.setVisibility(View.GONE);

        FrameLayout buttonLayoutView = v.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout);
        if (CommonUtils.notNull(buttonLayoutView)) {
            buttonLayoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the single-button row and spacer, hides the dual row, and configures the one button
     * from the message's button index 0.
     */
    public void showSingleButton(View v, MessageController messageController, DfnInAppMessage inAppMessage, Activity activity) {
        LinearLayout linearLayoutSingleButton = v.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        LinearLayout linearLayoutDualButton = v.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
        View viewButtonSpace = v.findViewById(R.id.com_selvedex_inappmessage_modal_view_button_space);

        if (CommonUtils.notNull(viewButtonSpace)) {
            viewButtonSpace.setVisibility(View.VISIBLE);
        }
        linearLayoutSingleButton.setVisibility(View.VISIBLE);
        linearLayoutDualButton.setVisibility(View.GONE);

        Button buttonSingle = v.findViewById(R.id.com_selvedex_inappmessage_modal_button_single);
        setupButton(messageController, buttonSingle, inAppMessage, 0);
    }

    /**
     * With a null bitmap this closes the message with ERROR and returns false before touching any
     * view. Otherwise it shows the image, hides the progress bar and the placeholder and returns true.
     */
    public boolean setupImage(View v, DfnInAppMessage inAppMessage, MessageController messageController, Bitmap bitmapImage) {
        if (CommonUtils.isNull(bitmapImage)) {
            AbxLog.e("image is null", true);
            InAppMessageManager.Holder.INSTANCE.close(InAppMessageEvent.ERROR);
            return false;
        }

        ImageView imageView = v.findViewById(R.id.com_selvedex_inappmessage_modal_imageview);
        ProgressBar progressBar = v.findViewById(R.id.com_adbirx_inappmessage_modal_progressbar);
        ImageView defaultImageView = v.findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview);
        LinearLayout defaultImageViewLayout = v.findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview_layout);
        FrameLayout progressBarLayout = v.findViewById(R.id.com_adbirx_inappmessage_modal_progressbar_layout);

        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);
        defaultImageViewLayout.setVisibility(View.GONE);

        // CENTER_CROP fills the image view and crops whatever overflows rather than letting the
        // image box itself.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmapImage);

        // The image becomes clickable only when an action id is present; a null or empty id leaves
        // it without a click listener and no click event is recorded.
        if (!CommonUtils.isNullOrEmpty(inAppMessage.getImageClickActionId())) {
            imageView.setOnClickListener(new InAppMessageFactory.ButtonClickListener(inAppMessage.getCampaignId(),
                inAppMessage.getImageClickActionId(), inAppMessage.getImageClickActionType(), inAppMessage.getImageClickActionArg(),
                messageController.eventListener, inAppMessageDao, () -> {
                trackImageClick(inAppMessage);
            }));
        }
        return true;
    }

    /**
     * The map starts empty so that a failed JSON conversion, including a null growthEventParam,
     * still yields an event with the fallback fields below.
     */
    private void trackImageClick(DfnInAppMessage inAppMessage) {
        Map<String, Object> propertyMap = new HashMap<>();
        try {
            propertyMap = CommonUtils.getMapFromJSONObject(inAppMessage.growthEventParam.getJson());
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        // A campaign id already present in the JSON wins, while action_id and event_type are
        // always overwritten with this click's values.
        if (!propertyMap.containsKey("abx:gf:campaign_id")) {
            propertyMap.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }
        propertyMap.put("abx:gf:action_id", inAppMessage.getImageClickActionId());
        propertyMap.put("abx:gf:event_type", "click");

        // Clicks and impressions share one event name, in_app_message_action, and are told apart
        // by the abx:gf:event_type property.
        eventRecorder.send(new ActionEvent("abx", "in_app_message_action",
            CommonUtils.parseValueWithDataType(propertyMap, CommonUtils.FixType.PREFIX), 0L, 0L));
    }

    /**
     * Shows the dual row and spacer and hides the single row; the first button reads the message's
     * button index 0 and the second index 1.
     */
    public void setupDualButtons(View v, MessageController messageController, DfnInAppMessage inAppMessage, Activity activity) {
        LinearLayout linearLayoutSingleButton = v.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        LinearLayout linearLayoutDualButton = v.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
        View viewButtonSpace = v.findViewById(R.id.com_selvedex_inappmessage_modal_view_button_space);

        if (CommonUtils.notNull(viewButtonSpace)) {
            viewButtonSpace.setVisibility(View.VISIBLE);
        }
        linearLayoutSingleButton.setVisibility(View.GONE);
        linearLayoutDualButton.setVisibility(View.VISIBLE);

        Button buttonDualFirst = v.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_first);
        Button buttonDualSecond = v.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_second);
        setupButton(messageController, buttonDualFirst, inAppMessage, 0);
        setupButton(messageController, buttonDualSecond, inAppMessage, 1);
    }

    /**
     * nBtn selects which of the message's per-button text, colours and action fields are used; the
     * background is a rectangle with a 5-pixel stroke in the border colour.
     */
    public void setupButton(MessageController messageController, Button button, DfnInAppMessage inAppMessage, int nBtn) {
        button.setText(inAppMessage.getButtonText(nBtn));
        button.setTextColor(Color.parseColor(inAppMessage.getButtonTextColor(nBtn)));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(5, Color.parseColor(inAppMessage.getButtonBoarderColor(nBtn)));
        gradientDrawable.setColor(Color.parseColor(inAppMessage.getButtonBackgroundColor(nBtn)));
        button.setBackground(gradientDrawable);

        // Each listener receives the button's action id, type and argument, the controller's
        // eventListener and the DAO, plus a callback that records the click for this same index.
        button.setOnClickListener(
            new InAppMessageFactory.ButtonClickListener(inAppMessage.getCampaignId(),
                inAppMessage.getButtonActionID(nBtn), inAppMessage.getButtonActionType(nBtn), inAppMessage.getButtonActionArgument(nBtn),
                messageController.eventListener, inAppMessageDao, () -> {
                    trackButtonClick(inAppMessage, nBtn);
            }));
    }

    /**
     * Works like trackImageClick, but the action id comes from button nBtn; for example, the
     * second dual button reports the action id at index 1.
     */
    private void trackButtonClick(DfnInAppMessage inAppMessage, int nBtn) {
        Map<String, Object> propertyMap = new HashMap<>();
        try {
            propertyMap = CommonUtils.getMapFromJSONObject(inAppMessage.growthEventParam.getJson());
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        if (!propertyMap.containsKey("abx:gf:campaign_id")) {
            propertyMap.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }
        propertyMap.put("abx:gf:event_type", "click");
        propertyMap.put("abx:gf:action_id", inAppMessage.getButtonActionID(nBtn));

        eventRecorder.send(new ActionEvent("abx", "in_app_message_action",
            CommonUtils.parseValueWithDataType(propertyMap, CommonUtils.FixType.PREFIX), 0L, 0L));
    }

    /**
     * Clicking closes the message through the static handler, and the icon and its round
     * background are tinted with the message's close-button colours.
     */
    public void setupCloseButton(View v, DfnInAppMessage inAppMessage) {
        ImageButton closeButton = v.findViewById(R.id.com_selvedex_inappmessage_modal_close_button);
        closeButton.setOnClickListener(v1 -> {
            onCloseButtonClicked(v1);
        });

        int col = Color.parseColor(inAppMessage.getDefaultCloseButtonColor());
        // BlendModeColorFilter exists only from API 29 (Q); older devices use the PorterDuff
        // overload with the same SRC_IN effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            closeButton.setColorFilter(col, PorterDuff.Mode.SRC_IN);
        } else {
            closeButton.setColorFilter(new BlendModeColorFilter(col, BlendMode.SRC_IN));
        }

        int bgCol = Color.parseColor(inAppMessage.getDefaultCloseButtonBgColor());
        // The border drawable is tinted with the background colour and then set as the button
        // background behind the tinted icon.
        Drawable innerRound = v.getResources().getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            innerRound.setColorFilter(bgCol, PorterDuff.Mode.SRC_IN);
        } else {
            innerRound.setColorFilter(new BlendModeColorFilter(bgCol, BlendMode.SRC_IN));
        }
        closeButton.setBackgroundDrawable(innerRound);
    }

    /**
     * The controller always shows the message first; a carried message is shown but sends no
     * impression event.
     */
    public void sendImpression(Activity activity, MessageController messageController, DfnInAppMessage inAppMessage, boolean bIsPortrait, boolean bIsCarried) {
        messageController.show(activity, inAppMessage, bIsPortrait);
        if (bIsCarried) {
            AbxLog.w("send impression is blocked because it is carried.", true);
            return;
        }

        Map<String, Object> propertyMap = new HashMap<>();
        try {
            propertyMap = CommonUtils.getMapFromJSONObject(inAppMessage.growthEventParam.getJson());
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        if (!propertyMap.containsKey("abx:gf:campaign_id"))
            propertyMap.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        propertyMap.put("abx:gf:event_type", "impression");

        // Image fields are added only for layouts with an image and only if the bitmap for the
        // current orientation exists; for example, a portrait image-only modal reports the
        // portrait URL, its downloaded flag and the bitmap's allocated byte count as image_size.
        if (!inAppMessage.getLayout().equals("text")) {
            if (bIsPortrait && inAppMessage.getPortraitImage() != null) {
                propertyMap.put("abx:gf:image_url", inAppMessage.getPortraitImageURL());
                propertyMap.put("abx:gf:is_image_downloaded", inAppMessage.getsIsPortraitImageDownloaded());
                propertyMap.put("abx:gf:image_size", inAppMessage.getPortraitImage().getAllocationByteCount());
            } else if (!bIsPortrait && inAppMessage.getLandScapeImage() != null) {
                propertyMap.put("abx:gf:image_url", inAppMessage.getLandscapeImageURL());
                propertyMap.put("abx:gf:is_image_downloaded", inAppMessage.getsIsLandscapeImageDownloaded());
                propertyMap.put("abx:gf:image_size", inAppMessage.getLandScapeImage().getAllocationByteCount());
            }
        }
        eventRecorder.send(new ActionEvent("abx", "in_app_message_action",
            CommonUtils.parseValueWithDataType(propertyMap, CommonUtils.FixType.PREFIX), 0L, 0L));
    }

    @Override
    public void handleEvent(Activity activity, InAppMessageEvent inAppMessageEvent) {
        if (messageController == null) {
            return;
        }
        messageController.eventListener.handleEvent(activity, inAppMessageEvent);
    }

    /**
     * Closes the current message through the manager singleton with ON_CLICK_FROM_CLOSE_BUTTON;
     * the view argument is not read.
     */
    public static void onCloseButtonClicked(View v) {
        InAppMessageManager.Holder.INSTANCE.close(InAppMessageEvent.ON_CLICK_FROM_CLOSE_BUTTON);
    }
}
