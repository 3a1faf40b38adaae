/*
 * A no-op IBroadcastManger, shared through one instance, that discards every intent it is given.
 */
package csdk.gluads.util.broadcastmanager;

import android.content.Intent;

/**
 * Sends nothing; used where broadcasts are not supported.
 */
public class DummyBroadcastManger implements IBroadcastManger {
    public static final DummyBroadcastManger INSTANCE = new DummyBroadcastManger();

    @Override
    public void sendBroadcast(Intent intent) {
    }
}
