/*
 * Acts as the single entry point a game uses to drive the SDK. A lazily created singleton holds
 * the current activity, the init credentials, the role data and the pay throttle, and hands
 * network work to the GBHttpHelper singleton. init must run first with a non-null activity,
 * because it stores the HTTP helper and the analytics loggers that login, pay, doEnterGame and the
 * log*Event methods dereference. Results reach the game through a static list of IGBCallback
 * listeners, which notifyChanged and notifyChangeError walk on the caller's thread. onResume and
 * onPause keep mActivity current and show or hide the floating view, and a daemon timer refreshes
 * the token periodically once doRefreshToken starts it.
 */
package com.nortalio.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.newFloatView.FloatingView;
import com.nortalio.sdk.newFloatView.GBFloatListener;
import com.nortalio.sdk.other.GBAdvertisingIdClient;
import com.nortalio.sdk.other.NortalioDialog;
import com.nortalio.sdk.other.NortalioFBID;
import com.nortalio.sdk.other.NortalioThirdPayActivity;
import com.nortalio.sdk.payment.NortalioPayActivity;
import com.nortalio.sdk.usersystem.AgreeActivity;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowManager;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.PermissionFloatWindowUtils;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.nortalio.sdk.util.UIUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GBSdkAPI implements IGBSdkAPICore {

    /**
     * The single instance, created on the first getInstance call and never reset, so every field
     * below keeps its value across activities for the life of the process.
     */
    private static GBSdkAPI instance = null;
    public String payKey;
    /**
     * Static and shared by all callers. Listeners are notified in registration order, and a
     * listener added twice is notified twice.
     */
    private static ArrayList<IGBCallback> mListeners = new ArrayList<IGBCallback>();

    AlertDialog dialog;

    /**
     * init, commonLogin, onPause, onResume and appleSelfPermission each replace this, so it refers
     * to the activity from the latest of those calls. Toasts, dialogs and activity launches
     * elsewhere in the class go through it.
     */
    public Activity mActivity;
    /**
     * verifyOrder sets this back to 0 before each verify request.
     */
    public int countOfVerifyOrder;

    private GBHttpHelper httpHelper;
    public Boolean testFloatview = false;
    public String testIsShowNewsFirst;
    public Boolean isHaveShowNewsFirst = false;

    public String roleID;
    public String roleName;
    public String serverId;
    public String roleLevel;

    public String facebookID;
    public String imgName;

    public String ADID = "";
    public Boolean isGoogleMode = true;
    public Boolean is666 = true;
    public String payErrorCopyMsg;
    public int sendEventCode = 5;
    public int verfityEventCode = 0;


    public String mediaSource = "";
    public String isBindingAcc = "0";

    public GBAppsFlyer gbAppsFlyer;
    public AppEventsLogger logger;
    /**
     * Daemon timer, so a pending throttle task never keeps the process alive. Its only task is
     * MyTimerTask.
     */
    Timer timer = new Timer(true);
    /**
     * Pay throttle flag. pay sets it to false and MyTimerTask sets it back to true 3000 ms later,
     * so a tap inside that window only gets a toast.
     */
    Boolean canPay = true;

    public String mClientId;
    public String mClientSecret;
    public String gameCode;
    /**
     * Selects the hosts and resources returned by getMainUrl, getPicName and getAgreebook1. It
     * stays 0 until init stores a value, and 0 falls through to their default branches.
     */
    public int target;

    //待申请的权限
    public String[] permissions;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private GBSdkAPI() {

    }

    /**
     * 取得 SDK 單例
     *
     * @return
     */
    public static synchronized GBSdkAPI getInstance() {
        // Because the method is synchronized, two threads calling at the same moment still share
        // one instance.
        if (instance == null) {
            instance = new GBSdkAPI();
        }
        Log.d("CH_log", "获得GBSdkAPI");
        return instance;
    }

    //渠道标记
    private void setGoogleMode(Boolean googleMode) {
        // Only init calls this, so the mode is whatever the latest init passed. Before any init
        // the field defaults to true.
        Log.d("CH_log", "setGoogleMode : " + googleMode);
        this.isGoogleMode = googleMode;
    }

    //渠道标记
    public Boolean getGoogleMode() {
        return this.isGoogleMode;
    }

    public void registeredCallback(IGBCallback cb) {
        Log.d("CH_log", "GBSdkAPI_registeredCallback");
        // Appends without a duplicate check. unregisteredCallback removes one matching entry per
        // call, so a listener added twice needs two removals.
        mListeners.add(cb);
    }

    public void unregisteredCallback(IGBCallback listener) {
        synchronized (mListeners) {
            // Matches by reference (==), not equals, and stops after the first hit.
            for (Iterator<IGBCallback> iterator = mListeners.iterator(); iterator
                    .hasNext(); ) {
                IGBCallback i = iterator.next();
                if (i == listener) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public void logout() {
        GBLog.i("invoke:logout");
        Log.d("CH_log", "GBSdkAPI_logout");
        // If no activity has been recorded yet, nothing happens at all and listeners get no LOGOUT
        // callback.
        if (mActivity != null) {
            if (this.httpHelper != null) {
                // Clearing the flag makes isLogin() false, so pay, doEnterGame and the event
                // methods show the login-first toast instead of sending requests.
                this.httpHelper.isLogin = false;
            }
            hideNewFloatView(mActivity);
            // Stored values are cleared through ShareFileUtil before listeners hear of the logout.
            ShareFileUtil.cleanValue(mActivity);

            Result result = new Result();
            result.setMessage("logout success");
            result.setStatus("success");
            result.setType(GBConstants.GBCallbackType.LOGOUT);
            result.setCode(GBConstants.RESPONSE_SUCCESS);
            // Listeners receive type LOGOUT with RESPONSE_SUCCESS synchronously, on this same
            // thread.
            notifyChanged(result);
        }
    }

    /**
     * Runs on the caller's thread while holding the listener lock. A listener that calls
     * unregisteredCallback from inside onResponse runs on the same thread, so it re-enters the
     * lock; the loop walks a copy of the list, so that removal does not disturb it.
     */
    public static void notifyChanged(Result result) {
        synchronized (mListeners) {
            for (IGBCallback i : new ArrayList<IGBCallback>(mListeners)) {
                i.onResponse(result);
                Log.d("CH_log", "GBSdkAPI_result:" + result);
            }
        }
    }

    /**
     * Uses the same lock-and-copy pattern as notifyChanged, but hands the exception to each
     * listener's onError.
     */
    public static void notifyChangeError(Exception e) {
        synchronized (mListeners) {
            for (IGBCallback i : new ArrayList<IGBCallback>(mListeners)) {
                i.onError(e);
                Log.d("CH_log", "GBSdkAPI_error:" + e);
            }
        }
    }

    /**
     * In Google mode the flow is: throttle check, then login check, then token refresh. Only after
     * a successful refresh is the order id requested, and only with that id is NortalioPayActivity
     * opened. In the other mode the third-party pay screen opens only once a role name is set.
     */
    public void pay(final Bundle bundle) {
        if (getInstance().getGoogleMode()) {
            // A null gameCode on the helper serves as the not-initialized test. login, doEnterGame
            // and the event methods use the same check.
            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(mActivity, "尚未初始化");
            } else {
                if (!canPay) {
                    CustomerToast.showToast(mActivity, "請勿連續點擊");
                } else {
                    // The throttle is armed before the login check, so even a tap that ends in the
                    // login toast blocks pay for 3000 ms.
                    canPay = false;
                    Log.d("CH_log", "GBSdkAPI_pay");
                    timer.schedule(new MyTimerTask(), 3000);
                    if (mActivity != null) {
                        // When not logged in, only a toast is shown and no PAY callback is sent.
                        if (!httpHelper.isLogin) {
                            Log.d("CH_log", "httpHelper is not login");
                            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
                        } else {
                            // A local, so a second pay() that passes the throttle does not
                            // replace the callback of a request that has not yet been sent.
                            final IGBCallback payCallback = new IGBCallback() {
                                @Override
                                public void onResponse(Result result) {
                                    Log.d("CH_log", "getGooglePlayOrderIdRequest onResponse");
                                    // PayResult is a shared instance fetched through getInStance,
                                    // so its code reflects whatever the order-id request last
                                    // wrote into it.
                                    PayResult payResult = PayResult.getInStance();
                                    if (payResult.getCode() == 0) {
                                        Intent intent = new Intent();
                                        // The caller's bundle is changed in place. It gains the
                                        // role fields and nortalio_orderId, then becomes the
                                        // intent extras for the pay activity.
                                        bundle.putString("nortalio_orderId", payResult.getNortalioOrderId());
                                        Log.d("CH_log", "bundle : " + bundle);
                                        intent.putExtras(bundle);
                                        intent.setClass(mActivity, NortalioPayActivity.class);
                                        mActivity.startActivity(intent);
                                    } else {
                                        // A non-zero code from the order-id request is reported to
                                        // every listener as a PAY result, after the toast.
                                        CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_get_heima_oriderid_fail"));
                                        payResult.setType(GBConstants.GBCallbackType.PAY);
                                        notifyChanged(payResult);
                                    }
                                }


                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                    Log.d("CH_log", "getGooglePlayOrderIdRequest onError");
                                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_get_heima_oriderid_fail"));
                                    // Overwrites code, message and status on the same shared
                                    // PayResult before notifying, so listeners see a RESPONSE_FAIL
                                    // PAY result.
                                    PayResult payResult = PayResult.getInStance();
                                    payResult.setCode(GBConstants.RESPONSE_FAIL);
                                    payResult.setMessage("返回失败");
                                    payResult.setStatus("Failure");
                                    payResult.setType(GBConstants.GBCallbackType.PAY);
                                    notifyChanged(payResult);
                                }
                            };
                            // These values come from the last doEnterGame call. If it never ran
                            // they are null and are stored as null.
                            bundle.putString("roleId", roleID);
                            bundle.putString("roleName", roleName);
                            bundle.putString("serverId", serverId);
                            bundle.putString("roleLevel", roleLevel);

                            IGBCallback refreshTokenCallback = new IGBCallback() {
                                @Override
                                public void onResponse(Result result) {
                                    // A non-zero code stops the flow with a toast. Neither this
                                    // path nor onError sends a PAY callback, so listeners hear
                                    // nothing.
                                    if (result.getCode() != 0){
                                        CustomerToast.showToast(mActivity, "獲取token有誤");
                                    }
                                    else {
                                        Log.d("CH_log", "getGooglePlayOrderIdRequest");
                                        // The order id is requested only after the refresh
                                        // succeeds. doRefreshToken then restarts the periodic
                                        // refresh timer, so its first run is a full period from
                                        // now.
                                        httpHelper.getGooglePlayOrderIdRequest(bundle, payCallback);
                                        doRefreshToken();
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    CustomerToast.showToast(mActivity, "獲取token有誤");
                                }
                            };
                            GBHttpHelper.getInstance().refreshTokenRequest(refreshTokenCallback);

                        }
                    }

                }
            }

        } else {
            // In the non-Google mode, roleName set by doEnterGame is the only precondition. The
            // throttle timer and login check are not used here.
            if (getInstance().roleName != null) {
                // BaseFragment.isFastDoubleClick takes the place of the canPay throttle for this
                // branch.
                if (!BaseFragment.isFastDoubleClick()) {
                    Intent intent = new Intent(mActivity, NortalioThirdPayActivity.class);
                    mActivity.startActivity(intent);
                }
            } else {
                CustomerToast.showToast(mActivity, "尚未進入遊戲");
            }
        }

    }

    /**
     * One-shot task scheduled by pay. Running on the timer thread, it only re-opens the throttle.
     */
    private class MyTimerTask extends java.util.TimerTask {
        @Override
        public void run() {
            Log.d("CH_log", "Time's up");
            canPay = true;
        }
    }

    public void verifyOrder(IGBCallback cb) {
        Log.d("CH_log", "verifyOrder");
        // Resets the counter before each request so every verification starts from 0.
        countOfVerifyOrder = 0;
        httpHelper.verifyOrderRequest(cb);
    }

    @Override
    public void commonLogin(Activity act, String userName, String password) {
        Log.d("CH_log", "GBSdkAPI_Login");

        // The activity is stored before the null check, so a null argument clears mActivity.
        mActivity = act;
        if (mActivity != null) {
            try {
                // With no access token the attempt is only logged and listeners receive no LOGIN
                // callback.
                if (httpHelper.accessToken != null) {
                    // trim throws on a null user name or password, and a missing httpHelper before
                    // init throws too. Both land in the catch below.
                    httpHelper.commonLoginRequest(mActivity, userName.trim(), password.trim());
                } else {
                    Log.d("CH_log", "GBSdkAPI_error:" + "尚未INIT");
                }
            } catch (Exception e) {
                // Any exception becomes a LOGIN failure with loginType 1 and RESPONSE_FAIL, sent
                // synchronously to every listener.
                LoginResult result = new LoginResult();
                result.setType(GBConstants.GBCallbackType.LOGIN);
                result.setLoginType(1);
                result.setStatus("fail");
                result.setCode(GBConstants.RESPONSE_FAIL);
                result.setMessage("尚未認證");
                notifyChanged(result);
                Log.d("CH_log", "GBSdkAPI_error:" + e);
            }
        }
    }

    public void login() {
        GBLog.i("invoke:login");
        Log.d("CH_log", "GBSdkAPI_login");

        if (mActivity != null) {

            // Acts as a toggle: calling login while already logged in logs out instead of opening
            // the login screen.
            if (GBHttpHelper.getInstance().isLogin) {
                Log.d("CH_log", "會員已登入 GBHttpHelper.getInstance().isLogin : " + GBHttpHelper.getInstance().isLogin);
                getInstance().logout();
            } else {

                if (GBHttpHelper.getInstance().gameCode == null) {
                    CustomerToast.showToast(mActivity, "尚未初始化");
                } else {
                    // If init has not finished, a retry dialog re-sends initRequest with the
                    // client id, secret, game code and pay key that init stored.
                    if (!httpHelper.isInit) {
                        new NortalioDialog(mActivity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GBHttpHelper.getInstance().initRequest(mActivity, getInstance().mClientId, getInstance().mClientSecret, getInstance().gameCode, getInstance().payKey);
                            }
                        }, "提醒", "網路異常，請檢查網路狀態", "重試", "", NortalioDialog.GBDialogType.DEFULT2).show();
                    } else {
                        // The login_key extra tells the shared login activity which screen to
                        // show. This class uses "login", "notice" and "update_password".
                        Intent intent = new Intent();
                        intent.setClass(mActivity, NortalioLoginActivity.class);
                        intent.putExtra("login_key", "login");
                        mActivity.startActivity(intent);
                    }
                }
            }
        }
    }


    public void agreeShow() {
        GBLog.i("invoke:agree");
        Log.d("CH_log", "GBSdkAPI_agree");
        // Does nothing when no activity has been recorded.
        if (mActivity != null) {
            Intent intent = new Intent();
            intent.setClass(mActivity, AgreeActivity.class);
            mActivity.startActivity(intent);
        }
    }

    public void readNotice() {
        // Opens the same login activity as login(), selected by login_key "notice".
        Intent intent = new Intent(mActivity, NortalioLoginActivity.class);
        intent.putExtra("login_key", "notice");
        mActivity.startActivity(intent);
    }

    public void getPersonalInfo() {
        // The helper performs the request for the current activity. This method returns nothing
        // itself.
        httpHelper.PersonalInfoRequest(mActivity);
    }

    public void updatePassword() {
        Intent intent = new Intent(mActivity, NortalioLoginActivity.class);
        // Opens the shared login activity, selected by login_key "update_password".
        intent.putExtra("login_key", "update_password");
        mActivity.startActivity(intent);
    }

    /**
     * Refresh interval in seconds. A value of 0 means unset, and doRefreshToken then replaces it
     * with 3000.
     */
    public int refreshTime;
    Timer refrestTokenTimer=new Timer(true);

    public void doRefreshToken() {
        Log.d("CH_log", "doRefreshToken");
        // A cancelled Timer cannot schedule again, so the old one is discarded and a new one is
        // created. Cancelling also stops any earlier periodic refresh, so only one runs at a time.
        refrestTokenTimer.cancel();
        refrestTokenTimer=new Timer(true);
        if(refreshTime==0) {
            // 60*50 gives 3000 seconds, which is fifty minutes.
            refreshTime=60*50;
            Log.d("CH_log", "refreshTime = 60 *50");
        }

        // Delay and period are both refreshTime*1000 ms. With 3000, the first refresh comes after
        // 3,000,000 ms and then repeats every 3,000,000 ms. The int product stays in range only
        // while refreshTime is at most 2147483.
        refrestTokenTimer.schedule(new refreshTokenTimerTask(), refreshTime * 1000,refreshTime * 1000);
    }


    private class refreshTokenTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.d("CH_log", "refreshTokenTimerTask");
            // Passes a null callback, so periodic refresh results never reach the listeners.
            GBHttpHelper.getInstance().refreshTokenRequest(null);
        }
    }

    //初始化，帶入是否走google
    @Override
    public void init(Activity act, String clientId, String clientSecret, String gameCode, String payKey, int target, final Boolean googleMode, Boolean is666) {
        Log.d("CH_log", "GBSdkAPI_init");
        setGoogleMode(googleMode);
        // A four-thread pool runs a single task. Calling shutdown right after lets that task
        // finish but refuses new ones, and init does not wait for the advertising id.
        ExecutorService executor = Executors.newFixedThreadPool(4);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads act, since mActivity is only assigned below and is still null on a
                    // first init.
                    GBAdvertisingIdClient.AdInfo adInfo = GBAdvertisingIdClient.getAdvertisingIdInfo(act);
                    Log.d("CH_log", "adInfo.getId() : " + adInfo.getId());
                    // ADID is written from the pool thread, so readers see the empty string until
                    // the lookup finishes. It is also set to the empty string when the lookup
                    // throws.
                    ADID = adInfo.getId();
                } catch (Exception e) {
                    Log.d("CH_log", "adInfo.getId() e : " + e);
                    ADID = "";
                }
            }
        });
        executor.shutdown();


        mActivity = act;
        // With a null activity none of the following is stored. httpHelper then stays unset,
        // isLogin() returns false, and pay or doEnterGame will dereference null.
        if (mActivity != null) {
            this.gameCode = gameCode;
            this.mClientId = clientId;
            this.mClientSecret = clientSecret;
            this.payKey = payKey;
            this.target = target;
            this.is666 = is666;
            this.httpHelper = GBHttpHelper.getInstance();
            // logger and gbAppsFlyer are created here. logFirstUserTypeEvent, logPurchase and the
            // first-purchase methods use them without any init check.
            getInstance().logger = AppEventsLogger.newLogger(getInstance().mActivity);
            getInstance().gbAppsFlyer = GBAppsFlyer.getIntance(getInstance().mActivity);
            getInstance().gbAppsFlyer.onCreate();
            // Sends the start-app event once per init call.
            GBAppsFlyer.getIntance(act).event1StartApp();
            // Called last, after every credential field above has been set.
            GBHttpHelper.getInstance().getSomethingBeforeInit();

        }
    }


    @Override
    public boolean isInit() {
        // Reads the helper singleton directly, so it works even before init has stored httpHelper.
        return GBHttpHelper.getInstance().isInit;
    }

    public boolean isLogin() {
        // Returns false until an init with a non-null activity has stored the helper.
        if (httpHelper != null) {
            return httpHelper.isLogin;
        }
        return false;
    }

    public void onPause(Activity activity) {
        Log.d("CH_log", "GBSdkAPI_onPause");
        // The activity is recorded even while it pauses, then the floating view is removed.
        mActivity = activity;
        hideNewFloatView(activity);
    }

    public void doEnterGame(GBStatisticsParames param) {
        GBLog.i("invoke:doEnterGame");
        Log.d("CH_log", "GBSdkAPI_doEnterGame");

        // The role fields are stored before any check, so pay's non-Google branch sees roleName
        // even if the checks below fail.
        roleID = param.getRoleId();
        roleName = param.getRoleName();
        serverId = param.getServerId();
        roleLevel = param.getRoleLevel();
        if (GBHttpHelper.getInstance().gameCode == null) {
            CustomerToast.showToast(mActivity, "尚未初始化");
        } else {
            if (!httpHelper.isLogin) {
                Log.d("CH_log", "httpHelper is not login");
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
            } else {
                // Checks run in order: initialized, logged in, role name, server id. Only when all
                // pass is the server id sent. Each failure shows one toast and stops.
                if (roleName == null || roleName.equals("")) {
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_role_name_error"));
                } else if (serverId == null || serverId.equals("")) {
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_server_id_error"));
                } else {
                    httpHelper.pushServerIdRequest(serverId);
                }
            }
        }


    }


    /**
     * 記錄建立角色事件
     */
    public void logCreateRoleEvent() {
        if (GBHttpHelper.getInstance().gameCode == null) {
            CustomerToast.showToast(mActivity, "尚未初始化");
        } else {
            if (!httpHelper.isLogin) {
                Log.d("CH_log", "httpHelper is not login");
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
            } else {
                // Each call creates a new logger bound to the current mActivity, replacing the one
                // init created.
                logger = AppEventsLogger.newLogger(mActivity);
                logger.logEvent("FBSDKAppEventNameCreateRole");
                gbAppsFlyer.doGBCreateRole();
            }
        }
    }

    /**
     * 依帳號類型記錄首次使用者類型事件
     */
    public void logFirstUserTypeEvent(int userType) {
        Log.d("CH_log", "logFirstUserTypeEvent :" + userType);

        // Maps account types to event suffixes: 1 and 3 map to normal, 4 to guest, 2 to facebook,
        // 7 to line, 6 to google. Both the Facebook logger and the AppsFlyer wrapper from init
        // must already exist.
        switch (userType) {
            case 1:
            case 3:
                logger.logEvent("FBSDKAppEventNameFirstUserType_Normal");
                gbAppsFlyer.doGBFirstUserType("normal");
                break;
            case 4:
                logger.logEvent("FBSDKAppEventNameFirstUserType_Guest");
                gbAppsFlyer.doGBFirstUserType("guest");
                break;
            case 2:
                logger.logEvent("FBSDKAppEventNameFirstUserType_Facebook");
                gbAppsFlyer.doGBFirstUserType("facebook");
                break;
            case 7:
                logger.logEvent("FBSDKAppEventNameFirstUserType_Line");
                gbAppsFlyer.doGBFirstUserType("line");
                break;
            case 6:
                logger.logEvent("FBSDKAppEventNameFirstUserType_Google");
                gbAppsFlyer.doGBFirstUserType("google");
                break;
            // Any other value, such as 0 or 5, logs nothing.
            default:
                break;
        }
    }

    /**
     * 在遊戲內達成某個關卡時呼叫此事件
     */
    public void logAchievedLevelEvent(String Id) {
        if (GBHttpHelper.getInstance().gameCode == null) {
            CustomerToast.showToast(mActivity, "尚未初始化");
        } else {
            if (!httpHelper.isLogin) {
                Log.d("CH_log", "httpHelper is not login");
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
            } else {
                logger = AppEventsLogger.newLogger(mActivity);
                // The level id is appended to the event name. For example, Id "12" gives
                // "FBSDKAppEventNameAchievedLevel_12", and the same id goes to the AppsFlyer side.
                logger.logEvent("FBSDKAppEventNameAchievedLevel_" + Id);
                gbAppsFlyer.doGBAchievedLevel(Id);
            }
        }


    }

    public void logAchievedAppEvent() {

    }

    /**
     * 記錄付費事件
     */
    public void logPurchase(String orderId, int price) {
        // Reaches only the AppsFlyer side and sends no Facebook event. Unlike logCreateRoleEvent,
        // it has no init or login check.
        gbAppsFlyer.doGBPurchase(orderId, price);
    }

    /**
     * 在遊戲新玩家第一次付費時呼叫此事件
     */
    public void logFirstPurchase() {
        // No init or login check here. It relies on logger and gbAppsFlyer set by init.
        logger.logEvent("FBSDKAppEventNameFirstPurchase");
        gbAppsFlyer.doGBFirstPurchase();
    }

    /**
     * 記錄 Purchase5000 事件
     */
    public void logFirstPurchase5000() {
        // Same preconditions as logFirstPurchase: logger and gbAppsFlyer must exist.
        logger.logEvent("FBSDKAppEventNamePurchase5000");
        gbAppsFlyer.doGBFirstPurchase5000();
    }

    /**
     * 記錄 Purchase10000 事件
     */
    public void logFirstPurchase10000() {
        // Same preconditions as logFirstPurchase: logger and gbAppsFlyer must exist.
        logger.logEvent("FBSDKAppEventNamePurchase10000");
        gbAppsFlyer.doGBFirstPurchase10000();
    }

    public void doSubmitPayInfo2(GBStatisticsParames param) {
        // Only logs the parameters and sends nothing.
        Log.d("CH_log", "GBSdkAPI_doSubmitPayInfo" + ": " + param.toString());
    }

    public void hideFloatView(Activity activity) {
        Log.d("CH_log", "hideFloatView");
        // Updates checkResult as a side effect, which showFloatView2 and onResume also do.
        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
        // From Android N on, the windows are removed only when the permission check passes. Below
        // N they are removed unconditionally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (checkResult) {
                FloatWindowManager.removeSmallWindow(activity);
                FloatWindowManager.removeBigWindow(activity);
            }
        } else {
            FloatWindowManager.removeSmallWindow(activity);
            FloatWindowManager.removeBigWindow(activity);
        }
    }

    public void hideNewFloatView(Activity activity) {
        Log.d("CH_log", "hideNewFloatView");
        // When the helper reports a review version, the floating view is neither removed here nor
        // added in showNewFloatView.
        if (!GBHttpHelper.getInstance().isReviewVersion) {
            FloatingView.get().remove();
        }
    }

    public void showNewFloatView(Activity activity) {
        Log.d("CH_log", "showNewFloatView");
        if (!GBHttpHelper.getInstance().isReviewVersion) {
            // The view is added first, then the listener is set, then it is attached to the given
            // activity.
            FloatingView.get().add();
            FloatingView.get().listener(GBFloatListener.getInstance());
            FloatingView.get().attach(activity);
        }
    }

    public void showFloatView2(Activity activity) {
        Log.d("CH_log", "showFloatView2");
        // Same Android N gate as hideFloatView, but this creates only the small window.
        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (checkResult) {
                FloatWindowManager.createSmallWindow(activity);
            }
        } else {
            FloatWindowManager.createSmallWindow(activity);
        }
    }

    /**
     * Holds the most recent float-window permission result from hideFloatView, showFloatView2 or
     * onResume.
     */
    public boolean checkResult;

    public void showExitDialog(Activity act) {
        new NortalioDialog(act, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("CH_log", "showExitDialog 確定");
                // On confirm, the floating view is removed and the current activity finished
                // before the process is ended.
                hideNewFloatView(mActivity);
                mActivity.finish();
                // System.exit(0) ends the whole process, so nothing after this point runs.
                System.exit(0);
            }
        }, "離開", "是否退出遊戲？", "確定", "取消", NortalioDialog.GBDialogType.DEFULT2).show();
    }

    public void onResume(Activity activity) {
        Log.d("CH_log", "GBSdkAPI_onResume");
        Log.d("CH_log", "SDK Version : "+ activity.getResources().getString(ResourceUtil.getStringId(activity,"nortalio_sdk_version")));
        // Records the resumed activity so later toasts and launches target it.
        mActivity = activity;
        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
        // The floating view is shown only for a logged-in user. After logout, resuming leaves it
        // hidden.
        if (isLogin()) {
            Log.d("CH_log", "this.checkResult : " + checkResult);
            showNewFloatView(activity);
        }
    }

    public void appleSelfPermission(Activity act, String permission[], String msg) {
        Log.d("CH_log", "Build.VERSION.SDK_INT :" + Build.VERSION.SDK_INT);
        // Below Android M, permissions are granted at install, so a PERMISSION success is reported
        // at once with no prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity = act;
            permissions = permission;
            // The "isShow" flag in the "showPermissionMsg" preferences records whether the
            // explanation dialog was ever shown.
            Boolean isShow = mActivity.getSharedPreferences("showPermissionMsg", Context.MODE_PRIVATE).getBoolean("isShow", false);
            Log.d("CH_log", "isShow :" + isShow);
            if (isShow) {
                doPermission();
            } else {
                // The flag is committed before the dialog is shown, so the explanation appears
                // once per install even if the user cancels it. Later calls go straight to
                // doPermission.
                mActivity.getSharedPreferences("showPermissionMsg", Context.MODE_PRIVATE).edit().putBoolean("isShow", true).commit();
                new NortalioDialog(mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doPermission();
                    }
                }, "權限說明", msg, "確定", "取消", NortalioDialog.GBDialogType.DEFULT2).show();
            }

        } else {
            Result result = new Result();
            result.setCode(GBConstants.RESPONSE_SUCCESS);
            result.setType(GBConstants.GBCallbackType.PERMISSION);
            notifyChanged(result);
        }

    }

    private void doPermission() {
        Log.d("CH_log", "doPermission2");
        // Reads the permissions field set by appleSelfPermission, so it depends on that call
        // having run first.
        List<String> needPermissions = getDeniedPermissions(permissions);
        if (needPermissions.size() > 0) {
            Log.d("CH_log", "needPermissions.size() > 0 " + needPermissions.size());
            // Uses request code 0. The outcome arrives in the activity's permission-result
            // callback, and this class sends no PERMISSION callback on this path.
            ActivityCompat.requestPermissions(mActivity, needPermissions.toArray(new String[needPermissions.size()]), 0);
        } else {
            Result result = new Result();
            result.setCode(GBConstants.RESPONSE_SUCCESS);
            result.setType(GBConstants.GBCallbackType.PERMISSION);
            notifyChanged(result);
        }
    }

    //取得需要申请的权限
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        //未授权或需要说明的权限，加入申请列表
        for (String permission : permissions) {
            // A permission is requested if it is not granted, or if the system says a rationale
            // should be shown.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        Log.d("CH_log", "needRequestPermissionList : " + needRequestPermissionList);
        return needRequestPermissionList;
    }

    public String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // Produces a colon-separated date and time, such as year:month:day hour:minute:second, in
        // the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        return dateFormat.format(calendar.getTime());
    }

    public void showPayErrorMsg(Activity pActivity, String copyValue, String orderNo, String googleOrderNo) {
        // Builds the clipboard text with the time at call. The dialog message computes the time
        // again when shown, so the two can differ by a second.
        this.payErrorCopyMsg = copyValue + "\n訂單號:" + orderNo + "\nGoogle:" + googleOrderNo + "\n購買時間:" + this.getCurrentTime() + "\n請將此截圖提供客服。\n客服將會協助您確認訂單情況!";
        if (pActivity != null) {
            // The dialog is built and shown on the UI thread, so this method can be called from a
            // network callback.
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog =
                            new AlertDialog.Builder(pActivity)
                                    .setTitle(copyValue)
                                    .setMessage("訂單號:" + orderNo + "\nGoogle:" + googleOrderNo + "\n購買時間:" + getCurrentTime() + "\n請將此截圖提供客服。\n客服將會協助您確認訂單情況!")
                                    .setNegativeButton("複製", null)
                                    .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create();

                    // Setting the button's View listener after show replaces AlertDialog's default
                    // handler, so tapping copy does not dismiss the dialog. The confirm button
                    // keeps default dismissal.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClipboardManager clipboardManager = (ClipboardManager)mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
                                    // Reads the field rather than a local, so it copies the text
                                    // of the latest showPayErrorMsg call.
                                    ClipData clipData = ClipData.newPlainText("text",payErrorCopyMsg);
                                    clipboardManager.setPrimaryClip(clipData);
                                    CustomerToast.showToast(mActivity, "複製成功!");
                                    CustomerToast.showToast(mActivity, "複製成功!");
                                    CustomerToast.showToast(mActivity, "複製成功!");
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    public void getSDKVersion(Activity pActivity) {
        // The text comes from pActivity's resources, but the toast is shown on mActivity.
        CustomerToast.showToast(mActivity, pActivity.getResources().getString(ResourceUtil.getStringId(pActivity,"nortalio_sdk_version")));
    }

    public String getMainUrl() {
        Log.d("CH_log", "getMainUrl : " + target);
        // Maps the target from init to a host. Only targets 1, 2, 3 and 10 have their own entries.
        switch (target) {
            case 1:
                return "site-b.example";
            case 2:
                return "site-c.example";
            case 3:
                return "site-d.example";
            case 10:
                return "site-e.example";
            default:
                // Any other target, including 0 before init, gets this default host.
                return "site-a.example";
        }
    }

    public int getPicName(int num) {
        Log.d("CH_log", "getPicName : " + num + "," + target);
        int picIds[] = {0, 0, 0, 0, 0};
        switch (target) {
            // Targets 1 and 2 load identical resource names. Target 3 shares only the left and
            // right images with them.
            case 1:
                picIds[0] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo1");
                picIds[1] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo_left1");
                picIds[2] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo_right1");
                picIds[3] = ResourceUtil.getMipmapId(mActivity, "gb_logo1");
                picIds[4] = ResourceUtil.getMipmapId(mActivity, "nortalio_dialog_logo1");
                break;
            case 2:
                picIds[0] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo1");
                picIds[1] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo_left1");
                picIds[2] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo_right1");
                picIds[3] = ResourceUtil.getMipmapId(mActivity, "gb_logo1");
                picIds[4] = ResourceUtil.getMipmapId(mActivity, "nortalio_dialog_logo1");
                break;
            case 3:
                picIds[0] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo3");
                picIds[1] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo_left1");
                picIds[2] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo_right1");
                picIds[3] = ResourceUtil.getMipmapId(mActivity, "gb_logo3");
                picIds[4] = ResourceUtil.getMipmapId(mActivity, "nortalio_dialog_logo3");
                break;
            default:
                picIds[0] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo");
                picIds[1] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo_left");
                picIds[2] = ResourceUtil.getMipmapId(mActivity, "gb_float_logo_right");
                picIds[3] = ResourceUtil.getMipmapId(mActivity, "gb_logo");
                picIds[4] = ResourceUtil.getMipmapId(mActivity, "nortalio_dialog_logo");
                break;
        }
        // num must be 0 to 4. Any other value throws ArrayIndexOutOfBoundsException.
        return picIds[num];
    }

    public int getAgreebook1() {
        Log.d("CH_log", "getAgreebook1 : ");
        // Targets 1 and 2 have their own string. Every other target uses the target0 string.
        switch (target) {
            case 1:
                return ResourceUtil.getStringId(mActivity, "agree_book_1_target1");
            case 2:
                return ResourceUtil.getStringId(mActivity, "agree_book_1_target2");
            default:
                return ResourceUtil.getStringId(mActivity, "agree_book_1_target0");
        }
    }


    public void getFbID(Activity activity) {
        Log.d("CH_log", "getFbID");
        Intent intent=new Intent(activity,NortalioFBID.class);
        // Opens a separate activity and returns immediately, so the result is not returned by this
        // method.
        activity.startActivity(intent);
    }

    public int getActX(Activity activity) {
        int xy[] = UIUtil.getXY(activity);
        // Multiplies before dividing. For the values 1080 and 1920: 1080*15 is 16200, and dividing
        // by 16 gives 1012 (1012.5 truncated).
        return (Math.min(xy[0] , xy[1])* 15)  / 16;
    }
    public int getActY(Activity activity) {
        int xy[] = UIUtil.getXY(activity);
        // Uses the same formula and result as getActX.
        return (Math.min(xy[0] , xy[1])* 15)  / 16;
    }

    public int getNewActXY(Activity activity) {
        int xy[] = UIUtil.getXY(activity);
        // Divides before multiplying, so the quotient is truncated first. For a smaller value of
        // 1080: 1080/225 gives 4, and 4*195 gives 780.
        return (Math.min(xy[0], xy[1]))/225*195;
    }
    public int getNewActXY2(Activity activity) {
        int xy[] = UIUtil.getXY(activity);
        // Returns the smaller of the two values UIUtil.getXY gives.
        return Math.min(xy[0], xy[1]);
    }

    //推送事件，启动游戏前
    public void event2BeforeLoading() {
        // Goes through the AppsFlyer wrapper for the current mActivity, without an init or login
        // check.
        GBAppsFlyer.getIntance(mActivity).event2BeforeLoading();
    }

    //推送事件，启动游戏完毕
    public void event3AfterLoading() {
        GBAppsFlyer.getIntance(mActivity).event3AfterLoading();
    }

    //推送事件，当用户每次打开游戏
    public void eventStartAppEveryTime() {
        GBAppsFlyer.getIntance(mActivity).eventStartAppEveryTime();
    }

    //点击确定，发送验证碼
    public void clickOkSentPhone(String countryCode, String phoneStr, String UId, String accId,Activity act) {
        // The toast is shown before the request is sent, whatever its outcome.
        Toast.makeText(mActivity, "請耐心等候驗證簡訊", Toast.LENGTH_SHORT).show();
        IGBCallback c = new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                Log.d("CH_log", "clickOkSentPhone onResponse :" + result);
                // Only code 0 opens the code-entry dialog. Other codes and errors show nothing.
                if (result.getCode() == 0) {
                    NortalioDialog nortalioDialog = new NortalioDialog(act, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, "請輸入驗證碼", "", "送出", "離開", NortalioDialog.GBDialogType.VERTIFY_PHONE);
                    // Copies the account id, user id, country code and phone onto the dialog
                    // before showing it.
                    nortalioDialog.AccId = accId;
                    nortalioDialog.Uid = UId;
                    nortalioDialog.countryCode = countryCode;
                    nortalioDialog.phone = phoneStr;
                    nortalioDialog.show();
                }
            }

            @Override
            public void onError(Exception e) {
            }
        };
        GBHttpHelper.getInstance().sentPhoneRequest(c, countryCode, phoneStr, UId, accId, 0);

    }

    //点击确定，验证验证碼
    public void clickOkvVertifyPhone(String countryCode, String phoneStr, String UId, String accId,String codeStr,Activity act) {
        IGBCallback c = new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                // Only a success finishes the passed activity. Failures and errors leave it open
                // with no message.
                if (result.getCode() == 0) {
                    act.finish();
                }
            }
            @Override
            public void onError(Exception e) {

            }
        };
        GBHttpHelper.getInstance().vertifyPhoneRequest(c, countryCode, phoneStr, UId, accId, codeStr);
    }

    public String md5(String string) {
        // A null or empty input returns the empty string without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which on Android is UTF-8.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff turns a signed byte into 0 to 255. For example, byte -1 gives
                // "ff" and byte 10 gives "a", padded to "0a". Sixteen bytes give 32 hex
                // characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    public String makeAccID (String pCountryCode,String Phone){
        String head = pCountryCode;
        // Only for 886 with a ten-digit number starting with 0 is the leading 0 dropped:
        // "0912345678" gives "886912345678". Other inputs are joined unchanged, e.g. "852" and
        // "61234567" give "85261234567".
        if(pCountryCode.equals("886") && Phone.length()==10 &&  Phone.substring(0,1).equals("0")){
            Phone = Phone.substring(1);
        }
        return head+Phone;
    }

    public String makeAccMobileID (String pCountryCode,String Phone){
        String head = pCountryCode+"-";
        // Same trimming rule as makeAccID, with a hyphen after the country code: "886" and
        // "0912345678" give "886-912345678".
        if(pCountryCode.equals("886") && Phone.length()==10 &&  Phone.substring(0,1).equals("0")){
            Phone = Phone.substring(1);
        }
        return head+Phone;
    }


    public String[] getCountries (){
        // Six codes whose order matches getCountryNames index by index, so one index selects both
        // a code and its label.
        return new String[]{"886","86","852","853","65","60"};
    }

    public String[] getCountryNames (){
        return new String[]{"886 (台灣)","86 (中國)","852 (香港)","853 (澳門)","65 (新加坡)","60 (馬來西亞)"};
    }

}
