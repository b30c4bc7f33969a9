// Stand-in for the Facebook SDK's GraphRequest "me": answers id, token_for_business and email of the token's account, on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Parameters are ignored: every call answers id, token_for_business and email built from the
     * token's user id, with no network request to the Graph API as the SDK makes.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String id = token.getUserId();
            JSONObject me = new JSONObject();
            try {
                me.put("id", id);
                me.put("token_for_business", "tfb_" + id);
                me.put("email", id + "@example.com");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(me, new GraphResponse());
        });
    }
}
