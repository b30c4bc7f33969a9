/*
 * Forgot-password screen whose layout and request depend on GBSdkAPI's is666 flag. In is666 mode
 * the user picks a country code from a context menu and types a phone number into nortalio_mail,
 * and the request carries makeAccID of the two. Otherwise nortalio_mail must hold an email, which
 * is validated and sent trimmed. The close button reports a cancelled LOGIN result and finishes
 * the activity.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.StringUtil;

public class NortalioForgetPasswordFragment extends BaseFragment {
    private ImageButton nortalio_close;
    private EditText nortalio_mail;
    private TextView nortalio_find_password;

    private GBHttpHelper httpHelper;

    private Activity mActivity;
    private FragmentManager mFragmentManager;

    /**
     * Replaced by every getInstance call with the new instance.
     */
    public static NortalioForgetPasswordFragment mFragment;
    private ProgressDialog progressDialog;
    private LoginResult loginResult;

    private TextView nortalio_edt_country_code;

    public static NortalioForgetPasswordFragment getInstance() {
        mFragment = new NortalioForgetPasswordFragment();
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
        View view = null;
        // nortalio_edt_country_code exists only in the is666 layout. Outside that mode it stays
        // null, and the click branch comparing it only ever matches a null view.
        if(GBSdkAPI.getInstance().is666){
            view = LayoutInflater.from(mActivity).inflate(
                    ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_forget_password_6"), null);
            nortalio_edt_country_code = (TextView) view.findViewById(ResourceUtil
                    .getId(mActivity, "nortalio_edt_country_code"));
            nortalio_edt_country_code.setOnClickListener(this);
            registerForContextMenu(nortalio_edt_country_code);
        }else{
            view = LayoutInflater.from(mActivity).inflate(
                    ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_forget_password"), null);
        }
        nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(
                mActivity, "nortalio_close"));
        nortalio_mail = (EditText) view.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_mail"));
        nortalio_find_password = (TextView) view
                .findViewById(ResourceUtil.getId(mActivity,
                        "nortalio_find_password"));
        nortalio_close.setOnClickListener(this);
        nortalio_find_password.setOnClickListener(this);


        // Width and height both come from getNewActXY, so the root gets equal sides. Explicit
        // params are needed because inflating with no parent leaves the view none of its own.
        view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getNewActXY(getActivity()), GBSdkAPI.getInstance().getNewActXY(getActivity())));
        return view;
    }

    @Override
    public void onClickRaw(View v) {
        super.onClickRaw(v);
        if (v == nortalio_close) {
            loginResult = new LoginResult();
            loginResult.setCode(GBConstants.RESPONSE_FAIL);
            loginResult.setStatus("fail");
            loginResult.setMessage("login cancel");
            loginResult.setType(GBConstants.GBCallbackType.LOGIN);
            // The cancel is reported before the activity is finished.
            GBSdkAPI.notifyChanged(loginResult);
            mActivity.finish();
        } else if (v == nortalio_find_password) {
            if(GBSdkAPI.getInstance().is666){
                // The request is sent only when the country field no longer reads 國碼 and the phone
                // text is non-empty; the phone is passed as typed, without trimming.
                if ( nortalio_edt_country_code.getText().toString().equals("國碼")||nortalio_mail.getText().toString().equals("")) {
                    CustomerToast.showToast(mActivity, "國碼或電話為空");
                }else{
                    // No result is handled here; findPasswordRequest receives only the activity
                    // and the account id.
                    httpHelper.findPasswordRequest(mActivity, GBSdkAPI.getInstance().makeAccID(
                            nortalio_edt_country_code.getText().toString(), nortalio_mail.getText().toString()));
                }
            }else{
                // Outside is666 mode the text must pass checkParams, and only its trimmed form is
                // sent.
                if (checkParams()) {
                    httpHelper.findPasswordRequest(mActivity, nortalio_mail
                            .getText().toString().trim());
                }
            }
        } else if(v == nortalio_edt_country_code){
            Log.d("CH_log", "nortalio_edt_country_code");
            mActivity.openContextMenu(v);
        }

    }

    /**
     * Swaps the given fragment into nortalio_details, committing even after the activity has saved
     * its state.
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
        // Dismisses the dialog built in onCreateView once the view is gone.
        progressDialog.dismiss();
    }

    /**
     * The empty test sees the raw text and isEmail sees the trimmed text. A field holding only
     * spaces therefore passes the first check and is rejected by the second with the mail error.
     */
    private boolean checkParams() {
        if (nortalio_mail.getText().toString().equals("")) {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                    mActivity, "nortalio_mail_empty"));
            return false;
        }

        if (!StringUtil.isEmail(nortalio_mail.getText().toString().trim())) {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                    mActivity, "nortalio_mail_error"));
            return false;
        }

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        Log.d("CH_log", "onCreateContextMenu");
        // Item ids are indices into getCountryNames.
        if (v == nortalio_edt_country_code) {
            for(int i = 0;i<GBSdkAPI.getInstance().getCountryNames().length;i++)
                menu.add(0, i, 0, GBSdkAPI.getInstance().getCountryNames()[i]);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is mapped back through getCountries, which must keep the same order as
        // getCountryNames.
        nortalio_edt_country_code.setText(GBSdkAPI.getInstance().getCountries()[item.getItemId()]);
        return true;
    }
}
