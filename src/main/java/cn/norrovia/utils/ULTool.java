package cn.norrovia.utils;

import cn.norrovia.core.ULConfig;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Json and config helpers shared by the modules.
 */
public class ULTool {

    /**
     * A member as a string; a number or boolean as its text; the default when the object is null
     * or lacks the key.
     */
    public static String GetJsonVal(JsonObject json, String key, String defaultValue) {
        JsonValue value = json == null ? null : json.get(key);
        if (value == null || value.isNull()) {
            return defaultValue;
        }
        return value.isString() ? value.asString() : value.toString();
    }

    public static JsonObject GetJsonValObject(JsonObject json, String key, JsonObject defaultValue) {
        JsonValue value = json == null ? null : json.get(key);
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }

    public static boolean GetJsonValBoolean(JsonObject json, String key, boolean defaultValue) {
        return Boolean.parseBoolean(GetJsonVal(json, key, String.valueOf(defaultValue)));
    }

    public static String[] getStrArray(String... values) {
        return values;
    }

    /**
     * A new object with a's members and b's; for a key in both, b's value only when override is
     * true.
     */
    public static JsonObject mergeJson(JsonObject a, JsonObject b, boolean override) {
        JsonObject merged = JsonObject.readFrom(a.toString());
        if (b != null) {
            for (JsonObject.Member member : b) {
                if (override || merged.get(member.getName()) == null) {
                    merged.set(member.getName(), member.getValue());
                }
            }
        }
        return merged;
    }

    /** The project has no online parameters, so these read the config. */
    public static String getCopOrConfigString(String key, String defaultValue) {
        return GetJsonVal(ULConfig.getConfigJsonObject(), key, defaultValue);
    }

    public static JsonObject getCopOrConfigObject(String key, JsonObject defaultValue) {
        return GetJsonValObject(ULConfig.getConfigJsonObject(), key, defaultValue);
    }
}
