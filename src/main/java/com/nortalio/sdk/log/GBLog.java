package com.nortalio.sdk.log;

import android.util.Log;

/**
 * The SDK's own log lines, all under one tag.
 */
public class GBLog {
    /**
     * One tag for every SDK line, so a single logcat filter shows them all.
     */
    private static final String TAG = "GBLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
