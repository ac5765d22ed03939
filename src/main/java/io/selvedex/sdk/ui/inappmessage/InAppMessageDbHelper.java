/*
 * Creates the version-1 SQLite schema for in-app messages in InAppMessage.db. The schema has one
 * row per campaign plus trigger, time-window, frequency-counter and image tables that are linked
 * by CampaignId. After the tables are created, the stored in-app message checksum setting is
 * removed, so no checksum remains beside the empty tables. onUpgrade does nothing, so raising the
 * version would leave an existing schema unchanged.
 */
package io.selvedex.sdk.ui.inappmessage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.setting.SettingKey;
import io.selvedex.sdk.setting.SettingUpdate;
import io.selvedex.sdk.store.SettingsStore;

public class InAppMessageDbHelper extends SQLiteOpenHelper {
    private final SettingsStore settingsStore;

    public InAppMessageDbHelper(Context context, SettingsStore settingsStore) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, "InAppMessage.db", null, 1);
        this.settingsStore = settingsStore;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CampaignId is the primary key, so a second plain insert for the same campaign fails
        // instead of adding a row.
        db.execSQL("CREATE TABLE InAppMessage (CampaignId TEXT PRIMARY KEY, PortraitAvailable INTEGER, LandscapeAvailable INTEGER,"
                + " ExternalAttr TEXT, TimezoneOffset INTEGER, TimezoneType TEXT, Type TEXT, Layout TEXT, BgStyleBgColor TEXT,"
                + " BgStyleOverlayColor TEXT, ContentsText TEXT, ContentsButtons TEXT, DefaultCloseButtonColor TEXT,"
                + " DefaultCloseButtonBgColor TEXT, StickyBannerOption TEXT, ScrollableImageOption TEXT, FrequencyCapPerSession INTEGER,"
                + " FrequencyCapPerUser INTEGER, FrequencyCapForPeriodInMinutes INTEGER, FrequencyCapForPeriodPerPeriod INTEGER,"
                + " StartDateTime INTEGER, EndDateTime INTEGER, LastUpdatedTime INTEGER, UnavailableDay TEXT, UnavailableTime INTEGER,"
                + " ExtConfig TEXT)");
        // Triggers has no primary key, so a campaign can have many triggers. The UNIQUE constraint
        // over all five columns rejects exact duplicates, but rows that contain NULLs count as
        // distinct in SQLite and can repeat.
        db.execSQL("CREATE TABLE Triggers (CampaignId TEXT, Type TEXT, EventName TEXT, Priority INTEGER, evt_properties TEXT,"
                + " UNIQUE (CampaignId, Type, EventName, Priority, evt_properties))");
        // AvailableTime holds any number of StartMin and EndMin windows per campaign and day. Its
        // UNIQUE constraint rejects a repeated window.
        db.execSQL("CREATE TABLE AvailableTime (CampaignId TEXT, Day TEXT, StartMin INTEGER, EndMin INTEGER,"
                + " UNIQUE (CampaignId, Day, StartMin, EndMin))");
        // The primary key allows at most one counter row per campaign.
        db.execSQL("CREATE TABLE CurrentFrequency (CampaignId TEXT PRIMARY KEY, CurrentFrequencyCapPerSession INTEGER,"
                + " CurrentFrequencyCapPerUser INTEGER, FrequencyLastGroupStartTime INTEGER, FrequencyLastGroupCount INTEGER)");
        // Each campaign can have one image row per orientation.
        db.execSQL("CREATE TABLE Image (CampaignId TEXT, Orientation TEXT, Url TEXT, ImagePathString TEXT, ClickAction TEXT,"
                + " IsFirstShow INTEGER, UNIQUE (CampaignId, Orientation))");
        // The null value deletes the checksum key through l.a.b. The write goes to preferences, so
        // a rollback of the database transaction around onCreate does not undo it.
        settingsStore.save(new SettingUpdate(SettingKey.STRING_IN_APP_MESSAGE_CHECKSUM, null, 5,
                InAppMessageDbHelper.class.getName(), true));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
