// Stand-in for the vendor base SDK's cutout utility: tells whether the activity's display has a
// cutout (notch), from the window insets.
package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class CutoutUtil {

    public static boolean hasCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
