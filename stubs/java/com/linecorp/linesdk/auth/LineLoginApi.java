// Stand-in for the LINE SDK's auth.LineLoginApi: login opens the stand-in sign-in screen; its result becomes a LineLoginResult.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.nortalio.stubs.SignInActivity;

public class LineLoginApi {

    /**
     * Channel id and params are ignored.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return SignInActivity.intent(context, "line");
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        return new LineLoginResult(SignInActivity.accountOf(intent));
    }
}
