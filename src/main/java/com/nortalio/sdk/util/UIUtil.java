/*
 * Reads the default display's width and height in pixels through the activity's window manager.
 */
package com.nortalio.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class UIUtil {

    /**
     * Screen size in pixels: {width, height}.
     */
    public static int[] getXY(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
