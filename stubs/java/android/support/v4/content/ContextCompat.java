// Stand-in for support-v4's ContextCompat (absent from r7): the permission check over the framework's own call.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Needs API 23 here, unlike support-v4, which works on every level.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
