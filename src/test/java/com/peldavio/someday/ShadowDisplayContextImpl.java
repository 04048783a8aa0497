package com.peldavio.someday;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The Robolectric host's contexts are not tied to a display, so Context.getDisplay() (which the
 * app's ScreenUtils calls on an activity, as a device allows) would throw; here every context
 * answers with the host's one display.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowDisplayContextImpl extends ShadowContextImpl {
    @Implementation(minSdk = 30)
    protected Display getDisplay() {
        DisplayManager displays = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        return displays.getDisplay(Display.DEFAULT_DISPLAY);
    }
}
