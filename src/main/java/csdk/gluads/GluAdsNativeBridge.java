/*
 * One process-wide flag, volatile so a change on any thread is seen at once. disableCallTracking
 * only turns it off, and nothing here turns it back on.
 */
package csdk.gluads;

/**
 * Settings of the calls between the engine and the ads. While call tracking is on (the
 * default), each call that the ads dispatch to a handler is logged.
 */
public class GluAdsNativeBridge {
    private static volatile boolean sCallTracking = true;

    public static void disableCallTracking() {
        sCallTracking = false;
    }

    public static boolean isCallTracking() {
        return sCallTracking;
    }
}
