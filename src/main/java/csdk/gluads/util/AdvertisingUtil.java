/*
 * Helpers shared by ad SDK integrations: an API-level gate, and privacy steps that record an SDK's
 * stage with AdvertisingImpl and register its privacy callback.
 */
package csdk.gluads.util;

import android.content.Context;
import android.os.Build;

import csdk.gluads.PrivacyStatus;
import csdk.gluads.impl.AdvertisingImpl;

public class AdvertisingUtil {
    /**
     * The ad SDKs need Android 5.0 (API 21) or later.
     */
    public static boolean isAPIEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Sets an SDK's privacy stage ("disabled", "added", ...), which impl broadcasts, and registers
     * its privacy callback, which hears the current privacy status and every later one.
     */
    public static void updatePrivacyInfoAndBroadcast(Context context, String sdk, String stage, IAction1<PrivacyStatus> callback, AdvertisingImpl impl) {
        // The stage is set first, then the callback is added; a null callback only sets the stage.
        impl.updatePrivacyStage(sdk, stage);
        if (callback != null) {
            impl.addPrivacyCallback(sdk, callback);
        }
    }

    /**
     * Sets a starting SDK's privacy stage "started", then "added" with its privacy callback. The
     * SDK takes consent before it starts, so a privacy status known now is applied first.
     */
    public static void addPrivacyCallbackAndBroadcast(Context context, String sdk, PrivacyStatus privacyStatus, IAction1<PrivacyStatus> callback, AdvertisingImpl impl) {
        impl.updatePrivacyStage(sdk, "started");
        if (privacyStatus != null) {
            // The callback must not be null whenever privacyStatus is set. The order is stage
            // "started", then the known status applied, then stage "added".
            callback.apply(privacyStatus);
        }
        updatePrivacyInfoAndBroadcast(context, sdk, "added", callback, impl);
    }
}
