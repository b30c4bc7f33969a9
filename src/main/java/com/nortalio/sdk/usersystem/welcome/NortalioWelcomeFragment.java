/*
 * Shows a welcome screen with the user name and a logo, then finishes the host activity one second
 * after the view is built. The layout and its view ids are looked up by name through ResourceUtil
 * at runtime. getInstance hands out one shared fragment held in a static field. setUserName must
 * run before onCreateView, because onCreateView copies the stored name into the text view.
 */
package com.nortalio.sdk.usersystem.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

public class NortalioWelcomeFragment extends Fragment {
	/**
	 * Set on the first getInstance call and returned by every later call.
	 */
	public static NortalioWelcomeFragment	mFragment;

	private Activity					mActivity;

	private TextView					nortalio_account_welcome;
	private ImageView					logo;

	private String						userName;

	private LinearLayout				accbindgame_lay;
	private LinearLayout				wlecom_lay;
	private TextView					accBindgameTxt;
	private Button						accBindgameBtn;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public static NortalioWelcomeFragment getInstance() {
		if (mFragment == null) {
			mFragment = new NortalioWelcomeFragment();
		}
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// The view is inflated with a null root, so the root's XML layout params are dropped; the
		// explicit LayoutParams set further down take their place.
		View view = LayoutInflater.from(mActivity).inflate(
				ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_welcome"),
				null);
		nortalio_account_welcome = (TextView) view.findViewById(ResourceUtil.getId(mActivity,
						"nortalio_account_welcome"));
		accbindgame_lay = (LinearLayout) view
				.findViewById(ResourceUtil.getId(mActivity, "nortalio_lay_accbindgame_content"));
		wlecom_lay = (LinearLayout) view
				.findViewById(ResourceUtil.getId(mActivity, "nortalio_lay_welcome_content"));
		logo = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_logo"));
		logo.setImageResource(GBSdkAPI.getInstance()
				.getPicName(3));

		accBindgameTxt = (TextView) view.findViewById(ResourceUtil.getId(mActivity,
				"nortalio_txt_accbindgame"));

		accBindgameBtn = (Button) view.findViewById(ResourceUtil.getId(mActivity,
				"nortalio_btn_accbindgame"));


		// getSingerSting returns "" for an unset key, so equals never runs on null and a missing
		// flag reads as false.
		final boolean isaccBindgame = ShareFileUtil.getSingerSting(mActivity,
				ShareFileUtil.TOURIST_BIND_GAME_FIRST).equals("1");

		nortalio_account_welcome.setText(userName);
		
		// Width and height both come from the same getNewActXY value, so the view is square.
		view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getNewActXY(getActivity()),
				GBSdkAPI.getInstance().getNewActXY(getActivity())));
		// 一秒后关闭欢迎界面. It closes the activity kept at onCreateView, since getActivity() is
		// null once the fragment has been detached.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isaccBindgame) {
				mActivity.finish();

				} else {
					mActivity.finish();

				}
			}
		}, 1000);
		return view;
	}
}
