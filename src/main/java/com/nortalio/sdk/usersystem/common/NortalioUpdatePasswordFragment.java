/*
 * Shows a change-password form with old, new and confirm fields. The update tap runs checkParams
 * and, if it passes, shows a non-cancelable progress dialog and calls
 * GBHttpHelper.updatePasswordRequest with the trimmed old and new passwords. The close button
 * reports a cancelled LOGIN result through GBSdkAPI.notifyChanged and then finishes the hosting
 * activity.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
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

public class NortalioUpdatePasswordFragment extends BaseFragment {

    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private LoginResult loginResult;
    private ProgressDialog progressDialog;
    /**
     * getInstance replaces this on every call, so it refers only to the newest instance.
     */
    public static NortalioUpdatePasswordFragment mFragment;
    private ImageButton nortalio_close;
    private EditText nortalio_old_pwd, nortalio_pwd, nortalio_pwd_confirm;
    private TextView nortalio_update_password;

    private GBHttpHelper httpHelper;

    public static NortalioUpdatePasswordFragment getInstance() {

        mFragment = new NortalioUpdatePasswordFragment();
        return mFragment;
    }

    /**
     * Builds the dialog, fragment manager and HTTP helper before inflating, so click handling can
     * rely on all of them once the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        mFragmentManager = getActivity().getSupportFragmentManager();
        httpHelper = GBHttpHelper.getInstance();

        View contentView = LayoutInflater.from(mActivity).inflate(
                ResourceUtil.getLayoutId(mActivity,
                        "nortalio_fragment_update_password"), null);

        nortalio_close = (ImageButton) contentView.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_close"));
        nortalio_old_pwd = (EditText) contentView.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_old_pwd"));
        nortalio_pwd = (EditText) contentView.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_pwd"));
        nortalio_pwd_confirm = (EditText) contentView.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_pwd_confirm"));
        nortalio_update_password = (TextView) contentView.findViewById(ResourceUtil
                .getId(mActivity, "nortalio_update_password"));

        nortalio_close.setOnClickListener(this);
        nortalio_update_password.setOnClickListener(this);

        // The root view takes its width and height from GBSdkAPI's getActX and getActY for the
        // hosting activity.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance()
                .getActX(getActivity()), GBSdkAPI.getInstance().getActY(getActivity())));

        return contentView;
    }

    @Override
    public void onClickRaw(View v) {
        super.onClickRaw(v);
        // Reported to listeners as a failed LOGIN callback with the message "login cancel", even
        // though this screen changes a password.
        if (v == nortalio_close) {
            loginResult = new LoginResult();
            loginResult.setCode(GBConstants.RESPONSE_FAIL);
            loginResult.setStatus("fail");
            loginResult.setMessage("login cancel");
            loginResult.setType(GBConstants.GBCallbackType.LOGIN);
            GBSdkAPI.notifyChanged(loginResult);
            mActivity.finish();
        } else if (v == nortalio_update_password) {
            if (checkParams()) {
                progressDialog.show();
                // Both passwords are trimmed before sending, while checkParams tested the new one
                // untrimmed with checkPassword.
                httpHelper.updatePasswordRequest(mActivity, nortalio_old_pwd.getText().toString().trim(),nortalio_pwd.getText().toString().trim());
            }
        }
    }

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

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast: old empty, new
     * empty, confirm empty, new-password format, then new and confirm matching.
     */
    private boolean checkParams() {
        if (nortalio_old_pwd.getText().toString().equals("")
                ) {
            CustomerToast.showToast(
                    mActivity,
                    ResourceUtil.getStringId(mActivity,
                            "nortalio_old_pwd_empty"));
            return false;
        }
        if (nortalio_pwd.getText().toString().equals("")
                ) {
            CustomerToast.showToast(
                    mActivity,
                    ResourceUtil.getStringId(mActivity,
                            "nortalio_pwd_empty"));
            return false;
        }
        if (nortalio_pwd_confirm.getText().toString().equals("")
                ) {
            CustomerToast.showToast(
                    mActivity,
                    ResourceUtil.getStringId(mActivity,
                            "nortalio_two_pwd_empty"));
            return false;
        }
        if (!StringUtil.checkPassword(nortalio_pwd.getText().toString())) {
            CustomerToast.showToast(
                    mActivity,
                    ResourceUtil.getStringId(mActivity,
                            "nortalio_pwd_error"));
            return false;
        }

        // Matching compares trimmed text, so "abc123 " and "abc123" count as equal even though the
        // emptiness checks above use the raw text.
        if (!nortalio_pwd.getText().toString().trim()
                .equals(nortalio_pwd_confirm.getText().toString().trim())) {
            CustomerToast.showToast(
                    mActivity,
                    ResourceUtil.getStringId(mActivity,
                            "nortalio_two_pwd_error"));
            return false;
        }
        return true;
    }

}
