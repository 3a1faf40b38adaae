/*
 * Formats a log line as the logger name, the event and the values, separated by spaces, and writes
 * it at debug or error level.
 */
package csdk.gluads.util.log;

import android.util.Log;

/**
 * Logs an event name followed by its values, through android.util.Log under the tag "GluAds".
 */
public class YLogger {
    private static final String TAG = "GluAds";
    private final String mName;

    YLogger(String name) {
        mName = name;
    }

    public void d(String event, Object... values) {
        Log.d(TAG, format(event, values));
    }

    public void e(String event, Object... values) {
        Log.e(TAG, format(event, values));
    }

    private String format(String event, Object... values) {
        // Example: name "Ads", event "x" and values ("n", 3) give "Ads x n 3"; a null value prints
        // "null".
        StringBuilder sb = new StringBuilder(mName).append(' ').append(event);
        for (Object value : values) {
            sb.append(' ').append(value);
        }
        return sb.toString();
    }
}
