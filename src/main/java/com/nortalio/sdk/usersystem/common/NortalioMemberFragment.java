/*
 * Shows the nortalio_fragment_member layout with only a close button. Closing goes back to the
 * screen chosen by the flag argument: the register fragment for "0", the bind-account fragment for
 * anything else.
 */
package com.nortalio.sdk.usersystem.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.accountmanager.GBBindAccountFragment;
import com.nortalio.sdk.util.ResourceUtil;

public class NortalioMemberFragment extends Fragment {
	private FragmentManager mFragmentManager;

	private ImageButton nortalio_close;
	public static NortalioMemberFragment mFagment;

	private String flag;
	
	/**
	 * The status is stored in the arguments under "flag", so it survives the framework recreating
	 * the fragment; the static mFagment keeps the latest instance.
	 */
	public static NortalioMemberFragment getmFagment(String status) {
		mFagment = new NortalioMemberFragment();
		Bundle bundle = new Bundle();
		bundle.putString("flag", status);
		mFagment.setArguments(bundle);
		return mFagment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentManager=getActivity().getSupportFragmentManager();
		View view = LayoutInflater.from(getActivity()).inflate(
				ResourceUtil.getLayoutId(getActivity(), "nortalio_fragment_member"),
				null);
		// Read on each view creation from the arguments set by getmFagment.
		this.flag = getArguments().getString("flag");
		nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(getActivity(), "nortalio_close"));
		nortalio_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A missing "flag" argument makes flag null and this call throws.
				if(flag.equals("0")){
					replaceFragment(NortalioRegisterFragment.getInstance());
				}else{
					replaceFragment(GBBindAccountFragment.getInstance());
				}
				
			}
		});
		// Sized from GBSdkAPI's getActX and getActY, because inflating without a parent leaves the
		// view no layout params.
		view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()), GBSdkAPI.getInstance().getActY(getActivity())));
		return view;
	}

	/**
	 * Replaces whatever is in nortalio_details; commitAllowingStateLoss still commits after the
	 * activity has saved its state.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(ResourceUtil.getId(getActivity(), "nortalio_details"),
				fragment);
		transaction.commitAllowingStateLoss();
	}
}
