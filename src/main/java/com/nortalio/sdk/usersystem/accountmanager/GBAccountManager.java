/*
 * Account-manager fragment with a close button and a bind button. Clicks pass BaseFragment's
 * one-second filter before onClickRaw handles them. Bind swaps a new GBBindAccountFragment into
 * the host activity's nortalio_details container, and close finishes the host activity.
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
import android.widget.Button;
import android.widget.ImageButton;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.ResourceUtil;

public class GBAccountManager extends BaseFragment{
	public static GBAccountManager intance;

	private ImageButton nortalio_close;
	private Button btnBind;
	private Activity mActivity;
	private FragmentManager mFragmentManager;

	/**
	 * Every call builds a new fragment and overwrites the static field, so the field holds the
	 * latest instance.
	 */
	public static GBAccountManager getIntance() {
		intance = new GBAccountManager();
		return intance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = getActivity();

		// This is the host activity's manager, so replaceFragment swaps the activity-level
		// container, including this fragment itself.
		mFragmentManager = getActivity().getSupportFragmentManager();

		View view = LayoutInflater.from(mActivity).inflate(
				ResourceUtil.getLayoutId(mActivity,
						"nortalio_fragment_account_manager"), null);

		nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(
				mActivity, "nortalio_close"));

		btnBind = (Button) view.findViewById(ResourceUtil.getId(mActivity,
				"btn_gb_tourist_bind"));

		nortalio_close.setOnClickListener(this);
		btnBind.setOnClickListener(this);
		// Width and height both come from getNewActXY, so the view is laid out as a square.
		view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().
				getNewActXY(getActivity()),GBSdkAPI.getInstance().
				getNewActXY(getActivity())));
		return view;
	}


// 右上角的X鍵 + 綁定帳號的按鈕

	@Override
	public void onClickRaw(View v) {
		super.onClickRaw(v);
		if (v == btnBind) {
			replaceFragment(GBBindAccountFragment.getInstance());
		} else if (v == nortalio_close) {// 点击右上角X，关闭页面
			mActivity.finish();
		}
	}

	private void replaceFragment(Fragment targetFragment) {
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		mFragmentTransaction.replace(ResourceUtil.getId(mActivity,
				"nortalio_details"), targetFragment);
		// 采用commitAllowingStateLoss()方式避免当前activity正处于destroy状态时崩溃
		mFragmentTransaction.commitAllowingStateLoss();
	}
}
