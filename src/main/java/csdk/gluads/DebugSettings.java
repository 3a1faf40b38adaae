/*
 * Mutable holder for a single debug switch, the toast flag.
 */
package csdk.gluads;

public class DebugSettings {
    public boolean isToastEnabled;
}
