/*
 * Static helpers for null and emptiness checks and for closing without errors. Two more helpers
 * turn a JSONObject into a map and rewrite map values as type-tagged strings. getMapFromJSONObject
 * feeds parseValueWithDataType, which puts boolean, long, double or string and a colon in front of
 * each value.
 */
package io.selvedex.sdk.utils;

import java.io.Closeable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean notNull(Object object) {
        return object != null;
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static String convertNullStringToNull(String string) {
        // Only the exact lowercase text null is converted. NULL or Null is returned unchanged.
        return "null".equals(string) ? null : string;
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public enum FixType {
        PREFIX
    }

    public static Map<String, Object> getMapFromJSONObject(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values are copied exactly as org.json returns them. Nested objects stay JSONObject
            // or JSONArray, and a JSON null stays JSONObject.NULL instead of Java null.
            map.put(key, json.get(key));
        }
        return map;
    }

    public static Map<String, Object> parseValueWithDataType(Map<String, Object> map, FixType fixType) {
        Map<String, Object> parsed = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Integer and Long both map to long, and other Numbers such as Double map to double.
            // Everything else, including nested JSON, maps to string. For example, 3 gives long:3,
            // 2.5 gives double:2.5 and true gives boolean:true.
            String type = value instanceof Boolean ? "boolean"
                    : value instanceof Integer || value instanceof Long ? "long"
                    : value instanceof Number ? "double" : "string";
            // A Java null stays null. JSONObject.NULL from getMapFromJSONObject is not Java null,
            // so it becomes string:null.
            parsed.put(entry.getKey(), value == null ? null : type + ":" + value);
        }
        return parsed;
    }
}
