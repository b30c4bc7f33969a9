/*
 * Screen for binding a phone account. The user picks a country code from a context menu, enters a
 * phone number and requests an SMS code, then submits the password, its confirmation and the code.
 * Requesting a code enables the SMS field and starts a 60-second countdown on the send button; a
 * daemon Timer drives it, and its tasks post label changes through a Handler to the fragment's
 * thread. Submitting runs checkParams, then calls bindPhoneAcc with the stored user_name2 value
 * and the form fields. The close button instead reports a cancelled LOGIN result and finishes the
 * activity.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.nortalio.sdk.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class GBBindPhoneAccFragment extends BaseFragment {
    /**
     * Holds the instance most recently built by getInstance; each call replaces it with a new
     * fragment.
     */
    public static GBBindPhoneAccFragment mFragment;
    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private GBHttpHelper httpHelper;
    private ProgressDialog progressDialog;

    // view
    private EditText nortalio_mail;
    private EditText nortalio_pwd;
    private EditText nortalio_pwd_confirm;
    private ImageButton nortalio_close;
    private TextView nortalio_register;
    private TextView nortalio_backlogin;

    private TextView tv_member_terms;

    private TextView nortalio_edt_country_code;
    private EditText nortalio_edt_account;
    private EditText nortalio_edt_sms;
    private Button btn_send_sms;
    /**
     * These fields are static, so the copies are shared by every instance and outlive the
     * fragment; cleanInfo nulls the two password copies.
     */
    private static String nortalioMail;
    private static String nortalioPsd, nortalioPsd2;
    private LinearLayout nortalio_ll1;

    private LoginResult loginResult;

    public static GBBindPhoneAccFragment getInstance() {
        mFragment = new GBBindPhoneAccFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        mFragmentManager = getActivity().getSupportFragmentManager();
        httpHelper = GBHttpHelper.getInstance();
        // Inflating with no parent drops the root's own layout_ attributes, so the explicit
        // LayoutParams set below decide the view's size.
        View view = LayoutInflater.from(mActivity).inflate(
                ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_register_6"), null);

        // findViewById
        nortalio_edt_account = (EditText) view.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_edt_account2"));
        nortalio_edt_country_code = (TextView) view.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_edt_country_code"));
        nortalio_edt_country_code.setOnClickListener(this);
        // Registering the country field lets openContextMenu in onClickRaw show the country list
        // built in onCreateContextMenu.
        registerForContextMenu(nortalio_edt_country_code);
        btn_send_sms = (Button) view.findViewById(ResourceUtil
                .getId(mActivity, "btn_send_sms"));
        btn_send_sms.setOnClickListener(this);
        nortalio_edt_sms = (EditText) view.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_edt_sms"));
        // The SMS code field stays disabled until a code has been requested with btn_send_sms.
        nortalio_edt_sms.setEnabled(false);

        // The root takes its width and height from GBSdkAPI's getActX and getActY for this
        // activity.
        view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()), GBSdkAPI
                .getInstance().getActY(getActivity())));
        nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(
                mActivity, "nortalio_close"));
        nortalio_close.setOnClickListener(this);
        nortalio_backlogin = (TextView) view.findViewById(ResourceUtil.getId(mActivity,
                "nortalio_backlogin"));

        nortalio_register = (TextView) view.findViewById(ResourceUtil.getId(mActivity,
                "nortalio_register"));
        nortalio_register.setOnClickListener(this);
        nortalio_pwd = (EditText) view.findViewById(ResourceUtil.getId(mActivity,
                "nortalio_pwd"));
        nortalio_pwd_confirm = (EditText) view.findViewById(ResourceUtil.getId(
                mActivity, "nortalio_pwd_confirm"));

        TextView nortalio_title = (TextView) view.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_title"));
        // The title and the submit button both read 綁定帳號, and the back-to-login link is hidden
        // below, so this layout serves the bind flow.
        nortalio_title.setText("綁定帳號");
        nortalio_register.setText("綁定帳號");

        nortalio_backlogin.setVisibility(View.GONE);

        return view;

    }

    @Override
    public void onClickRaw(View v) {
        super.onClickRaw(v);
        // The cancel is passed to GBSdkAPI.notifyChanged as a failed LOGIN result with the message
        // login cancel, and only then is the activity finished.
        if (v == nortalio_close) {
            cleanInfo();
            loginResult = new LoginResult();
            loginResult.setCode(GBConstants.RESPONSE_FAIL);
            loginResult.setStatus("fail");
            loginResult.setMessage("login cancel");
            loginResult.setType(GBConstants.GBCallbackType.LOGIN);
            GBSdkAPI.notifyChanged(loginResult);
            mActivity.finish();
        } else if (v == nortalio_register) {
            // The static password copies are cleared before validation, so they end up null
            // whether or not checkParams passes.
            cleanInfo();
            if (checkParams()) {
                Log.d("CH_log", "註冊");
                // Arguments go in this order: the stored user_name2, the password as typed, the
                // SMS code, the country code text and the phone number. The number is already
                // shortened if the 886 rule applied when the code was sent. Code 0 only finishes
                // the activity; any other code, or a network error, shows a toast and leaves the
                // form as it is.
                httpHelper.bindPhoneAcc(new IGBCallback() {
                    @Override
                    public void onResponse(Result result) {
                        Log.d("CH_log", "clickbindPhoneAcc onResponse");
                        if (result.getCode() == 0) {
                            mActivity.finish();
                        }else{
                            Toast.makeText(mActivity, "綁定失敗", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        Log.d("CH_log", "clickbindPhoneAcc onError");
                        Toast.makeText(mActivity, "網路異常", Toast.LENGTH_SHORT).show();
                    }
                }, ShareFileUtil.getSingerSting(mActivity, "user_name2"), nortalio_pwd.getText().toString(),
                        nortalio_edt_sms.getText().toString(),nortalio_edt_country_code.getText().toString(),
                        nortalio_edt_account.getText().toString());
            }

        } else if (v == nortalio_ll1) {
            // nortalio_ll1 is never assigned in onCreateView, so this branch matches only if v is
            // null.
            saveInfo();
        } else if (v == tv_member_terms) {
            String strUrl = "https://" + "www." + GBSdkAPI.getInstance().getMainUrl() + "/service" + "/#mem_mag";
             strUrl = GBHttpHelper.getInstance().memRuleUrl;
            // The URL is handed to whichever app handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strUrl));
            startActivity(intent);
        }else if(v == btn_send_sms){
            // Sending needs a chosen country and a non-empty number; a country field that still
            // reads 輸入國碼 counts as not chosen.
            if(nortalio_edt_country_code.getText().toString().equals("輸入國碼")||nortalio_edt_account.getText().toString().equals("")){
                CustomerToast.showToast(mActivity, "國碼或電話為空");
            }else{
                // For country 886, a 10-character number loses its first character, e.g.
                // 0912345678 becomes 912345678. The field itself is rewritten, so accId, the SMS
                // request and a later bind all use the shortened number.
                if(nortalio_edt_country_code.getText().toString().equals("886")&&nortalio_edt_account.getText().toString().length() == 10){
                    nortalio_edt_account.setText(nortalio_edt_account.getText().toString().substring(1));
                }
                nortalio_edt_sms.setEnabled(true);

                // restart the countdown for each new request
                count = 60;
                // The first tick comes one second later; each MyTimerTask then schedules the next,
                // and the button stays disabled until the count reaches 0.
                timer.schedule(new MyTimerTask(), 1000);
                btn_send_sms.setEnabled(false);
                btn_send_sms.setText("60");
                Toast.makeText(mActivity, "請耐心等候驗證簡訊", Toast.LENGTH_SHORT).show();
                Log.d("CH_log", "user_name2 : "+ShareFileUtil.getSingerSting(mActivity, "user_name2"));
                // makeAccID combines the country code and the possibly shortened number into the
                // id sent with the SMS request.
                String accId =  GBSdkAPI.getInstance().makeAccID(
                        nortalio_edt_country_code.getText().toString(), nortalio_edt_account.getText().toString());
                // A failed send is told with a toast, and still leaves the countdown running and
                // the SMS field enabled. The trailing 2 is passed through to sentPhoneRequest as
                // given.
                GBHttpHelper.getInstance().sentPhoneRequest(
                        new IGBCallback() {
                            @Override
                            public void onResponse(final Result result) {
                                Log.d("CH_log", "clickOkSentPhone onResponse");

                            }

                            @Override
                            public void onError(final Exception ex) {
                                Log.d("CH_log", "clickOkSentPhone onError");
                                CustomerToast.showToast(mActivity, "網路異常");
                            }
                        }, nortalio_edt_country_code.getText().toString(), nortalio_edt_account.getText().toString(), ShareFileUtil.getSingerSting(mActivity, "user_name2"),accId,2);
            }
            
        } else if(v == nortalio_edt_country_code){
            Log.d("CH_log", "nortalio_edt_country_code");
            // Opens the country menu registered in onCreateView.
            mActivity.openContextMenu(v);
        }

    }

    /**
     * Swaps the given fragment into the nortalio_details container. commitAllowingStateLoss lets
     * the commit run even after the activity has saved its state, at the cost that the change is
     * lost if that state is later restored.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(
                ResourceUtil.getId(mActivity, "nortalio_details"), fragment);
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog created in onCreateView once the view is gone.
        progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks; a MyTimerTask that is running then fails to
        // reschedule, and its catch posts myRunnableEnd.
        timer.cancel();
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast and returns false;
     * true means every check in the branch taken has passed.
     */
    private boolean checkParams() {
        // In is666 mode, and on this phone layout, which has no mail field, phone, SMS code,
        // country and password must all be filled. Passwords are compared after trim, while
        // checkPassword sees the raw text.
        if (GBSdkAPI.getInstance().is666 || nortalio_mail == null) {
            if (nortalio_edt_sms.getText().toString().equals("") || nortalio_edt_country_code.getText().toString().equals("輸入國碼") ||
                    nortalio_pwd.getText().toString().equals("") || nortalio_edt_account.getText().toString().equals("")) {
                CustomerToast.showToast(mActivity, "欄位不得為空");
                return false;
            }

            if (!StringUtil.checkPassword(nortalio_pwd.getText().toString())) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                        mActivity, "nortalio_pwd_error"));
                return false;
            }
            if (!nortalio_pwd.getText().toString().trim()
                    .equals(nortalio_pwd_confirm.getText().toString().trim())) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                        mActivity, "nortalio_two_pwd_error"));
                return false;
            }

            return true;
        } else {
            // The mail must be non-empty and pass isEmail after trimming; then the same password
            // rule and confirmation match as in the first branch apply.
            if (nortalio_mail.getText().toString().equals("")
                    || nortalio_pwd.getText().toString().equals("")
                    ) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                        mActivity, "nortalio_please_input_account_or_password"));
                return false;
            }
            if (!StringUtil.isEmail(nortalio_mail.getText().toString().trim())) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                        mActivity, "nortalio_mail_error"));
                return false;
            }
            if (!StringUtil.checkPassword(nortalio_pwd.getText().toString())) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                        mActivity, "nortalio_pwd_error"));
                return false;
            }
            if (!nortalio_pwd.getText().toString().trim()
                    .equals(nortalio_pwd_confirm.getText().toString().trim())) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                        mActivity, "nortalio_two_pwd_error"));
                return false;
            }

            return true;
        }

    }

    private void saveInfo() {
        nortalioMail = nortalio_mail.getText().toString();
        nortalioPsd = nortalio_pwd.getText().toString();
        nortalioPsd2 = nortalio_pwd_confirm.getText().toString();
    }

    /**
     * Only the static password copies are cleared; nortalioMail is kept.
     */
    private void cleanInfo() {
        nortalioPsd = null;
        nortalioPsd2 = null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        Log.d("CH_log", "onCreateContextMenu");
        // Items get ids 0, 1, 2 and so on, each matching its index in getCountryNames.
        if (v == nortalio_edt_country_code) {
            for(int i = 0;i<GBSdkAPI.getInstance().getCountryNames().length;i++)
                menu.add(0, i, 0, GBSdkAPI.getInstance().getCountryNames()[i]);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id indexes getCountries, so getCountries and getCountryNames must list
        // countries in the same order; picking the third name, for example, sets the text to
        // getCountries()[2]. Every context item is handled here and reported as consumed.
        nortalio_edt_country_code.setText(GBSdkAPI.getInstance().getCountries()[item.getItemId()]);
        return true;
    }

    /**
     * A TimerTask cannot be scheduled again once it has run, so each tick creates a new one. From
     * 60, ticks show 59 down to 1, one per second. The tick that reaches 0 posts myRunnableEnd, so
     * the button comes back about 60 seconds after the click.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                count--;
                if (count != 0) {
                    timer.schedule(new MyTimerTask(), 1000);
                    // The task runs on the timer thread, and views may only be changed on the UI
                    // thread, so the label update is posted instead of done here.
                    myHandler.post(myRunnableIng);
                } else {// countdown finished
                    myHandler.post(myRunnableEnd);
                }
            } catch (Exception e) {
                // Any exception, such as schedule failing on a cancelled timer, ends the countdown
                // and restores the button.
                myHandler.post(myRunnableEnd);
            }
        }
    }

    /**
     * Seconds left in the countdown; it is reset to 60 on each send click and shown by
     * myRunnableIng.
     */
    int count = 60;                // 初始時間
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructs the
     * fragment; the timer tasks use it to reach the views.
     */
    final Handler myHandler = new Handler();
    final Runnable myRunnableIng = new Runnable() {
        @Override
        public void run() {
            btn_send_sms.setText(count+"");
        }
    };
    final Runnable myRunnableEnd = new Runnable() {
        @Override
        public void run() {
            // Restores the send label and lets the user request another code.
            btn_send_sms.setText("發送驗證碼");
            btn_send_sms.setEnabled(true);
        }
    };
    /**
     * Daemon timer: it does not keep the process alive, and it is cancelled when the fragment is
     * destroyed.
     */
    Timer timer = new Timer(true);

}
