/*
 * Shows a fixed failure layout whose only wired control is a close button that finishes the host
 * activity. getInstance builds a new fragment on each call and keeps it in the static mFragment,
 * replacing any earlier one.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.util.ResourceUtil;

public class NortalioPersonalInfoFragmentFail extends Fragment {
	private Activity mActivity;
	private ImageButton nortalio_close;

	public static NortalioPersonalInfoFragmentFail mFragment;

	public static NortalioPersonalInfoFragmentFail getInstance() {
		mFragment = new NortalioPersonalInfoFragmentFail();
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mActivity = getActivity();
		View rootView = LayoutInflater.from(this.mActivity).inflate(
				ResourceUtil.getLayoutId(this.mActivity, "nortalio_fragment_personal_info_fail"), null);
		nortalio_close = (ImageButton) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_close"));
		
		// Closing ends the whole host activity, not just this fragment.
		nortalio_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		// Sizes the root view to the activity width and height reported by GBSdkAPI.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance()
				.getActX(getActivity()), GBSdkAPI.getInstance()
				.getActY(getActivity())));
		return rootView;
	}

}
