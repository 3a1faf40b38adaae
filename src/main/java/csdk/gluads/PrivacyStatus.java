/*
 * An immutable set of privacy flags, built from the bus's "privacy" event and handed unchanged to
 * every handler and privacy callback.
 */
package csdk.gluads;

public class PrivacyStatus {
    public final boolean gdprApplies;
    /**
     * When the bus event leaves this flag out, it defaults to true; every other flag defaults to
     * false.
     */
    public final boolean hasConsent;
    public final boolean ccpaApplies;
    public final boolean ccpaOptOut;
    public final boolean underAgeUser;

    public PrivacyStatus(boolean gdprApplies, boolean hasConsent, boolean ccpaApplies, boolean ccpaOptOut, boolean underAgeUser) {
        this.gdprApplies = gdprApplies;
        this.hasConsent = hasConsent;
        this.ccpaApplies = ccpaApplies;
        this.ccpaOptOut = ccpaOptOut;
        this.underAgeUser = underAgeUser;
    }
}
