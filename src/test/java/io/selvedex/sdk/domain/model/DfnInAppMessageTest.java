/*
 * Tests DfnInAppMessage.fromJSON on one response holding four messages: every field read from a
 * full message, the defaults filled in for a bare one, and that parsing stops at the first message
 * that fails instead of skipping it. Indexed button getters are also checked to give null one past
 * the last button.
 */
package io.selvedex.sdk.domain.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DfnInAppMessageTest {

    @Test
    public void parsesMessagesUntilABrokenOne() throws Exception {
        // m3's triggers array holds a bare word where an object is expected, which makes it fail;
        // m4 is a plain message that still never reaches the result.
        List<DfnInAppMessage> list = DfnInAppMessage.fromJSON("{data:{in_app_messages:["
                + "{campaign_id:m1,type:modal,layout:image_and_text,start_datetime:'2024-03-01T10:00:00Z',"
                + "triggers:[{type:inappevent,evt:buy,priority:3}],ext_config:{'abx:gf:campaign_id':g1},contents:{"
                + "bg_style:{bg_color:'#101010'},text:{title:Hi,body:Yo,align:left},scrollable_image_option:{align:center},"
                + "default_close_button:{color:'#AAAAAA',bg_color:'#BBBBBB'},buttons:["
                + "{button_id:b1,text:OK,text_color:'#FF0000',bg_color:'#00FF00',border_color:'#0000FF',"
                + "click_action:{action_id:x1,action_type:close,action_arg:''}},"
                + "{button_id:b2,text:Go,click_action:{action_id:x2,action_type:weblink,action_arg:'https://shop.example/'}}],"
                + "image:{url:{portrait:'https://img/p.png',landscape:'https://img/l.png'},"
                + "click_action:{action_id:i1,action_type:weblink_and_close,action_arg:'https://shop.example/i'}}}},"
                + "{campaign_id:m2,type:full_screen,layout:image},"
                + "{campaign_id:m3,triggers:[broken]},{campaign_id:m4}]}}");

        // Only m1 and m2 are returned: parsing ends at m3 rather than skipping it and going on to
        // m4.
        assertEquals(2, list.size());
        DfnInAppMessage m = list.get(0);
        assertEquals("m1", m.getCampaignId());
        assertEquals("modal", m.getType());
        assertEquals("image_and_text", m.getLayout());
        assertEquals("#101010", m.getBgColor());
        // m1's bg_style gives only bg_color, so the overlay colour comes from the default.
        assertEquals("#EEEEEEEE", m.getOverlayColor());
        assertEquals("Hi", m.getTitleText());
        // No title_color in the JSON, so the black default applies; button 1 likewise gets black
        // text on a white background further down.
        assertEquals("#000000", m.getTitleTextColor());
        assertEquals("Yo", m.getBodyText());
        assertEquals("left", m.getTextAlign());
        assertEquals("#AAAAAA", m.getDefaultCloseButtonColor());
        assertEquals("#BBBBBB", m.getDefaultCloseButtonBgColor());
        assertEquals("center", m.getScrollableImageOptionAlign());
        assertEquals(2, m.getNumberOfButtons());
        assertEquals("b1", m.getButtonId(0));
        assertEquals("Go", m.getButtonText(1));
        assertEquals("#FF0000", m.getButtonTextColor(0));
        assertEquals("#00FF00", m.getButtonBackgroundColor(0));
        assertEquals("#0000FF", m.getButtonBoarderColor(0));
        assertEquals("#000000", m.getButtonTextColor(1));
        assertEquals("#FFFFFF", m.getButtonBackgroundColor(1));
        assertEquals("x2", m.getButtonActionID(1));
        assertEquals("weblink", m.getButtonActionType(1));
        assertEquals("https://shop.example/", m.getButtonActionArgument(1));
        // Index 2 is one past the two buttons and gives null rather than throwing.
        assertNull(m.getButtonText(2));
        assertEquals("https://img/p.png", m.getPortraitImageURL());
        assertEquals("https://img/l.png", m.getLandscapeImageURL());
        assertEquals("i1", m.getImageClickActionId());
        assertEquals("weblink_and_close", m.getImageClickActionType());
        assertEquals("https://shop.example/i", m.getImageClickActionArg());
        // ext_config becomes growthEventParam, whose JSON keeps the abx:gf keys as given.
        assertEquals("g1", m.growthEventParam.getJson().getString("abx:gf:campaign_id"));
        assertEquals("buy", m.triggers.get(0).evt);
        assertEquals(3, m.triggers.get(0).priority);
        // start_datetime is read as UTC into epoch milliseconds; with no end time given,
        // endDateTime stays 0.
        assertEquals(1709287200000L, m.startDateTime);
        assertEquals(0, m.endDateTime);

        DfnInAppMessage bare = list.get(1);
        // m2 has no contents at all, so every colour, text and alignment comes from defaults and
        // the optional parts stay null or empty.
        assertEquals("#FFFFFF", bare.getBgColor());
        assertEquals("#000000", bare.getDefaultCloseButtonBgColor());
        assertEquals("", bare.getTitleText());
        assertEquals("center", bare.getTextAlign());
        assertEquals(0, bare.getNumberOfButtons());
        assertNull(bare.getImageClickActionId());
        assertNull(bare.growthEventParam);
        assertTrue(bare.triggers.isEmpty());
    }
}
