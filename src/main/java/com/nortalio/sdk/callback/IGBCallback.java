/*
 * Receives SDK outcomes: typed Result objects, or an Exception on error.
 */
package com.nortalio.sdk.callback;

public interface IGBCallback {
    void onResponse(Result result);

    void onError(Exception e);
}
