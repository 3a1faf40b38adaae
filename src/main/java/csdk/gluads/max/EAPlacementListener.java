/*
 * Holds one placement name, read and written atomically, for SDK listener subclasses; it must be
 * set before showing so later callbacks can read it.
 */
package csdk.gluads.max;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of the SDK listeners: remembers the placement being shown, so callbacks that carry no
 * placement report under it.
 */
public class EAPlacementListener {
    private final AtomicReference<String> mShowingPlacement = new AtomicReference<>();

    public String showingPlacement() {
        return mShowingPlacement.get();
    }

    public void setShowingPlacement(String placement) {
        mShowingPlacement.set(placement);
    }
}
