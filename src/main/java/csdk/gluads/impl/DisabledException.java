/*
 * A checked exception with the fixed message "Disabled." for an SDK that is turned off.
 */
package csdk.gluads.impl;

/**
 * Fails the start-up future of an SDK that is turned off.
 */
public class DisabledException extends Exception {
    public DisabledException() {
        super("Disabled.");
    }
}
