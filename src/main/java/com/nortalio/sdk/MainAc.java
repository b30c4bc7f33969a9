/*
 * Drives the SDK from one test screen. onCreate binds six buttons, a text view and two input
 * fields, takes the GBSdkAPI singleton and registers mGbCallback with it. Each click then calls an
 * SDK operation, building its parameters first where needed. Results arrive later through
 * mGbCallback, which shows the init access token or the login outcome in txtContent. Every button
 * except init first checks that GBHttpHelper's gameCode is non-null, so those buttons only act
 * once init has set it. The lifecycle methods pass resume and pause on to the SDK and unregister
 * the callback on destroy.
 */
package com.nortalio.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.GBConstants.ParamKey;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.InitResult;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;

/**
 * The activity is the click listener for all six buttons itself, so onClick tells them apart by
 * view id.
 */
public class MainAc extends BaseActivity implements View.OnClickListener {

    Button btn_init, btn_login, btn_google_pay,  btn_in_game,  btn_create_role, btn_role_level;
    TextView txtContent;
    GBSdkAPI gbSdkAPI;
    AppEventsLogger logger;
    EditText edit_acct;
    EditText edit_pwd;

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Holds the token from the last successful INIT result; it starts empty and nothing in this
     * class clears it.
     */
    String accessToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name through ResourceUtil, so renaming a
        // view in the layout means changing the string here and in onClick.
        setContentView(ResourceUtil.getLayoutId(this, "ac_main"));
        btn_init = (Button) findViewById(ResourceUtil.getId(this, "btn_init"));
        btn_login = (Button) findViewById(ResourceUtil.getId(this, "btn_login"));
        btn_google_pay = (Button) findViewById(ResourceUtil.getId(this, "btn_google_pay"));
        btn_in_game = (Button) findViewById(ResourceUtil.getId(this, "btn_in_game"));
        btn_create_role = (Button) findViewById(ResourceUtil.getId(this, "btn_create_role"));
        btn_role_level = (Button) findViewById(ResourceUtil.getId(this, "btn_role_level"));


        btn_init.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_google_pay.setOnClickListener(this);
        btn_in_game.setOnClickListener(this);
        btn_create_role.setOnClickListener(this);
        btn_role_level.setOnClickListener(this);

        txtContent = (TextView) findViewById(ResourceUtil.getId(this, "txtContent"));
        edit_acct = (EditText) findViewById(ResourceUtil.getId(this, "edit_acct"));
        edit_pwd = (EditText) findViewById(ResourceUtil.getId(this, "edit_pwd"));

        gbSdkAPI = GBSdkAPI.getInstance();

        // Registered here and unregistered with the same instance in onDestroy, which ties the
        // callback to this activity's lifetime.
        gbSdkAPI.registeredCallback(mGbCallback);

        logger = AppEventsLogger.newLogger(this);
    }

    /**
     * The switch handles only INIT and LOGIN; results of any other type, such as PAY, reach no
     * case and are ignored.
     */
    IGBCallback mGbCallback = new IGBCallback() {

        @SuppressLint("SetTextI18n")
        @Override
        public void onResponse(Result result) {
            switch (result.getType()) {
                case INIT:
                    // The cast assumes a result typed INIT is an InitResult; any other subclass
                    // carrying that type would throw ClassCastException here.
                    InitResult initResult = (InitResult) result;
                    // On failure the access token is left as it was.
                    if (initResult.getCode() == GBConstants.RESPONSE_SUCCESS) {
                        accessToken = initResult.getAccessAoken();
                        txtContent.setText(accessToken);
                        Log.e("accessToken", accessToken);
                    }
                    break;
                case LOGIN:
                    LoginResult loginResult = (LoginResult) result;
                    if (loginResult.getCode() == GBConstants.RESPONSE_SUCCESS) {
                        // On success shows message, user id and user name on three lines; on any
                        // other code only the message is shown.
                        txtContent.setText(loginResult.getMessage() + "\n" + loginResult.getUserId() + "\n" + loginResult.getUserName());
                        Log.e("loginResult", loginResult.toString());

                    } else {
                        txtContent.setText(loginResult.getMessage());
                        Log.e("loginResult", loginResult.toString());
                    }
                    break;

            }
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            // The text equals GBConstants.GBString.ERROR but is written out literally.
            txtContent.setText("返回异常");
        }
    };

    @Override
    public void onClick(View v) {
        // Each branch looks up its id by name again; a click on a view that matches no branch does
        // nothing.
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "btn_init"))
        {
            // Init has no gameCode guard because it is what the other buttons wait for; its
            // outcome comes back as an INIT result in mGbCallback.
            gbSdkAPI.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", "KWU", "", 0,true, true);
        }
        else if (id == ResourceUtil.getId(this, "btn_login"))
        {
            // Login is refused first if a session is already active ("member already logged in"),
            // then if gameCode is still null ("not yet initialized").
            if (GBHttpHelper.getInstance().isLogin) {
                CustomerToast.showToast(this, "會員已登入");
                return;
            }

            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(this, "尚未初始化");
                return;
            }
            test_common_login();
        }
        else if (id == ResourceUtil.getId(this, "btn_google_pay"))
        {

            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(this, "尚未初始化");
                return;
            }

            test_google_getorderID();
        }
        else if (id == ResourceUtil.getId(this, "btn_in_game"))
        {
            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(this, "尚未初始化");
                return;
            }
            test_TjEnterGame();
        }
        else if (id == ResourceUtil.getId(this, "btn_create_role"))
        {
            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(this, "尚未初始化");
                return;
            }

            gbSdkAPI.logCreateRoleEvent();
        }
        else if (id == ResourceUtil.getId(this, "btn_role_level"))
        {
            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(this, "尚未初始化");
                return;
            }

            // The level is passed as the string "3", in line with GBStatisticsParames, which also
            // carries role level as text.
            gbSdkAPI.logAchievedLevelEvent("3");
        }
    }

    private void test_common_login() {
        gbSdkAPI.login();
    }

    private void test_google_getorderID() {
        Bundle data = new Bundle();
        // The amount goes into the Bundle as the string "30", and debug mode is explicitly false;
        // all keys come from GBConstants.ParamKey.
        data.putString(ParamKey.GB_AMOUNT, "30");
        data.putBoolean(ParamKey.GB_DEBUG_MODE, false);
        data.putString(ParamKey.GB_GOOGLE_SKUID, "bwu_60_gold");
        data.putString(ParamKey.GB_PRODUCT_NAME, "商品名称");
        data.putString(ParamKey.GB_ORDERNUMBER, "订单号0000001");
        data.putString(ParamKey.GB_PAY_EXTINFO, "扩展透传信息");

        gbSdkAPI.pay(data);
    }

    private void test_TjEnterGame() {
        // Fills fixed role name, role id, server id and level, all as strings, before reporting
        // game entry.
        GBStatisticsParames parames = new GBStatisticsParames();
        parames.setRoleName("test1");
        parames.setRoleId("1");
        parames.setServerId("1001");
        parames.setRoleLevel("1");
        gbSdkAPI.doEnterGame(parames);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super runs before the SDK is told, and the same order is kept in onPause.
        gbSdkAPI.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gbSdkAPI.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gbSdkAPI.unregisteredCallback(mGbCallback);
    }
}
