/*
 * Receives every PlacementEvent an IAdvertising implementation emits, one call per event.
 */
package csdk.gluads;

import androidx.annotation.NonNull;

public interface IAdvertisingListener {
    void onPlacementEvent(@NonNull PlacementEvent event);
}
