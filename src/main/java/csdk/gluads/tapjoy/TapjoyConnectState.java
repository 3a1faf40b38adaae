/*
 * A synchronized flag with a single listener. set stores the value and notifies, and setListener
 * replays the current value, so a listener attached late still learns the state.
 */
package csdk.gluads.tapjoy;

/**
 * Whether Tapjoy is connecting. The factory sets it while Tapjoy.connect is in flight; its
 * listener hears each change, and is told the current value when it is set.
 */
public class TapjoyConnectState {
    public interface Listener {
        void onConnectingChanged(boolean connecting);
    }

    /**
     * Starts false, so a listener set before any set call hears false.
     */
    private boolean mConnecting;
    private Listener mListener;

    public synchronized void set(boolean connecting) {
        mConnecting = connecting;
        if (mListener != null) {
            mListener.onConnectingChanged(connecting);
        }
    }

    public synchronized void setListener(Listener listener) {
        mListener = listener;
        if (listener != null) {
            listener.onConnectingChanged(mConnecting);
        }
    }
}
