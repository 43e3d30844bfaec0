/*
 * JSON readers that tolerate bad input. Array lookups turn any exception into null, and string
 * reads turn a null object or a missing key into an empty string.
 */
package net.duohuo.core.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 取 JSON 值时不抛异常：取不到给 null 或空串。
 */
public class SafeJsonUtil {

    public static JSONObject getJSONObjectFromArray(JSONArray array, int index) {
        try {
            return array.getJSONObject(index);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getString(JSONObject object, String key) {
        if (object == null) {
            return "";
        }
        String value = object.getString(key);
        return value == null ? "" : value;
    }
}
