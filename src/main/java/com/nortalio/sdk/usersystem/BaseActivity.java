package com.nortalio.sdk.usersystem;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's activities: a FragmentActivity, so they can host the support fragments.
 */
public class BaseActivity extends FragmentActivity {
}
