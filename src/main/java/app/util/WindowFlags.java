/*
 * Sets or clears FLAG_SECURE on an activity's window, which keeps the window's content out of
 * screenshots; a null activity is ignored.
 */
package app.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Blocks or allows screenshots of an activity's window (FLAG_SECURE).
 */
public class WindowFlags {

    public static void preventScreenshot(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static void allowScreenshot(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
