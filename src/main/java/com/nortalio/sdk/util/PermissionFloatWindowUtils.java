package com.nortalio.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * One shared checker. It holds no state.
 */
public class PermissionFloatWindowUtils {
    private static PermissionFloatWindowUtils instance;

    public static synchronized PermissionFloatWindowUtils getInstance() {
        if (instance == null) {
            instance = new PermissionFloatWindowUtils();
        }
        return instance;
    }

    /**
     * From Android 6.0 drawing over other apps needs the user's consent; before it is granted at install.
     */
    public boolean checkCanShowFloatWindow(Context context) {
        // Settings.canDrawOverlays exists only from API 23, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
