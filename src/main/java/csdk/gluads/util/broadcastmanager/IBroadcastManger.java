/*
 * Sends an intent as a broadcast; each implementation decides where it goes or drops it.
 */
package csdk.gluads.util.broadcastmanager;

import android.content.Intent;

public interface IBroadcastManger {
    void sendBroadcast(Intent intent);
}
