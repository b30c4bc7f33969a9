// Stand-in for the Facebook SDK's AccessToken: the signed-in account's token, kept as the current one.
package com.facebook;

import java.util.ArrayList;

public class AccessToken {
    private static AccessToken current;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by a sign-in, cleared (null) by logOut; tells the running trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        // Trackers are told at once on this thread, not by broadcast.
        for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.TRACKERS)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }

    public String getUserId() {
        return userId;
    }
}
