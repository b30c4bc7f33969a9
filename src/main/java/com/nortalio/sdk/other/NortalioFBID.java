/*
 * Gets the Facebook user ID and reports it through GBSdkAPI.notifyChanged as an FBIDResult of type
 * FBID, then finishes. If GBSdkAPI already holds a facebookID, it reports success at once without
 * logging in. Otherwise it starts a Facebook login asking for the email read permission. The
 * success callback stores the ID in GBSdkAPI.facebookID, so later launches take the fast path.
 * Success, cancel and error each send one result and finish the activity.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nortalio.sdk.callback.FBIDResult;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.util.ResourceUtil;

import java.util.Arrays;

public class NortalioFBID extends Activity {

    private CallbackManager callbackManager;
    /**
     * Reference to this activity, used by the login callbacks to finish it.
     */
    private NortalioFBID mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"activity_nortalio_fbid"));
        mActivity = this;

        Log.d("CH_log", "getFbID");
        // One result object serves both the fast path and the login callbacks. Each callback fills
        // in the code, the message and either the ID or a status.
        FBIDResult fbidResult = new FBIDResult();
        fbidResult.setType(GBConstants.GBCallbackType.FBID);

        if (GBSdkAPI.getInstance().facebookID != null) {
            Log.d("CH_log", "facebookID != null");
            fbidResult.setCode(GBConstants.RESPONSE_SUCCESS);
            fbidResult.setMessage("返回成功");
            fbidResult.setFacebookID(GBSdkAPI.getInstance().facebookID);
            GBSdkAPI.getInstance().notifyChanged(fbidResult);
            mActivity.finish();
        }else {
            Log.d("CH_log", "facebookID == null");

            callbackManager = CallbackManager.Factory.create();
            // Login starts before the callback is registered. This works because the outcome only
            // arrives later through onActivityResult, which feeds callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("email"));
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            GBLog.i("facebook getUserID success" + loginResult.toString());
                            Log.d("CH_log", "loginResult fb UserId : " + loginResult.getAccessToken().getUserId());

                            // Stored on the SDK singleton so the next request skips the login.
                            GBSdkAPI.getInstance().facebookID = loginResult.getAccessToken().getUserId();


                            fbidResult.setCode(GBConstants.RESPONSE_SUCCESS);
                            fbidResult.setMessage("返回成功");
                            fbidResult.setFacebookID(GBSdkAPI.getInstance().facebookID);
                            GBSdkAPI.getInstance().notifyChanged(fbidResult);
                            mActivity.finish();

                        }

                        @Override
                        public void onCancel() {
                            Log.d("CH_log", "facebookID onCancel");

                            // Cancel and error set a status string; the success path leaves it
                            // unset.
                            fbidResult.setCode(GBConstants.RESPONSE_CANCEL);
                            fbidResult.setMessage("取消");
                            fbidResult.setStatus("cancel");

                            GBSdkAPI.getInstance().notifyChanged(fbidResult);
                            mActivity.finish();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d("CH_log", "facebookID onError "+ error);

                            fbidResult.setCode(GBConstants.RESPONSE_FAIL);
                            fbidResult.setMessage("返回失败");
                            fbidResult.setStatus("Failure");
                            GBSdkAPI.getInstance().notifyChanged(fbidResult);
                            mActivity.finish();
                        }
                    });
        }
    }

    /**
     * Passes login results to the Facebook SDK, which then calls the callback registered in
     * onCreate. callbackManager is assigned only on the login path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 將該Activity的結果傳給 callbackManager.onActivityResult 處理。
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
