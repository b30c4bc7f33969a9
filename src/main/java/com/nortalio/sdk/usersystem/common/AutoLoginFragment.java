/*
 * Shows the saved display name with a spinning animation, then after a two-second delay sends one
 * login request whose kind is chosen from saved shared-preference values: tourist, Facebook,
 * Google, LINE, or plain name and password. The delay is the only window for backing out. Tapping
 * the switch-account link cancels the pending request, calls ShareFileUtil.cleanValue and swaps
 * CommonLoginFragment into the "nortalio_details" container. The view fields, handler and runnable
 * are set up in onCreateView and then used by the click handler and onDestroyView, which both
 * remove the pending runnable.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

/**
 * 
 * 【主要功能描述】進入視窗自動登入功能
 *
 */
public class AutoLoginFragment extends BaseFragment {
    
    private FragmentManager mFragmentManager;
    private Activity mActivity;
    
    private TextView nortalio_account;
    private TextView nortalio_switch_account;
    private ImageView nortalio_logo;
    private ImageView nortalio_refresh;
    private GBHttpHelper httpHelper;
    /**
     * Overwritten by every getInstance call, so it refers to the most recently created fragment,
     * not necessarily the one on screen.
     */
    public static AutoLoginFragment mFragment;
    
    private String userName;
	private String userPwd;
	private Handler mHandler;
	private Runnable mRunnable;
    
    public static AutoLoginFragment getInstance(){
    	
    	mFragment = new AutoLoginFragment();
    	return mFragment;
    	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	
        mActivity = getActivity();
        
        mFragmentManager = getActivity().getSupportFragmentManager();
        
        httpHelper = GBHttpHelper.getInstance();
        
        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        // Inflated with a null parent, so the layout's own root size is not applied; the explicit
        // square size set before returning replaces it.
        View view = mInflater.inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_autologin"), null);
        
		// Read once when the view is created; the delayed runnable uses these captured values, not
		// whatever is stored when it fires.
		userName = ShareFileUtil.getSingerSting(mActivity, "user_name");
		userPwd = ShareFileUtil.getSingerSting(mActivity, "pwd");
		
		nortalio_account = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_account"));
		nortalio_switch_account = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_switch_account"));
		nortalio_refresh = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_refresh"));
		
		nortalio_account.setText(ShareFileUtil.getSingerSting(mActivity, "user_name2"));
		
		startRotateRefreshView();
		
		// Created on the thread running onCreateView, so the posted runnable runs on that same UI
		// thread.
		mHandler = new Handler();
		
		nortalio_switch_account.setOnClickListener(this);
		
		// The branch order decides the login kind. A password of "is_tourist_login" or "0" wins
		// over any social flag. Otherwise Facebook, Google, then LINE are tried, each only when
		// its flag is exactly "1", and the stored name and password are the fallback. Example: pwd
		// "0" with facebook_login "1" sends the tourist request.
		mRunnable = new Runnable() {
	 		
	 		@Override
             public void run() {
	 			
	 			Log.d("CH_log", "facebook_login :" + ShareFileUtil.getSingerSting(mActivity, "facebook_login").equals("1"));
	 			Log.d("CH_log", "google_login :" + ShareFileUtil.getSingerSting(mActivity, "google_login").equals("1"));
	 			Log.d("CH_log", "line_login :" + ShareFileUtil.getSingerSting(mActivity, "line_login").equals("1"));
	 			
	 			// From here on the switch link ignores taps, so its cancel path can only take
	 			// effect during the delay.
	 			nortalio_switch_account.setClickable(false);
	 			
	 			if(userPwd.equals("is_tourist_login") || userPwd.equals("0")){
	 				
	 				httpHelper.touristInRequest(mActivity);
	 			}
				else if(ShareFileUtil.getSingerSting(mActivity, "facebook_login").equals("1")){
					
					String fb_name = ShareFileUtil.getSingerSting(mActivity, "fb_name");
					String fb_id =  ShareFileUtil.getSingerSting(mActivity, "fb_id");
					httpHelper.facebookLoginRequest(mActivity, fb_id, fb_name);

				}
				else if(ShareFileUtil.getSingerSting(mActivity, "google_login").equals("1")){
					
					String google_name = ShareFileUtil.getSingerSting(mActivity, "google_name");
					String google_id =  ShareFileUtil.getSingerSting(mActivity, "google_id");
					httpHelper.googleLoginRequest(mActivity, google_id, google_name);
					
				}
				else if(ShareFileUtil.getSingerSting(mActivity, "line_login").equals("1")){
					
					String line_name = ShareFileUtil.getSingerSting(mActivity, "line_name");
					String line_id =  ShareFileUtil.getSingerSting(mActivity, "line_id");
					
					httpHelper.lineLoginRequest(mActivity,line_id, line_name);
					
				}
	 			else{
	 				httpHelper.commonLoginRequest(mActivity, userName, userPwd);
	 				
	 				
	 			}
	        
	        }
	    };
		
	    // 2000 ms gives the user two seconds to tap the switch link before the request is sent.
	    mHandler.postDelayed(mRunnable, 2000);
		
	    // Width and height both come from getNewActXY, so the view is square.
	    view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getNewActXY(getActivity()), GBSdkAPI.getInstance().getNewActXY(getActivity())));
        
        
        return view;
    }
    
    @Override
    public void onClickRaw(View v) {
        super.onClickRaw(v);
        if (v == nortalio_switch_account) {
            // Removed before the screen is replaced so the delayed login cannot fire after the
            // user has chosen to switch accounts.
            mHandler.removeCallbacks(mRunnable);
            ShareFileUtil.cleanValue(mActivity);
            replaceFragment(CommonLoginFragment.getInstance());
        }
        if (v == nortalio_logo) {
            GBSdkAPI.getInstance().getSDKVersion(mActivity);
        }
    }
    
    private void startRotateRefreshView() { // 背景動畫
        // The animation resource is looked up by the name "tip"; the linear interpolator keeps the
        // spin at constant speed.
        Animation animation = AnimationUtils.loadAnimation(mActivity, ResourceUtil.getAnimId(mActivity, "tip"));
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
	if (animation != null) {
	    nortalio_refresh.startAnimation(animation);
	}
    }
    
    private void replaceFragment(Fragment fragment) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(ResourceUtil.getId(mActivity, "nortalio_details"), fragment);
		// Allows the commit even after the activity has saved its state; the replacement may then
		// be lost if that state is restored.
		transaction.commitAllowingStateLoss();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a runnable still pending when the view is destroyed would fire a login
        // request anyway.
        mHandler.removeCallbacks(mRunnable);
    }
}
