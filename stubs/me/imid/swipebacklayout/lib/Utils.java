/*
 * Stand-in for SwipeBackLayout's Utils (me.imid.swipebacklayout.lib is not served here):
 * only convertActivityToTranslucent, done through the platform's Activity.setTranslucent.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class Utils {

    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
