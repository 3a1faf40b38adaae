package csdk.gluads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The nativeAd handler of an in-game ads SDK: loads and shows the SDK's ad unit mapped from the
 * game's placement, else the "*" one, else the one named as the placement, and reports
 * loadFinished, showStarted and showFinished. Subclasses make the SDK calls.
 */
public abstract class NativeAdManager extends DummyAdvertising {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final AtomicReference<IAdvertisingListener> mListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);
    private final String mNetwork;
    private final Map<String, String> mPlacementMapping;

    protected NativeAdManager(String network, @Nullable Map<String, Object> placementMapping) {
        mNetwork = network;
        mPlacementMapping = Common.mapSSFromConfig(placementMapping);
    }

    protected abstract boolean isReady(String adUnit);

    protected abstract void loadAd(String adUnit, String placement);

    protected abstract void showAd(String adUnit, String placement);

    public String getAdUnit(String placement) {
        String adUnit = mPlacementMapping.get(placement);
        if (adUnit == null) {
            adUnit = mPlacementMapping.get("*");
        }
        return adUnit == null ? placement : adUnit;
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras) {
        return isReady(getAdUnit(placement));
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras) {
        if (isLoaded(adType, placement, extras)) {
            sendPlacementEvent(placement, "loadFinished", null);
        } else {
            loadAd(getAdUnit(placement), placement);
        }
    }

    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras) {
        if (!isLoaded(adType, placement, extras)) {
            sendPlacementEvent(placement, "showStarted", "Not ready");
        } else {
            showAd(getAdUnit(placement), placement);
        }
    }

    /**
     * A non-null errorMessage reports the status as failed.
     */
    protected void sendPlacementEvent(String placement, String status, @Nullable String errorMessage) {
        Throwable error = errorMessage == null ? null : new IllegalStateException(errorMessage);
        if (error != null) {
            mLog.e("nativeAd." + status, "n", placement, "l", mNetwork, "error", error);
        } else {
            mLog.d("nativeAd." + status, "n", placement, "l", mNetwork);
        }
        Map<String, Object> extra = Common.createMap();
        extra.put("network", mNetwork);
        mListener.get().onPlacementEvent(new PlacementEvent("nativeAd", placement, status, error, extra));
    }
}
