/*
 * Same network callback shape, but the response arrives already parsed as a JSONObject.
 */
package com.nortalio.sdk.callback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface IGBNetJsonCallback {
    void onResponse(JSONObject response);
    void onError(VolleyError volleyError);
}
