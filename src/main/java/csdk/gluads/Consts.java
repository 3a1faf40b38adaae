/*
 * Holds only a shared array of ad network names.
 */
package csdk.gluads;

public class Consts {
    /**
     * The ad networks whose privacy stage is reported, under these names.
     */
    public static final String[] SDK_ARRAY_AD_NETWORKS = {"ironSource", "appLovin", "bidMachine"};
}
