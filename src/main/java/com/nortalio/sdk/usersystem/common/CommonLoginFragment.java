/*
 * Builds the SDK's login screen and starts one of several sign-in routes: guest, Facebook, Google,
 * LINE, or a switch to another fragment for mail or phone login. onCreateView picks one of three
 * layouts from the review flag and is666 and wires only the buttons that layout contains;
 * onClickRaw then routes each tap by comparing the tapped view with the stored button fields. Most
 * routes first read the stored "isAgreeContract" preference, which the agree button toggles.
 * Google and LINE results come back through onActivityResult, and Facebook results through its
 * callback manager. Each successful sign-in stores the account details with ShareFileUtil and
 * calls the matching GBHttpHelper login request.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.other.NortalioDialog;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonLoginFragment extends BaseFragment {

    private ImageButton nortalio_close;
    private TextView nortalio_account_login;

    private EditText nortalio_login;
    private EditText nortalio_pwd;

    private TextView nortalio_forget_password;
    private TextView nortalio_register;

    private FragmentManager mFragmentManager;

    /**
     * Public and separate from the local of the same name in onCreateView, so inflating the layout
     * does not fill it; only the LINE click branch assigns it, to the tapped view.
     */
    public View view ;

    private GBHttpHelper httpHelper;

    /**
     * Overwritten by every getInstance call, so it refers to the most recently created instance.
     */
    public static CommonLoginFragment mFragment;

    private ImageView nortalio_quick_login;
    private LoginResult loginResult;
    private Activity mActivity;

    private TextView nortalio_review_login;

    private ImageView gb_mail_login;
    private ImageView gb_phone_login;
    private ImageView gb_google_login;
    private ImageView gb_line_login;

    private ImageView gb_agree;

    private ImageView btnFacebookLogin;
    private CallbackManager callbackManager;
    private AccessToken fbaccessToken;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;

    /**
     * onActivityResult tells results apart with these codes: 2 for Google and 1 for LINE; any
     * other code is handed to Facebook's callback manager.
     */
    private static final int RC_SIGN_IN = 2;
    private static final int REQUEST_CODE = 1;

    /**
     * Loaded from their own preference files when the button is tapped and written back after a
     * successful sign-in; an empty string is the default when nothing was saved.
     */
    public String fb_id;
    public String line_id;

    private TextView gb_contract;

    /**
     * Always creates a new fragment rather than reusing mFragment.
     */
    public static CommonLoginFragment getInstance() {
        mFragment = new CommonLoginFragment();
        return mFragment;
    }

    /**
     * Creates the token and profile trackers that onDestroy stops, so it must run before the
     * fragment is destroyed; onCreateView calls it first thing. Their change callbacks are empty.
     */
    private void initFacebookThing() {
        // Digests the signing certificates; the result is not used
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }


        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        // Snapshot of the current Facebook token, null when no one is logged in.
        fbaccessToken = AccessToken.getCurrentAccessToken();

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The trackers exist only once onCreateView has run initFacebookThing.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the whole fragment; onCreateView sets it again from getActivity().
        mActivity = activity;
    }
    private ProgressDialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Not cancelable, so the user cannot dismiss it while a guest login request runs; it is
        // closed in onDestroyView.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        initFacebookThing();


        mFragmentManager = getActivity().getSupportFragmentManager();
        // This local shadows the public view field, which therefore keeps its old value here.
        View view;

        httpHelper = GBHttpHelper.getInstance();

        // In the review version only a single guest-login button is shown; otherwise the full
        // sign-in screen is built.
        if (!GBHttpHelper.getInstance().isReviewVersion) {
            Log.d("CH_log", "isReviewVersion : " + GBHttpHelper.getInstance().isReviewVersion);
            // is666 selects the layout with Google, LINE and phone buttons; the other layout has
            // the quick (guest) and mail buttons. The Facebook, agree and contract views below
            // exist in both.
            if (GBSdkAPI.getInstance().is666){
                view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_commonlogin2_6"), null);
                ImageView logoView = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_logo"));
                logoView.setImageResource(GBSdkAPI.getInstance().getPicName(3));
                gb_google_login = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_google_login"));
                gb_google_login.setOnClickListener(this);
                gb_line_login = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_line_login"));
                gb_line_login.setOnClickListener(this);
                gb_phone_login = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_phone_login"));
                gb_phone_login.setOnClickListener(this);
            }else {
                view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_commonlogin2"), null);
                ImageView   logoView = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_logo"));
                logoView.setImageResource(GBSdkAPI.getInstance().getPicName(3));
                nortalio_quick_login = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_quick_login"));
                nortalio_quick_login.setOnClickListener(this);
                gb_mail_login = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_mail_login"));
                gb_mail_login.setOnClickListener(this);
            }
            btnFacebookLogin = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_fb_login"));
            btnFacebookLogin.setOnClickListener(this);

            gb_agree = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_agree"));
            gb_agree.setOnClickListener(this);

            gb_contract = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "gb_contract"));
            gb_contract.setOnClickListener(this);

            // getNewActXY is used for both width and height, so the full login screen is square.
            view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getNewActXY(getActivity()), GBSdkAPI.getInstance().getNewActXY(getActivity())));

            // Only a stored "0" swaps the agree icon to gb_selected1 at start; any other value
            // leaves the layout's default image.
            String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
            if(isAgreeContract != null && isAgreeContract.equals("0")) {
                gb_agree.setImageResource(ResourceUtil.getMipmapId(mActivity, "gb_selected1"));
            }

            // The text has 17 characters; the span from 13 to 17 (end exclusive) colors the last
            // four characters red.
            Spannable sp = new SpannableString("登入即表示您已經詳讀並同意用戶協議");
            sp.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            gb_contract.setText(sp, TextView.BufferType.SPANNABLE);


        } else {
            view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "game_boss_fragment_review_exp"), null);
            nortalio_review_login = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_login"));
            nortalio_review_login.setOnClickListener(this);
            // The review layout uses separate width and height values instead of a square.
            view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()), GBSdkAPI.getInstance().getActY(getActivity())));
        }
        return view;
    }

    /**
     * A new callback manager is created on every call; onActivityResult's last branch feeds it,
     * which in turn invokes the callback registered here. loginResult is prepared now because the
     * Graph callback in fetchUserInfo reports through it.
     */
    private void facebookLogin(){
        callbackManager = CallbackManager.Factory.create();
        loginResult = new LoginResult();
        loginResult.setType(GBConstants.GBCallbackType.LOGIN);
        LoginManager.getInstance().logInWithReadPermissions(CommonLoginFragment.this, Arrays.asList("email"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<com.facebook.login.LoginResult>() {

                    @Override
                    public void onSuccess(com.facebook.login.LoginResult result) {
                        GBLog.i("facebook login success"+result.toString());
                        Log.d("CH_log" , "loginResult fb UserId : " + result.getAccessToken().getUserId());
                        // The Facebook user id is made available to the rest of the SDK before the
                        // profile request starts.
                        GBSdkAPI.getInstance().facebookID = result.getAccessToken().getUserId();
                        fetchUserInfo(result.getAccessToken());
                    }
                    @Override
                    public void onCancel() {
                        Toast.makeText(mActivity, ResourceUtil.getStringId(mActivity,"nortalio_login_fail"), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                        // When the error says another Facebook user is logged in, the code logs
                        // out and starts login again if a token exists. It returns in every case
                        // of this message, so no error toast or notification follows.
                        if (e.getMessage().indexOf("User logged in as different Facebook user")!=-1){
                            if (e instanceof FacebookAuthorizationException){
                                GBLog.i("facebook 切换账号");
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                    facebookLogin();
                                }
                            }
                            return;
                        }
                        Toast.makeText(mActivity, ResourceUtil.getStringId(mActivity,"nortalio_login_error"), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        GBLog.i("facebook 登录异常"+loginResult.toString());
                        Toast.makeText(mActivity, ResourceUtil.getStringId(mActivity,"nortalio_login_error"), Toast.LENGTH_SHORT).show();
                        // Any other error is reported to the SDK and the host activity is closed.
                        GBSdkAPI.notifyChangeError(e);
                        mActivity.finish();
                    }
                });
    }

    @Override
    public void onClickRaw(View v) {
        super.onClickRaw(v);

        // Closing reports a failed LOGIN result with the message "login cancel" before finishing
        // the activity.
        if (v == nortalio_close) {
            loginResult = new LoginResult();
            loginResult.setCode(GBConstants.RESPONSE_FAIL);
            loginResult.setStatus("fail");
            loginResult.setMessage("login cancel");
            loginResult.setType(GBConstants.GBCallbackType.LOGIN);
            GBSdkAPI.notifyChanged(loginResult);
            mActivity.finish();
        } else if (v == nortalio_account_login) {

        } else if (v == nortalio_quick_login) {
            // The agreement check repeated in each sign-in branch blocks only when the stored
            // value is "0"; null, empty, "1" or any other value lets the sign-in proceed.
            String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
            if(isAgreeContract != null && isAgreeContract.equals("0")) {
                CustomerToast.showToast(mActivity, "請同意用戶協議");
            } else {
                progressDialog.show();
                httpHelper.touristInRequest(mActivity);

            }
        } else if (v == nortalio_review_login) {
            // The review-version button starts a guest login without the agreement check.
            progressDialog.show();
            httpHelper.touristInRequest(mActivity);
        } else if (v == nortalio_register) {
            replaceFragment(NortalioRegisterFragment.getInstance());
        } else if (v == nortalio_forget_password) {
            replaceFragment(NortalioForgetPasswordFragment.getInstance());
        } else if (v == btnFacebookLogin) {
            String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
            if(isAgreeContract != null && isAgreeContract.equals("0")) {
                CustomerToast.showToast(mActivity, "請同意用戶協議");
            } else {
                fb_id = mActivity.getSharedPreferences("fb_id", mActivity.MODE_PRIVATE).getString("fb_id", "");
                Log.d("CH_log" , "fb_id :" + fb_id);
                if(fb_id != "")
                {
                    new NortalioDialog(mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            httpHelper.facebookLoginRequest(mActivity, fb_id, fb_id + "@facebook.com");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            facebookLogin();
                        }
                    }, "是否使用上次FB紀錄登錄遊戲", "", "確定", "取消", NortalioDialog.GBDialogType.DEFULT2).show();
                } else {
                    facebookLogin();
                }
            }
        } else if (v == gb_mail_login) {
            String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
            if(isAgreeContract != null && isAgreeContract.equals("0")) {
                CustomerToast.showToast(mActivity, "請同意用戶協議");
            } else {
                replaceFragment(CommonLoginFragment3.getInstance());
            }
        } else if (v == gb_phone_login) {
            String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
            if(isAgreeContract != null && isAgreeContract.equals("0")) {
                CustomerToast.showToast(mActivity, "請同意用戶協議");
            } else {
                replaceFragment(CommonLoginFragment3.getInstance());
            }
        } else if (v == gb_google_login) {
            String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
            if(isAgreeContract != null && isAgreeContract.equals("0")) {
                CustomerToast.showToast(mActivity, "請同意用戶協議");
            } else {
                // Requesting email makes account.getEmail available in handleSignInResult; the
                // sign-in result returns under RC_SIGN_IN.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }  else if (v == gb_line_login) {
            String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
            if(isAgreeContract != null && isAgreeContract.equals("0")) {
                CustomerToast.showToast(mActivity, "請同意用戶協議");
            } else {
                // Here the public view field takes the tapped LINE button.
                view = v;
                // As with Facebook, a saved LINE id lets the dialog offer reuse: confirm sends the
                // id as both id and name, while cancel opens the LINE login screen.
                line_id = mActivity.getSharedPreferences("line_id", mActivity.MODE_PRIVATE).getString("line_id", "");
                Log.d("CH_log" , "line_id :" + line_id);
                if(line_id != "")
                {
                    new NortalioDialog(mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            httpHelper.lineLoginRequest(mActivity, line_id, line_id);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The LINE login asks only for the PROFILE scope, with the channel
                                // id read from the "line_channel_id" string resource; its result
                                // returns under REQUEST_CODE.
                                Intent loginIntent = LineLoginApi.getLoginIntent(
                                        v.getContext(),
                                        mActivity.getResources().getString(ResourceUtil.getStringId(mActivity,"line_channel_id")),
                                        new LineAuthenticationParams.Builder()
                                                .scopes(Arrays.asList(Scope.PROFILE))
                                                .build());
                                startActivityForResult(loginIntent, REQUEST_CODE);
                            } catch (Exception e) {
                                Log.e("ERROR", e.toString());
                            }
                        }
                    }, "是否使用上次Line紀錄登錄遊戲", "", "確定", "取消", NortalioDialog.GBDialogType.DEFULT2).show();
                } else {
                    try {
                        Log.d("CH_log" , "line_channel_id :" + mActivity.getResources().getString(ResourceUtil.getStringId(mActivity,"line_channel_id")));
                        // The channel id is read twice, once for the log and once for the intent;
                        // any exception here is only logged, so the user sees no feedback.
                        String line_channel_id = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity,"line_channel_id"));
                        Intent loginIntent = LineLoginApi.getLoginIntent(
                                v.getContext(),
                                line_channel_id,
                                new LineAuthenticationParams.Builder()
                                        .scopes(Arrays.asList(Scope.PROFILE))
                                        .build());
                        startActivityForResult(loginIntent, REQUEST_CODE);
                    } catch (Exception e) {
                        Log.d("CH_log" , "line ERROR :" + e.toString());
                        Log.e("ERROR", e.toString());
                    }
                }
            }
        } else if (v == gb_agree) {

            // Toggle rule: null or empty becomes "0", "0" becomes "1", and "1" becomes "0". For
            // example, a first tap stores "0" and shows gb_selected1, which then blocks sign-in
            // until a second tap stores "1". Any other stored value leaves the map empty and the
            // icon unchanged.
            Map<String, String> map = new HashMap<String, String>();
            Log.d("CH_log" , "view == this.gb_agree");
            String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
            Log.d("CH_log" , "isAgreeContract:" + isAgreeContract);
            if(isAgreeContract != null && !isAgreeContract.equals("")) {
                if(isAgreeContract.equals("0")) {
                    gb_agree.setImageResource(ResourceUtil.getMipmapId(mActivity, "gb_selected2"));
                    Log.d("CH_log" , "isAgreeContract  set  1" );
                    map.put("isAgreeContract", "1");
                }
                else if(isAgreeContract.equals("1")) {
                    gb_agree.setImageResource(ResourceUtil.getMipmapId(mActivity, "gb_selected1"));
                    Log.d("CH_log" , "isAgreeContract  set  0" );
                    map.put("isAgreeContract", "0");
                }
            } else {
                gb_agree.setImageResource(ResourceUtil.getMipmapId(mActivity, "gb_selected1"));
                Log.d("CH_log" , "isAgreeContract  set  0" );
                map.put("isAgreeContract", "0");
            }
            ShareFileUtil.setSharePerence(mActivity, map);
        } else if (v == gb_contract) {
            // Opens the address in GBHttpHelper.memRuleUrl with an ACTION_VIEW intent, so a
            // browser or other handler shows the agreement.
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(GBHttpHelper.getInstance().memRuleUrl);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * Every switch replaces whatever is in the "nortalio_details" container.
     * commitAllowingStateLoss does not throw after the activity has saved its state, but then the
     * change can be lost when the activity is restored.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(ResourceUtil.getId(mActivity, "nortalio_details"), fragment);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Sends an asynchronous Graph "me" request for the given token; the fields to return are added
     * at the end, before execution, and the result is handled in the callback.
     */
    private void fetchUserInfo(final AccessToken accessToken) {
        System.out.println("accessToken===="+accessToken);
        GraphRequest request = GraphRequest.newMeRequest(accessToken,  new GraphRequest.GraphJSONObjectCallback(){
            @Override
            public void onCompleted(JSONObject jsonobject, GraphResponse response) {

                GBLog.i("facebook fetchUserInfo jsonobject:"+jsonobject.toString());
                GBLog.i("facebook fetchUserInfo response:"+response.getError());
                try {
                    GBLog.i("facebook fetchUserInfo response:"+response.getConnection().getResponseCode());

                    // A Graph error is reported as a failure through the loginResult prepared in
                    // facebookLogin, and the activity is closed.
                    if(response.getError()!=null){
                        loginResult.setStatus("Failure");
                        loginResult.setCode(GBConstants.RESPONSE_FAIL);
                        loginResult.setMessage("返回失败");
                        GBSdkAPI.notifyChanged(loginResult);
                        mActivity.finish();
                        return;
                    }

                    // The "UseFBBToken" string resource chooses the identifier: "1" uses
                    // token_for_business, and any other value uses the plain id.
                    String fb_useFBBToken = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "UseFBBToken"));
                    // token_for_business is read only when the app uses it; otherwise the answer may
                    // lack it, and the plain id is taken below.
                    String fb_id = fb_useFBBToken.equals("1") ? jsonobject.getString("token_for_business") : null;
                    if(!fb_useFBBToken.equals("1")) {
                        Log.d("CH_log" , "isUseFBBToken :" + fb_useFBBToken );
                        fb_id = jsonobject.getString("id");
                    }
                    String fb_name = null;
                    if (jsonobject.has("email")){
                        fb_name = jsonobject.getString("email");
                    }
                    if (fb_name==null||"".equals(fb_name)){
                        fb_name = fb_id + "@facebook.com";
                    }

                    // The account is stored with facebook_login "1", an empty pwd, and the email
                    // or built name as user_name.
                    Map<String, String> params = new HashMap<>();
                    params.put("fb_id", fb_id);
                    params.put("fb_name", fb_name);
                    params.put("facebook_login", "1");
                    params.put("user_name", fb_name);
                    params.put("pwd", "");
                    ShareFileUtil.setSharePerence(mActivity, params);

                    GBLog.i("facebook fetchUserInfo userId="+fb_id+",userName="+fb_name);
                    httpHelper.facebookLoginRequest(mActivity,fb_id,fb_name);
                    // The id goes into its own "fb_id" preference file, where the next Facebook
                    // tap looks for it to offer reuse.
                    mActivity.getSharedPreferences("fb_id", mActivity.MODE_PRIVATE).edit().putString("fb_id", fb_id).commit();
                } catch (Exception e) {
                    GBLog.i("facebook login fail");
                    e.printStackTrace();
                    GBSdkAPI.notifyChangeError(e);
                    mActivity.finish();
                }
            }
        });

        // The request's existing parameters are taken, the fields list is added, and they are set
        // back before the call, so the answer holds id, email and token_for_business.
        Bundle parameters = request.getParameters();
        System.out.println(parameters.toString());
        parameters.putString("fields", "id,email,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the fragment's view.
        progressDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        Log.d("CH_log" , "requestCode : " + requestCode);
        if (requestCode == REQUEST_CODE) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(intent);

            // Only SUCCESS logs in; cancel and other failures are only written to the log, with no
            // SDK notification or toast.
            switch (result.getResponseCode()) {
                case SUCCESS:
                    result.getLineCredential().getAccessToken().getTokenString();
                    Log.d("CH_log" , "line result.getLineProfile() : " + result.getLineProfile().getUserId());

                    // LINE gives no email here, so the user id serves as both line_id and
                    // line_name, both in the stored preferences and in the server request.
                    Map<String, String> params = new HashMap<>();
                    params.put("line_id", result.getLineProfile().getUserId());
                    params.put("line_name", result.getLineProfile().getUserId());
                    params.put("line_login", "1");
                    params.put("pwd", "");
                    ShareFileUtil.setSharePerence(mActivity, params);

                    httpHelper.lineLoginRequest(mActivity, result.getLineProfile().getUserId(), result.getLineProfile().getUserId());

                    // Saved in its own "line_id" file so the next LINE tap can offer the reuse
                    // dialog.
                    mActivity.getSharedPreferences("line_id", mActivity.MODE_PRIVATE).edit().putString("line_id", result.getLineProfile().getUserId()).commit();
                    break;

                case CANCEL:
                    Log.e("ERROR", "LINE Login Canceled by user.");
                    break;

                default:
                    Log.e("ERROR", "Login FAILED!");
                    Log.e("ERROR", result.getErrorData().toString());
            }
        } else if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
        } else {
            // Any other request code is assumed to be Facebook's login result and goes to the
            // callback manager created in facebookLogin.
            callbackManager.onActivityResult(requestCode, responseCode, intent);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; the toast then shows its
     * status code. On success the account id and email are stored and sent to the server, with the
     * email used as the name.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.d("CH_log" , "GoogleSignInAccount : " + account.getId());

            Map<String, String> params = new HashMap<>();
            params.put("google_id", account.getId());
            params.put("google_name", account.getEmail());
            params.put("google_login", "1");
            params.put("pwd", "");
            ShareFileUtil.setSharePerence(mActivity, params);

            httpHelper.googleLoginRequest(mActivity, account.getId(), account.getEmail());
        } catch (ApiException e) {
            Log.w("CH_log", "signInResult:failed code=" + e.getStatusCode());
            CustomerToast.showToast(mActivity, "登入失敗 : " + e.getStatusCode());
        }
    }
}
