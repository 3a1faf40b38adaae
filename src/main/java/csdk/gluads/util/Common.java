/*
 * Small static helpers: turning checked exceptions into unchecked ones, argument checks, HashMap
 * creation and copying, config-to-string maps, and running work on the main thread.
 */
package csdk.gluads.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class Common {
    /**
     * A RuntimeException or Error passes through unchanged; a checked exception is rethrown
     * wrapped in RuntimeException.
     */
    public static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw propagate(e);
        }
    }

    /**
     * Returns a RuntimeException to throw: the same one, or the checked exception wrapped. Errors
     * are thrown from here.
     */
    public static RuntimeException propagate(Throwable e) {
        if (e instanceof Error) {
            throw (Error) e;
        }
        // Callers write "throw propagate(e)" so the compiler sees that the path ends.
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    public static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static <K, V> Map<K, V> createMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> shallowClone(Map<K, V> map) {
        // A new HashMap with the same entries; the values themselves are shared, not copied.
        return map == null ? null : new HashMap<K, V>(map);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Turns a config map into a string-to-string map; null values are dropped.
     */
    public static Map<String, String> mapSSFromConfig(Map<String, Object> config) {
        Map<String, String> ret = createMap();
        if (config != null) {
            for (Map.Entry<String, Object> e : config.entrySet()) {
                if (e.getValue() != null) {
                    // Example: {a: 1, b: true, c: null} gives {a: "1", b: "true"}.
                    ret.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return ret;
    }

    public static void runOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns. Elsewhere it
        // is queued and this method returns immediately.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
