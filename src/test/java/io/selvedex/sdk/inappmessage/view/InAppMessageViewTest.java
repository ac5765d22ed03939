/*
 * Robolectric tests of the modal presenter and the fullscreen view factory: each test stores a
 * campaign through InAppMessageDao, shows it in a bare activity, then checks the views built, the
 * in_app_message_action events recorded, the AbxLog lines, and what button and image clicks do.
 * Both presenters share one DAO and record into the same queue, so tests clear or drain it before
 * checking the next event. A message view is the first child of the activity's content frame, and
 * a null child means it was closed.
 */
package io.selvedex.sdk.inappmessage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.d.c;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.event.ActionEvent;
import io.selvedex.sdk.recorder.EventRecorder;
import io.selvedex.sdk.store.SettingsStore;
import io.selvedex.sdk.ui.inappmessage.InAppMessageDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageViewTest {
    /**
     * Text block template whose %s takes the align value; the trailing comma lets more content
     * parts follow it.
     */
    static final String TEXT = "text:{title:Hi,title_color:'#112233',body:Body,body_color:'#445566',align:%s},";
    Context ctx = RuntimeEnvironment.getApplication();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    c queue = new c();
    InAppMessageDao dao = new InAppMessageDao(ctx, new SettingsStore(new io.selvedex.sdk.l.a(ctx), new io.selvedex.sdk.a.e()));
    ModalInAppMessagePresenter modal = new ModalInAppMessagePresenter(dao, new EventRecorder(queue));
    FullscreenMessageViewFactory full = new FullscreenMessageViewFactory(dao, new EventRecorder(queue));

    // a campaign stored from an API response, with a 40x60 portrait image file in "imageDir" when imageClick isn't null
    DfnInAppMessage stored(String id, String layout, String contents, String imageClick) throws Exception {
        // Each call stores a one-message response whose trigger event is the campaign id, so
        // event-name lookups use the id; background, overlay and close-button colours are the same
        // for every message.
        dao.insertApiResponse("{data:{status:changed,checksum:s,in_app_messages:[{campaign_id:" + id + ",layout:" + layout
                + ",page_orientation:[portrait],timezone_type:Local,start_datetime:'2020-01-01T00:00:00Z',"
                + "last_updated_datetime:'2024-01-01T00:00:00.0000000Z',triggers:[{type:inappevent,evt:" + id + "}],"
                + "contents:{" + contents + "bg_style:{bg_color:'#FFFFFF',overlay_color:'#80000000'},"
                + "default_close_button:{color:'#FFFFFF',bg_color:'#000000'}}}]}}");
        if (imageClick != null) {
            // The image file goes in the app's imageDir directory as <id>.png, and insertImage
            // links it to the portrait orientation so the lookup below returns the message with
            // that bitmap loaded.
            try (FileOutputStream out = new FileOutputStream(new File(ctx.getDir("imageDir", 0), id + ".png"))) {
                Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // imageClick is the click-action JSON for the image; "{}" gives an image with no
            // action.
            dao.insertImage(id, "portrait", "https://img/" + id, id + ".png", imageClick, true);
        }
        return dao.getInAppMessage(id, true);
    }

    static String buttons(String... types) {
        StringBuilder b = new StringBuilder();
        for (String t : types) {
            // buttons("close") yields one object whose text, action id suffix, action type and
            // argument path are all "close", so assertions can trace each field back to its
            // button.
            b.append(b.length() == 0 ? "buttons:[" : ",").append("{text:").append(t).append(",click_action:{action_id:a_")
                    .append(t).append(",action_type:").append(t).append(",action_arg:'https://shop.example/").append(t).append("'}}");
        }
        return b.append("],").toString();
    }

    View shown() {
        // Null when the content frame has no child, which the tests read as the message having
        // been closed.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    <T extends View> T find(int id) {
        return shown().findViewById(id);
    }

    Map<String, Object> event() {
        // Takes the next recorded event, which must be an in-app message action; its properties
        // hold typed values such as string:c1.
        ActionEvent e = (ActionEvent) queue.poll();
        assertEquals("abx:in_app_message_action", e.g);
        return e.properties;
    }

    static boolean logged(String text) {
        // Searches every message logged under the AbxLog tag so far in the test for the given
        // text.
        return ShadowLog.getLogsForTag("AbxLog").stream().anyMatch(l -> String.valueOf(l.msg).contains(text));
    }

    static int color(View v) {
        // Works only for views whose background is a plain ColorDrawable; any other background
        // throws ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void modalTextAndImageMessagesAreShownWithTheirImpression() throws Exception {
        // Showing with false records an impression event; align right sets the title to
        // Gravity.RIGHT.
        modal.show(activity, stored("c1", "text", String.format(TEXT, "right") + buttons("close"), null), false);
        TextView title = find(R.id.com_selvedex_inappmessage_modal_header_text);
        assertEquals("Hi", title.getText().toString());
        assertEquals(Color.parseColor("#112233"), title.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("Body", ((TextView) find(R.id.com_selvedex_inappmessage_modal_message_text)).getText().toString());
        assertEquals(Color.parseColor("#80000000"), color(find(R.id.com_selvedex_inappmessage_modal_container)));
        assertEquals(View.VISIBLE, find(R.id.com_selvedex_inappmessage_modal_button_layout_single).getVisibility());
        assertEquals(View.GONE, find(R.id.com_selvedex_inappmessage_modal_button_layout_dual).getVisibility());
        TextView button = find(R.id.com_selvedex_inappmessage_modal_button_single);
        assertEquals("close", button.getText().toString());
        // No text_color in the button JSON, so the black default applies.
        assertEquals(Color.BLACK, button.getCurrentTextColor());
        Map<String, Object> impression = event();
        assertEquals("string:c1", impression.get("abx:gf:campaign_id"));
        assertEquals("string:impression", impression.get("abx:gf:event_type"));
        // A message without an image records no image fields in its impression.
        assertFalse(impression.containsKey("abx:gf:image_url"));

        find(R.id.com_selvedex_inappmessage_modal_close_button).performClick();
        assertNull(shown());
        // Two buttons switch to the dual layout; the stored 40x60 file is displayed and the
        // progress bar is hidden.
        modal.show(activity, stored("c2", "image", buttons("close", "weblink"), "{}"), false);
        ImageView image = find(R.id.com_selvedex_inappmessage_modal_imageview);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        assertEquals(View.GONE, find(R.id.com_adbirx_inappmessage_modal_progressbar_layout).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.com_selvedex_inappmessage_modal_button_layout_dual).getVisibility());
        assertEquals("weblink", ((TextView) find(R.id.com_selvedex_inappmessage_modal_button_dual_second)).getText().toString());
        impression = event();
        assertEquals("string:c2", impression.get("abx:gf:campaign_id"));
        assertEquals("string:https://img/c2", impression.get("abx:gf:image_url"));
        // image_size is the displayed bitmap's byte count: 40 × 60 pixels × 4 bytes per ARGB_8888
        // pixel = 9600.
        assertEquals("long:9600", impression.get("abx:gf:image_size"));
        assertEquals("boolean:true", impression.get("abx:gf:is_image_downloaded"));
        // Each show records exactly one event, so the queue is empty again.
        assertNull(queue.poll());
    }

    @Test
    public void modalWithoutButtonsAlignmentOverlayAndCarriedMessage() throws Exception {
        // Passing true skips the impression, as the next line checks.
        modal.show(activity, stored("c1", "image_and_text", String.format(TEXT, "center"), "{}"), true);
        assertNull(queue.poll());
        // With no buttons, both button layouts, the spacer and the outer button layout are all
        // hidden.
        for (int id : new int[]{R.id.com_selvedex_inappmessage_modal_button_layout_single, R.id.com_selvedex_inappmessage_modal_button_layout_dual,
                R.id.com_selvedex_inappmessage_modal_view_button_space, R.id.com_selvedex_inappmessage_modal_button_layout}) {
            assertEquals(View.GONE, find(id).getVisibility());
        }
        TextView body = find(R.id.com_selvedex_inappmessage_modal_message_text);
        assertEquals(Gravity.CENTER, body.getGravity());
        assertEquals(Color.parseColor("#445566"), body.getCurrentTextColor());
        // The text-and-button area takes the message's white bg_color, separate from the
        // container's overlay colour.
        assertEquals(Color.WHITE, color(find(R.id.com_adbirx_inappmessage_modal_text_and_button_layout)));
        assertEquals(View.VISIBLE, find(R.id.com_selvedex_inappmessage_modal_imageview).getVisibility());
        assertTrue(find(R.id.com_selvedex_inappmessage_modal_container)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void fullscreenImageScrollableImageAndImageWithTextMessages() throws Exception {
        DfnInAppMessage m = stored("f1", "image", "", null);
        // No image file is stored for f1, so the bitmap is set on the message directly; its
        // image_size is 100 × 100 × 4 = 40000.
        m.setPortraitImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        full.show(activity, m, false);
        ImageView image = find(R.id.com_selvedex_inappmessage_fullscreen_imageview);
        assertEquals(View.VISIBLE, image.getVisibility());
        // An image-only fullscreen message is scaled with CENTER_CROP and shows no buttons.
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertEquals(View.GONE, find(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single).getVisibility());
        assertEquals(View.GONE, find(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual).getVisibility());
        Map<String, Object> impression = event();
        assertEquals("string:f1", impression.get("abx:gf:campaign_id"));
        assertEquals("string:impression", impression.get("abx:gf:event_type"));
        assertEquals("long:40000", impression.get("abx:gf:image_size"));
        find(R.id.com_selvedex_inappmessage_fullscreen_close_button).performClick();
        assertNull(shown());

        // taller than the screen: pinned to the top; otherwise placed by the align option on the background colour
        m = stored("f2", "scrollable_image", "scrollable_image_option:{align:center},", null);
        // Two heights, 1000 for the tall branch and 100 for the short one; the same message object
        // is shown twice with a new bitmap each round.
        for (int height : new int[]{1000, 100}) {
            m.setPortraitImage(Bitmap.createBitmap(100, height, Bitmap.Config.ARGB_8888));
            full.show(activity, m, false);
            image = find(R.id.com_selvedex_inappmessage_fullscreen_imageview);
            // The view displays the very bitmap object set on the message.
            assertSame(m.getPortraitImage(), ((BitmapDrawable) image.getDrawable()).getBitmap());
            assertEquals(height > 100 ? Gravity.TOP : Gravity.CENTER, ((FrameLayout.LayoutParams) image.getLayoutParams()).gravity);
            assertEquals("string:f2", event().get("abx:gf:campaign_id"));
            if (height == 100) {
                assertEquals(Color.WHITE, color(find(R.id.com_selvedex_inappmessage_fullscreen_scrollable_image_scrollview)));
            }
            // handleEvent is called with a null event between rounds, and the next round's lookups
            // expect its new view as the frame's first child.
            full.handleEvent(activity, null);
        }

        m = stored("f3", "image_and_text", String.format(TEXT, "left") + buttons("close", "weblink"), null);
        // A 10x10 bitmap is enough for the image_and_text layout; the two buttons go to the dual
        // layout.
        m.setPortraitImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        full.show(activity, m, false);
        TextView title = find(R.id.com_selvedex_inappmessage_title);
        assertEquals("Hi", title.getText().toString());
        assertEquals(Gravity.LEFT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Color.parseColor("#445566"), ((TextView) find(R.id.com_selvedex_inappmessage_body)).getCurrentTextColor());
        assertEquals(View.VISIBLE, find(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual).getVisibility());
        assertEquals("string:f3", event().get("abx:gf:campaign_id"));
    }

    @Test
    public void badColourOrMissingImageReportsErrorClosingTheMessageOnScreen() throws Exception {
        // no bitmap: ERROR closes the message on screen, and this one is not shown
        modal.show(activity, stored("c1", "text", String.format(TEXT, "left"), null), false);
        // Drops the c1 impression so only events from the next show can be seen.
        queue.clear();
        // A fullscreen show that fails also removes the modal message already on screen, leaving
        // the frame empty.
        full.show(activity, stored("f1", "image", "", null), false);
        assertNull(shown());
        modal.show(activity, stored("c2", "text", String.format(TEXT, "left"), null), false);
        queue.clear();
        // A separate presenter over the same DAO fails the same way for image_and_text without a
        // bitmap, and records no impression.
        new ModalInAppMessagePresenter(dao, new EventRecorder(queue)).show(activity, stored("c3", "image_and_text", String.format(TEXT, "left"), null), false);
        assertNull(shown());
        assertNull(queue.poll());

        // "#12" is not a colour Color.parseColor accepts, so building the view fails, nothing is
        // shown and the failure is logged with CreateInAppMessage in its text.
        modal.show(activity, stored("c4", "text", String.format(TEXT, "left").replace("#112233", "#12"), null), false);
        assertNull(shown());
        assertTrue(logged("CreateInAppMessage"));
    }

    @Test
    public void buttonClicksRunTheirActionRecordTheClickAndLogIt() throws Exception {
        // weblink comes first and close second, so they map to the dual_first and dual_second
        // buttons.
        modal.show(activity, stored("c1", "text", String.format(TEXT, "left") + buttons("weblink", "close"), null), false);
        queue.clear();

        find(R.id.com_selvedex_inappmessage_modal_button_dual_first).performClick();
        // A weblink click starts an ACTION_VIEW activity with the button's argument as data and
        // leaves the message on screen.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/weblink", opened.getDataString());
        assertNotNull(shown());
        Map<String, Object> click = event();
        assertEquals("string:c1", click.get("abx:gf:campaign_id"));
        assertEquals("string:click", click.get("abx:gf:event_type"));
        assertEquals("string:a_weblink", click.get("abx:gf:action_id"));
        // The log line gives the action id, type, argument and whether the click closes the
        // message.
        assertTrue(logged("id=a_weblink, type=weblink, argument=https://shop.example/weblink, close=false"));

        // The close button removes the view and records its own click event.
        find(R.id.com_selvedex_inappmessage_modal_button_dual_second).performClick();
        assertNull(shown());
        assertEquals("string:a_close", event().get("abx:gf:action_id"));
        assertTrue(logged("id=a_close, type=close, argument=https://shop.example/close, close=true"));
    }

    @Test
    public void closingLinksDontShowTodayUnknownTypeAndImageClicks() throws Exception {
        // Both closing link types open their link and close the message in one click.
        String[] closing = {"deeplink_and_close", "weblink_and_close"};
        DfnInAppMessage m = stored("f1", "image", buttons(closing), null);
        m.setPortraitImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // The same message is shown twice, pressing the first button in round 0 and the second in
        // round 1.
        for (int i = 0; i < 2; i++) {
            full.show(activity, m, false);
            queue.clear();
            find(i == 0 ? R.id.com_selvedex_inappmessage_fullscreen_button_dual_first : R.id.com_selvedex_inappmessage_fullscreen_button_dual_second).performClick();
            assertNull(shown());
            assertEquals("https://shop.example/" + closing[i], shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals("string:a_" + closing[i], event().get("abx:gf:action_id"));
            assertTrue(logged("type=" + closing[i] + ", argument=https://shop.example/" + closing[i] + ", close=true"));
        }

        m = stored("c1", "text", String.format(TEXT, "left") + buttons("dont_show_me_today_and_close", "share"), null);
        // Before the dont_show_me_today click, the message can still be found by its trigger
        // event.
        assertNotNull(dao.getInAppMessageByEventName("c1", true));
        modal.show(activity, m, false);
        queue.clear();
        // share is not a known action type: the click is recorded and logged as unknown, and the
        // message stays open.
        find(R.id.com_selvedex_inappmessage_modal_button_dual_second).performClick();
        assertNotNull(shown());
        assertEquals("string:a_share", event().get("abx:gf:action_id"));
        assertTrue(logged("unknown button action 'share'"));
        assertTrue(logged("type=share, argument=https://shop.example/share, close=false"));
        find(R.id.com_selvedex_inappmessage_modal_button_dual_first).performClick();
        assertNull(shown());
        assertEquals("string:a_dont_show_me_today_and_close", event().get("abx:gf:action_id"));
        // After dont_show_me_today_and_close, the event lookup returns null, so the message is no
        // longer picked for its trigger.
        assertNull(dao.getInAppMessageByEventName("c1", true));

        // The image click action here comes from the stored image row passed to insertImage, not
        // from the message JSON.
        modal.show(activity, stored("c2", "image", "", "{action_id:i1,action_type:weblink_and_close,action_arg:'https://shop.example/i'}"), false);
        queue.clear();
        find(R.id.com_selvedex_inappmessage_modal_imageview).performClick();
        assertNull(shown());
        assertEquals("https://shop.example/i", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("string:i1", event().get("abx:gf:action_id"));

        // m is still the stored c1 text message; it gets a bitmap and a close image-click action
        // in memory, and the fullscreen factory shows it.
        m.setPortraitImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        m.setImageClickAction("{action_id:i2,action_type:close}");
        full.show(activity, m, false);
        queue.clear();
        find(R.id.com_selvedex_inappmessage_fullscreen_imageview).performClick();
        assertNull(shown());
        assertEquals("string:i2", event().get("abx:gf:action_id"));
    }
}
