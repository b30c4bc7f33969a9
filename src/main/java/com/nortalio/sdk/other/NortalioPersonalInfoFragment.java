/*
 * Shows a signed-in account's details and leads to account actions. getInstance must run first: it
 * stores the account values in static fields and keeps a new instance in mFragment, and
 * onCreateView later copies those statics into the text views. onCreateView also decides whether
 * the bind-phone and edit buttons show, and what the edit button says, from StoredFlag, GBSdkAPI's
 * is666 and isBindingAcc flags and the Uid prefix. Close finishes the host activity and bind-phone
 * opens a dialog. The edit button reaches onClickRaw, which uses the same flags to swap the
 * matching fragment into the "nortalio_details" container.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.usersystem.common.GBBindPhoneAccFragment;
import com.nortalio.sdk.usersystem.common.NortalioUpdatePasswordFragment;
import com.nortalio.sdk.util.ResourceUtil;

import java.util.Map;

public class NortalioPersonalInfoFragment extends BaseFragment {
	
	private GBSdkAPI gbSdkAPI;
	
	private Activity mActivity;
	private ImageButton nortalio_close;
	public static NortalioPersonalInfoFragment mFragment;
	private FragmentManager mFragmentManager;
	private TextView nortalio_personal_account, nortalio_personal_uid, nortalio_personal_birthday, nortalio_personal_name, nortalio_personal_tele, nortalio_personal_email;
	private Button btnEditPwd;
	private Button btnBindPhone;
	
	/**
	 * Static, so every instance reads the values from the most recent getInstance call, not from
	 * its own arguments or a saved Bundle.
	 */
	private static String Uid = "";
	private static String AccID = "";
	private static String AccName = "";
	private static String AccIDNo = "";
	private static String AccMobile = "";
	private static String AccEmail = "";
	private static String AccBirthday = "";
	private static String StoredFlag = "";
	
	private Map<String, String> map;

	public static NortalioPersonalInfoFragment getInstance(String uid
			, String accId
			, String accName
			, String accBirthday
			, String accEmail
			, String accIDNo
			, String accMobile
			, String storedFlag) {
		// A new fragment is made on each call and kept in the static mFragment, replacing any
		// earlier one.
		mFragment = new NortalioPersonalInfoFragment();
		Uid = uid;
		AccID = accId;
		AccName = accName;
		AccBirthday = accBirthday;
		AccEmail = accEmail;
		AccIDNo = accIDNo;
		AccMobile = accMobile;
		StoredFlag = storedFlag;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mActivity = getActivity();
		// Kept for replaceFragment, which runs later from a click and needs the host activity's
		// support manager.
		this.mFragmentManager = getActivity().getSupportFragmentManager();
		View rootView = LayoutInflater.from(this.mActivity).inflate(
				ResourceUtil.getLayoutId(this.mActivity, "nortalio_fragment_personal_info"), null);
		this.nortalio_close = (ImageButton) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_close"));
		this.btnEditPwd = (Button) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_update_password"));
		this.nortalio_personal_account = (TextView) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_personal_account"));
		this.nortalio_personal_uid = (TextView) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_personal_uid"));
		this.nortalio_personal_name = (TextView) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_personal_name"));
		this.nortalio_personal_birthday = (TextView) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_personal_birthday"));
		this.nortalio_personal_email = (TextView) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_personal_email"));
		this.nortalio_personal_tele = (TextView) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_personal_tele"));
		
		this.nortalio_personal_account.setText(AccID);
		this.nortalio_personal_uid.setText(Uid);
		this.nortalio_personal_name.setText(AccName);
		this.nortalio_personal_birthday.setText(AccBirthday);
		this.nortalio_personal_email.setText(AccEmail);
		this.nortalio_personal_tele.setText(AccMobile);
		
		this.nortalio_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		// The fragment itself is the listener here, so this button's clicks are handled in
		// onClickRaw below rather than in an inline listener.
		this.btnEditPwd.setOnClickListener(this);
		this.btnBindPhone = (Button) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_personal_bind_phone"));
		this.btnBindPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindphone();
			}
		});
		// Sizes the root view to the width and height GBSdkAPI reports for this activity.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance()
				.getActX(getActivity()), GBSdkAPI.getInstance()
				.getActY(getActivity())));
		
		// The bind-phone button stays visible only when StoredFlag is exactly "0"; null or any
		// other value hides it.
		if (StoredFlag != null && StoredFlag.equals("0")) {
		} else {
			Log.d("CH_log", "this.btnBindPhone.setVisibility(View.GONE)");
			this.btnBindPhone.setVisibility(View.GONE);
		}
		
		// With is666 set, isBindingAcc picks the edit button's role: "0" gives the account-binding
		// label, "1" gives the password label, and any other value hides the button. onClickRaw
		// repeats this choice, so the two places must change together.
		if (GBSdkAPI.getInstance().is666) {
			Log.d("CH_log", "isBindingAcc : " + GBSdkAPI.getInstance().isBindingAcc);
			if (GBSdkAPI.getInstance().isBindingAcc.equals("0")) {
				this.btnEditPwd.setText("綁定帳號");
			} else if (GBSdkAPI.getInstance().isBindingAcc.equals("1")) {
				this.btnEditPwd.setText("修改密碼");
			} else {
				this.btnEditPwd.setVisibility(View.GONE);
			}
		} else {
			// Otherwise the edit button stays only for a Uid starting with "100" or "101":
			// "1004321" keeps it, while "2004321" hides it. An empty Uid skips the check and
			// leaves the button visible.
			if (!Uid.equals("")) {
				String testUid = Uid.substring(0, 3);
				Log.d("CH_log", "testUid:" + testUid);
				if (testUid.equals("100") || testUid.equals("101")) {
				} else {
					Log.d("CH_log", "this.btnEditPwd.setVisibility(View.GONE)");
					this.btnEditPwd.setVisibility(View.GONE);
				}
			}
		}
		
		
		return rootView;
	}

	/**
	 * Opens a BIND_PHONE dialog whose button listener does nothing here. The account id and Uid
	 * are set on the dialog before show, so the dialog already has them when it is displayed.
	 */
	private void bindphone() {
		NortalioDialog dialog = new NortalioDialog(this.mActivity,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}, "請輸入電話", "", "OK", "Cancel", NortalioDialog.GBDialogType.BIND_PHONE);
		
		dialog.AccId = AccID;
		dialog.Uid = Uid;
		dialog.show();
	}

	/**
	 * Swaps the fragment in the "nortalio_details" container; commitAllowingStateLoss lets this
	 * run after state is saved, at the cost of losing the change if the activity is then restored.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(ResourceUtil.getId(this.mActivity, "nortalio_details"), fragment);
		ft.commitAllowingStateLoss();
	}
	
    @Override
    public void onClickRaw(View view) {
        super.onClickRaw(view);
        if (view == this.btnEditPwd) {
        	if (GBSdkAPI.getInstance().is666) {
        		if (GBSdkAPI.getInstance().isBindingAcc.equals("0")) {
        			replaceFragment(GBBindPhoneAccFragment.getInstance());	
        		} else if (GBSdkAPI.getInstance().isBindingAcc.equals("1")) {
        			replaceFragment(NortalioUpdatePasswordFragment.getInstance());	
				}
			} else {
				replaceFragment(NortalioUpdatePasswordFragment.getInstance());	
			}
        }
    }
}
