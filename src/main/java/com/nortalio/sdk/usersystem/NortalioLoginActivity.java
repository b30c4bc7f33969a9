/*
 * Hosts the SDK's login-related screens in one container. onCreate reads the "login_key" extra,
 * and judgeRelaceFragment swaps in the fragment that matches it. Per-screen data such as user
 * names, profile fields and a server id come from the same intent's extras. A first back-key press
 * opens GBSdkAPI's exit dialog instead of closing the activity.
 */
package com.nortalio.sdk.usersystem;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.other.GBTreasureFragment;
import com.nortalio.sdk.other.NortalioFansFragment;
import com.nortalio.sdk.other.NortalioNoticeFragment;
import com.nortalio.sdk.other.NortalioPersonalInfoFragment;
import com.nortalio.sdk.other.NortalioPersonalInfoFragmentFail;
import com.nortalio.sdk.other.NortalioTreasureWebFragment;
import com.nortalio.sdk.other.NortalioWebFragment;
import com.nortalio.sdk.usersystem.accountmanager.GBAccountManager;
import com.nortalio.sdk.usersystem.common.AutoLoginFragment;
import com.nortalio.sdk.usersystem.common.CommonLoginFragment;
import com.nortalio.sdk.usersystem.common.NortalioUpdatePasswordFragment;
import com.nortalio.sdk.usersystem.welcome.NortalioWelcomeFragment;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

public class NortalioLoginActivity extends BaseActivity {

	private String login_flag;
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CH_log", "onCreate NortalioLoginActivity");
		setContentView(ResourceUtil.getLayoutId(this, "nortalio_activity_login"));

		// 管理 Fragment
		mFragmentManager = getSupportFragmentManager();

		Bundle mBundle = getIntent().getExtras();
		// The intent must carry extras with a non-null "login_key", because judgeRelaceFragment
		// calls equals on it.
		login_flag = mBundle.getString("login_key");
		judgeRelaceFragment();

		Log.d("CH_log", "login_flag" + " " + login_flag);
	}


	/**
	 * Each call replaces whatever occupies the nortalio_details container in its own transaction,
	 * so the last call decides what is shown.
	 */
	private void replaceFragment(Fragment targetFragment) {
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		mFragmentTransaction.replace(
				ResourceUtil.getId(this, "nortalio_details"), targetFragment);
		// 采用commitAllowingStateLoss()方式避免当前activity正处于destroy状态时崩溃
		mFragmentTransaction.commitAllowingStateLoss();
	}

	private void judgeRelaceFragment() {

		// This login fragment goes in first for every flag; a matching branch below then replaces
		// it.
		replaceFragment(CommonLoginFragment.getInstance());

		if (login_flag.equals("welcome")) {
			String user_name = getIntent().getStringExtra("user_name");

			// A different name is taken only when is666 is set and the "type" extra is 1. A
			// missing type counts as 0, which keeps "user_name".
			if (GBSdkAPI.getInstance().is666) {
				int type = getIntent().getIntExtra("type", 0);
				if (type == 1) {
					user_name = getIntent().getStringExtra("user_name2");
				}
			}

			// 歡迎頁
			NortalioWelcomeFragment.getInstance().setUserName(user_name);
			replaceFragment(NortalioWelcomeFragment.getInstance());
		}  else if (login_flag.equals("account_manager")) {
			replaceFragment(GBAccountManager.getIntance());
		} else if (login_flag.equals("notice")) {
			replaceFragment(NortalioNoticeFragment.getInstance());
		} else if (login_flag.equals("fans")) {
			replaceFragment(NortalioFansFragment.getInstance());
		} else if (login_flag.equals("personal_info")) {
			String Uid = getIntent().getStringExtra("Uid");
			String AccID = getIntent().getStringExtra("AccID");
			String AccName = getIntent().getStringExtra("AccName");
			String AccBirthday = getIntent().getStringExtra("AccBirthday");
			String AccEmail = getIntent().getStringExtra("AccEmail");
			String AccIDNo = getIntent().getStringExtra("AccIDNo");
			String AccPhone = getIntent().getStringExtra("AccPhone");
			String AccMobile = getIntent().getStringExtra("AccMobile");
			String StoredFlag = getIntent().getStringExtra("StoredFlag");

			replaceFragment(NortalioPersonalInfoFragment.getInstance(Uid, AccID, AccName,
					AccBirthday, AccEmail, AccIDNo, AccMobile, StoredFlag));
		} else if (login_flag.equals("personal_info_fail")) {
			replaceFragment(NortalioPersonalInfoFragmentFail.getInstance());
		} else if (login_flag.equals("update_password")) {
			replaceFragment(NortalioUpdatePasswordFragment.getInstance());
		} else if (ShareFileUtil.getSingerSting(this, "user_name").equals("")) {
			// 登入頁
			replaceFragment(CommonLoginFragment.getInstance());
		} else if (login_flag.equals("treasure")) {
			// Branches from here on run only when the stored "user_name" is non-empty. With no
			// saved name, "treasure", "web" and "treasure_web" fall into the login branch above,
			// and any unmatched flag with a saved name ends at AutoLoginFragment.
			replaceFragment(GBTreasureFragment.getInstance());
		} else if (login_flag.equals("web")) {
			replaceFragment(NortalioWebFragment.getInstance());
		} else if (login_flag.equals("treasure_web")) {
			String serID = getIntent().getStringExtra("serID");
			replaceFragment(NortalioTreasureWebFragment.getInstance(serID));
		} else {

			// 自動登入
			replaceFragment(AutoLoginFragment.getInstance());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("CH_log", "keyCode:" + keyCode);
		// Only the first press counts (repeat count 0), so holding the key does not reopen the
		// dialog. Returning true keeps the default back handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			GBSdkAPI.getInstance().showExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
