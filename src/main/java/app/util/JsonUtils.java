/*
 * Wraps org.json's opt reads so callers get a chosen default without checking objects, keys and
 * JSON null themselves. Each scalar getter returns the default for a null object, a null key, or a
 * key that is absent or JSON null. Otherwise it defers to the matching opt method with the same
 * default, which also covers values that can't be converted. The object and array getters guard
 * only against null arguments.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads from org.json objects: a missing object, key or JSON null gives the default.
 */
public class JsonUtils {

    public static String getString(JSONObject object, String key) {
        return getString(object, key, "");
    }

    public static String getString(JSONObject object, String key, String defaultValue) {
        // isNull is true for both a missing key and JSON null; without it, a JSON null would come
        // back from optString as the text "null".
        if (object == null || key == null || object.isNull(key)) {
            return defaultValue;
        }
        return object.optString(key, defaultValue);
    }

    public static int getInt(JSONObject object, String key) {
        return getInt(object, key, 0);
    }

    public static int getInt(JSONObject object, String key, int defaultValue) {
        if (object == null || key == null || object.isNull(key)) {
            return defaultValue;
        }
        // optInt converts where it can, so "12" gives 12 and 3.7 gives 3, while "abc" gives
        // defaultValue.
        return object.optInt(key, defaultValue);
    }

    public static long getLong(JSONObject object, String key, long defaultValue) {
        if (object == null || key == null || object.isNull(key)) {
            return defaultValue;
        }
        return object.optLong(key, defaultValue);
    }

    public static double getDouble(JSONObject object, String key) {
        return getDouble(object, key, 0);
    }

    public static double getDouble(JSONObject object, String key, double defaultValue) {
        if (object == null || key == null || object.isNull(key)) {
            return defaultValue;
        }
        return object.optDouble(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        if (object == null || key == null || object.isNull(key)) {
            return defaultValue;
        }
        return object.optBoolean(key, defaultValue);
    }

    /**
     * No isNull check is needed here, since optJSONObject already returns null for JSON null or a
     * value that isn't an object.
     */
    public static JSONObject getJsonObject(JSONObject object, String key) {
        if (object == null || key == null) {
            return null;
        }
        return object.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return getJsonObject(object, key);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        if (array == null) {
            return null;
        }
        // An index out of range gives null, as does an element that isn't an object.
        return array.optJSONObject(index);
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        if (object == null || key == null) {
            return null;
        }
        return object.optJSONArray(key);
    }
}
