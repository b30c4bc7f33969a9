// Stand-in for Google Sign-In's GoogleSignInClient: its sign-in intent opens the stand-in sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.nortalio.stubs.SignInActivity;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return SignInActivity.intent(activity, "google");
    }
}
