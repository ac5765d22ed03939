/*
 * Tests InAppMessageDao on a Robolectric database by building server-style JSON with camp and
 * resp, passing it to insertApiResponse, then checking stored rows with n, settings through the
 * store and prefs, and which campaign the event lookups return. The updated counter is shared
 * across camp calls, so campaigns built later in a test get a later last_updated_datetime. Tests
 * also call updateUnavailableTime, insertCurrentFrequency and insertImage directly to set the
 * state that selection reads.
 */
package io.selvedex.sdk.ui.inappmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.setting.SettingKey;
import io.selvedex.sdk.store.SettingsStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageDaoTest {
    /**
     * The order here must match the expected-count arrays in apiResponseFillsAllTablesAndSettings.
     */
    static final String[] TABLES = {"InAppMessage", "Triggers", "AvailableTime", "CurrentFrequency", "Image"};
    /**
     * Leaves the contents object open on purpose: callers append sibling fields such as text, then
     * close contents and the campaign with "}}".
     */
    static final String IMAGE = "{image:{url:{portrait:'https://img/p.png',landscape:'https://img/l.png'},click_action:{action_id:a1}}";
    static final long HOUR = 3600000L;
    Context ctx = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = ctx.getSharedPreferences("sdk_settings", 0);
    SettingsStore store;
    InAppMessageDao dao;
    /**
     * Incremented once per camp call; the first campaign gets "...000001Z", the second
     * "...000002Z", so later-built campaigns count as more recently updated.
     */
    int updated;

    @Before
    public void setUp() {
        // Robolectric supplies a fresh application for each test, so each test starts with its own
        // store and DAO.
        store = new SettingsStore(new io.selvedex.sdk.l.a(ctx), new io.selvedex.sdk.a.e());
        dao = new InAppMessageDao(ctx, store);
    }

    // a campaign triggered by the event named as its id; "more" replaces or adds fields
    JSONObject camp(String id, String more) throws Exception {
        // Default campaign: both orientations, Local time, started in 2020, no end, one priority-1
        // trigger whose event name is the campaign id.
        JSONObject c = new JSONObject("{type:modal,layout:text,page_orientation:[portrait,landscape],timezone_type:Local,"
                + "start_datetime:'2020-01-01T00:00:00Z',contents:{bg_style:{bg_color:'#FFFFFF',overlay_color:'#000000'},"
                + "text:{title:T}},triggers:[{type:inappevent,priority:1,evt:" + id + "}]}")
                .put("campaign_id", id).put("last_updated_datetime", "2024-01-01T00:00:00.000000" + ++updated + "Z");
        // Merging is shallow: a "contents" key in more replaces the whole default contents,
        // bg_style included.
        JSONObject m = new JSONObject(more);
        for (Iterator<String> k = m.keys(); k.hasNext(); ) {
            String key = k.next();
            c.put(key, m.get(key));
        }
        return c;
    }

    /**
     * Wraps campaigns as a "changed" response with a 30-minute expiry.
     */
    String resp(String checksum, JSONObject... campaigns) throws Exception {
        return new JSONObject().put("data", new JSONObject().put("status", "changed").put("checksum", checksum)
                .put("minutes_to_expiry", 30).put("in_app_messages", new JSONArray(Arrays.asList(campaigns)))).toString();
    }

    /**
     * Counts rows in any table keyed by CampaignId, which all five tables share.
     */
    long n(String table, String campaignId) {
        return DatabaseUtils.queryNumEntries(dao.dbHelper.getReadableDatabase(), table, "CampaignId=?", new String[]{campaignId});
    }

    File image(String name) throws Exception {
        // createNewFile is asserted so a file left over under the same name fails the test instead
        // of hiding a missed delete.
        File f = new File(ctx.getDir("imageDir", Context.MODE_PRIVATE), name);
        assertTrue(f.createNewFile());
        return f;
    }

    /**
     * English short weekday at now plus shift in the given zone; the "Thu" that "EE" produces is
     * mapped to "Thur", the form these tests put in day lists.
     */
    static String day(long shift, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat("EE", Locale.ENGLISH);
        f.setTimeZone(zone);
        String d = f.format(System.currentTimeMillis() + shift);
        return d.equals("Thu") ? "Thur" : d;
    }

    @Test
    public void apiResponseFillsAllTablesAndSettings() throws Exception {
        dao.insertApiResponse(resp("sum1",
                camp("c1", "{available_time:[{days:[Mon,Tue],start_min:540,end_min:1080}],contents:" + IMAGE + ",text:{title:Hi}}}"),
                camp("c2", "{}")));

        // c1 has two AvailableTime rows (Mon, Tue) and two Image rows (portrait, landscape); c2
        // has one AvailableTime row and no images.
        long[] c1 = {1, 1, 2, 1, 2}, c2 = {1, 1, 1, 1, 0};
        for (int i = 0; i < TABLES.length; i++) {
            assertEquals(TABLES[i], c1[i], n(TABLES[i], "c1"));
            assertEquals(TABLES[i], c2[i], n(TABLES[i], "c2"));
        }
        // With no available_time given, one row with Day "all" is stored.
        assertEquals("all", DatabaseUtils.stringForQuery(dao.dbHelper.getReadableDatabase(),
                "SELECT Day FROM AvailableTime WHERE CampaignId='c2'", null));
        assertEquals("sum1", store.a(SettingKey.STRING_IN_APP_MESSAGE_CHECKSUM, null));
        assertEquals(30, prefs.getInt("INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY", 0));
        assertTrue(prefs.getLong("LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME", 0) > 0);

        DfnInAppMessage m = dao.getInAppMessage("c1", true);
        assertEquals("Hi", m.getTitleText());
        assertEquals("https://img/p.png", m.getPortraitImageURL());
        assertEquals("a1", m.getImageClickActionId());
        // Image rows start as not downloaded until insertImage marks them.
        assertFalse(m.getsIsLandscapeImageDownloaded());
    }

    @Test
    public void refreshKeepsCountersPrunesVanishedAndSavesOnlySettingsWhenUnchanged() throws Exception {
        dao.insertApiResponse(resp("s1", camp("c1", "{}"), camp("c2", "{}")));
        File file = image("c2.png");
        // Marks c2's image as downloaded with a real file, so pruning c2 must also delete the
        // file.
        dao.insertImage("c2", "portrait", "https://img/c2.png", "c2.png", null, true);
        // Seeds counters for c1; the second response must keep them, as checked in columns 1 and 2
        // below.
        dao.insertCurrentFrequency("c1", 1, 2, 5, 1);

        // c2 is absent from this response, so all its rows and its image file are expected to go.
        dao.insertApiResponse(resp("s2", camp("c1", "{}")));
        try (Cursor c = dao.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM CurrentFrequency", null)) {
            assertTrue(c.moveToNext());
            assertEquals("c1", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(2, c.getInt(2));
            assertFalse(c.moveToNext());
        }
        for (String t : TABLES) assertEquals(t, 0, n(t, "c2"));
        assertFalse(file.exists());

        // An "unchanged" status only updates checksum and expiry and leaves stored campaigns
        // alone.
        dao.insertApiResponse("{data:{status:unchanged,checksum:s3,minutes_to_expiry:5}}");
        assertEquals("s3", store.a(SettingKey.STRING_IN_APP_MESSAGE_CHECKSUM, null));
        assertEquals(5, prefs.getInt("INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY", 0));
        // The no-active-campaign checksum with no status still updates expiry but does not delete
        // c1.
        dao.insertApiResponse("{data:{checksum:__no_active_campaign__,minutes_to_expiry:7}}");
        assertEquals(7, prefs.getInt("INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY", 0));
        assertEquals(1, n("InAppMessage", "c1"));

        // An unparsable end_datetime and a date-only last_updated_datetime each leave nothing
        // stored, and the checksum is expected to fall back to the no-active-campaign marker.
        dao.insertApiResponse(resp("s4", camp("c3", "{end_datetime:soon}")));
        dao.insertApiResponse(resp("s5", camp("c4", "{last_updated_datetime:'2024-01-01'}")));
        assertEquals("__no_active_campaign__", store.a(SettingKey.STRING_IN_APP_MESSAGE_CHECKSUM, null));
        assertEquals(0, n("InAppMessage", "c3") + n("InAppMessage", "c4"));
    }

    @Test
    public void deleteCampaignAndDeleteAllRemoveRowsAndImageFiles() throws Exception {
        dao.insertApiResponse(resp("s1", camp("c1", "{contents:" + IMAGE + "}}"), camp("c2", "{contents:" + IMAGE + "}}")));
        File p1 = image("c1p.png"), l2 = image("c2l.png");
        dao.insertImage("c1", "portrait", "https://img/p.png", "c1p.png", null, true);
        dao.insertImage("c2", "landscape", "https://img/l.png", "c2l.png", null, true);

        dao.deleteCampaign("c1");
        for (String t : TABLES) assertEquals(t, 0, n(t, "c1"));
        assertFalse(p1.exists());
        assertEquals(2, n("Image", "c2"));
        assertTrue(l2.exists());

        dao.deleteAll();
        for (String t : TABLES) assertEquals(t, 0, n(t, "c2"));
        assertFalse(l2.exists());
        assertNull(store.a(SettingKey.STRING_IN_APP_MESSAGE_CHECKSUM, null));
        assertEquals(0, prefs.getInt("INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY", -1));
    }

    @Test
    public void messageForEventByPriorityAndTriggerProperties() throws Exception {
        dao.insertApiResponse(resp("s1", camp("c1", "{triggers:[{type:inappevent,evt:buy,priority:1}]}"),
                camp("c2", "{triggers:[{type:inappevent,evt:buy,priority:2,evt_properties:{category:shoes}}]}")));

        // Lookup by name ignores evt_properties and picks the higher priority, 2 over 1.
        assertEquals("c2", dao.getInAppMessageByEventName("buy", true).getCampaignId());
        // Extra event properties (size) don't stop a match on category.
        assertEquals("c2", dao.getInAppMessageByEvent("buy", new JSONObject("{category:shoes,size:9}"), true).getCampaignId());
        assertEquals("c1", dao.getInAppMessageByEvent("buy", new JSONObject("{category:bags}"), true).getCampaignId());
        assertNull(dao.getInAppMessageByEventName("view", true));

        dao.deleteCampaign("c1");
        assertNull(dao.getInAppMessageByEvent("buy", new JSONObject("{category:bags}"), true));
        // Null properties don't match c2's property trigger.
        assertNull(dao.getInAppMessageByEvent("buy", null, true));
    }

    @Test
    public void priorityThenLastUpdateAndOneDayClose() throws Exception {
        String t = "{triggers:[{type:inappevent,evt:buy,priority:%d}]}";
        dao.insertApiResponse(resp("s1", camp("x", String.format(t, 1)), camp("y", String.format(t, 2)), camp("z", String.format(t, 2))));
        String today = new SimpleDateFormat("EE", Locale.ENGLISH).format(System.currentTimeMillis());

        // y and z tie at priority 2; z was built later, so it is newer and wins.
        assertEquals("z", dao.getInAppMessageByEventName("buy", true).getCampaignId());
        // Closing a campaign for today hides it; x finally wins once y and z are both closed.
        dao.updateUnavailableTime("z", today, System.currentTimeMillis());
        assertEquals("y", dao.getInAppMessageByEventName("buy", true).getCampaignId());
        dao.updateUnavailableTime("y", today, System.currentTimeMillis());
        assertEquals("x", dao.getInAppMessageByEvent("buy", null, true).getCampaignId());
        // A close stamped 72 hours ago no longer blocks z.
        dao.updateUnavailableTime("z", today, System.currentTimeMillis() - 72 * HOUR);
        assertEquals("z", dao.getInAppMessageByEventName("buy", true).getCampaignId());
    }

    @Test
    public void timeWindowsAndDates() throws Exception {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Puts the Global zone one hour before UTC midnight: at 10:xx UTC the offset is -11, so
        // the zone reads 23:xx on the previous day and only that weekday matches.
        int offset = -(utcHour + 1);
        String window = "{available_time:[{start_min:0,end_min:1439,days:[%s]}]}";
        dao.insertApiResponse(resp("s1",
                camp("local", String.format(window, day(0, TimeZone.getDefault()))),
                camp("tomorrow", String.format(window, day(24 * HOUR, TimeZone.getDefault()))),
                camp("global", String.format(window, day(offset * HOUR, TimeZone.getTimeZone("UTC"))))
                        .put("timezone_type", "Global").put("timezone_offset", offset),
                camp("future", "{start_datetime:'2099-01-01T00:00:00Z'}"),
                camp("ended", "{end_datetime:'2020-06-01T00:00:00Z'}")));

        assertNotNull(dao.getInAppMessageByEventName("local", true));
        assertNull(dao.getInAppMessageByEventName("tomorrow", true));
        assertNotNull(dao.getInAppMessageByEventName("global", true));
        assertNull(dao.getInAppMessageByEventName("future", true));
        // A campaign not started yet is kept but not returned; an ended one is purged from every
        // table.
        assertEquals(1, n("InAppMessage", "future"));
        assertNull(dao.getInAppMessageByEventName("ended", true));
        for (String t : TABLES) assertEquals(t, 0, n(t, "ended"));
    }

    @Test
    public void orientationAndFrequencyCaps() throws Exception {
        dao.insertApiResponse(resp("s1", camp("land", "{page_orientation:[landscape]}"),
                camp("cap", "{frequency_cap:{per_session:2,per_user:3,per_period:{period_in_minutes:60,per_period:1}}}"),
                camp("wide", "{page_orientation:[landscape],triggers:[{type:inappevent,evt:pick,priority:2}]}"),
                camp("any", "{triggers:[{type:inappevent,evt:pick,priority:1}]}")));
        long now = System.currentTimeMillis();

        // With true a landscape-only campaign is skipped; with false it is returned.
        assertNull(dao.getInAppMessageByEventName("land", true));
        assertNotNull(dao.getInAppMessageByEventName("land", false));
        // With true, wide (priority 2) is skipped for orientation, so any (priority 1) wins.
        assertEquals("any", dao.getInAppMessageByEvent("pick", null, true).getCampaignId());
        assertEquals("wide", dao.getInAppMessageByEvent("pick", null, false).getCampaignId());

        assertNotNull(dao.getInAppMessageByEventName("cap", true));
        // Caps are 2 per session, 3 per user, 1 per 60 minutes: 2 shows this session reach the
        // session cap.
        dao.insertCurrentFrequency("cap", 2, 0, 0, 0);
        assertNull(dao.getInAppMessageByEventName("cap", true));
        // One show a minute ago fills the 60-minute period.
        dao.insertCurrentFrequency("cap", 1, 2, now - 60000, 1);
        assertNull(dao.getInAppMessageByEventName("cap", true));
        // The same show two hours ago falls outside the period, so the campaign returns.
        dao.insertCurrentFrequency("cap", 1, 2, now - 2 * HOUR, 1);
        assertNotNull(dao.getInAppMessageByEventName("cap", true));
        // 3 user shows reach the per-user cap, and the campaign row is expected to be deleted.
        dao.insertCurrentFrequency("cap", 0, 3, 0, 0);
        assertNull(dao.getInAppMessageByEventName("cap", true));
        assertEquals(0, n("InAppMessage", "cap"));
    }
}
