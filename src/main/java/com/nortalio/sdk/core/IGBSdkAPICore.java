package com.nortalio.sdk.core;

import android.app.Activity;

/**
 * Core SDK calls: one-time setup, login with an external token, and an init check.
 */
public interface IGBSdkAPICore {
    void init(Activity activity, String appId, String appKey, String channelId, String region, int orientation, Boolean isDebug, Boolean isTest);

    void commonLogin(Activity activity, String loginType, String token);

    boolean isInit();
}
