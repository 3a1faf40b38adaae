/*
 * Classifies the current device as tablet or phone; for example, 600dp counts as a tablet and
 * 599dp as a phone.
 */
package csdk.gluads.util;

import android.content.Context;

public class DeviceUtil {
    /**
     * A tablet has a smallest screen width of at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
