/*
 * Holds one in-app message campaign's display settings and exposes them to rendering code.
 * fromJSON walks the data.in_app_messages array, splits each message's nested contents into plain
 * values and JSON fragments, and passes them to the first constructor, which fills in color
 * defaults. The second constructor takes the same content as raw JSON strings, parses them itself,
 * and falls back to empty containers when any piece fails. The button, sticky banner, scrollable
 * image and image click accessors read from the stored JSON on each call, catching their own
 * failures and returning null or a default. Bitmaps and download flags stay mutable so they can be
 * filled in after construction.
 */
package io.selvedex.sdk.domain.model;

import android.graphics.Bitmap;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.parser.DateTimeParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DfnInAppMessage {
    /**
     * These two default colors are instance fields with constant initializers, so they are
     * assigned before either constructor body runs, and both constructors can read them when
     * filling gaps.
     */
    public final String blackColor = "#000000";
    public final String whiteColor = "#FFFFFF";
    @Nullable public final String campaignId;
    @Nullable public final String type;
    @Nullable public final String layout;
    @Nullable public final String bgColor;
    @Nullable public final String overlayColor;
    @Nullable public final String defaultCloseButtonColor;
    @Nullable public final String defaultCloseButtonBgColor;
    @Nullable public final String titleText;
    @Nullable public final String titleTextColor;
    @Nullable public final String bodyText;
    @Nullable public final String bodyTextColor;
    /**
     * Raw button definitions kept as JSON. Each button getter's index i is a zero-based position
     * in this array.
     */
    @Nullable public final JSONArray buttonArray;
    @Nullable public final String textAlign;
    @Nullable public final JSONObject stickyBannerClickOption;
    @Nullable public final JSONObject scrollableImageOption;
    /**
     * The first constructor takes this count from the caller and does not check it against
     * buttonArray; fromJSON passes the array length. The second constructor derives it from the
     * parsed array, and it is zero when buttons are absent or parsing fails.
     */
    public final int numberOfButtons;
    /**
     * The image fields are not final. The first constructor leaves all six null, and download code
     * fills them later through the setters. The Boolean flags are read through getters that treat
     * null as false.
     */
    @Nullable public Bitmap portraitImage;
    @Nullable public String portraitImageURL;
    @Nullable public Boolean isPortraitImageDownloaded;

    @Nullable public Bitmap landscapeImage;
    @Nullable public String landscapeImageURL;
    @Nullable public Boolean isLandscapeImageDownloaded;
    /**
     * Not final because setImageClickAction can replace it after construction.
     */
    @Nullable public JSONObject imageClickAction;
    /**
     * fromJSON fills both times from DateTimeParser, and they are stored unchanged.
     */
    public final long startDateTime;
    public final long endDateTime;
    @Nullable public final JSONObject extAttr;
    @Nullable public final DfnGrowthEventParam growthEventParam;
    public final List<DfnIAMTrigger> triggers;



    /**
     * Stores already parsed values. Only the four color fields get defaults, used when the
     * argument is null or the literal string "null": white background, a fixed overlay default, a
     * white close button and a black close button background. All other nullable arguments are
     * stored as given, including the JSON objects and the trigger list reference.
     */
    public DfnInAppMessage(@Nullable String campaignId,
                           @Nullable String type,
                           @Nullable String layout,
                           @Nullable String bgColor,
                           @Nullable String overlayColor,
                           @Nullable String titleText,
                           @Nullable String titleTextColor,
                           @Nullable String bodyText,
                           @Nullable String bodyTextColor,
                           @Nullable String textAlign,
                           @Nullable String defaultCloseButtonColor,
                           @Nullable String defaultCloseButtonBgColor,
                           @Nullable JSONObject stickyBannerClickOption,
                           @Nullable JSONObject scrollableImageOption,
                           int numberOfButtons,
                           @Nullable JSONArray buttonArray,
                           @Nullable String portraitImageURL,
                           @Nullable String landscapeImageURL,
                           @Nullable JSONObject imageClickActionOption,
                           long startDateTime,
                           long endDateTime,
                           @Nullable JSONObject extAttr,
                           @Nullable DfnGrowthEventParam growthEventParam,
                           List<DfnIAMTrigger> triggers){

            this.campaignId = campaignId;
            this.type = type;
            this.layout = layout;
            // For example, bgColor null or "null" becomes "#FFFFFF", while an empty string "" is
            // kept as "" because only those two cases are replaced.
            this.bgColor = (bgColor == null || bgColor.equals("null")) ? whiteColor : bgColor;
            this.overlayColor = (overlayColor == null || overlayColor.equals("null")) ? "#EEEEEEEE" : overlayColor;
            this.titleText = titleText;
            this.titleTextColor = titleTextColor;
            this.bodyText = bodyText;
            this.bodyTextColor = bodyTextColor;
            this.textAlign = textAlign;
            this.defaultCloseButtonColor = (defaultCloseButtonColor == null || defaultCloseButtonColor.equals("null")) ? whiteColor : defaultCloseButtonColor;
            this.defaultCloseButtonBgColor = (defaultCloseButtonBgColor == null || defaultCloseButtonBgColor.equals("null")) ? blackColor : defaultCloseButtonBgColor;
            this.stickyBannerClickOption = stickyBannerClickOption ;
            this.scrollableImageOption = scrollableImageOption;
            this.numberOfButtons = numberOfButtons ;
            this.buttonArray = buttonArray;
            this.portraitImageURL = portraitImageURL;
            this.landscapeImageURL = landscapeImageURL;
            this.imageClickAction = imageClickActionOption;
            this.startDateTime = startDateTime;
            this.endDateTime = endDateTime;
            this.extAttr = extAttr;
            this.growthEventParam = growthEventParam;
            this.triggers = triggers;
    }

    /**
     * Builds the same message from raw JSON strings for each content section, plus bitmaps and
     * flags that are already known. The text, button, option, extAttr and growth parameter strings
     * are parsed here rather than by the caller.
     */
    public DfnInAppMessage(@Nullable String campaignId,
                           @Nullable String type,
                           @Nullable String layout,
                           @Nullable Bitmap portraitImage,
                           @Nullable String portraitImageURL,
                           @Nullable Boolean isPortraitImageDownloaded,
                           @Nullable Bitmap landscapeImage,
                           @Nullable String landscapeImageURL,
                           @Nullable Boolean isLandscapeImageDownloaded,
                           String imageClickAction,
                           String bgColor,
                           String overlayColor,
                           String text,
                           String buttons,
                           String defaultCloseButtonColor,
                           String defaultCloseButtonBgColor,
                           String stickyBannerClickOption,
                           String scrollableImageOption,
                           long startDateTime,
                           long endDateTime,
                           String extAttr,
                           String growthEventParam,
                           List<DfnIAMTrigger> triggers){
        this.campaignId = campaignId;
        this.type = type;
        this.layout = layout;
        this.portraitImage = portraitImage;
        this.portraitImageURL = portraitImageURL;
        this.isPortraitImageDownloaded = isPortraitImageDownloaded;
        this.landscapeImage = landscapeImage;
        this.landscapeImageURL = landscapeImageURL;
        this.isLandscapeImageDownloaded = isLandscapeImageDownloaded;
        // Unlike the first constructor, only the literal string "null" is replaced here, and a
        // real null passes through. For example, overlayColor null stays null, while "null"
        // becomes "#EEEEEEEE".
        this.bgColor = ("null".equals(bgColor) ? whiteColor : bgColor);
        this.overlayColor = ("null".equals(overlayColor) ? "#EEEEEEEE" : overlayColor);
        this.defaultCloseButtonColor = ("null".equals(defaultCloseButtonColor) ? whiteColor : defaultCloseButtonColor);
        this.defaultCloseButtonBgColor = ("null".equals(defaultCloseButtonBgColor) ? blackColor : defaultCloseButtonBgColor);
        // These locals are the values used when text is null, or when an exception is thrown
        // before the text block assigns them.
        String title = "";
        String titleColor = blackColor;
        String body = "";
        String bodyColor = blackColor;
        String align = TextAlignment.CENTER.getValue();
        JSONObject imageClickActionObj = null;
        JSONArray buttonObjectArray = null;
        JSONObject stickyBannerClickOptionObj = null;
        JSONObject scrollableImageOptionObj = null;
        JSONObject extAttrObj = null;
        DfnGrowthEventParam growthEventParamObj = null;
        int btnCount = 0;

        // Parsing runs in a fixed order: sticky banner, scrollable image, extAttr, growth
        // parameter, buttons, text, image click. The first failure jumps to the catch, and later
        // sections are never parsed.
        try {
            if (stickyBannerClickOption != null ) {
                stickyBannerClickOptionObj = new JSONObject(stickyBannerClickOption);
            }
            if (scrollableImageOption != null) {
                scrollableImageOptionObj = new JSONObject(scrollableImageOption);
            }
            if (extAttr != null) {
                extAttrObj = new JSONObject(extAttr);
            }
            if (growthEventParam != null) {
                growthEventParamObj = DfnGrowthEventParam.fromJSON(growthEventParam);
            }

            if (buttons != null) {
                buttonObjectArray = new JSONArray(buttons);
            }

            // The count is taken from the parsed array, so numberOfButtons matches buttonArray
            // whenever parsing succeeds.
            if (buttonObjectArray != null) {
                btnCount = buttonObjectArray.length();
            }

            JSONObject textObj;
            if (text == null){
                textObj = null;
            } else {
                textObj = new JSONObject(text);
            }
            // When text is present, optString returns an empty string for a missing key and
            // overwrites the defaults. A text object without title_color therefore gives "" rather
            // than black, and one without align gives "" rather than center.
            if (text != null) {
                title = textObj.optString("title");
                titleColor = textObj.optString("title_color");
                body =  textObj.optString("body");
                bodyColor = textObj.optString("body_color");
                align = textObj.optString("align");
            }

            if(imageClickAction != null) {
                imageClickActionObj = new JSONObject(imageClickAction);
            }
        }catch (Exception e){
            // Every JSON container is reset to empty and the count to zero, even sections that
            // parsed before the failure. Text values already assigned are kept. For example, three
            // valid buttons and valid text followed by a malformed imageClickAction leave
            // buttonArray empty and numberOfButtons at 0, but keep the parsed title and body.
            buttonObjectArray = new JSONArray();
            stickyBannerClickOptionObj = new JSONObject();
            scrollableImageOptionObj = new JSONObject();
            imageClickActionObj = new JSONObject();
            extAttrObj = new JSONObject();
            growthEventParamObj = null;
            btnCount = 0;
        }

        this.buttonArray = buttonObjectArray;
        this.numberOfButtons = btnCount;
        this.stickyBannerClickOption = stickyBannerClickOptionObj;
        this.scrollableImageOption = scrollableImageOptionObj;

        this.titleText = title;
        this.titleTextColor = titleColor;
        this.bodyText = body;
        this.bodyTextColor = bodyColor;
        this.textAlign = align;
        this.imageClickAction =  imageClickActionObj;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.extAttr = extAttrObj ;
        this.growthEventParam = growthEventParamObj;
        this.triggers = triggers;
    }


    /**
     * Expects a top-level object whose data field holds an in_app_messages array. Any exception,
     * including a missing data or in_app_messages field, is logged through AbxLog.e and ends
     * parsing. The returned list then holds only the messages built before the failure, and it is
     * empty when none were built.
     */
    public static List<DfnInAppMessage> fromJSON(String JSONData) {

        List<DfnInAppMessage> inAppMessageList = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(JSONData);
            JSONArray inAppMessageResponses = json.getJSONObject("data").getJSONArray("in_app_messages");
            for(int i= 0; i<inAppMessageResponses.length(); i++) {
                JSONObject messageResponse =  inAppMessageResponses.getJSONObject(i);
                // If contents is absent, every section derived from it is null. The constructor
                // arguments then fall back to an empty title and body, "#000000" text colors,
                // center alignment, and the constructor's own color defaults.
                JSONObject contentsObj = messageResponse.optJSONObject("contents");
                JSONObject imageObj = (contentsObj == null ? null : contentsObj.optJSONObject("image"));
                JSONObject imageClickActionObj = (imageObj == null ? null : imageObj.optJSONObject("click_action"));
                JSONObject imageUrlObj = (imageObj == null ? null : imageObj.optJSONObject("url"));

                JSONObject bgStyleObj = (contentsObj == null ? null : contentsObj.optJSONObject("bg_style"));
                JSONObject textObj = (contentsObj == null ? null : contentsObj.optJSONObject("text"));
                JSONArray dfnButtons = (contentsObj == null ? null : contentsObj.optJSONArray("buttons"));
                JSONObject dfnCloseButtonObj = (contentsObj == null ? null : contentsObj.optJSONObject("default_close_button"));
                JSONObject stickyBannerObj = (contentsObj == null ? null : contentsObj.optJSONObject("sticky_banner_option"));
                JSONObject scrollImageObj = (contentsObj == null ? null : contentsObj.optJSONObject("scrollable_image_option"));
                JSONObject extConfigObj = messageResponse.optJSONObject("ext_config");
                JSONArray trigger = messageResponse.optJSONArray("triggers");
                List<DfnIAMTrigger> triggers = new ArrayList<>();
                // Triggers are optional and produce an empty list when absent. optInt gives 0 for
                // a missing priority. getJSONObject throws when an entry is not an object, which
                // aborts the whole parse through the outer catch.
                if(trigger != null){
                    for(int j= 0 ; j<trigger.length(); j++) {
                        JSONObject triggerObj = trigger.getJSONObject(j);
                        triggers.add(
                                new DfnIAMTrigger(
                                        triggerObj.optString("type"),
                                        triggerObj.optString("evt"),
                                        triggerObj.optInt("priority")
                                )
                        );
                    }
                }

                // Each nested JSON section is mapped onto a positional argument of the first
                // constructor, so the argument order here must match that constructor's parameter
                // order exactly.
                DfnInAppMessage inAppMessage = new DfnInAppMessage(
                        messageResponse.optString("campaign_id"),
                        messageResponse.optString("type"),
                        messageResponse.optString("layout"),
                        (bgStyleObj == null ? null : bgStyleObj.optString("bg_color", "#FFFFFF")),
                        (bgStyleObj == null ? null : bgStyleObj.optString("overlay_color", "#EEEEEEEE")),
                        (textObj == null ? "" : textObj.optString("title")),
                        (textObj == null ? "#000000" : textObj.optString("title_color", "#000000")),
                        (textObj == null ? "" : textObj.optString("body")),
                        (textObj == null ? "#000000" : textObj.optString("body_color", "#000000")),
                        (textObj == null ? "center" : textObj.optString("align", "center")),
                        (dfnCloseButtonObj == null ? null : dfnCloseButtonObj.optString("color")),
                        (dfnCloseButtonObj == null ? null : dfnCloseButtonObj.optString("bg_color")),
                        stickyBannerObj,
                        scrollImageObj,
                        dfnButtons == null ? 0 :dfnButtons.length(),
                        dfnButtons,
                        (imageUrlObj == null? null : imageUrlObj.optString("portrait")),
                        (imageUrlObj == null? null : imageUrlObj.optString("landscape")),
                        imageClickActionObj,
                        DateTimeParser.parseStartDateTime(messageResponse.optString("start_datetime")),
                        DateTimeParser.parseEndDateTime(messageResponse.optString("end_datetime")),
                        messageResponse.optJSONObject("ext_attr"),
                        (extConfigObj == null ?  null : DfnGrowthEventParam.fromJSON(extConfigObj.toString())),
                        triggers
                );

                // A message is added only after its constructor call succeeds. For example, if the
                // third of five messages has a non-object trigger entry, the returned list holds
                // the first two.
                inAppMessageList.add(inAppMessage);
            }
        } catch (Exception e) {
            AbxLog.e(e,true);
        }
        return inAppMessageList;
    }
    /**
     * The button getters share one pattern: a zero-based index into buttonArray, and on an
     * out-of-range index, a missing key or a null array a warning is logged and the fallback is
     * returned. This getter's fallback is null, and getString fails on a missing button_id.
     */
    public String getButtonId(int i){
        String buttonId = null;
        try {
            buttonId = buttonArray.getJSONObject(i).getString("button_id");
        } catch (Exception e) {
            AbxLog.w(e, true);
        }
        return buttonId;
    }

    public String getButtonText(int i){
        String buttonText = null;
        try {
             buttonText = buttonArray.getJSONObject(i).getString("text");
        } catch (Exception e) {
            AbxLog.w(e, true);
        }
        return buttonText;
    }

    /**
     * The action fields sit in a nested click_action object, so a button without one gives null
     * for the id, type and argument alike.
     */
    public String getButtonActionID(int i){
        String actionId = null;
        try {
            actionId = buttonArray.getJSONObject(i).getJSONObject("click_action").getString("action_id");
        } catch (Exception e) {
            AbxLog.w(e, true);
        }
        return actionId;
    }

    public String getButtonActionType(int i){
        String actionType = null;
        try {
            actionType = buttonArray.getJSONObject(i).getJSONObject("click_action").getString("action_type");
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        return actionType;
    }

    public String getButtonActionArgument(int i){
        String actionArgument = null;
        try {
            actionArgument = buttonArray.getJSONObject(i).getJSONObject("click_action").getString("action_arg");
        } catch (Exception e) {
            AbxLog.w(e, true);
        }
        return actionArgument;
    }

    /**
     * The color getters fall back to a default instead of null: black text here, white background
     * and black border below. These defaults are also returned when the button entry itself is
     * missing.
     */
    public String getButtonTextColor(int i){
        String textColor = blackColor;
        try{
            textColor = buttonArray.getJSONObject(i).getString("text_color");
        } catch (Exception e){
            AbxLog.w(e, true);
        }
        return textColor;
    }

    public String getButtonBackgroundColor(int i){
        String backgroundColor = whiteColor;
        try{
            backgroundColor = buttonArray.getJSONObject(i).getString("bg_color");
        } catch (Exception e){
            AbxLog.w(e, true);
        }

        return backgroundColor;
    }

    public String getButtonBoarderColor(int i){
        String boarderColor = blackColor;
        try{
            boarderColor = buttonArray.getJSONObject(i).getString("border_color");
        } catch (Exception e){
            AbxLog.w(e, true);
        }
        return boarderColor;
    }


    /**
     * The sticky banner click fields sit under click_action inside stickyBannerClickOption. A null
     * option or a missing key logs a warning and returns null.
     */
    public String getStickBannerClickOptionActionArg(){
        String actionArgument = null;
        try {
            actionArgument = stickyBannerClickOption.getJSONObject("click_action").getString("action_arg");
        } catch (Exception e) {
            AbxLog.w(e, true);
        }
        return actionArgument;
    }

    public String getStickBannerClickActionActionType(){
        String actionType = null;
        try {
            actionType = stickyBannerClickOption.getJSONObject("click_action").getString("action_type");
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        return actionType;
    }

    /**
     * Returns null on failure like its siblings, but logs nothing.
     */
    public String getStickBannerClickActionActionID(){
        String  actionId = null;
        try {
            actionId = stickyBannerClickOption.getJSONObject("click_action").getString("action_id");
        } catch (Exception e) {
        }

        return actionId;
    }

    /**
     * align is read directly from the option object, not from its click_action.
     */
    public String getStickyBannerAlign(){
        String  align = null;
        try {
            align = stickyBannerClickOption.getString("align");
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        return align;
    }

    public String getScrollableImageOptionAlign(){
        String  align = null;
        try {
            align = scrollableImageOption.getString("align");
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        return align;
    }

    /**
     * optString gives "" for a missing action_arg, so null comes back only when imageClickAction
     * itself is null. No warning is logged.
     */
    public String getImageClickActionArg(){
        String actionArgument = null;
        try {
            actionArgument =  imageClickAction.optString("action_arg");
        } catch (Exception e) {
        }
        return actionArgument;
    }

    /**
     * As with the argument, a missing action_type gives "" and a null imageClickAction gives null.
     */
    public String getImageClickActionType(){
        String actionType = null;
        try {
            actionType =  imageClickAction.optString("action_type");
        } catch (Exception e) {
        }
        return actionType;
    }

    /**
     * Uses getString, unlike the two getters above, so a missing action_id gives null rather than
     * "".
     */
    public String getImageClickActionId(){
        String actionId = null;
        try {
            actionId =  imageClickAction.getString("action_id");
        } catch (Exception e) {
        }
        return actionId;
    }

    /**
     * Checks the background color first, then the foreground color, and reports a close button if
     * either passes CommonUtils.notNull. After the first constructor both fields hold defaults, so
     * the result depends on how notNull treats those strings.
     */
    public boolean hasCloseButton(){
        if(CommonUtils.notNull(defaultCloseButtonBgColor)){
            return true;
        }else if(CommonUtils.notNull(defaultCloseButtonColor)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * A payload that fails to parse sets imageClickAction to null, so the image click getters then
     * return null.
     */
    public void setImageClickAction(String imageClickActionPayload){
        try {
            imageClickAction = new JSONObject(imageClickActionPayload);
        } catch (Exception e) {
            imageClickAction = null;
        }
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getType() {
        return type;
    }

    public String getLayout() {
        return layout;
    }

    public Bitmap getPortraitImage() {
        return portraitImage;
    }

    public String getPortraitImageURL() {
        return portraitImageURL;
    }

    public Bitmap getLandScapeImage() {
        return landscapeImage;
    }

    public String getLandscapeImageURL(){
        return landscapeImageURL;
    }

    /**
     * A null flag, which is the state after the first constructor, reads as false until
     * setIsPortraitImageDownloaded is called.
     */
    public boolean getsIsPortraitImageDownloaded(){
        if(isPortraitImageDownloaded == null){
            return false;
        }else return isPortraitImageDownloaded;
    }

    /**
     * Same null-as-false rule for the landscape flag.
     */
    public boolean getsIsLandscapeImageDownloaded(){
        if(isLandscapeImageDownloaded == null){
            return false;
        }else return  isLandscapeImageDownloaded;
    }
    public String getBgColor() {
        return bgColor;
    }

    public String getOverlayColor() {
        return overlayColor;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getBodyTextColor() {
        return bodyTextColor;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public String getDefaultCloseButtonColor() {
        return defaultCloseButtonColor;
    }

    public String getDefaultCloseButtonBgColor() {
        return defaultCloseButtonBgColor;
    }

    public int getNumberOfButtons(){
        return numberOfButtons;
    }

    /**
     * These setters let image download code record results after construction. Each flag is
     * separate from its bitmap and is not updated when the bitmap is set.
     */
    public void setIsPortraitImageDownloaded(Boolean isPortraitImageDownloaded) {
        this.isPortraitImageDownloaded = isPortraitImageDownloaded;
    }

    public void setIsLandscapeImageDownloaded(Boolean isLandscapeImageDownloaded) {
        this.isLandscapeImageDownloaded = isLandscapeImageDownloaded;
    }

    public void setPortraitImage(Bitmap portraitImage) {
        this.portraitImage = portraitImage;
    }

    public void setPortraitImageURL(String portraitImageURL) {
        this.portraitImageURL = portraitImageURL;
    }

    public void setLandscapeImage(Bitmap landscapeImage) {
        this.landscapeImage = landscapeImage;
    }

    public void setLandscapeImageURL(String landscapeImageURL) {
        this.landscapeImageURL = landscapeImageURL;
    }

    /**
     * Lists every field, including the two default color constants and the mutable image state.
     * The JSON fields appear in their own string form.
     */
    @Override
    public String toString() {
        return "DfnInAppMessage{" +
                "campaignId='" + campaignId + '\'' +
                ", type='" + type + '\'' +
                ", layout='" + layout + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", overlayColor='" + overlayColor + '\'' +
                ", titleText='" + titleText + '\'' +
                ", titleTextColor='" + titleTextColor + '\'' +
                ", bodyText='" + bodyText + '\'' +
                ", bodyTextColor='" + bodyTextColor + '\'' +
                ", textAlign='" + textAlign + '\'' +
                ", defaultCloseButtonColor='" + defaultCloseButtonColor + '\'' +
                ", defaultCloseButtonBgColor='" + defaultCloseButtonBgColor + '\'' +
                ", stickyBannerClickOption=" + stickyBannerClickOption +
                ", scrollableImageOption=" + scrollableImageOption +
                ", numberOfButtons=" + numberOfButtons +
                ", buttonArray=" + buttonArray +
                ", blackColor='" + blackColor + '\'' +
                ", whiteColor='" + whiteColor + '\'' +
                ", portraitImage=" + portraitImage +
                ", portraitImageURL='" + portraitImageURL + '\'' +
                ", isPortraitImageDownloaded=" + isPortraitImageDownloaded +
                ", landscapeImage=" + landscapeImage +
                ", landscapeImageURL='" + landscapeImageURL + '\'' +
                ", isLandscapeImageDownloaded=" + isLandscapeImageDownloaded +
                ", imageClickAction=" + imageClickAction +
                ", startDateTime=" + startDateTime +
                ", endDateTime=" + endDateTime +
                ", extAttr=" + extAttr +
                ", growthEventParam=" + growthEventParam +
                ", triggers=" + triggers +
                '}';
    }
}
