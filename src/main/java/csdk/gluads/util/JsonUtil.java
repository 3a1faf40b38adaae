/*
 * Converts between org.json objects and plain Java maps and lists. Parsing yields nested Map and
 * List values with JSON null turned into Java null, and toJson writes a map back out.
 */
package csdk.gluads.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {
    public static Map<String, Object> parseJsonObject(String json) throws JSONException {
        // Malformed JSON throws JSONException to the caller.
        return toMap(new JSONObject(json));
    }

    public static String toJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> ret = Common.createMap();
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt returns the raw value, which fromJson converts recursively, so nested
                // objects become maps at every depth.
                ret.put(key, fromJson(object.opt(key)));
            }
        }
        return ret;
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through as org.json holds them. JSONObject.NULL
        // becomes null, so ConfigUtil's null checks treat it as missing.
        return value == JSONObject.NULL ? null : value;
    }
}
