/*
 * Reuses the register layout as an account-binding form. The title and button texts switch to
 * binding strings, and the back-to-login link is hidden. The register button runs checkParams and,
 * only if that passes, sends the trimmed mail and password to GBHttpHelper.bindAccountRequest,
 * which handles the outcome. The close button finishes the host activity, and the nortalio_ll1 row
 * opens the member fragment with "1".
 */
package com.nortalio.sdk.usersystem.accountmanager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.usersystem.common.CommonLoginFragment;
import com.nortalio.sdk.usersystem.common.NortalioMemberFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.StringUtil;

public class GBBindAccountFragment extends BaseFragment {

    public static GBBindAccountFragment mFragment;

    private Activity mActivity;
    private FragmentManager mFragmentManager;

    // 右上角X
    private ImageButton nortalio_close;
    // 邮箱
    private EditText nortalio_mail;
    // 密码
    private EditText nortalio_pwd;
    // 密码确认
    private EditText nortalio_pwd_confirm;

    // 绑定按钮
    private TextView nortalio_register;

    private TextView nortalio_title;
    // 返回登入
    private TextView nortalio_backlogin;

    private LinearLayout nortalio_ll1;
    // logo 图标
    private ImageView nortalio_logo;

    // 异步请求的工具类
    private GBHttpHelper httpHelper;

    /**
     * Every call creates a new fragment and overwrites the static field with it.
     */
    public static GBBindAccountFragment getInstance() {

        mFragment = new GBBindAccountFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mActivity = getActivity();

        mFragmentManager = getActivity().getSupportFragmentManager();

        // The shared GBHttpHelper singleton carries out the bind request.
        httpHelper = GBHttpHelper.getInstance();

        final View view = LayoutInflater.from(mActivity).inflate(
                ResourceUtil.getLayoutId(mActivity,
                        "nortalio_fragment_register"), null);
        nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(
                mActivity, "nortalio_close"));
        nortalio_mail = (EditText) view.findViewById(ResourceUtil.getId(
                mActivity, "nortalio_mail"));
        nortalio_pwd = (EditText) view.findViewById(ResourceUtil.getId(
                mActivity, "nortalio_pwd"));
        nortalio_pwd_confirm = (EditText) view.findViewById(ResourceUtil.getId(
                mActivity, "nortalio_pwd_confirm"));

        // 绑定按钮
        nortalio_register = (TextView) view
                .findViewById(ResourceUtil.getId(mActivity,
                        "nortalio_register"));
        // 返回登入
        nortalio_backlogin = (TextView) view
                .findViewById(ResourceUtil.getId(mActivity,
                        "nortalio_backlogin"));

        nortalio_title = (TextView) view
                .findViewById(ResourceUtil.getId(mActivity,
                        "nortalio_title"));

        nortalio_ll1 = (LinearLayout) view
                .findViewById(ResourceUtil.getId(mActivity,
                        "nortalio_ll1"));
        nortalio_ll1.setOnClickListener(this);
        // The link is hidden before the listeners are attached below.
        nortalio_backlogin.setVisibility(View.GONE);
        nortalio_title.setText(mActivity.getString(ResourceUtil.getStringId(mActivity, "gb_account_bind")));
        nortalio_register.setText(mActivity.getString(ResourceUtil.getStringId(mActivity, "gb_bind_account")));
        // 点击X ，退出SDK
        nortalio_close.setOnClickListener(this);
        // 点击绑定，请求绑定接口
        nortalio_register.setOnClickListener(this);
        // 点击返回登入
        nortalio_backlogin.setOnClickListener(this);

        // 動態調整大小
        int wi = GBSdkAPI.getInstance().getActX(getActivity());
        // Width comes from getActX and height from getActY, so unlike the account manager the view
        // need not be square.
        int hei = GBSdkAPI.getInstance().getActY(getActivity());

        view.setLayoutParams(new ViewGroup.LayoutParams(wi, hei));

        return view;
    }

    @Override
    public void onClickRaw(View v) {
        super.onClickRaw(v);

        // Finishing the host activity removes this fragment along with every other screen it
        // holds.
        if (v == nortalio_close) {// 登陆窗口右上角X ， 退出SDK
            mActivity.finish();
        } else if (v == nortalio_register) {// 绑定点击

            // 绑定之前的邮箱和密码的检测
            if (checkParams()) {
                // The request is sent only after every check in checkParams passes; both fields
                // are trimmed before sending.
                httpHelper.bindAccountRequest(mActivity, nortalio_mail
                                .getText().toString().trim(),
                        nortalio_pwd.getText().toString().trim());
            }

        } else if (v == nortalio_backlogin) { // 返回登陆页
            replaceFragment(CommonLoginFragment.getInstance());
        } else if (v == nortalio_ll1) { // 会员权益
            // The fragment replaces this one in the activity-level container, so this form is gone
            // after the swap.
            replaceFragment(NortalioMemberFragment.getmFagment("1"));
        }
    }

    /**
     * The host activity's nortalio_details container is swapped, as in the account manager and the
     * login activity.
     */
    private void replaceFragment(Fragment targetFragment) {
        FragmentTransaction mFragmentTransaction = mFragmentManager
                .beginTransaction();
        mFragmentTransaction.replace(ResourceUtil.getId(mActivity,
                "nortalio_details"), targetFragment);
        // 采用commitAllowingStateLoss()方式避免当前activity正处于destroy状态时崩溃
        mFragmentTransaction.commitAllowingStateLoss();
    }

    // 验证 邮箱和密码和 两个密码
    private boolean checkParams() {
        // The checks run in order and stop at the first failure, which shows its own toast: mail
        // or password empty (untrimmed), mail not an email (trimmed), password rejected by
        // StringUtil.checkPassword (untrimmed), then the trimmed password and confirmation differ.
        // For example, a mail of "  " passes the empty test but fails isEmail after trimming, so
        // only the mail error toast appears.
        if (nortalio_mail.getText().toString().equals("")
                || nortalio_pwd.getText().toString().equals("")) {// 判断 不为空

            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_please_input_account_or_password"));
            return false;
        } else if (!StringUtil.isEmail(nortalio_mail.getText().toString()
                .trim())) { // 判断输入邮箱是否合法

            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                    mActivity, "nortalio_mail_error"));
            return false;
        } else if (!StringUtil.checkPassword(nortalio_pwd.getText()
                .toString())) {// 判断输入密码是否合法

            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                    mActivity, "nortalio_pwd_error"));
            return false;
        } else if (!nortalio_pwd.getText().toString().trim()
                .equals(nortalio_pwd_confirm.getText().toString().trim())) { // 判断输入的两次密码是否统一

            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
                    mActivity, "nortalio_two_pwd_error"));
            return false;
        } else {
            return true;
        }
    }
}
