/*
 * Mutable holder; its volatile field makes a Tapjoy connect state written on one thread visible to
 * readers on others.
 */
package csdk.gluads;

import csdk.gluads.tapjoy.TapjoyConnectState;

/**
 * State handed between the SDK set-up steps and the managers built after them.
 */
public class CustomSettings {
    public volatile TapjoyConnectState tapjoyConnectState;
}
