/*
 * Creates a logger named after the class's simple name, a new one on each call.
 */
package csdk.gluads.util.log;

public class YLoggerFactory {
    public static YLogger getLogger(Class<?> clazz) {
        return new YLogger(clazz.getSimpleName());
    }
}
