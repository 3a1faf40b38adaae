/*
 * An immutable record of one placement event, built by the ad handlers and passed to listeners;
 * all fields are public and final and are set once by the constructor.
 */
package csdk.gluads;

import java.util.Map;

/**
 * One event of a placement: status is "loadFinished", "showStarted", "showFinished", "clicked",
 * "rewardReceived", "singularAdRevenueReport" and so on; error is null on success.
 */
public class PlacementEvent {
    public final String adType;
    public final String placement;
    public final String status;
    /**
     * Listeners on the bus never see this throwable itself: GluAdsEventHandler publishes only its
     * message.
     */
    public final Throwable error;
    public final Map<String, Object> extra;

    public PlacementEvent(String adType, String placement, String status, Throwable error, Map<String, Object> extra) {
        this.adType = adType;
        this.placement = placement;
        this.status = status;
        this.error = error;
        this.extra = extra;
    }
}
