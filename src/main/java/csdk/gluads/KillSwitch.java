/*
 * Plain holder with public fields; a caller waits on a network's future to learn whether that
 * network started.
 */
package csdk.gluads;

import java.util.concurrent.Future;

/**
 * The start-up futures of the ad networks; a future failed with DisabledException means the
 * network is off.
 */
public class KillSwitch {
    public Future<?> ironSourceEnabled;
    public Future<?> appLovinEnabled;
    public Future<?> tapjoyEnabled;
}
