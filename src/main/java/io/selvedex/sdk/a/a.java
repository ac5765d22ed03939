/*
 * Decides whether an incoming deeplink should be blocked as already used or expired, using the
 * parameter map's abx:deeplink_adkey and abx:deeplink_payload values, which must be Strings or
 * null since they are cast directly. Keys accepted by this instance are kept in usedAdKeys. The
 * last accepted key is saved through the SettingsStore under STRING_LAST_ABX_TID so that later
 * calls can compare against it.
 */
package io.selvedex.sdk.a;

import android.net.Uri;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class a {
    public HashSet<String> usedAdKeys = new HashSet<>();
    public io.selvedex.sdk.store.SettingsStore b;

    public a(io.selvedex.sdk.store.SettingsStore settingsStore) {
        this.b = settingsStore;
    }

    /**
     * Returns true to block. The checks run in order: key already seen by this instance, key equal
     * to the saved last key, payload flagged is_used_abx_applink=true, and key older than a week.
     * Only a key that passes all four is recorded. A null key with an unflagged payload returns
     * false and records nothing.
     */
    public boolean a(Map<String, Object> parameter) {
        String abx_tid = (String) parameter.get("abx:deeplink_adkey");
        String last_abx_tid = b.a(
                io.selvedex.sdk.setting.SettingKey.STRING_LAST_ABX_TID, (String) null);
        String deeplink_payload = (String) parameter.get("abx:deeplink_payload");

        // case 1 : 같은 adkey가 들어왔을때
        if (abx_tid != null && usedAdKeys.contains(abx_tid)) {
            AbxLog.d("deeplink_adkey : " + abx_tid + " is already used!", true);
            return true;
        }

        // case 2 : 가장 최근에 사용된 adkey와 같을때
        if (last_abx_tid != null && abx_tid != null
                && last_abx_tid.equals(abx_tid)) {
            AbxLog.d("deeplink_adkey : " + abx_tid + " is already used!", true);
            return true;
        }

        // case 3 : applink 의 postback 코드에서 is_used_abx_applink 가 들어와있을 때 (2중 블록)
        if (!CommonUtils.isNullOrEmpty(deeplink_payload)) {
            // Boolean.valueOf is true only for "true" in any letter case, so any other flag value
            // lets the checks continue.
            if (Uri.parse(deeplink_payload).getQueryParameter("is_used_abx_applink") != null) {
                if (Boolean.valueOf(Uri.parse(deeplink_payload)
                        .getQueryParameter("is_used_abx_applink"))) {
                    AbxLog.d("applink : " + deeplink_payload + " is already used!", true);
                    return true;
                }
            }
        }

        // case 4 : 일주일 지난 adkey가 들어왔을때
        if (abx_tid != null) {
            long timestamp = System.currentTimeMillis();
            long abxTidTimestamp = 0L;
            // Keys starting with ncpi carry the timestamp in their second colon-separated field,
            // and other keys in their first. Without a colon, or with a non-numeric field, the
            // timestamp stays 0, so diff equals the current time and the key counts as expired.
            if (abx_tid.contains(":")) {
                try {
                    if (abx_tid.startsWith("ncpi")) {
                        abxTidTimestamp = Long.valueOf(abx_tid.split(":")[1]); // ncpi 형식은 두번째 값이 timestamp
                    } else abxTidTimestamp = Long.valueOf(abx_tid.split(":")[0]);
                } catch (NumberFormatException e) {
                    // timestamp 가 숫자가 아니면 0 으로 두어 만료 처리
                }
            }

            long diff = timestamp - abxTidTimestamp;
            // Hours are truncated, so blocking starts at 169 full hours: a diff of 605,000,000 ms
            // is 168 hours and passes, while 608,400,000 ms is 169 and blocks. A timestamp in the
            // future gives a negative diff and passes.
            if (TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS) > 24 * 7) { // 일주일 이상
                AbxLog.d("deeplink_adkey : " + abx_tid + " is expired!", true);
                return true;
            }

            // Reached only after every check passes, so a rejected key never becomes the saved
            // last key.
            usedAdKeys.add(abx_tid);
            b.save(new io.selvedex.sdk.setting.SettingUpdate(
                    io.selvedex.sdk.setting.SettingKey.STRING_LAST_ABX_TID, abx_tid, 5, a.class.getName(), true));
        }
        return false;
    }
}
