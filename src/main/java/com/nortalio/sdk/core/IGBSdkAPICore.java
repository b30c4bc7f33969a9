package com.nortalio.sdk.core;

import android.app.Activity;

/**
 * Core SDK calls: one-time setup, login with an account and its password, and an init check.
 */
public interface IGBSdkAPICore {
    void init(Activity activity, String clientId, String clientSecret, String gameCode, String payKey, int target, Boolean googleMode, Boolean is666);

    void commonLogin(Activity activity, String userName, String password);

    boolean isInit();
}
