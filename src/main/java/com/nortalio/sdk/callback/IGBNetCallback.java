/*
 * Network callback that delivers the raw response body as a String, or a VolleyError.
 */
package com.nortalio.sdk.callback;

import com.android.volley.VolleyError;

public interface IGBNetCallback {
    void onResponse(String response);

    void onError(VolleyError volleyError);
}
