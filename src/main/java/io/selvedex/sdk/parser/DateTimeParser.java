/*
 * Turns UTC date-time strings of the form yyyy-MM-dd'T'HH:mm:ss into epoch milliseconds for start
 * and end bounds. It also reads optional JSON objects without returning null. Both parse methods
 * share the private parse and differ only in how they treat bad or absent input.
 */
package io.selvedex.sdk.parser;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class DateTimeParser {
    public static JSONObject optJsonObject(JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        // A missing key, or a value that is not an object, gives an empty object instead of null.
        return value == null ? new JSONObject() : value;
    }

    public static long parseStartDateTime(String dateTime) {
        try {
            return parse(dateTime);
        } catch (Exception e) {
            AbxLog.w("parseStartDateTime: parse Error " + dateTime, true);
            // Unparseable input gives 0, and so does null, because the formatter throws on it.
            return 0;
        }
    }

    public static long parseEndDateTime(String dateTime) {
        // Null, empty, or the literal text null means there is no end and gives 0. A malformed
        // value gives -1, which callers can tell apart from that 0.
        if (CommonUtils.isNullOrEmpty(CommonUtils.convertNullStringToNull(dateTime))) {
            return 0;
        }
        try {
            return parse(dateTime);
        } catch (Exception e) {
            AbxLog.w("parseEndDateTime: parse Error " + dateTime, true);
            return -1;
        }
    }

    private static long parse(String dateTime) throws Exception {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // parse(String) ignores text after the seconds, such as a Z suffix.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(dateTime).getTime();
    }
}
