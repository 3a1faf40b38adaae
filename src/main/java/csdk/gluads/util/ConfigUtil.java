/*
 * Typed readers over a nested Map config, all built on get. getString, getBoolean, getDouble and
 * getMap each fetch by key and then convert the value or fall back to a default. The higher
 * helpers pick the SDK section, device variants, placement mappings and frequency maps. A null map
 * yields null or the default throughout.
 */
package csdk.gluads.util;

import java.util.Collections;
import java.util.Map;

/**
 * Look-ups in the parsed JSON config. A key such as "csdk.gluAds.disabled.eventBus" is found
 * either as it stands or as a path through nested objects ({"csdk": {"gluAds": {...}}}).
 */
@SuppressWarnings("unchecked")
public class ConfigUtil {
    public static Map<String, Object> configSdk(Map<String, Object> config) {
        return getMap(config, "csdk.gluAds");
    }

    public static Map<String, Object> configComponents(Map<String, Object> config) {
        return getMap(config, "csdk.gluAds.components");
    }

    public static Map<String, Object> configDisabled(Map<String, Object> config) {
        return getMap(config, "csdk.gluAds.disabled");
    }

    public static Object get(Map<String, Object> map, String key) {
        if (map == null) {
            return null;
        }
        // An exact key wins first, even one containing dots, so a flat key shadows the nested
        // path.
        if (map.containsKey(key)) {
            return map.get(key);
        }
        // Tries each dot as a split, left to right. For "a.b.c" it tries map["a"] with "b.c"
        // (split again inside), then map["a.b"] with "c", and the first non-null result wins. A
        // key starting with a dot stops at i = 0 and is matched only as it stands.
        for (int i = key.indexOf('.'); i > 0; i = key.indexOf('.', i + 1)) {
            Object sub = map.get(key.substring(0, i));
            // A missing or non-map part gives null, and the next split is tried.
            Object value = sub instanceof Map ? get((Map<String, Object>) sub, key.substring(i + 1)) : null;
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static String getString(Map<String, Object> map, String key) {
        Object value = get(map, key);
        // Any value type becomes its String.valueOf text; for example, 5.0 becomes "5.0".
        return value == null ? null : String.valueOf(value);
    }

    public static boolean getBoolean(Map<String, Object> map, String key) {
        return getBoolean(map, key, false);
    }

    public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue) {
        Object value = get(map, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Strings are parsed leniently: "TRUE" is true and any other text is false, not the
        // default. Only missing or other-typed values give the default.
        return value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
    }

    public static double getDouble(Map<String, Object> map, String key, double defaultValue) {
        Object value = get(map, key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // A numeric string such as "2.5" is parsed; non-numeric text makes Double.parseDouble
        // throw NumberFormatException.
        return value instanceof String ? Double.parseDouble((String) value) : defaultValue;
    }

    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        return getMap(map, key, null);
    }

    public static Map<String, Object> getMap(Map<String, Object> map, String key, Map<String, Object> defaultValue) {
        Object value = get(map, key);
        // A present value that is not a map also gives the default.
        return value instanceof Map ? (Map<String, Object>) value : defaultValue;
    }

    /**
     * The device's variant of a map: key + "Tablet" on tablets, key + "Phone" on phones, else the
     * key itself, else the default.
     */
    public static Map<String, Object> getConfigMapVariant(Map<String, Object> map, String key, boolean isTablet, Map<String, Object> defaultValue) {
        // Example on a tablet with key "banner": "bannerTablet" if it is a map, else "banner",
        // else defaultValue.
        return getMap(map, key + (isTablet ? "Tablet" : "Phone"), getMap(map, key, defaultValue));
    }

    /**
     * The device's variant of a placement mapping in the SDK config as strings, or null.
     */
    public static Map<String, String> getPlacementMapping(Map<String, Object> sdk, String key, boolean isTablet) {
        Map<String, Object> mapping = getConfigMapVariant(sdk, key, isTablet, null);
        return mapping == null ? null : Common.mapSSFromConfig(mapping);
    }

    public static Map<String, Object> getFrequencies(Map<String, Object> sdk) {
        // A missing frequency section gives an empty, immutable map rather than null.
        return getMap(sdk, "frequency", (Map<String, Object>) Collections.EMPTY_MAP);
    }
}
