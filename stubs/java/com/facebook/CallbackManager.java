// Stand-in for the Facebook SDK's CallbackManager: turns the stand-in sign-in screen's result into the login callback.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nortalio.stubs.SignInActivity;

public class CallbackManager {
    /** Set by LoginManager.registerCallback. */
    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String id = SignInActivity.accountOf(data);
        // Unlike the SDK, which also reports failures through onError, this stub only ever calls
        // onCancel or onSuccess.
        if (id == null) {
            loginCallback.onCancel();
        } else {
            AccessToken token = new AccessToken(id);
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
