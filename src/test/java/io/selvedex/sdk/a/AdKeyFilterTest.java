/*
 * Checks which deep-link attribute maps the filter a reports as true and which as false: a fresh
 * timestamped ad key gives false once, is stored as the last tid setting, and gives true from then
 * on, while applinks marked used, eight-day-old keys, keys with no timestamp and old ncpi keys all
 * give true. Both tests build filters over one SettingsStore field, which is what lets a second
 * filter see a key stored by the first.
 */
package io.selvedex.sdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.selvedex.sdk.setting.SettingKey;
import io.selvedex.sdk.store.SettingsStore;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdKeyFilterTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The store wraps the application context; every filter in a test shares it, so what one
     * filter records is visible to the next.
     */
    SettingsStore settings = new SettingsStore(new io.selvedex.sdk.l.a(ctx), new e());

    static Map<String, Object> adKey(String key) {
        return Collections.singletonMap("abx:deeplink_adkey", key);
    }

    @Test
    public void freshAdKeyPassesOnceAndIsRemembered() {
        // The key starts with the current time in milliseconds so it counts as fresh, unlike the
        // eight-day-old keys in the next test.
        String key = System.currentTimeMillis() + ":campaign";
        a filter = new a(settings);
        assertFalse(filter.a(adKey(key)));
        assertEquals(key, settings.a(SettingKey.STRING_LAST_ABX_TID, (String) null));
        assertTrue(filter.a(adKey(key)));
        // A new filter over the same store also gives true, so the memory of the used key lives in
        // the settings, not in the filter instance.
        assertTrue("the last used key, in a new process", new a(settings).a(adKey(key)));
    }

    @Test
    public void usedApplinkExpiredAndNcpiKeys() {
        a filter = new a(settings);
        assertTrue(filter.a(Collections.singletonMap("abx:deeplink_payload",
                "saenong://open?is_used_abx_applink=true")));
        assertFalse(filter.a(Collections.singletonMap("abx:deeplink_payload",
                "saenong://open?is_used_abx_applink=false")));
        // 8 days in milliseconds: 8 × 24 × 60 × 60 × 1000 = 691,200,000; the L suffix keeps the
        // product in long arithmetic.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        assertTrue(filter.a(adKey(eightDaysAgo + ":campaign")));
        assertTrue("no timestamp", filter.a(adKey("campaign")));
        // After the ncpi: prefix comes the same timestamp:campaign form, judged by the same age:
        // old gives true, current gives false.
        assertTrue(filter.a(adKey("ncpi:" + eightDaysAgo + ":campaign")));
        assertFalse(filter.a(adKey("ncpi:" + System.currentTimeMillis() + ":campaign")));
    }
}
