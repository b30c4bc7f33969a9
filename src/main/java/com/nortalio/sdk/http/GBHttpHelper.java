/*
 * Talks to the game server for the SDK's features: app init, each login kind, password and binding
 * changes, SMS codes, orders and purchase checks, treasure codes and support questions. Each call
 * builds form fields with params and sends them with post; the JSON reply is then read into typed
 * results pushed through GBSdkAPI.notifyChanged (init, login) or into a plain Result handed to the
 * caller's IGBCallback by answer. State lives in the public fields of the single instance. The
 * accessToken from init goes with each login and with the password finder, while the
 * loginAccessToken from a login goes as "token" with the later account, pay, treasure and support
 * calls, so these calls depend on init and then a login having answered.
 */
package com.nortalio.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.IGBNetJsonCallback;
import com.nortalio.sdk.callback.InitResult;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.customerservice.QuestionBean;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.other.GBBroadcastReceiver;
import com.nortalio.sdk.payment.GooglePay;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.usersystem.common.AutoLoginFragment;
import com.nortalio.sdk.usersystem.common.CommonLoginFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's client of its game server. Every request is a form POST through Volley to the base
 * address (system property "nortalio.server.url", else https://api.<main url>) plus a path; the
 * answer is a JSON object whose "code" 0 means success and whose "message" is shown to the player.
 */
public class GBHttpHelper {

    /**
     * Created lazily by the synchronized getInstance; the constructor is private, so every caller
     * shares these fields.
     */
    private static GBHttpHelper instance;

    /**
     * Set by initRequest and sent with the order and treasure calls; getSomethingBeforeInit and
     * af_event_backup send GBSdkAPI's gameCode instead.
     */
    public String gameCode;
    public boolean isLogin;
    public boolean isInit;
    /**
     * The app token from /oauth/token; loginRequest sends it as access_token, and it is an empty
     * string there until init has answered with code 0.
     */
    public String accessToken;
    /**
     * The player's token from a login reply's "token" field; it is sent as "token" by the account,
     * SMS, pay, treasure and support calls, and refreshTokenRequest replaces it.
     */
    public String loginAccessToken;
    public String userId;
    public String payKey;
    public String agreeBook1;
    public String agreeBook2;
    /**
     * False when the config reply lacks the key, since optBoolean defaults to false.
     */
    public boolean isReviewVersion;
    public String memRuleUrl;
    public String noticeUrl;
    public String fansUlr;

    /**
     * Hands agreement texts that arrive after AgreeActivity opened on to it; AgreeActivity puts
     * itself in.
     */
    public final GBBroadcastReceiver agreeReceiver = new GBBroadcastReceiver();
    /**
     * Action of the local broadcast that tells the agreement screen the config reply is handled;
     * the intent carries no extras, and the texts are left in agreeBook1 and agreeBook2.
     */
    private static final String AGREE_TEXT_ACTION = "com.nortalio.sdk.AGREE_TEXT";

    /**
     * Created on the first post from the application context, so the queue does not hold on to an
     * activity.
     */
    private RequestQueue queue;

    private GBHttpHelper() {
    }

    public static synchronized GBHttpHelper getInstance() {
        if (instance == null) {
            instance = new GBHttpHelper();
        }
        return instance;
    }

    /**
     * Fetches the texts and addresses shown before login. Until the player has agreed, the
     * agreement screen opens at once and gets the texts by broadcast; once agreed, init follows.
     */
    public void getSomethingBeforeInit() {
        final Activity act = GBSdkAPI.getInstance().mActivity;
        // Whether the player has agreed is read before the request, so the reply acts on the state
        // at call time, not on an agreement given while the request was out.
        final boolean agreed = act.getSharedPreferences("GBDemo", Context.MODE_PRIVATE).getBoolean("user_agree", false);
        if (!agreed) {
            // The receiver is registered before the request goes out, so the broadcast that
            // afterConfig sends after the reply always has a listener registered.
            LocalBroadcastManager.getInstance(act).registerReceiver(agreeReceiver, new IntentFilter(AGREE_TEXT_ACTION));
            GBSdkAPI.getInstance().agreeShow();
        }
        post("/sdk/config", params("gameCode", GBSdkAPI.getInstance().gameCode), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                // optString with a null fallback keeps a missing text null instead of an empty
                // string.
                agreeBook1 = json.optString("agreeBook1", null);
                agreeBook2 = json.optString("agreeBook2", null);
                isReviewVersion = json.optBoolean("isReviewVersion");
                memRuleUrl = json.optString("memRuleUrl", null);
                noticeUrl = json.optString("noticeUrl", null);
                fansUlr = json.optString("fansUrl", null);
                afterConfig(act, agreed);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A failed config fetch still moves on, so init or the agreement screen's
                // broadcast happens with whatever texts were set before.
                afterConfig(act, agreed);
            }
        });
    }

    private void afterConfig(Activity act, boolean agreed) {
        if (agreed) {
            GBSdkAPI sdk = GBSdkAPI.getInstance();
            // Init takes its credentials from GBSdkAPI, not from the caller of
            // getSomethingBeforeInit.
            initRequest(act, sdk.mClientId, sdk.mClientSecret, sdk.gameCode, sdk.payKey);
        } else {
            // A player who has not agreed gets no init from here; the agreement screen is only
            // told that the config step is over.
            LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(AGREE_TEXT_ACTION));
        }
    }

    /**
     * Gets the app's access token and reports INIT; a network error reaches the listeners' onError.
     */
    public void initRequest(Activity act, String clientId, String clientSecret, String gameCode, String payKey) {
        // Stored before the request, so gameCode and payKey hold the new values even if init
        // fails.
        this.gameCode = gameCode;
        this.payKey = payKey;
        post("/oauth/token", params("client_id", clientId, "client_secret", clientSecret, "gameCode", gameCode), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                // A reply without "code" counts as 2, a failure; every reply check below uses the
                // same default.
                int code = json.optInt("code", 2);
                if (code == 0) {
                    accessToken = json.optString("access_token");
                    // isInit and accessToken change only on code 0, so a failed init keeps any
                    // earlier token.
                    isInit = true;
                }
                // The user id is empty at init; expires and expires_in fall back to -1 when they
                // are missing.
                InitResult result = new InitResult(json.optString("message"), code, "", json.optString("access_token"),
                        json.optString("token_type"), json.optInt("expires", -1), json.optInt("expires_in", -1));
                // The 7-argument constructor leaves the type DEFAULT.
                result.setType(GBConstants.GBCallbackType.INIT);
                result.setStatus(code == 0 ? "success" : "fail");
                // Both success and a server refusal go to notifyChanged; only a failure of post
                // itself (network, HTTP status or a body that is not JSON) goes to
                // notifyChangeError.
                GBSdkAPI.notifyChanged(result);
            }

            @Override
            public void onError(VolleyError volleyError) {
                GBSdkAPI.notifyChangeError(volleyError);
            }
        });
    }

    public void commonLoginRequest(Activity act, String userName, String pwd) {
        // Login type 1; the typed account and password are stored for the next auto-login.
        loginRequest(act, "/user/login", params("account", userName, "password", pwd), 1, store(userName, pwd, null, null, null));
    }

    public void touristInRequest(Activity act) {
        String device = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Guest login is keyed by the phone's ANDROID_ID; the stored pwd is the marker
        // "is_tourist_login" and user_name is left empty, so loginSuccess stores the server's
        // accName there.
        loginRequest(act, "/user/guest", params("device", device), 4, store(null, "is_tourist_login", null, null, null));
    }

    public void facebookLoginRequest(Activity act, String fbId, String fbName) {
        // The third-party name is also stored as user_name, with an empty password, and store sets
        // the flag for this kind.
        loginRequest(act, "/user/facebook", params("id", fbId, "name", fbName), 2, store(fbName, "", "facebook", fbId, fbName));
    }

    public void googleLoginRequest(Activity act, String googleId, String googleName) {
        loginRequest(act, "/user/google", params("id", googleId, "name", googleName), 6, store(googleName, "", "google", googleId, googleName));
    }

    public void lineLoginRequest(Activity act, String lineId, String lineName) {
        loginRequest(act, "/user/line", params("id", lineId, "name", lineName), 7, store(lineName, "", "line", lineId, lineName));
    }

    /**
     * Registers a phone (checked against the SMS code) or e-mail account; the new account ends
     * logged in.
     */
    public void signInRequest(Activity act, String account, String pwd, String smsCode, String smsRegId) {
        // Registration runs through loginRequest with type 3, so a successful sign-up takes the
        // same loginSuccess path as a login.
        loginRequest(act, "/user/register", params("account", account, "password", pwd, "smsCode", smsCode, "smsRegId", smsRegId),
                3, store(account, pwd, null, null, null));
    }

    /**
     * The values AutoLoginFragment reads to log in again by the same kind.
     */
    private Map<String, String> store(String userName, String pwd, String kind, String id, String name) {
        // Every kind flag starts at "0", so a later login of another kind overwrites the earlier
        // kind's flag; null values become empty strings.
        Map<String, String> map = params("user_name", userName, "pwd", pwd, "facebook_login", "0", "google_login", "0", "line_login", "0");
        if (kind != null) {
            // Example: kind "facebook" gives facebook_login=1, fb_id and fb_name, while kind
            // "google" gives google_login=1, google_id and google_name.
            String key = kind.equals("facebook") ? "fb" : kind;
            map.put(kind + "_login", "1");
            map.put(key + "_id", id);
            map.put(key + "_name", name);
        }
        return map;
    }

    private void loginRequest(final Activity act, String path, Map<String, String> params, final int loginType, final Map<String, String> store) {
        // Added to the caller's map here so that every login kind sends it; a null token is sent
        // as an empty string.
        params.put("access_token", accessToken == null ? "" : accessToken);
        post(path, params, new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                if (json.optInt("code", 2) == 0) {
                    loginSuccess(act, json, loginType, store);
                } else {
                    loginFail(act, json.optString("message"), loginType);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network error or a body that is not JSON reports the same LOGIN failure, with
                // a fixed message in place of the server's.
                loginFail(act, "網路異常", loginType);
            }
        });
    }

    /**
     * The one end of every login kind.
     */
    private void loginSuccess(Activity act, JSONObject json, int loginType, Map<String, String> store) {
        // The login state, uid and tokens are set before notifyChanged, so a listener reacting to
        // the LOGIN result already sees them.
        isLogin = true;
        userId = json.optString("uid");
        loginAccessToken = json.optString("token");
        String accName = json.optString("accName");
        // Guest login stores an empty user_name, and the server's accName fills it; user_name2
        // gets accName on every success.
        if (store.get("user_name").equals("")) {
            store.put("user_name", accName);
        }
        store.put("user_name2", accName);
        // Credentials are written only on success, so a failed login leaves the stored ones as
        // they were.
        ShareFileUtil.setSharePerence(act, store);
        // Defaults to "0" when the reply has no isBindingAcc.
        GBSdkAPI.getInstance().isBindingAcc = json.optString("isBindingAcc", "0");

        LoginResult result = new LoginResult();
        result.setCode(GBConstants.RESPONSE_SUCCESS);
        result.setStatus("success");
        result.setMessage(json.optString("message"));
        result.setType(GBConstants.GBCallbackType.LOGIN);
        result.setUserId(userId);
        result.setUserName(accName);
        result.setLoginType(loginType);
        GBSdkAPI.notifyChanged(result);

        // The first-user event is logged, with this login type, only when the reply marks the
        // first login.
        if (json.optBoolean("isFirst")) {
            GBSdkAPI.getInstance().logFirstUserTypeEvent(loginType);
        }
        GBAppsFlyer.getIntance(act).event4AfterLogin();
        GBSdkAPI.getInstance().doRefreshToken();

        // The welcome screen is a new NortalioLoginActivity; a login started from that activity
        // closes it, while one started from another activity leaves that one open under the
        // welcome screen.
        Intent intent = new Intent(act, NortalioLoginActivity.class);
        intent.putExtra("login_key", "welcome");
        intent.putExtra("user_name", store.get("user_name"));
        intent.putExtra("user_name2", accName);
        intent.putExtra("type", loginType);
        act.startActivity(intent);
        if (act instanceof NortalioLoginActivity) {
            act.finish();
        }
    }

    private void loginFail(Activity act, String message, int loginType) {
        Log.d("CH_log", "login fail : " + message);
        CustomerToast.showToast(act, message);
        // No user id or name is set on failure; the listener gets RESPONSE_FAIL, the message and
        // the login type.
        LoginResult result = new LoginResult();
        result.setCode(GBConstants.RESPONSE_FAIL);
        result.setStatus("fail");
        result.setMessage(message);
        result.setType(GBConstants.GBCallbackType.LOGIN);
        result.setLoginType(loginType);
        GBSdkAPI.notifyChanged(result);
        redraw(act);
    }

    /**
     * Redraws the screen in the login activity's container, whose onDestroyView dismisses the
     * progress dialog it opened. A refused auto-login shows the login screen instead of retrying.
     */
    private void redraw(Activity act) {
        // Only a FragmentActivity has a support fragment container to refresh; any other activity
        // is left as it is after the toast.
        if (act instanceof FragmentActivity) {
            int id = ResourceUtil.getId(act, "nortalio_details");
            FragmentManager fm = ((FragmentActivity) act).getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(id);
            if (fragment instanceof AutoLoginFragment) {
                // commitAllowingStateLoss lets the change go through even when the reply arrives
                // after the activity saved its state, where commit would throw.
                fm.beginTransaction().replace(id, CommonLoginFragment.getInstance()).commitAllowingStateLoss();
            } else if (fragment != null) {
                // Detaching and then attaching rebuilds the same fragment's view without creating
                // a new fragment, so the fragment object and its fields stay.
                fm.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
            }
        }
    }

    public void findPasswordRequest(final Activity act, String account) {
        // Sent with the app token from init rather than a login token; the server's message is
        // shown whatever the code.
        post("/user/password/find", params("access_token", accessToken, "account", account), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                CustomerToast.showToast(act, json.optString("message"));
            }

            @Override
            public void onError(VolleyError volleyError) {
                CustomerToast.showToast(act, "網路異常");
            }
        });
    }

    public void updatePasswordRequest(final Activity act, String oldPwd, final String newPwd) {
        post("/user/password/update", params("token", loginAccessToken, "oldPwd", oldPwd, "newPwd", newPwd), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                CustomerToast.showToast(act, json.optString("message"));
                if (json.optInt("code", 2) == 0) {
                    // On success only the new pwd is written for auto-login and the screen closes;
                    // a refusal or a network error redraws it instead.
                    ShareFileUtil.setSharePerence(act, params("pwd", newPwd));
                    act.finish();
                } else {
                    redraw(act);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CustomerToast.showToast(act, "網路異常");
                redraw(act);
            }
        });
    }

    /**
     * Binds an e-mail and password to the guest account, which then logs in with that e-mail.
     */
    public void bindAccountRequest(final Activity act, final String mail, final String pwd) {
        post("/user/bind/mail", params("token", loginAccessToken, "mail", mail, "password", pwd), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                CustomerToast.showToast(act, json.optString("message"));
                if (json.optInt("code", 2) == 0) {
                    // store with no kind resets every third-party flag to "0", so the next
                    // auto-login uses the e-mail and password; user_name2 is set here because
                    // store does not set it.
                    Map<String, String> map = store(mail, pwd, null, null, null);
                    map.put("user_name2", mail);
                    ShareFileUtil.setSharePerence(act, map);
                    GBSdkAPI.getInstance().isBindingAcc = "1";
                    act.finish();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CustomerToast.showToast(act, "網路異常");
            }
        });
    }

    public void bindPhoneAcc(final IGBCallback cb, String accName, String pwd, String smsCode, String countryCode, String phone) {
        post("/user/bind/phone", params("token", loginAccessToken, "accName", accName, "password", pwd, "smsCode", smsCode,
                "countryCode", countryCode, "phone", phone), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                // The binding flag changes only on code 0; the caller gets the Result either way.
                Result result = result(json);
                if (result.getCode() == 0) {
                    GBSdkAPI.getInstance().isBindingAcc = "1";
                }
                cb.onResponse(result);
            }

            @Override
            public void onError(VolleyError volleyError) {
                cb.onError(volleyError);
            }
        });
    }

    /**
     * type: 0 bind a phone to the account, 1 register, 2 bind a phone account.
     */
    public void sentPhoneRequest(IGBCallback cb, String countryCode, String phone, String uid, String accId, int type) {
        // uid and accId may be null and are then sent empty; type is sent as its decimal text.
        post("/sms/send", params("token", loginAccessToken, "countryCode", countryCode, "phone", phone, "uid", uid,
                "accId", accId, "type", String.valueOf(type)), answer(cb));
    }

    public void vertifyPhoneRequest(IGBCallback cb, String countryCode, String phone, String uid, String accId, String code) {
        post("/sms/verify", params("token", loginAccessToken, "countryCode", countryCode, "phone", phone, "uid", uid,
                "accId", accId, "code", code), answer(cb));
    }

    /**
     * Opens the personal info screen with the account's data, or personal_info_fail.
     */
    public void PersonalInfoRequest(final Activity act) {
        post("/user/info", params("token", loginAccessToken), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                // A refused reply and a network error both lead to the failure screen.
                showPersonalInfo(act, json.optInt("code", 2) == 0 ? json : null);
            }

            @Override
            public void onError(VolleyError volleyError) {
                showPersonalInfo(act, null);
            }
        });
    }

    private void showPersonalInfo(Activity act, JSONObject json) {
        Intent intent = new Intent(act, NortalioLoginActivity.class);
        if (json != null) {
            intent.putExtra("login_key", "personal_info");
            // Each listed key is copied as a string extra; a key missing from the reply becomes an
            // empty string, because optString returns one.
            for (String key : new String[]{"Uid", "AccID", "AccName", "AccBirthday", "AccEmail", "AccIDNo", "AccMobile", "StoredFlag"}) {
                intent.putExtra(key, json.optString(key));
            }
        } else {
            intent.putExtra("login_key", "personal_info_fail");
        }
        act.startActivity(intent);
    }

    /**
     * Gives the login token a new value; cb may be null (the refresh timer).
     */
    public void refreshTokenRequest(final IGBCallback cb) {
        post("/oauth/refresh", params("token", loginAccessToken), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                Result result = result(json);
                if (result.getCode() == 0) {
                    // The new token replaces loginAccessToken only on code 0; after a refusal or
                    // an error the old one stays in use.
                    loginAccessToken = json.optString("token");
                }
                if (cb != null) {
                    cb.onResponse(result);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (cb != null) {
                    cb.onError(volleyError);
                }
            }
        });
    }

    /**
     * Fills PayResult.getInStance() with the server's order id and the bundle's order data.
     */
    public void getGooglePlayOrderIdRequest(final Bundle bundle, final IGBCallback cb) {
        // Every order field is read from the bundle as a string, and a missing one is sent empty.
        post("/pay/order", params("token", loginAccessToken, "gameCode", gameCode, "sku", bundle.getString("sku"),
                "amount", bundle.getString("amount"), "productName", bundle.getString("productName"),
                "orderNumber", bundle.getString("orderNumber"), "payextinfo", bundle.getString("payextinfo"),
                "serverId", bundle.getString("serverId"), "roleId", bundle.getString("roleId")), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                // PayResult is shared through getInStance, so this reply overwrites the previous
                // order's fields, and verifyOrderRequest later reads the server order id from it.
                PayResult payResult = PayResult.getInStance();
                payResult.setCode(json.optInt("code", 2));
                payResult.setMessage(json.optString("message"));
                payResult.setStatus(payResult.getCode() == 0 ? "success" : "fail");
                payResult.setType(GBConstants.GBCallbackType.PAY);
                payResult.setNortalioOrderId(json.optString("orderId"));
                payResult.setCpOrderId(bundle.getString("orderNumber"));
                payResult.setExtInfo(bundle.getString("payextinfo"));
                // A missing or non-numeric amount sets 0; Integer.parseInt throws
                // NumberFormatException for null as well.
                try {
                    payResult.setAmount(Integer.parseInt(bundle.getString("amount")));
                } catch (NumberFormatException e) {
                    payResult.setAmount(0);
                }
                cb.onResponse(payResult);
            }

            @Override
            public void onError(VolleyError volleyError) {
                cb.onError(volleyError);
            }
        });
    }

    /**
     * Has the server check the purchase of the current order; getPrice() and getRevenue() carry
     * its answer. A network error is retried up to 3 sends in all (GBSdkAPI.countOfVerifyOrder).
     */
    public void verifyOrderRequest(final IGBCallback cb) {
        GooglePay pay = GooglePay.getInStance();
        // The purchase fields are read from GooglePay's shared instance at call time, so the
        // bought purchase has to be recorded there before this call.
        post("/pay/verify", params("token", loginAccessToken, "orderId", PayResult.getInStance().getNortalioOrderId(),
                "googleOrderId", pay.google_orderId, "purchaseToken", pay.purchaseToken, "purchaseTime", pay.purchaseTime,
                "purchaseState", pay.purchaseState, "serverId", pay.serverId), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                cb.onResponse(result(json));
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The counter lives on GBSdkAPI and is pre-incremented: from 0, the first failure
                // makes it 1 and resends, the second makes it 2 and resends, and the third makes
                // it 3 and reports the error. A server answer, even a refusal, is never retried.
                if (++GBSdkAPI.getInstance().countOfVerifyOrder < 3) {
                    verifyOrderRequest(cb);
                } else {
                    cb.onError(volleyError);
                }
            }
        });
    }

    public void pushServerIdRequest(String serverId) {
        final GBSdkAPI sdk = GBSdkAPI.getInstance();
        post("/game/enter", params("token", loginAccessToken, "serverId", serverId, "roleId", sdk.roleID,
                "roleName", sdk.roleName, "roleLevel", sdk.roleLevel), new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                Log.d("CH_log", "pushServerIdRequest : " + json);
                if (json.optInt("code", 2) == 0) {
                    // The enter-game event is logged only when the server accepts; any other
                    // outcome is only written to the log, and no one is called back.
                    GBAppsFlyer.getIntance(sdk.mActivity).event5AfterEnterGame();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.d("CH_log", "pushServerIdRequest error : " + volleyError);
            }
        });
    }

    public void af_event_backup(IGBCallback cb, int event) {
        Activity act = GBSdkAPI.getInstance().mActivity;
        // Sends the device's ANDROID_ID and the userId of the last successful login, which is
        // empty before any login.
        post("/event/backup", params("gameCode", GBSdkAPI.getInstance().gameCode, "event", String.valueOf(event),
                "device", Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID), "userId", userId), answer(cb));
    }

    public void thirdPayRequest(Activity act, IGBCallback cb) {
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        post("/pay/third", params("token", loginAccessToken, "gameCode", gameCode, "serverId", sdk.serverId,
                "roleID", sdk.roleID, "roleName", sdk.roleName), answer(cb));
    }

    public void getTreasureLists(IGBCallback cb) {
        post("/treasure/list", params("token", loginAccessToken, "gameCode", gameCode), answer(cb));
    }

    public void getHaveTreasureLists(IGBCallback cb) {
        post("/treasure/claimed", params("token", loginAccessToken, "gameCode", gameCode), answer(cb));
    }

    /**
     * The claimed code comes back as the result's message.
     */
    public void getTreasureCode(IGBCallback cb, String serID) {
        post("/treasure/claim", params("token", loginAccessToken, "gameCode", gameCode, "SerID", serID), answer(cb));
    }

    public void sendQuestionRequest(QuestionBean bean, IGBCallback cb) {
        // userId comes from this helper's last login, not from the bean.
        post("/customer/question", params("token", loginAccessToken, "subject", bean.getSubject(), "content", bean.getContent(),
                "email", bean.getSendEmail(), "serverId", bean.getServerId(), "roleName", bean.getChaName(),
                "account", bean.getAcctel(), "userId", userId), answer(cb));
    }

    private Result result(JSONObject json) {
        // Shared builder for plain replies: the type stays DEFAULT, userId is the logged-in one,
        // and a missing price or revenue reads as 0.
        Result result = new Result(json.optString("message"), json.optInt("code", 2), userId, GBConstants.GBCallbackType.DEFAULT);
        result.setStatus(result.getCode() == 0 ? "success" : "fail");
        result.setData(json.optJSONArray("data"));
        result.setPrice(json.optInt("price"));
        result.setRevenue(json.optInt("revenue"));
        return result;
    }

    private IGBNetJsonCallback answer(final IGBCallback cb) {
        // Turns a JSON reply into a Result for IGBCallback; errors, including a body that is not
        // JSON, pass through unchanged.
        return new IGBNetJsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                cb.onResponse(result(json));
            }

            @Override
            public void onError(VolleyError volleyError) {
                cb.onError(volleyError);
            }
        };
    }

    /**
     * Form fields from name/value pairs; a null value is sent empty.
     */
    private Map<String, String> params(String... nameValues) {
        Map<String, String> map = new HashMap<String, String>();
        // Names and values alternate: params("a", "1", "b", null) gives {a=1, b=}. An odd count
        // throws ArrayIndexOutOfBoundsException at the last name, and a repeated name keeps the
        // later value.
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put(nameValues[i], nameValues[i + 1] == null ? "" : nameValues[i + 1]);
        }
        return map;
    }

    private void post(String path, final Map<String, String> params, final IGBNetJsonCallback cb) {
        // The system property, when set, replaces the whole base address; the path is appended
        // either way.
        String url = System.getProperty("nortalio.server.url", "https://api." + GBSdkAPI.getInstance().getMainUrl()) + path;
        Log.d("CH_log", "GBHttpHelper post " + url);
        // The queue is made on the first request, which needs GBSdkAPI's mActivity to be set by
        // then.
        if (queue == null) {
            queue = Volley.newRequestQueue(GBSdkAPI.getInstance().mActivity.getApplicationContext());
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley calls this listener on the main thread; a body that is not a JSON object
                // goes to onError as a ParseError, so callbacks only ever see parsed objects.
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    cb.onError(new ParseError(e));
                    return;
                }
                cb.onResponse(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("CH_log", "GBHttpHelper error " + volleyError);
                cb.onError(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return params;
            }
        };
        // Replies are not cached, so each call gets the server's current answer.
        request.setShouldCache(false);
        queue.add(request);
    }
}
