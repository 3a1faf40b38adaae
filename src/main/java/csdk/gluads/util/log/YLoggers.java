/*
 * Wraps YLogger with fixed event names so configuration and version lines share one shape: the
 * event, then the SDK or component name, then its values.
 */
package csdk.gluads.util.log;

/**
 * The common log lines: an SDK's or a component's configuration, and the SDK version.
 */
public class YLoggers {
    public static void sdkVersion(YLogger log, String sdk, String version) {
        log.d("SDK.VERSION", sdk, version);
    }

    public static void sdkConfiguration(YLogger log, String sdk, Object... values) {
        // prepend is needed because passing sdk and values separately would log the array object
        // rather than its elements.
        log.d("SDK.CONFIGURATION", prepend(sdk, values));
    }

    public static void sdkConfigurationError(YLogger log, String sdk, Object... values) {
        log.e("SDK.CONFIGURATION", prepend(sdk, values));
    }

    public static void componentConfiguration(YLogger log, String component, Object... values) {
        log.d("COMPONENT.CONFIGURATION", prepend(component, values));
    }

    public static void componentConfigurationError(YLogger log, String component, Object... values) {
        log.e("COMPONENT.CONFIGURATION", prepend(component, values));
    }

    private static Object[] prepend(Object first, Object[] values) {
        // Example: first "max" with values (a, b) gives (max, a, b).
        Object[] ret = new Object[values.length + 1];
        ret[0] = first;
        System.arraycopy(values, 0, ret, 1, values.length);
        return ret;
    }
}
