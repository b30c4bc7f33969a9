/*
 * Shows a sign-up form in one of two layouts, chosen by GBSdkAPI's is666 flag: a phone layout with
 * a country-code menu, an SMS code field and a 60-second resend countdown, or an email layout.
 * Every tap goes through onClickRaw. A register tap clears saved passwords, runs checkParams and
 * then calls GBHttpHelper.signInRequest. Close reports a cancelled LOGIN result through
 * GBSdkAPI.notifyChanged and finishes the activity. Back-to-login swaps in CommonLoginFragment.
 * The static nortalioMail, nortalioPsd and nortalioPsd2 carry email-form text between instances:
 * saveInfo writes them, onCreateView restores them and cleanInfo clears the two passwords. The
 * countdown runs as MyTimerTask on the timer thread, which posts UI updates back through
 * myHandler.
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
import android.text.TextUtils;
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
import com.nortalio.sdk.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class NortalioRegisterFragment extends BaseFragment {

    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private LoginResult loginResult;
    private ProgressDialog progressDialog;
    /**
     * getInstance overwrites this with a new instance on every call, so it holds only the most
     * recently created fragment.
     */
    public static NortalioRegisterFragment mFragment;
    private ImageButton nortalio_close;
    private EditText nortalio_mail, nortalio_pwd, nortalio_pwd_confirm;
    private TextView nortalio_backlogin,tv_member_terms;
    private TextView nortalio_register;
    private GBHttpHelper httpHelper;
    private LinearLayout nortalio_ll1;
    /**
     * These are static, so the text survives from one fragment instance to the next within the
     * process, not only across view recreation.
     */
    private static String nortalioMail, nortalioPsd, nortalioPsd2;
    private TextView nortalio_edt_country_code;
    private EditText nortalio_edt_sms,nortalio_edt_account;
    private Button btn_send_sms;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * runnables posted from the Timer thread run there and may touch views.
     */
    final Handler myHandler = new Handler();
    /**
     * Seconds left on the SMS button. MyTimerTask decrements it off the main thread before each
     * update; it is reset to 60 on each send.
     */
    int count = 60;

    /**
     * Posted once per tick to show the current count. It reads count when it runs, not when it was
     * posted.
     */
    final Runnable myRunnableIng = new Runnable() {
        @Override
        public void run() {
            btn_send_sms.setText(count+"");
        }
    };
    /**
     * Posted when the count reaches zero or a tick fails, restoring the button text and making it
     * clickable again.
     */
    final Runnable myRunnableEnd = new Runnable() {
        @Override
        public void run() {
            btn_send_sms.setText("發送驗證碼");
            btn_send_sms.setEnabled(true);
        }
    };

    /**
     * A daemon timer, so a countdown still pending does not keep the process alive. One Timer
     * serves every countdown on this fragment, and it is cancelled when the fragment is destroyed.
     */
    Timer timer = new Timer(true);

    /**
     * Each call builds a fresh fragment rather than reusing the static one.
     */
    public static NortalioRegisterFragment getInstance() {

        mFragment = new NortalioRegisterFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        mFragmentManager = getActivity().getSupportFragmentManager();
        httpHelper = GBHttpHelper.getInstance();
        View contentView;
        // The two layouts bind different views: only the phone layout fills the account,
        // country-code, SMS and send-SMS fields, and only the email layout fills the mail,
        // nortalio_ll1 and terms views. Code paths for one mode must only touch that mode's
        // fields.
        if (GBSdkAPI.getInstance().is666){
            contentView = LayoutInflater.from(mActivity).inflate(
                    ResourceUtil.getLayoutId(mActivity,
                            "nortalio_fragment_register_6"), null);
            nortalio_edt_account = (EditText) contentView.findViewById(ResourceUtil
                    .getId(mActivity, "nortalio_edt_account2"));
            nortalio_edt_country_code = (TextView) contentView.findViewById(ResourceUtil
                    .getId(mActivity, "nortalio_edt_country_code"));
            nortalio_edt_country_code.setOnClickListener(this);
            // Registering the country-code view lets a tap open its menu through openContextMenu;
            // onCreateContextMenu builds the entries.
            registerForContextMenu(nortalio_edt_country_code);
            btn_send_sms = (Button) contentView.findViewById(ResourceUtil
                    .getId(mActivity, "btn_send_sms"));
            btn_send_sms.setOnClickListener(this);
            nortalio_edt_sms = (EditText) contentView.findViewById(ResourceUtil
                    .getId(mActivity, "nortalio_edt_sms"));
            // The SMS field stays locked until a code has been requested from the send-SMS button.
            nortalio_edt_sms.setEnabled(false);
        }else {

            contentView = LayoutInflater.from(mActivity).inflate(
                    ResourceUtil.getLayoutId(mActivity,
                            "nortalio_fragment_register"), null);

            nortalio_mail = (EditText) contentView.findViewById(ResourceUtil
                    .getId(mActivity, "nortalio_mail"));
            nortalio_ll1 = (LinearLayout) contentView.findViewById(ResourceUtil
                    .getId(mActivity, "nortalio_ll1"));
            tv_member_terms = (TextView) contentView.findViewById(ResourceUtil
                    .getId(mActivity, "tv_member_terms"));
            nortalio_ll1.setOnClickListener(this);
            tv_member_terms.setOnClickListener(this);
            // Restores email text kept by saveInfo; an empty or null saved value leaves the field
            // as inflated.
            if (!TextUtils.isEmpty(nortalioMail)) {
                nortalio_mail.setText(nortalioMail);
            }

            // The password fields must belong to this view before the saved text is restored
            nortalio_pwd = (EditText) contentView.findViewById(ResourceUtil
                    .getId(mActivity, "nortalio_pwd"));
            nortalio_pwd_confirm = (EditText) contentView.findViewById(ResourceUtil
                    .getId(mActivity, "nortalio_pwd_confirm"));

            if (!TextUtils.isEmpty(nortalioPsd)) {
                nortalio_pwd.setText(nortalioPsd);
            }

            if (!TextUtils.isEmpty(nortalioPsd2)) {
                nortalio_pwd_confirm.setText(nortalioPsd2);
            }
        }
        // The root view is sized from GBSdkAPI's getActX and getActY for the hosting activity.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance()
                .getActX(getActivity()), GBSdkAPI.getInstance().getActY(getActivity())));

        nortalio_close = (ImageButton) contentView.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_close"));

        nortalio_close.setOnClickListener(this);
        nortalio_backlogin = (TextView) contentView.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_backlogin"));
        nortalio_backlogin.setOnClickListener(this);
        nortalio_register = (TextView) contentView.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_register"));
        nortalio_register.setOnClickListener(this);
        // Binds the password fields for both layouts, so the phone path, which skips the lookups
        // above, also has them for checkParams and the sign-up request.
        nortalio_pwd = (EditText) contentView.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_pwd"));
        nortalio_pwd_confirm = (EditText) contentView.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_pwd_confirm"));

        return contentView;
    }

    @Override
    public void onClickRaw(View v) {
        super.onClickRaw(v);
        // Closing is reported to listeners as a failed LOGIN callback with the message "login
        // cancel" before the activity ends.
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
            // Saved passwords are cleared before validation, so they are dropped even when
            // checkParams rejects the input.
            cleanInfo();
            if (checkParams()) {
                progressDialog.show();
                Log.d("CH_log","註冊");
                if (GBSdkAPI.getInstance().is666){
                    // Both IDs come from the same country code and account, built by two different
                    // GBSdkAPI helpers.
                    final String phoneNo = GBSdkAPI.getInstance().makeAccID(nortalio_edt_country_code.getText().toString(),
                            nortalio_edt_account.getText().toString());
                    final String smsRegID = GBSdkAPI.getInstance().makeAccMobileID(nortalio_edt_country_code.getText().toString(),
                            nortalio_edt_account.getText().toString());
                    // The password is trimmed but the SMS code is sent as typed; the email path
                    // below passes empty strings for the SMS code and registration ID.
                    httpHelper.signInRequest(mActivity, phoneNo, nortalio_pwd.getText().toString().trim(),nortalio_edt_sms.getText().toString(),smsRegID);
                }else {
                    httpHelper.signInRequest(mActivity, nortalio_mail.getText().toString().trim(), nortalio_pwd.getText().toString().trim(),"","");
                }
            }
        } else if (v == nortalio_backlogin) {
            cleanInfo();
            replaceFragment(CommonLoginFragment.getInstance());
        } else if (v == nortalio_ll1) {
            // Tapping this container copies the current email-form text into the static fields, so
            // a later instance shows it again.
            saveInfo();
        } else if (v == tv_member_terms) {
            String regTerm = "https://www." + GBSdkAPI.getInstance().getMainUrl() +"/service/#mem_mag";
            // The terms page opens in whatever app handles ACTION_VIEW for memRuleUrl from
            // GBHttpHelper.
            String member_terms = GBHttpHelper.getInstance().memRuleUrl;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(member_terms);
            intent.setData(content_url);
            startActivity(intent);
        } else if (v == btn_send_sms){
             // The country-code view still holding its placeholder text means no country was
             // picked from the menu.
             if (nortalio_edt_country_code.getText().toString().equals("輸入國碼") || nortalio_edt_account.getText().toString().equals("") ){
                 CustomerToast.showToast(mActivity,"國碼或電話為空");
             }else {
                 // Drop the leading 0 of a 10-digit local number for country code 886
                 if (nortalio_edt_country_code.getText().toString().equals("886") && nortalio_edt_account.getText().toString().length() == 10 ){
                     // For example, 886 with "0912345678" becomes "912345678". The field itself is
                     // rewritten, so later reads, including the register request, see the
                     // shortened number.
                     nortalio_edt_account.setText(nortalio_edt_account.getText().toString().substring(1));
                 }
                 nortalio_edt_sms.setEnabled(true);
                 // The first tick fires one second later, after count has been reset below, so the
                 // button goes 60, 59, … 1 and is re-enabled when count hits 0.
                 timer.schedule(new MyTimerTask(), 1000);
                 btn_send_sms.setEnabled(false);
                 btn_send_sms.setText("60");
                 count = 60;
                 Toast.makeText(mActivity,"請耐心等候驗證簡訊",Toast.LENGTH_SHORT).show();
                 final String phoneNo = GBSdkAPI.getInstance().makeAccID(nortalio_edt_country_code.getText().toString(),nortalio_edt_account.getText().toString());
                 // Here the registration ID equals the makeAccID value, whereas the register path
                 // builds its ID with makeAccMobileID.
                 final String smsRegID = phoneNo;
                 // The UI countdown runs whether or not the SMS request succeeds; a failed request
                 // is told with a toast.
                 IGBCallback iGBCallback = new IGBCallback() {
                     @Override
                     public void onResponse(Result result) {
                         Log.d("CH_log","clickOkSentPhone onResponse");
                     }

                     @Override
                     public void onError(Exception exception) {
                         Log.d("CH_log","clickOkSentPhone onError");
                         CustomerToast.showToast(mActivity, "網路異常");
                     }
                 };
                 GBHttpHelper.getInstance().sentPhoneRequest(iGBCallback, nortalio_edt_country_code.getText().toString(), nortalio_edt_account.getText().toString(), phoneNo, smsRegID, 1);

             }
        }  else if(v == nortalio_edt_country_code){
            Log.d("CH_log","nortalio_edt_country_code");
            // openContextMenu triggers onCreateContextMenu for this view, which fills in the
            // country list.
            mActivity.openContextMenu(v);
        }
    }

    /**
     * Swaps the content of the nortalio_details container. commitAllowingStateLoss avoids an
     * exception after onSaveInstanceState, but the swap may be lost if the activity is then
     * recreated.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        fragmentTransaction.replace(ResourceUtil.getId(mActivity,
                "nortalio_details"), fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps a showing dialog from outliving the fragment's view.
        progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending tick. A tick already running then fails to reschedule with
        // IllegalStateException, which MyTimerTask catches by posting myRunnableEnd.
        timer.cancel();
    }

    /**
     * Checks stop at the first failure and show one toast, so their order sets which message the
     * user sees. The emptiness checks use untrimmed text, while the match check compares trimmed
     * values.
     */
    private boolean checkParams() {
        if (!GBSdkAPI.getInstance().is666){
            if (nortalio_mail.getText().toString().equals("")
                    || nortalio_pwd.getText().toString().equals("")) {
                CustomerToast.showToast(
                        mActivity,
                        ResourceUtil.getStringId(mActivity,
                                "nortalio_please_input_account_or_password"));
                return false;
            }

            if (!StringUtil.isEmail(nortalio_mail.getText().toString().trim())) {
                CustomerToast.showToast(
                        mActivity,
                        ResourceUtil.getStringId(mActivity,
                                "nortalio_mail_error"));
                return false;
            }
            if (!StringUtil.checkPassword(nortalio_pwd.getText().toString())) {
                CustomerToast.showToast(
                        mActivity,
                        ResourceUtil.getStringId(mActivity,
                                "nortalio_pwd_error"));
                return false;
            }

            if (!nortalio_pwd.getText().toString().trim()
                    .equals(nortalio_pwd_confirm.getText().toString().trim())) {
                CustomerToast.showToast(
                        mActivity,
                        ResourceUtil.getStringId(mActivity,
                                "nortalio_two_pwd_error"));
                return false;
            }

        }else {
            // In the phone layout the country code must have been chosen, since the placeholder
            // text counts as empty.
            if (nortalio_edt_sms.getText().toString().equals("") || nortalio_edt_country_code.getText().toString().equals("輸入國碼")
                    || nortalio_pwd.getText().toString().equals("") || nortalio_edt_account.getText().toString().equals("")) {
                CustomerToast.showToast(
                        mActivity,
                        "欄位不得為空");
                return false;
            }

                if (!StringUtil.checkPassword(nortalio_pwd.getText().toString())) {
                    CustomerToast.showToast(
                            mActivity,
                            ResourceUtil.getStringId(mActivity,
                                    "nortalio_pwd_error"));
                    return false;
                }

                if (!nortalio_pwd.getText().toString().trim()
                        .equals(nortalio_pwd_confirm.getText().toString().trim())) {
                    CustomerToast.showToast(
                            mActivity,
                            ResourceUtil.getStringId(mActivity,
                                    "nortalio_two_pwd_error"));
                    return false;
                }
        }


        return true;
    }

    /**
     * Reads only email-layout fields, so it is reached only from nortalio_ll1, which exists just
     * in that layout.
     */
    private void saveInfo() {
        nortalioMail = nortalio_mail.getText().toString();
        nortalioPsd = nortalio_pwd.getText().toString();
        nortalioPsd2 = nortalio_pwd_confirm.getText().toString();
    }

    /**
     * The saved email is kept, so it is refilled on the next visit while both passwords start
     * blank.
     */
    private void cleanInfo() {
        nortalioPsd = null;
        nortalioPsd2 = null;
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d("CH_log","onCreateContextMenu");
        if (v == nortalio_edt_country_code){
            // Item id i is the index into getCountryNames. onContextItemSelected uses that id to
            // index getCountries, so the two arrays must share order and length.
            for (int i=0;i<GBSdkAPI.getInstance().getCountryNames().length;i++){
                menu.add(0,i,0,GBSdkAPI.getInstance().getCountryNames()[i]);
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // For example, picking the third name (id 2) puts getCountries()[2] into the country-code
        // view.
        nortalio_edt_country_code.setText(GBSdkAPI.getInstance().getCountries()[item.getItemId()]);
        return true;
    }

    /**
     * Each tick schedules a fresh one-shot task one second ahead rather than using a repeating
     * schedule, so the chain ends simply by not scheduling at zero. Any exception, such as
     * scheduling on a cancelled timer, ends the countdown on screen.
     */
    private class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            try{
                count--;
                boolean isCountEnd = count == 0;
                if (!isCountEnd){
                    timer.schedule(new MyTimerTask(), 1000);
                    myHandler.post(myRunnableIng);
                }else {
                    myHandler.post(myRunnableEnd);
                }

            }catch (Exception e){
                myHandler.post(myRunnableEnd);
            }

        }
    }
}
