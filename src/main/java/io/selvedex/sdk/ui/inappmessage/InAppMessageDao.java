/*
 * Stores in-app message campaigns from a server response in five SQLite tables (InAppMessage,
 * Triggers, AvailableTime, Image, CurrentFrequency) and picks the campaign to show when an event
 * fires. insertApiResponse rebuilds the campaign, trigger and schedule rows. It keeps the
 * per-campaign frequency counters and any image row whose URL is unchanged, removes campaigns
 * absent from the response, and records the checksum, minutes to expiry and response time in the
 * settings store. The event lookups gather matching triggers and order them by priority, then by
 * last update time. They return the first campaign that passes isTimeAvailable,
 * isFrequencyAvailable and the orientation filter in getInAppMessage, and those checks can delete
 * an expired or per-user-capped campaign while checking it. Image files sit in the app-private
 * "imageDir" directory under the name kept in the Image row, and the path "no_image" marks a row
 * with no file.
 */
package io.selvedex.sdk.ui.inappmessage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.DfnIAMTrigger;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppTriggerKey;
import io.selvedex.sdk.parser.DateTimeParser;
import io.selvedex.sdk.setting.SettingKey;
import io.selvedex.sdk.setting.SettingUpdate;
import io.selvedex.sdk.store.SettingsStore;
import io.selvedex.sdk.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method asks dbHelper for a database handle on each call rather than holding one, and only
 * insertImage is synchronized. The tables are linked solely by the CampaignId column, so cleanup
 * deletes by that key one table at a time.
 */
public class InAppMessageDao {
    /**
     * Source of the readable and writable handles for all five tables; built in the constructor
     * from the same context and settings store this DAO keeps.
     */
    public InAppMessageDbHelper dbHelper;

    /**
     * Receives the checksum, minutes-to-expiry and last-response-time settings after each
     * response, and their reset in deleteAll.
     */
    public SettingsStore settingsStore;

    /**
     * Used to locate the "imageDir" directory whenever an image file is read or deleted.
     */
    public Context context;

    /**
     * Stores both arguments for later calls and hands them to the new database helper.
     */
    public InAppMessageDao(final Context context, final SettingsStore settingsStore) {
        this.dbHelper = new InAppMessageDbHelper(context, settingsStore);
        this.settingsStore = settingsStore;
        this.context = context;
    }

    // Update unavailableTime
    public void updateUnavailableTime(final String campaignId, final String unavailableDay, final long unavailableTime) {
        // Sets the closed-day marker that isTimeAvailable reads: a campaign is hidden while the
        // current weekday equals UnavailableDay and UnavailableTime is less than 48 hours old.
        // isTimeAvailable passes "" and 0 to clear it. Rows are matched by CampaignId, so an
        // unknown id changes nothing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put("UnavailableDay", unavailableDay);
        values.put("UnavailableTime", unavailableTime);

        // Which row to update, based on the ID
        String selection = "CampaignId" + "= ? ";
        String[] selectionArgs = {campaignId};

        db.update(
                "InAppMessage",
                values,
                selection,
                selectionArgs);
    }

    /**
     * delete All InAppMessageDB, ImageDB, triggers Table, AvailableTime Table, currentFrequencyDB, SettingStore Value
     */
    public void deleteAll() {
        // Any failure below is caught at the end and only logged, so a failing step skips every
        // later deletion and the settings reset.
        try {
            Queue<String> queue;
            try {
                // Image paths are collected before any table is cleared, because the Image rows
                // are the only record of which files exist in imageDir.
                queue = getImagePaths();
            } catch (Exception e) {
                // An unreadable Image table is treated as already deleted; the outer catch logs
                // this and the method returns without touching the tables or settings.
                throw new Exception("InAppMessage DB is already deleted");
            }

            // Files are removed first; an empty path is skipped here, and a "no_image" path
            // returns early inside deleteImageFile.
            while (!queue.isEmpty()) {
                String imagePath = queue.poll();

                // if imagePath is not empty
                if (!TextUtils.isEmpty(imagePath)) {
                    // delete image from Internal Storage
                    deleteImageFile(context, imagePath);
                }
            }

            // delete ImageTable from DB
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Image rows are dropped only after their files, since the paths would otherwise be
            // lost.
            int deletedRow = db.delete("Image",
                    null,
                    null);

            AbxLog.d("deleteAllImageTable: Deleted row count = " + deletedRow, true);

            // delete All Campaign Data from DB
            deleteAllInAppMessages();

            // delete All Triggers Data from DB
            deleteAllTriggers();

            // delete All AvailableTime Data from DB
            deleteAllAvailableTimes();

            // delete All CurrentFrequency Data from DB
            db = dbHelper.getWritableDatabase();
            // CurrentFrequency survives insertApiResponse and is cleared only here and, per
            // campaign, in deleteCampaign, so this resets every shown-count.
            deletedRow = db.delete("CurrentFrequency",
                    null,
                    null);

            AbxLog.d("deleteAllCurrentFrequencyCapTable: Deleted row count = " + deletedRow, true);

            // delete settingStore Data VALUE
            this.settingsStore.save(
                    new SettingUpdate(
                            SettingKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY,
                            0,
                            5,
                            InAppMessageDao.class.getName(),
                            true
                    )
            );

            // With minutes-to-expiry reset to 0 just above, a null checksum leaves the settings
            // store with no checksum from an earlier response.
            this.settingsStore.save(
                    new SettingUpdate(
                            SettingKey.STRING_IN_APP_MESSAGE_CHECKSUM,
                            null,
                            5,
                            InAppMessageDao.class.getName(),
                            true
                    )
            );
        } catch (Exception e) {
            // Logs without rethrowing, so callers cannot tell whether the deletion completed.
            AbxLog.e(e, true);
        }
    }

    /**
     * delete All InAppMessage Table
     */
    public void deleteAllInAppMessages() {
        // Clears only campaign rows; their triggers, schedules, images and counters stay until
        // their own delete methods run.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRow = db.delete("InAppMessage",
                null,
                null);

        AbxLog.d("deleteAllInAppMessageTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * delete inAppMessage, triggers, image, availableTime, CurrentFrequency
     *
     * @param campaignId campaignId
     */
    public void deleteCampaign(final String campaignId) {
        // delete InAppMessage DB
        deleteInAppMessage(campaignId);

        // delete AvailableTime DB
        deleteAvailableTime(campaignId);

        // delete triggers DB
        deleteTriggers(campaignId);

        // delete CurrentFrequency DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Drops the campaign's shown-counts, which insertApiResponse otherwise keeps across
        // refreshes. deleteImages runs last and reads the file paths from the Image rows before
        // removing them.
        int deletedRow = db.delete("CurrentFrequency",
                "CampaignId" + "= ?",
                new String[]{String.valueOf(campaignId)});

        AbxLog.d("deleteCurrentFrequencyCapTable: Deleted row count = " + deletedRow, true);

        // delete Image
        deleteImages(campaignId);
    }

    /**
     * delete InAppMessage Table with the given campaignId
     *
     * @param campaignId campaign id to delete
     */
    public void deleteInAppMessage(final String campaignId) {
        // Removes the campaign row only. isFrequencyAvailable joins on this table and
        // getInAppMessage selects from it, so without the row the campaign can no longer be
        // returned even if other rows remain.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // which row to delete, based on the ID
        int deletedRow = db.delete("InAppMessage",
                "CampaignId" + "= ?",
                new String[]{String.valueOf(campaignId)});

        AbxLog.d("deleteInAppMessageTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * delete All AvailableTime Table
     */
    public void deleteAllAvailableTimes() {
        // Empties every schedule; isTimeAvailable then finds no schedule row, so no campaign
        // passes until insertApiResponse writes schedules again.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRow = db.delete("AvailableTime",
                null,
                null);

        AbxLog.d("deleteAllAvailableTimeTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * delete AvailableTime row with the given campaignId
     *
     * @param campaignId campaign id to delete
     */
    public void deleteAvailableTime(final String campaignId) {
        // Called from deleteCampaign and from the per-user cap case of isFrequencyAvailable.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // which row to delete, based on the ID
        int deletedRow = db.delete("AvailableTime",
                "CampaignId" + "= ?",
                new String[]{String.valueOf(campaignId)});

        AbxLog.d("deleteAvailableTimeTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * delete All Triggers Table
     */
    public void deleteAllTriggers() {
        // With no trigger rows, both event lookups find no candidates.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int deletedRow = db.delete("Triggers",
                null,
                null);

        AbxLog.d("deleteAllTriggersTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * delete Triggers row with the given campaignId
     *
     * @param campaignId campaign id to delete
     */
    public void deleteTriggers(final String campaignId) {
        // Removes every trigger of the campaign, whatever its type or event name.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRow = db.delete("Triggers",
                "CampaignId" + "= ?",
                new String[]{String.valueOf(campaignId)});

        AbxLog.d("deleteTriggersTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * delete image files and image table row with the given campaignId
     *
     * @param campaignId id of campaign
     */
    public void deleteImages(final String campaignId) {
        // Gets the data repository in write mode
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Defines 'where' part of query.
        String selection = "CampaignId" + "= ?";
        // getImagePath returns null when an orientation has no row. Both paths are read before the
        // rows go, since the row is the only record of the file name.
        String imagePathString = getImagePath(campaignId, "portrait");
        String imagePathString2 = getImagePath(campaignId, "landscape");

        deleteImageFile(context, imagePathString);
        deleteImageFile(context, imagePathString2);

        // One statement removes the rows of both orientations.
        int deletedRow = db.delete("Image",
                selection,
                new String[]{String.valueOf(campaignId)});

        AbxLog.d("deleteImageTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * delete image file and image table row with the given campaignId
     *
     * @param campaignId  id of campaign
     * @param orientation the orientation of image (portrait or landscape)
     */
    public void deleteImageWithOrientation(final String campaignId, final String orientation) {
        // Gets the data repository in write mode
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Defines 'where' part of query.
        String selection = "CampaignId" + "= ? " + " AND Orientation= ? ";
        // The path is looked up before the row is removed; when no row exists it is null and no
        // file deletion is attempted.
        String imagePathString = getImagePath(campaignId, orientation);

        // exist image
        if (imagePathString != null) {
            // delete File from InternalStorage
            AbxLog.d("deleteImageTableWithOrientation: isInternalStorageDeleted" + deleteImageFile(context, imagePathString), true);
        }

        // delete image in table
        int deletedRow = db.delete("Image",
                selection,
                new String[]{String.valueOf(campaignId), String.valueOf(orientation)});

        AbxLog.d("deleteImageTableWithOrientation: Deleted row count = " + deletedRow, true);
    }

    /**
     * return ArrayList of triggers with the given campaignId, attributes: type, event name, priority
     *
     * @param campaignId campaignId
     * @return List<DfnIAMTrigger>
     */
    public List<DfnIAMTrigger> getTriggers(final String campaignId) {
        // Rows of every trigger type are read, not only event triggers; the list is empty when the
        // campaign has none.
        List<DfnIAMTrigger> iamTrigger = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The campaign id is bound as a parameter. Only three columns are read, so evt_properties
        // is not part of the returned triggers.
        String getTriggersQuery = "SELECT " + "Triggers.Type, Triggers.EventName, Triggers.Priority" + " FROM Triggers" + " WHERE Triggers.CampaignId = ?";
        AbxLog.d("getTriggers query:" + getTriggersQuery, true);

        // try-with-resources closes the cursor; on any exception the triggers read so far are
        // returned instead of an error.
        try (Cursor cursor = db.rawQuery(getTriggersQuery, new String[]{String.valueOf(campaignId)})) {
            while (cursor.moveToNext()) {
                iamTrigger.add(
                        new DfnIAMTrigger(
                                cursor.getString(cursor.getColumnIndex("Type")),
                                CommonUtils.convertNullStringToNull(cursor.getString(cursor.getColumnIndex("EventName"))),
                                cursor.getInt(cursor.getColumnIndex("Priority"))
                        )
                );
            }
        } catch (Exception e) {
            return iamTrigger;
        }

        return iamTrigger;
    }

    /**
     * store the in-app message data of the API response in the tables
     *
     * @param responseString response data from API
     */
    public void insertApiResponse(final String responseString) throws Exception {
        // Collects the id of every campaign in the response, including ones skipped later, so the
        // final cleanup keeps only campaigns the server still lists.
        ArrayList<String> campaignIds = new ArrayList<>();
        // All fields are read from the "data" object; the opt* calls yield "" or 0 for absent
        // keys.
        JSONObject response = DateTimeParser.optJsonObject(new JSONObject(responseString), "data");

        String status = response.optString("status");
        String checksum = response.optString("checksum");
        // An absent minutes_to_expiry is stored as 0.
        int minutesToExpiry = response.optInt("minutes_to_expiry");

        // unchanged or no active campaign
        if ("unchanged".equals(status) || "__no_active_campaign__".equals(checksum)) {
            // Both cases leave every table untouched and only refresh the three settings, so with
            // "__no_active_campaign__" the stored campaigns stay in place.
            if ("unchanged".equals(status)) {
                AbxLog.d("insertApiResponse2Table: inAppMessage Campaign unchanged", true);
            } else {
                AbxLog.d("insertApiResponse2Table: No Active Campaign", true);
            }

            // The checksum from this response is saved even when status is "unchanged".
            this.settingsStore.save(
                    new SettingUpdate(
                            SettingKey.STRING_IN_APP_MESSAGE_CHECKSUM,
                            checksum,
                            5,
                            InAppMessageDao.class.getName(),
                            true
                    )
            );

            this.settingsStore.save(
                    new SettingUpdate(
                            SettingKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY,
                            minutesToExpiry,
                            5,
                            InAppMessageDao.class.getName(),
                            true
                    )
            );

            // The response time is the device's wall-clock time in milliseconds.
            this.settingsStore.save(
                    new SettingUpdate(
                            SettingKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME,
                            System.currentTimeMillis(),
                            5,
                            InAppMessageDao.class.getName(),
                            true
                    )
            );
        } else {
            JSONArray inAppMessagesResponse = response.optJSONArray("in_app_messages");

            // Image and CurrentFrequency are not cleared here: counters must survive a refresh,
            // and image rows are replaced only when their URL changes. Campaigns missing from the
            // response lose those rows in the cleanup at the end via deleteCampaign.
            this.deleteAllInAppMessages();
            this.deleteAllTriggers();
            this.deleteAllAvailableTimes();

            // Elements are handled in order, and rows are written per campaign as the loop goes
            // with no transaction, so a failure partway leaves the earlier campaigns stored.
            for (int j = 0; j < inAppMessagesResponse.length(); j++) {
                JSONObject inAppMessageResponse = inAppMessagesResponse.optJSONObject(j);

                // A null entry is treated as an empty object, so its opt* reads yield defaults
                // instead of throwing.
                if (inAppMessageResponse == null) {
                    inAppMessageResponse = new JSONObject();
                }

                JSONObject campaign = DateTimeParser.optJsonObject(inAppMessageResponse, "contents");
                JSONObject campaignFrequencyCapResponse = DateTimeParser.optJsonObject(inAppMessageResponse, "frequency_cap");

                // A missing or non-array "triggers" becomes an empty array, so the trigger loop
                // runs zero times.
                JSONArray jsonTriggers = new JSONArray();
                JSONArray jsonTriggersOptional = inAppMessageResponse.optJSONArray("triggers");
                if (jsonTriggersOptional != null) {
                    jsonTriggers = jsonTriggersOptional;
                }

                // Same for available_time; an empty array later produces a single 'all' schedule
                // row.
                JSONArray jsonAvailableTimes = new JSONArray();
                JSONArray jsonAvailableTimesOptional = inAppMessageResponse.optJSONArray("available_time");
                if (jsonAvailableTimesOptional != null) {
                    jsonAvailableTimes = jsonAvailableTimesOptional;
                }

                JSONObject customPayloadJsonObject = DateTimeParser.optJsonObject(inAppMessageResponse, "ext_config");

                // Start, end and last-update times are converted to epoch milliseconds before
                // storage.
                long startDateTimeLong = DateTimeParser.parseStartDateTime(inAppMessageResponse.optString("start_datetime"));
                long endDateTimeLong = DateTimeParser.parseEndDateTime(inAppMessageResponse.optString("end_datetime"));
                // getLastUpdateLong returns 0 when the string does not parse.
                long lastUpdatedDateTimeLong = getLastUpdateLong(inAppMessageResponse.optString("last_updated_datetime"));

                // The id is recorded before the checks below, so a campaign skipped for an empty
                // id still adds "" to the list.
                campaignIds.add(inAppMessageResponse.optString("campaign_id"));

                // A start of 0, an end of -1 or a last update of 0 counts as a parse failure and
                // ends the whole method. Later campaigns are not inserted, the settings are not
                // saved and the stale-campaign cleanup does not run, so the tables keep only the
                // campaigns inserted before this one.
                if (startDateTimeLong == 0 || endDateTimeLong == -1 || lastUpdatedDateTimeLong == 0) {
                    AbxLog.d("insertApiResponse2Table: DateTime Parse Error", true);
                    return;
                }

                // String, Boolean value for [InAppMessage Table]
                String campaignId = inAppMessageResponse.optString("campaign_id");

                // An empty id is skipped without writing any rows.
                if (campaignId.equals("")) {
                    continue;
                }

                // Availability comes from a substring search in the array's JSON text:
                // ["portrait","landscape"] gives 1 and 1, ["landscape"] gives 0 and 1.
                JSONArray orientation = inAppMessageResponse.optJSONArray("page_orientation");
                int portraitAvailableInt = orientation.toString().contains("portrait") ? 1 : 0;
                int landscapeAvailableInt = orientation.toString().contains("landscape") ? 1 : 0;

                // Nested objects are stored as their JSON text, or null when absent.
                String externalAttribute = inAppMessageResponse.optJSONObject("ext_attr") == null
                        ? null : inAppMessageResponse.getJSONObject("ext_attr").toString();

                // A missing timezone_offset is stored as 0 and missing strings as "";
                // isTimeAvailable accepts only "Global" or "Local" as the timezone type.
                int timezoneOffset = inAppMessageResponse.optInt("timezone_offset");
                String timezoneType = inAppMessageResponse.optString("timezone_type");
                String type = inAppMessageResponse.optString("type");
                String layout = inAppMessageResponse.optString("layout");

                // type String values
                String bgStyleBgColor = campaign.optJSONObject("bg_style") == null
                        ? null : campaign.getJSONObject("bg_style").getString("bg_color");
                // When bg_style exists, getString throws a JSONException if bg_color or
                // overlay_color is missing. The exception leaves this method after earlier
                // campaigns were already written.
                String bgStyleOverlayColor = campaign.optJSONObject("bg_style") == null
                        ? null : campaign.getJSONObject("bg_style").getString("overlay_color");
                String contentsText = campaign.optJSONObject("text") == null
                        ? null : campaign.getJSONObject("text").toString();
                String contentsButtons = campaign.optJSONArray("buttons") == null
                        ? null : campaign.getJSONArray("buttons").toString();
                // Unlike bg_style, the close button colours use optString, so a missing key gives
                // "".
                String defaultCloseButtonColor = campaign.optJSONObject("default_close_button") == null
                        ? null : campaign.getJSONObject("default_close_button").optString("color");
                String defaultCloseButtonBgColor = campaign.optJSONObject("default_close_button") == null
                        ? null : campaign.getJSONObject("default_close_button").optString("bg_color");
                String stickyBannerOption = campaign.optJSONObject("sticky_banner_option") == null
                        ? null : campaign.getJSONObject("sticky_banner_option").toString();
                String scrollableImageOption = campaign.optJSONObject("scrollable_image_option") == null
                        ? null : campaign.getJSONObject("scrollable_image_option").toString();

                // int, long value for [InAppMessage Table]
                int frequencyCapPerSession = campaignFrequencyCapResponse.optInt("per_session");
                // Missing caps read as 0, which isFrequencyAvailable treats as no limit.
                int frequencyCapPerUser = campaignFrequencyCapResponse.optInt("per_user");
                // A per_period object, when present, must contain both period_in_minutes and
                // per_period, or getInt throws.
                int frequencyCapForPeriodInMinutes = campaignFrequencyCapResponse.optJSONObject("per_period") == null
                        ? 0 : campaignFrequencyCapResponse.getJSONObject("per_period").getInt("period_in_minutes");
                int frequencyCapForPeriodPerPeriod = campaignFrequencyCapResponse.optJSONObject("per_period") == null
                        ? 0 : campaignFrequencyCapResponse.getJSONObject("per_period").getInt("per_period");

                // custom payload
                String extConfig = customPayloadJsonObject.toString();

                // Gets the data repository in write mode
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();

                values.put("CampaignId", campaignId);
                values.put("PortraitAvailable", portraitAvailableInt);
                values.put("LandscapeAvailable", landscapeAvailableInt);
                values.put("ExternalAttr", externalAttribute);
                values.put("TimezoneOffset", timezoneOffset);
                values.put("TimezoneType", timezoneType);
                values.put("Type", type);
                values.put("Layout", layout);
                values.put("BgStyleBgColor", bgStyleBgColor);
                values.put("BgStyleOverlayColor", bgStyleOverlayColor);
                values.put("ContentsText", contentsText);
                values.put("ContentsButtons", contentsButtons);
                values.put("DefaultCloseButtonColor", defaultCloseButtonColor);
                values.put("DefaultCloseButtonBgColor", defaultCloseButtonBgColor);
                values.put("StickyBannerOption", stickyBannerOption);
                values.put("ScrollableImageOption", scrollableImageOption);
                values.put("FrequencyCapPerSession", frequencyCapPerSession);
                values.put("FrequencyCapPerUser", frequencyCapPerUser);
                values.put("FrequencyCapForPeriodInMinutes", frequencyCapForPeriodInMinutes);
                values.put("FrequencyCapForPeriodPerPeriod", frequencyCapForPeriodPerPeriod);
                values.put("StartDateTime", startDateTimeLong);
                values.put("EndDateTime", endDateTimeLong);
                values.put("LastUpdatedTime", lastUpdatedDateTimeLong);
                // The closed-day marker is reset on every refresh, so a stored close for the day
                // is cleared once the response is stored.
                values.put("UnavailableDay", "");
                values.put("UnavailableTime", 0);
                values.put("ExtConfig", extConfig);

                // Insert the new row, returning the primary key value of the new row
                long newRowId = db.insertWithOnConflict("InAppMessage", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                // insertWithOnConflict returns -1 on failure. The failure is only logged, and the
                // campaign's triggers and schedules are still written.
                if (newRowId == -1) {
                    AbxLog.d("Insert to InAppMessageTable fail", true);
                } else {
                    AbxLog.d("Insert Success, newRowId in InAppMessageTable : " + newRowId, true);
                }

                // triggers Table
                for (int triggerIndex = 0; triggerIndex < jsonTriggers.length(); triggerIndex++) {
                    // Each entry must be a JSON object, otherwise getJSONObject throws and stops
                    // the import.
                    JSONObject jsonTrigger = jsonTriggers.getJSONObject(triggerIndex);

                    String triggerEventName = jsonTrigger.optString("evt");
                    String triggerEventType = jsonTrigger.optString("type");
                    int triggerPriority = jsonTrigger.optInt("priority");
                    // evt_properties is stored as text ("" when absent) and read back into
                    // InAppTriggerKey by getInAppMessageByEvent.
                    String evtProperties = jsonTrigger.optString("evt_properties");

                    // Gets the data repository in write mode
                    SQLiteDatabase dbT = dbHelper.getWritableDatabase();

                    // Create a new map of values, where column names are the keys
                    ContentValues valuesTriggers = new ContentValues();
                    valuesTriggers.put("CampaignId", campaignId);
                    valuesTriggers.put("Type", triggerEventType);
                    valuesTriggers.put("EventName", triggerEventName);
                    valuesTriggers.put("Priority", triggerPriority);
                    valuesTriggers.put("evt_properties", evtProperties);

                    // Insert the new row, returning the primary key value of the new row
                    long newRowIdTriggers = dbT.insertWithOnConflict("Triggers", null, valuesTriggers, SQLiteDatabase.CONFLICT_REPLACE);

                    if (newRowIdTriggers == -1) {
                        AbxLog.d("Insert to TriggersTable fail", true);
                    } else {
                        AbxLog.d("Insert Success, newRowId in TriggersTable : " + newRowIdTriggers, true);
                    }
                }

                // availableTime data && save to DB
                if (jsonAvailableTimes.length() == 0) {
                    // With no schedule the campaign gets one 'all' row. isTimeAvailable accepts
                    // any 'all' row without looking at its minutes, so 0 and 0 here mean all day.
                    insertAvailableTime(campaignId, "all", 0, 0);
                } else {
                    for (int availableTimeIndex = 0; availableTimeIndex < jsonAvailableTimes.length(); availableTimeIndex++) {
                        JSONObject availableTimeJson = jsonAvailableTimes.getJSONObject(availableTimeIndex);
                        // Each listed day gets its own row with the same minute window:
                        // {"days":["Mon","Wed"],"start_min":540,"end_min":1080} gives Mon 540–1080
                        // and Wed 540–1080, i.e. 09:00 to 18:00 as minutes of the day.
                        JSONArray daysJsonArray = availableTimeJson.getJSONArray("days");
                        for (int i = 0; i < daysJsonArray.length(); i++) {
                            insertAvailableTime(campaignId, daysJsonArray.getString(i), availableTimeJson.getInt("start_min"), availableTimeJson.getInt("end_min"));
                        }
                    }
                }

                // insert default value to currentFrequency DB if not exist
                String currentCampaignId = inAppMessageResponse.getString("campaign_id");
                // Existing counters are kept so shown-counts carry over a refresh; only a campaign
                // with no row gets zeros. The cursor is closed right after the existence test.
                SQLiteDatabase dbR = dbHelper.getReadableDatabase();
                String isCurrentFrequencyExistQuery = "SELECT * FROM CurrentFrequency WHERE CampaignId = ?";
                AbxLog.d("isCurrentFrequencyExistQuery: " + isCurrentFrequencyExistQuery, true);

                Cursor frequencyCursor = dbR.rawQuery(isCurrentFrequencyExistQuery, new String[]{String.valueOf(currentCampaignId)});
                boolean isCurrentFrequencyExist = frequencyCursor.moveToNext();
                CommonUtils.close(frequencyCursor);

                if (!isCurrentFrequencyExist) {
                    insertCurrentFrequency(
                            campaignId,
                            0,
                            0,
                            0,
                            0
                    );
                }

                // save portrait image info to SQLite
                if (portraitAvailableInt != 0 && campaign.optJSONObject("image") != null) {
                    // getImageUrl returns "" when no row exists, so a new campaign always gets an
                    // Image row. An unchanged URL keeps the existing row and its downloaded file.
                    JSONObject image = campaign.getJSONObject("image");
                    JSONObject url = image.getJSONObject("url");
                    String portraitString = url.getString("portrait");

                    if (!getImageUrl(inAppMessageResponse.getString("campaign_id"), "portrait").equals(portraitString)) {
                        // The old file and row go first. The new row is then written with path
                        // "no_image" and the downloaded flag false, which marks the image as not
                        // yet fetched; click_action is stored as JSON text or null.
                        deleteImageWithOrientation(inAppMessageResponse.getString("campaign_id"), "portrait");

                        insertImage(
                                campaignId,
                                "portrait",
                                portraitString,
                                "no_image",
                                (campaign.getJSONObject("image").optJSONObject("click_action") == null
                                        ? null
                                        : campaign.getJSONObject("image").getJSONObject("click_action").toString()),
                                false
                        );
                    }
                }

                // save landscape image info to SQLite
                if (landscapeAvailableInt != 0 && campaign.optJSONObject("image") != null) {
                    // Same flow as the portrait branch, keyed by the "landscape" URL; both rows
                    // store the same click_action object.
                    JSONObject image = campaign.getJSONObject("image");
                    JSONObject url = image.getJSONObject("url");
                    String landscapeString = url.getString("landscape");

                    if (!getImageUrl(inAppMessageResponse.getString("campaign_id"), "landscape").equals(landscapeString)) {
                        deleteImageWithOrientation(inAppMessageResponse.getString("campaign_id"), "landscape");

                        insertImage(
                                campaignId,
                                "landscape",
                                landscapeString,
                                "no_image",
                                (campaign.getJSONObject("image").optJSONObject("click_action") == null
                                        ? null
                                        : campaign.getJSONObject("image").getJSONObject("click_action").toString()),
                                false
                        );
                    }
                }
            }

            // modify this.settingsStore.checksum with api response checksum
            settingsStore.save(
                    new SettingUpdate(
                            SettingKey.STRING_IN_APP_MESSAGE_CHECKSUM,
                            checksum,
                            5,
                            InAppMessageDao.class.getName(),
                            true
                    )
            );

            settingsStore.save(
                    new SettingUpdate(
                            SettingKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY,
                            minutesToExpiry,
                            5,
                            InAppMessageDao.class.getName(),
                            true
                    )
            );

            settingsStore.save(
                    new SettingUpdate(
                            SettingKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME,
                            System.currentTimeMillis(),
                            5,
                            InAppMessageDao.class.getName(),
                            true
                    )
            );

            // Gets the data repository in read mode
            SQLiteDatabase dbRRR = dbHelper.getReadableDatabase();

            // get all campaignIds from current Frequency
            String getCurrentFrequency = "SELECT CampaignId FROM CurrentFrequency";
            // Any campaign that still has a frequency row but is absent from campaignIds is
            // removed with all its rows and files. This table serves as the list of previously
            // stored campaigns, since the campaign, trigger and schedule tables were just rebuilt.
            Cursor cursor = dbRRR.rawQuery(getCurrentFrequency, null);
            while (cursor.moveToNext()) {
                String campaignIdStored = cursor.getString(cursor.getColumnIndex("CampaignId"));
                // check if stored campaignId are valid compared with get campaignId
                if (!campaignIds.contains(campaignIdStored)) {
                    // if not valid, delete the data from InAppMessage & currentFrequency & AvailableTime & Triggers & Image
                    deleteCampaign(campaignIdStored);
                }
            }

            CommonUtils.close(cursor);
        }
    }

    /**
     * check if the frequency is available
     *
     * @param campaignId campaignId
     * @return Availability of frequency
     */
    public boolean isFrequencyAvailable(final String campaignId) {
        // Reads the counters and caps in one joined query and returns true only when the campaign
        // passes the per-session, per-user and per-period limits. It reads the counters but never
        // increments them.
        SQLiteDatabase dbR = dbHelper.getReadableDatabase();
        // The WHERE clause enforces the per-session cap: a row comes back only when the current
        // count is below FrequencyCapPerSession or that cap is 0. A count of 2 against a cap of 2
        // returns no row and the result is false, as does a campaign missing from either table.
        String isCampaignIdFrequencyAvailableQuery =

                "SELECT " +
                        "FrequencyLastGroupCount" + ", " +      // last group count
                        "FrequencyLastGroupStartTime" + ", " +  // last group start time
                        "CurrentFrequencyCapPerSession" + ", " + // per session (current frequency)
                        "CurrentFrequencyCapPerUser" + ", " +   // max per user (current frequency)
                        "FrequencyCapForPeriodInMinutes" + ", " + // period minutes (frequency)
                        "FrequencyCapForPeriodPerPeriod" + ", " +   //max for period (frequency)
                        "FrequencyCapPerUser" + ", " +          // per user (frequency)
                        "CurrentFrequencyCapPerUser" +          // per user (current frequency)
                        " FROM CurrentFrequency" +
                        " JOIN InAppMessage ON CurrentFrequency.CampaignId = InAppMessage.CampaignId" +
                        " WHERE " +
                        "CurrentFrequency.CampaignId = ? " +
                        " AND (" +
                        "CurrentFrequency.CurrentFrequencyCapPerSession" + "  < " +
                        "InAppMessage.FrequencyCapPerSession" +
                        " OR " + "InAppMessage.FrequencyCapPerSession" + " = 0 )";

        AbxLog.d("isCampaignIdFrequencyAvailableQuery: " + isCampaignIdFrequencyAvailableQuery, true);
        boolean valid = false;

        // The campaign id is the only bound argument; the cursor is closed in finally on every
        // path.
        Cursor cursor = dbR.rawQuery(isCampaignIdFrequencyAvailableQuery, new String[]{String.valueOf(campaignId)});

        try {
            if (cursor.moveToNext()) {
                long frequencyLastGroupStartTime = cursor.getLong(cursor.getColumnIndex("FrequencyLastGroupStartTime"));
                int frequencyLastGroupCount = cursor.getInt(cursor.getColumnIndex("FrequencyLastGroupCount"));
                int currentFrequencyCapPerSession = cursor.getInt(cursor.getColumnIndex("CurrentFrequencyCapPerSession"));
                int currentFrequencyCapPerUser = cursor.getInt(cursor.getColumnIndex("CurrentFrequencyCapPerUser"));
                int frequencyCapForPeriodInMinutes = cursor.getInt(cursor.getColumnIndex("FrequencyCapForPeriodInMinutes"));
                int frequencyCapForPeriodPerPeriod = cursor.getInt(cursor.getColumnIndex("FrequencyCapForPeriodPerPeriod"));
                int frequencyCapPerUser = cursor.getInt(cursor.getColumnIndex("FrequencyCapPerUser"));
                // End of the period window: a group started at 1,000,000 ms with a 30-minute
                // period ends at 1,000,000 + 30 × 60,000 = 2,800,000 ms. The 60L makes the product
                // long.
                long groupEndTime = frequencyLastGroupStartTime + frequencyCapForPeriodInMinutes * 60L * 1000;
                long nowTime = System.currentTimeMillis();

                // case 1. check per User
                if (frequencyCapPerUser != 0 && currentFrequencyCapPerUser >= frequencyCapPerUser) {
                    // With a per-user cap of 3 and a count of 3, the campaign's message, schedule,
                    // trigger and image rows are deleted but its CurrentFrequency row stays. The
                    // exception is caught below, so the method returns false.
                    AbxLog.d("isCampaignIdFrequencyAvailable: frequency perUser is invalid", true);

                    deleteInAppMessage(campaignId);
                    deleteAvailableTime(campaignId);
                    deleteTriggers(campaignId);
                    deleteImages(campaignId);
                    throw new Exception("isCampaignIdFrequencyAvailable: frequency perUser is invalid");
                }

                // case 2. check frequency for period in minutes & max for period
                if ((frequencyCapForPeriodPerPeriod != 0)
                        && groupEndTime >= nowTime && frequencyLastGroupCount >= frequencyCapForPeriodPerPeriod) {
                    // Blocks while the last group's window is open and its count has reached the
                    // cap. With a 60-minute period, a cap of 2 and a group started at 10:00 with
                    // count 2, it blocks at 10:30 (the window ends 11:00) and allows at 11:01. A
                    // cap of 0 disables the check.
                    throw new Exception("isCampaignIdFrequencyAvailable: frequency period is invalid");
                }

                valid = true;
                // The valid path is logged at warning level through an Exception's text; nothing
                // is thrown here.
                AbxLog.w(new Exception("isCampaignIdFrequencyAvailable: frequency is valid").toString(), true);
            }
        } catch (Exception e) {
            // Every rejection travels here as an exception and leaves valid false.
            AbxLog.w(e.toString(), true);
        } finally {
            CommonUtils.close(cursor);
        }

        return valid;
    }

    /**
     * Check time validity for display in-app message
     *
     * @param campaignId campaignId
     * @return true if we can show campaign (server time < current time < expire time)
     */
    public boolean isTimeAvailable(final String campaignId) {
        // The campaign may show now only if the closed-day marker, the start and end dates and the
        // weekday/minute schedule all pass. The method also writes: it clears a lapsed closed-day
        // marker and deletes a campaign whose end date has passed.
        SQLiteDatabase dbR = dbHelper.getReadableDatabase();
        String getDateTimeQuery = "SELECT " +
                "TimezoneOffset" + ", " +
                "TimezoneType" + ", " +
                "StartDateTime" + ", " +
                "EndDateTime" + ", " +
                "UnavailableDay" + ", " +
                "UnavailableTime" +
                " FROM InAppMessage" +
                " WHERE " +
                "CampaignId = ?";

        // The row supplies the date range, the time zone rule and the closed-day marker.
        Cursor cursor = dbR.rawQuery(getDateTimeQuery, new String[]{String.valueOf(campaignId)});

        boolean valid = false;
        final long currentTimeMillis = System.currentTimeMillis();

        try {
            // A missing campaign row is a rejection, not an error for the caller.
            if (!cursor.moveToNext()) {
                throw new Exception("isCampaignIdTimeAvailable: campaignId dateTime inAvailable");
            }

            // An EndDateTime of 0 means no end date; see the end check below.
            final long startDateTime = cursor.getLong(cursor.getColumnIndex("StartDateTime"));
            final long endDateTime = cursor.getLong(cursor.getColumnIndex("EndDateTime"));

            String timezoneType = cursor.getString(cursor.getColumnIndex("TimezoneType"));
            int timezoneOffset = cursor.getInt(cursor.getColumnIndex("TimezoneOffset"));

            // check one days close
            String unavailableDay = cursor.getString(cursor.getColumnIndex("UnavailableDay"));
            long unavailableTime = cursor.getLong(cursor.getColumnIndex("UnavailableTime"));

            String currentDay;
            String currentMin;

            // "Global" works in UTC shifted by TimezoneOffset hours, and "Local" uses the device's
            // default time zone and ignores the offset. Any other type rejects the campaign.
            if (timezoneType.equals("Global")) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The weekday at UTC plus the offset hours, as an English abbreviation: with
                // offset 9 and UTC Sunday 20:00, the shifted time is Monday 05:00, giving "Mon".
                currentDay = sdf.format(System.currentTimeMillis() + 60 * 60 * 1000 * timezoneOffset);

                int currentHour = (calendar.get(Calendar.HOUR_OF_DAY) + timezoneOffset) * 60;
                int currentMinute = calendar.get(Calendar.MINUTE);
                // The minute of the day is wrapped into 0–1439, negatives included. UTC 23:30 with
                // offset +9 gives 1920+30 = 1950, and 1950 % 1440 = 510 (08:30). UTC 01:10 with
                // offset -5 gives -240+10 = -230, and (-230 % 1440 + 1440) % 1440 = 1210 (20:10).
                currentMin = Integer.toString(((currentMinute + currentHour) % 1440 + 1440) % 1440);
            } else if (timezoneType.equals("Local")) {
                Calendar calendar = Calendar.getInstance();

                SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.ENGLISH);
                currentDay = sdf.format(System.currentTimeMillis());

                int currentHour = calendar.get(Calendar.HOUR_OF_DAY) * 60;
                int currentMinute = calendar.get(Calendar.MINUTE);
                // The local minute of the day needs no wrap, since HOUR_OF_DAY is already 0–23:
                // 14:05 gives 845.
                currentMin = Integer.toString(currentHour + currentMinute);
            } else {
                throw new Exception("isCampaignIdTimeAvailable: invalid timezoneOffset: " + timezoneOffset);
            }

            // 0: unavailableDay ,  1: currentDay
            if (currentDay.equals(unavailableDay) && ((unavailableTime + (60 * 60 * 1000 * 24 * 2)) > currentTimeMillis)) {
                // Hidden while today's weekday equals UnavailableDay and the marker was set less
                // than 48 hours ago (60*60*1000*24*2 = 172,800,000 ms, within int range). This
                // comparison uses the formatter's "Thu" form, before the rewrite below.
                throw new Exception("isCampaignIdTimeAvailable: one day close ");
            } else {
                // Any other case clears the marker, so this write happens on every check that gets
                // this far.
                updateUnavailableTime(campaignId, "", 0);
            }

            // 0: startDateTime ,  1: currentTime ,   2: endDateTime
            if (currentTimeMillis < startDateTime) {
                // Not started yet; the campaign is kept for later.
                throw new Exception("isCampaignIdTimeAvailable: currentTimeMillis is earlier than startDateTime");
            } else if ((endDateTime < currentTimeMillis) && (endDateTime != 0)) {
                // Past its end: the campaign is removed everywhere, counters and images included,
                // before the rejection.
                deleteCampaign(campaignId);
                throw new Exception("isCampaignIdTimeAvailable: currentTimeMillis over endDateTime");
            }

            // Thursday exception handling
            if (currentDay.equals("Thu")) {
                // The schedule query compares Day with "Thur" for Thursday rather than the "Thu"
                // the formatter gives, so the value is rewritten before it is embedded.
                currentDay = "Thur";
            }

            AbxLog.d("currentDay: " + currentDay + ", currentMin: " + currentMin, true);

            // checking time validity
            String isCampaignIdTimeAvailableQuery = "SELECT *" +
                    " FROM AvailableTime" +
                    " WHERE AvailableTime.CampaignId = ? " +
                    " AND (" +
                    "AvailableTime.Day = '" + currentDay + "'" + " AND " +
                    "AvailableTime.StartMin" + " <= " + currentMin + " AND " +
                    "AvailableTime.EndMin" + " >= " + currentMin + " OR " +
                    "AvailableTime.Day = 'all')";

            // SQL AND binds tighter than OR, so the condition reads (day matches AND StartMin <=
            // minute <= EndMin) OR Day = 'all', both within the campaign id. Day and minute are
            // concatenated as literals and only the id is bound. A Mon 540–1080 row passes at
            // Monday minute 600 and fails at 1100 unless an 'all' row exists.
            Cursor availableTimeCursor = dbR.rawQuery(isCampaignIdTimeAvailableQuery, new String[]{String.valueOf(campaignId)});
            // Any one matching row makes the campaign available.
            valid = availableTimeCursor.moveToNext();
            CommonUtils.close(availableTimeCursor);
        } catch (Exception e) {
            // All rejections arrive here and leave valid false; the outer cursor is closed in
            // finally.
            AbxLog.w(e.toString(), true);
        } finally {
            CommonUtils.close(cursor);
        }

        return valid;
    }

    /**
     * @return paths of all stored image files
     */
    public Queue<String> getImagePaths() {
        // Returns the ImagePathString of every Image row, "no_image" placeholders included, in
        // cursor order; deleteAll drains the queue to delete the files.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                "ImagePathString"
        };

        Cursor cursor = db.query(
                "Image",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        Queue<String> queue = new ConcurrentLinkedQueue<>();

        while (cursor.moveToNext()) {
            queue.add(cursor.getString(cursor.getColumnIndex("ImagePathString")));
        }

        CommonUtils.close(cursor);

        return queue;
    }

    /**
     * Inserts one schedule row, where day is a weekday string from the response or "all" and the
     * minutes are minutes of the day. With CONFLICT_REPLACE, a row that breaks a uniqueness
     * constraint replaces the conflicting one.
     */
    public void insertAvailableTime(String campaignId, String day, int startMin, int endMin) {
        // Gets the data repository in write mode
        SQLiteDatabase dbA = dbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues valuesA = new ContentValues();
        valuesA.put("CampaignId", campaignId);
        valuesA.put("Day", day);
        valuesA.put("StartMin", startMin);
        valuesA.put("EndMin", endMin);

        // Insert the new row, returning the primary key value of the new row
        long newRowId = dbA.insertWithOnConflict("AvailableTime", null, valuesA, SQLiteDatabase.CONFLICT_REPLACE);

        if (newRowId == -1) {
            AbxLog.d("insert to AvailableTimeTable fail", true);
        } else {
            AbxLog.d("Insert Success, newRowId in AvailableTimeTable : " + newRowId, true);
        }
    }

    /**
     * Returns the stored URL for the campaign and orientation, or "" when no row exists.
     * insertApiResponse relies on this so its comparison with a new URL never meets null.
     */
    public String getImageUrl(String campaignId, String orientation) {
        SQLiteDatabase dbI = dbHelper.getReadableDatabase();

        // get imageUrl
        String[] projection = {
                "Url"
        };

        String selection = "CampaignId" + " = ? AND " + "Orientation" + " = ? ";

        String[] selectionArgs = {campaignId, orientation};

        // empty string when not exist
        Cursor cursor = dbI.query(
                "Image",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        String url = "";
        if (cursor.moveToNext()) {
            url = cursor.getString(cursor.getColumnIndex("Url"));
        }

        CommonUtils.close(cursor);

        return url;
    }

    /**
     * insert image info: url, image path, click action and downloaded flag
     *
     * @param campaignId   id of campaign
     * @param orientation  the orientation of image (portrait or landscape)
     * @param url          image url
     * @param imagePath    image path
     * @param clickAction  all information for click action in payload
     * @param isDownloaded boolean value for Inappmessage, check already downloaded
     */
    public synchronized void insertImage(String campaignId, String orientation, String url, String imagePath, String clickAction, boolean isDownloaded) {
        // Gets the data repository in write mode
        SQLiteDatabase dbI = dbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues valuesI = new ContentValues();

        valuesI.put("CampaignId", campaignId);
        valuesI.put("Orientation", orientation);
        valuesI.put("Url", url);
        valuesI.put("ImagePathString", imagePath);
        valuesI.put("ClickAction", clickAction);
        // The downloaded flag is stored in the IsFirstShow column, and getImageInfo reads it back
        // as isDownLoaded (1 = true).
        valuesI.put("IsFirstShow", isDownloaded ? 1 : 0);

        // Insert the new row, returning the primary key value of the new row
        long newRowId = dbI.insertWithOnConflict("Image", null, valuesI, SQLiteDatabase.CONFLICT_REPLACE);

        if (newRowId == -1) {
            AbxLog.d("insert to ImageTable fail", true);
        } else {
            AbxLog.d("Insert Success, newRowId in ImageTable : " + newRowId, true);
        }
    }

    /**
     * Returns the stored file path, or null when the campaign has no row for that orientation;
     * deleteImageWithOrientation uses the null to skip file deletion.
     */
    public String getImagePath(String campaignId, String orientation) {
        SQLiteDatabase dbI = dbHelper.getReadableDatabase();

        // get image path
        String[] projection = {
                "ImagePathString"
        };

        String selection = "CampaignId" + " = ? AND " + "Orientation" + " = ? ";

        String[] selectionArgs = {campaignId, orientation};

        // null when not exist
        Cursor cursor = dbI.query(
                "Image",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        String path = null;

        if (cursor.moveToNext()) {
            path = cursor.getString(cursor.getColumnIndex("ImagePathString"));
        }

        CommonUtils.close(cursor);

        return path;
    }

    // insert current frequency
    public void insertCurrentFrequency(
            String campaignId,
            int currentFrequencyCapPerSession,
            int currentFrequencyCapPerUser,
            long frequencyLastGroupStartTime,
            int frequencyLastGroupCount) {
        // Gets the data repository in write mode
        SQLiteDatabase dbCF = dbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues valuesCF = new ContentValues();

        // Writes the counters for one campaign. insertApiResponse calls it with zeros only when no
        // row exists, and CONFLICT_REPLACE lets a duplicate row replace the old one.
        valuesCF.put("CampaignId", campaignId);
        valuesCF.put("CurrentFrequencyCapPerSession", currentFrequencyCapPerSession);
        valuesCF.put("CurrentFrequencyCapPerUser", currentFrequencyCapPerUser);
        valuesCF.put("FrequencyLastGroupStartTime", frequencyLastGroupStartTime);
        valuesCF.put("FrequencyLastGroupCount", frequencyLastGroupCount);

        // Insert the new row, returning the primary key value of the new row
        long newRowId = dbCF.insertWithOnConflict("CurrentFrequency", null, valuesCF, SQLiteDatabase.CONFLICT_REPLACE);

        if (newRowId == -1) {
            AbxLog.d("insert to CurrentFrequencyCapTable fail", true);
        } else {
            AbxLog.d("Insert Success, newRowId in CurrentFrequencyCapTable : " + newRowId, true);
        }
    }

    // getting all available in-app message & sort & check frequency for click, return format: DfnInAppMessage
    public DfnInAppMessage getInAppMessageByEventName(String eventName, boolean isPortrait) {
        // match campaignId, priority, lastUpdatedTime
        HashMap<String, Pair<Long, Long>> campaignIdAndPriority = new HashMap<>();

        // Gets the data repository in read mode
        SQLiteDatabase db3 = dbHelper.getReadableDatabase();

        // Only triggers of type 'inappevent' with exactly this event name are candidates, and the
        // join drops triggers whose campaign row is gone.
        String getCampaignIdFromTriggerEventNameQuery = "SELECT " +
                "Triggers.CampaignId, Triggers.Priority, InAppMessage.LastUpdatedTime" + " FROM Triggers" +
                " JOIN InAppMessage ON Triggers.CampaignId = InAppMessage.CampaignId" +
                " WHERE Triggers.EventName = ?" +
                " AND Triggers.Type = 'inappevent'";

        AbxLog.d("getCampaignIdFromTriggerEventName query:" + getCampaignIdFromTriggerEventNameQuery, true);

        Cursor cursor = db3.rawQuery(getCampaignIdFromTriggerEventNameQuery, new String[]{String.valueOf(eventName)});

        // The map is keyed by campaign id, so when one campaign has several matching triggers, the
        // row read last sets its priority.
        while (cursor.moveToNext()) {
            String campaignId = cursor.getString(cursor.getColumnIndex("CampaignId"));
            long priority = cursor.getLong(cursor.getColumnIndex("Priority"));
            long lastUpdatedTime = cursor.getLong(cursor.getColumnIndex("LastUpdatedTime"));

            // getting campaignId, priority, and lastUpdatedDateTime
            campaignIdAndPriority.put(campaignId, new Pair<>(priority, lastUpdatedTime));
        }

        CommonUtils.close(cursor);

        // Highest priority first, with the newest LastUpdatedTime breaking ties.
        ArrayList<String> sortedCampaignIds = sortCampaignIds(campaignIdAndPriority);

        for (String campaignId : sortedCampaignIds) {
            // Checks run as schedule, then orientation (getInAppMessage returns null when the
            // campaign lacks the requested one), then frequency. The first candidate passing all
            // three is returned, and the checks may delete campaigns they reject.
            if (!isTimeAvailable(campaignId)) {
                continue;
            }

            DfnInAppMessage curInAppMessage = getInAppMessage(campaignId, isPortrait);

            // Check InApp Message
            if (curInAppMessage == null) {
                AbxLog.d("getInAppMessageByCampaignId Fail, campaignId = " + campaignId, true);
                continue;
            } else if (!isFrequencyAvailable(campaignId)) {
                continue;
            }

            AbxLog.d("getInAppMessageByCampaignId Success, campaignId = " + campaignId, true);
            return curInAppMessage;
        }

        AbxLog.d("getInAppMessageByCampaignId Fail, No Valid InAppMessage", true);
        // null when no candidate passes.
        return null;
    }

    // getting all available in-app message & sort & check frequency for click, return format: DfnInAppMessage
    public DfnInAppMessage getInAppMessageByEvent(String eventName, JSONObject evtAttr, boolean isPortrait) {
        // match campaignId, priority, lastUpdatedTime
        HashMap<InAppTriggerKey, Pair<Long, Long>> campaignIdAndPriority = new HashMap<>();

        // Gets the data repository in read mode
        SQLiteDatabase db3 = dbHelper.getReadableDatabase();

        // Same candidate query as getInAppMessageByEventName, plus the trigger type, event name
        // and evt_properties needed to build each InAppTriggerKey.
        String getTriggersByEventNameQuery = "SELECT " +
                "Triggers.CampaignId, Triggers.Type, Triggers.EventName, Triggers.Priority, Triggers.evt_properties, InAppMessage.LastUpdatedTime" + " FROM Triggers" +
                " JOIN InAppMessage ON Triggers.CampaignId = InAppMessage.CampaignId" +
                " WHERE Triggers.EventName = ?" +
                " AND Triggers.Type = 'inappevent'";

        AbxLog.d("getTriggersByEventName query:" + getTriggersByEventNameQuery, true);

        Cursor cursor = db3.rawQuery(getTriggersByEventNameQuery, new String[]{String.valueOf(eventName)});

        while (cursor.moveToNext()) {
            // Each trigger row becomes its own key, so a campaign can appear once per matching
            // trigger; the map value repeats priority and last update time for sorting.
            InAppTriggerKey key = new InAppTriggerKey(
                    cursor.getString(cursor.getColumnIndex("CampaignId")),
                    cursor.getString(cursor.getColumnIndex("Type")),
                    cursor.getString(cursor.getColumnIndex("EventName")),
                    cursor.getInt(cursor.getColumnIndex("Priority")),
                    cursor.getString(cursor.getColumnIndex("evt_properties")),
                    cursor.getLong(cursor.getColumnIndex("LastUpdatedTime"))
            );

            // trigger Data info
            campaignIdAndPriority.put(key,
                    new Pair<>(
                            cursor.getLong(cursor.getColumnIndex("Priority")),
                            cursor.getLong(cursor.getColumnIndex("LastUpdatedTime")
                            )));
        }

        CommonUtils.close(cursor);

        //get trigger keys
        ArrayList<InAppTriggerKey> sortedTriggerKeys = sortTriggerKeys(campaignIdAndPriority);

        // No candidate triggers means no message.
        if (CommonUtils.isNullOrEmpty(sortedTriggerKeys)) {
            return null;
        }

        //get matched trigger keys
        ArrayList<InAppTriggerKey> matchedTriggerKeys = new ArrayList<>();

        for (InAppTriggerKey key : sortedTriggerKeys) {
            // Keeps only triggers whose key accepts the event attributes. Sorted order is
            // preserved, so the highest priority matching trigger is tried first.
            if (key.matches(evtAttr)) {
                matchedTriggerKeys.add(key);
            }
        }

        if (CommonUtils.isNullOrEmpty(matchedTriggerKeys)) {
            return null;
        }

        //get InAppMessage
        for (InAppTriggerKey eachMatchedTriggerKey : matchedTriggerKeys) {
            String campaignId = eachMatchedTriggerKey.campaignId;

            // Unlike getInAppMessageByEventName, frequency is checked here before the orientation
            // lookup.
            if (!isTimeAvailable(campaignId)) {
                continue;
            }

            if (!isFrequencyAvailable(campaignId)) {
                continue;
            }

            // A campaign without the requested orientation returns null and the loop moves on.
            DfnInAppMessage curInAppMessage = getInAppMessage(campaignId, isPortrait);
            if (curInAppMessage != null) {
                return curInAppMessage;
            }
        }

        return null;
    }

    // get the in-app message of the given campaignId if available for the orientation, return format: DfnInAppMessage
    public DfnInAppMessage getInAppMessage(String campaignId, boolean isPortrait) {
        // Returns null when the campaign has no row, or its availability flag for the requested
        // orientation is not 1. Otherwise builds the message from the campaign row and both image
        // rows.
        DfnInAppMessage returnDfnInAppMessage = null;

        // Gets the data repository in read mode
        SQLiteDatabase dbIAM = dbHelper.getReadableDatabase();
        String[] projection = {
                "Type",
                "Layout",
                "BgStyleBgColor",
                "BgStyleOverlayColor",
                "ContentsText",
                "ContentsButtons",
                "DefaultCloseButtonColor",
                "DefaultCloseButtonBgColor",
                "StickyBannerOption",
                "ScrollableImageOption",
                "StartDateTime",
                "EndDateTime",
                "ExternalAttr",
                "ExtConfig"
        };

        String selection;

        if (isPortrait) {
            selection = "CampaignId" + " = ? AND " + "PortraitAvailable" + " = ? ";
        } else {
            selection = "CampaignId" + " = ? AND " + "LandscapeAvailable" + " = ? ";
        }

        // The flag is bound as the string "1" after the id.
        String[] selectionArgs = {campaignId, Integer.toString(1)};

        // null when not exist
        Cursor cursorIAM = dbIAM.query(
                "InAppMessage",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        // getting image from image table
        HashMap portraitInfo;
        HashMap landscapeInfo;
        String clickAction = null;

        if (cursorIAM.moveToNext()) {
            // Both orientations' image info is loaded regardless of isPortrait; either may be null
            // when no Image row exists.
            portraitInfo = getImageInfo(campaignId, "portrait");
            landscapeInfo = getImageInfo(campaignId, "landscape");

            // The click action comes only from the portrait Image row, so a campaign with only a
            // landscape image gets a null click action.
            if (portraitInfo != null) {
                clickAction = (String) portraitInfo.get("clickAction");
            }

            // Image fields are null when their row is missing; the last argument is a new empty
            // list.
            returnDfnInAppMessage = new DfnInAppMessage(
                    campaignId,

                    // get InAppMessage info
                    cursorIAM.getString(cursorIAM.getColumnIndex("Type")),
                    cursorIAM.getString(cursorIAM.getColumnIndex("Layout")),

                    // portrait image info
                    portraitInfo == null ? null : (Bitmap) portraitInfo.get("imageBitmap"),
                    portraitInfo == null ? null : (String) portraitInfo.get("imageURL"),
                    portraitInfo == null ? null : (Boolean) portraitInfo.get("isDownLoaded"),

                    // landscape image info
                    landscapeInfo == null ? null : (Bitmap) landscapeInfo.get("imageBitmap"),
                    landscapeInfo == null ? null : (String) landscapeInfo.get("imageURL"),
                    landscapeInfo == null ? null : (Boolean) landscapeInfo.get("isDownLoaded"),

                    // click action in payload
                    clickAction,

                    // get InAppMessage info
                    cursorIAM.getString(cursorIAM.getColumnIndex("BgStyleBgColor")),
                    cursorIAM.getString(cursorIAM.getColumnIndex("BgStyleOverlayColor")),
                    cursorIAM.getString(cursorIAM.getColumnIndex("ContentsText")),
                    cursorIAM.getString(cursorIAM.getColumnIndex("ContentsButtons")),
                    cursorIAM.getString(cursorIAM.getColumnIndex("DefaultCloseButtonColor")),
                    cursorIAM.getString(cursorIAM.getColumnIndex("DefaultCloseButtonBgColor")),
                    cursorIAM.getString(cursorIAM.getColumnIndex("StickyBannerOption")),
                    cursorIAM.getString(cursorIAM.getColumnIndex("ScrollableImageOption")),
                    cursorIAM.getLong(cursorIAM.getColumnIndex("StartDateTime")),
                    cursorIAM.getLong(cursorIAM.getColumnIndex("EndDateTime")),
                    cursorIAM.getString(cursorIAM.getColumnIndex("ExternalAttr")),
                    cursorIAM.getString(cursorIAM.getColumnIndex("ExtConfig")),

                    // image file
                    new ArrayList<>()

            );
        }

        CommonUtils.close(cursorIAM);

        return returnDfnInAppMessage;
    }

    /**
     * Returns a map with keys imageBitmap, imageURL, isDownLoaded and clickAction for the
     * campaign's image row, or null when no row exists. A bitmap is loaded only for a real file
     * name; "no_image", an unreadable file or a failed decode leaves it null while the other keys
     * are still set.
     */
    public HashMap getImageInfo(String campaignId, String orientation) {
        HashMap<String, Object> returnHashMap = new HashMap<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String getImageQuery = "SELECT " +
                "ImagePathString" + ", " +
                "ClickAction" + ", " +
                "Url" + ", " +
                "IsFirstShow" +
                " FROM Image" +
                " WHERE CampaignId = ? AND Orientation = ?";

        // Reads the single row for the campaign and orientation with both values bound.
        Cursor cursor = db.rawQuery(getImageQuery, new String[]{String.valueOf(campaignId), String.valueOf(orientation)});
        Bitmap imageBitmap = null;

        if (cursor.moveToNext()) {
            String imageFilePath = cursor.getString(cursor.getColumnIndex("ImagePathString"));
            String clickAction = cursor.getString(cursor.getColumnIndex("ClickAction"));
            String imageURL = cursor.getString(cursor.getColumnIndex("Url"));
            boolean isDownLoaded = cursor.getInt(cursor.getColumnIndex("IsFirstShow")) == 1;

            if (!"no_image".equals(imageFilePath)) {
                ContextWrapper cw = new ContextWrapper(context);
                FileInputStream fis = null;

                try {
                    // The file lives in the app-private "imageDir" directory under the relative
                    // name from ImagePathString.
                    File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                    File f = new File(directory, imageFilePath);
                    fis = new FileInputStream(f);
                    // BitmapFactory.decodeStream returns null for data it cannot decode.
                    imageBitmap = BitmapFactory.decodeStream(fis);
                } catch (Exception e) {
                    AbxLog.w(e.toString(), true);
                } finally {
                    CommonUtils.close(fis);
                }
            }

            returnHashMap.put("imageBitmap", imageBitmap);
            returnHashMap.put("imageURL", imageURL);
            returnHashMap.put("isDownLoaded", isDownLoaded);
            returnHashMap.put("clickAction", clickAction);
        }

        CommonUtils.close(cursor);

        // The map is empty only when no row was found, since a found row always puts four keys.
        if (CommonUtils.isNullOrEmpty(returnHashMap)) {
            AbxLog.d("InAppMessage No image with campaignId = " + campaignId + ", orientation = " + orientation, true);
            return null;
        }

        return returnHashMap;
    }

    // For getting converted long value of lastUpdateDateTime String
    private long getLastUpdateLong(String updatedDateTimeString) {
        //yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'
        SimpleDateFormat dateFormatB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", Locale.US);
        Date updatedDateTime;
        // 0 is the failure value: it stays when parsing throws or yields null, and
        // insertApiResponse treats it as a parse error.
        long updatedDateTimeLong = 0;

        try {
            updatedDateTime = dateFormatB.parse(updatedDateTimeString);
            if (updatedDateTime != null) {
                updatedDateTimeLong = updatedDateTime.getTime();
            }
        } catch (ParseException e) {
            AbxLog.w("getLastUpdatedDateTimeLong: parse Error", true);
        }

        return updatedDateTimeLong;
    }

    // getting key value sorted arraylist
    public ArrayList<InAppTriggerKey> sortTriggerKeys(HashMap<InAppTriggerKey, Pair<Long, Long>> map) {
        // Returns the keys ordered by priority descending, then by last update time descending. A
        // (priority 2, time 100), B (5, 50) and C (2, 300) sort as B, C, A.
        ArrayList<InAppTriggerKey> keysList = new ArrayList<>(map.keySet());

        Collections.sort(keysList, (o1, o2) -> {
            Pair<Long, Long> pair2 = map.get(o2);
            Pair<Long, Long> pair1 = map.get(o1);

            // A key missing from the map is logged and compared as greater, moving it later.
            if (pair1 == null || pair2 == null) {
                AbxLog.e("sorMapByValue null value error", true);
                return 1;
            } else if (pair1.first.equals(pair2.first)) {
                // Equal priorities put the newer LastUpdatedTime first.
                return pair1.second < pair2.second ? 1 : -1;
            } else {
                return pair1.first < pair2.first ? 1 : -1;
            }
        });

        return keysList;
    }

    // getting key value sorted arraylist
    public ArrayList<String> sortCampaignIds(HashMap<String, Pair<Long, Long>> map) {
        // Same ordering as sortTriggerKeys, applied to campaign ids.
        ArrayList<String> keysList = new ArrayList<>(map.keySet());

        Collections.sort(keysList, (o1, o2) -> {
            Pair<Long, Long> pair2 = map.get(o2);
            Pair<Long, Long> pair1 = map.get(o1);

            if (pair1 == null || pair2 == null) {
                AbxLog.e("sorMapByValue null value error", true);
                return 1;
            } else if (pair1.first.equals(pair2.first)) {
                return pair1.second < pair2.second ? 1 : -1;
            } else {
                return pair1.first < pair2.first ? 1 : -1;
            }
        });

        return keysList;
    }

    /**
     * Deletes one file from the app-private "imageDir" directory and reports whether it was
     * removed. "no_image" returns false without touching storage, and a missing file or an
     * exception also gives false.
     */
    public boolean deleteImageFile(Context context, String path) {
        if ("no_image".equals(path)) {
            return false;
        }

        boolean isInternalStorageDeleted = false;

        ContextWrapper cw = new ContextWrapper(context);

        try {
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File f = new File(directory, path);
            // File.delete returns false when the file does not exist.
            isInternalStorageDeleted = f.delete();
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        return isInternalStorageDeleted;
    }
}
