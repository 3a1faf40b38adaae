/*
 * Keeps a list of token-handler pairs. On publish, it calls every handler whose token equals the
 * published one, synchronously on the publisher's thread and in subscription order.
 */
package csdk.gluads.eventbus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-process event bus between the ads and the rest of the app. A token names a channel:
 * an event published on it reaches every handler subscribed to it. The bus counts as connected
 * once the app side that answers the ads' requests has said so with setConnected.
 * DISCONNECTED carries nothing and is never connected.
 */
public class GluEventBus {
    public static final Object GLOBAL_TOKEN = "global";
    public static final GluEventBus SHARED = new GluEventBus(true);
    public static final GluEventBus DISCONNECTED = new GluEventBus(false);

    public interface IEventHandler {
        void handleEvent(String action, Map<String, Object> data);
    }

    private final boolean mCarries;
    private volatile boolean mConnected;
    /**
     * A copy-on-write list, so publish and unsubscribe walk a snapshot, and handlers can subscribe
     * or unsubscribe while an event is being delivered.
     */
    private final List<Object[]> mSubscriptions = new CopyOnWriteArrayList<>();

    private GluEventBus(boolean carries) {
        mCarries = carries;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        // A bus that doesn't carry events ignores setConnected(true) and stays disconnected.
        mConnected = mCarries && connected;
    }

    public void subscribe(Object token, IEventHandler handler) {
        // A bus that doesn't carry events drops subscriptions, so publishing on it reaches nobody.
        if (mCarries) {
            mSubscriptions.add(new Object[] {token, handler});
        }
    }

    public void unsubscribe(Object token, IEventHandler handler) {
        for (Object[] s : mSubscriptions) {
            // Tokens are compared with equals and handlers by identity; every matching pair is
            // removed, so a handler subscribed twice leaves with one call.
            if (s[0].equals(token) && s[1] == handler) {
                mSubscriptions.remove(s);
            }
        }
    }

    public void publish(Object token, String action, Map<String, Object> data) {
        for (Object[] s : mSubscriptions) {
            if (s[0].equals(token)) {
                ((IEventHandler) s[1]).handleEvent(action, data);
            }
        }
    }
}
