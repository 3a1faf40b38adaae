/*
 * Package-scoped broadcaster, held as a singleton tied to the application context.
 */
package csdk.gluads.util.broadcastmanager;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the ads' broadcasts to this app's own receivers only.
 */
public class GluBroadcastManager implements IBroadcastManger {
    private static GluBroadcastManager sInstance;
    private final Context mContext;

    private GluBroadcastManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GluBroadcastManager getInstance(Context context) {
        // Rebuilt when the caller's application context differs from the stored one, so the
        // instance always matches the latest caller's application.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new GluBroadcastManager(context);
        }
        return sInstance;
    }

    /**
     * Package-restricted broadcasts need nothing beyond the platform.
     */
    public static boolean isSupported() {
        return true;
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // setPackage limits delivery to receivers in this app's package; it also changes the
        // intent the caller passed in.
        mContext.sendBroadcast(intent.setPackage(mContext.getPackageName()));
    }
}
