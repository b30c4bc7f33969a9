/*
 * Shows the order summary and a payment-method choice, and starts a Google Play purchase through
 * GooglePay. The arguments bundle must hold amount, productName, orderNumber and payextinfo,
 * because toString is called on each of them. When the view is created and Play services are
 * available, the purchase starts at once. Otherwise the user selects the Google option and presses
 * pay, which checks services again and runs the same init-then-purchase steps. Closing sends a
 * cancelled PayResult to the SDK and finishes the activity.
 */
package com.nortalio.sdk.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class NortalioPayFragment extends BaseFragment {
	public static NortalioPayFragment mFragment;
	private Bundle bundle;
	private TextView nortalio_amount;
	private TextView nortalio_payway;
	private ImageButton nortalio_close;
	private Button nortalio_pay;
	private RelativeLayout nortalio_google_pay;
	private ImageView nortalio_payway_select;
	private TextView nortalio_product_name;
	private TextView nortalio_money;
	private Activity mActivity;
	private boolean is_google_payway = false;
	
	/**
	 * Request code given to the Play services error dialog; NortalioPayActivity checks for it in
	 * onActivityResult.
	 */
	public static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000; 
	/**
	 * Replaces the static mFragment and sets the bundle as the arguments that onCreateView later
	 * reads with getArguments.
	 */
	public static NortalioPayFragment getmFragment(Bundle bundle){
		mFragment = new NortalioPayFragment();	
		mFragment.setArguments(bundle);
		return mFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mActivity = getActivity();
		
		LayoutInflater localInflater = LayoutInflater.from(mActivity);
		View mView = localInflater.inflate(
				ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_pay"),
				null);
		bundle = getArguments();
		//各种view初始化
		nortalio_amount = (TextView)mView.findViewById(ResourceUtil.getId(mActivity,"nortalio_amount"));
		nortalio_product_name = (TextView)mView.findViewById(ResourceUtil.getId(mActivity,"nortalio_product_name"));
		nortalio_payway = (TextView)mView.findViewById(ResourceUtil.getId(mActivity,"nortalio_payway"));
		nortalio_google_pay = (RelativeLayout)mView.findViewById(ResourceUtil.getId(mActivity,"nortalio_google_pay"));
		nortalio_payway_select = (ImageView)mView.findViewById(ResourceUtil.getId(mActivity,"nortalio_payway_select"));
		nortalio_money = (TextView)mView.findViewById(ResourceUtil.getId(mActivity,"nortalio_money"));
		nortalio_pay = (Button)mView.findViewById(ResourceUtil.getId(mActivity,"nortalio_pay"));
		nortalio_close = (ImageButton)mView.findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));
		//设置监听
		nortalio_google_pay.setOnClickListener(this);
		nortalio_pay.setOnClickListener(this);
		nortalio_close.setOnClickListener(this);
		
		//设置数值
		nortalio_amount.setText(bundle.get("amount").toString()+"TWD");
		// Both text views show the amount with a fixed TWD suffix, so an amount of 150 reads
		// "150TWD".
		nortalio_money.setText(bundle.get("amount").toString()+"TWD");
		nortalio_product_name.setText(bundle.get("productName").toString());
		mView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance()
				.getActX(getActivity()), GBSdkAPI.getInstance().getActY(
				getActivity())));

		// This path starts the purchase without waiting for the user to pick a payment way, and
		// is_google_payway is not checked here.
		if(checkPlayServices())
		{
			Log.d("CH_log","start googlePlayInit");
			GooglePay.getInStance().googlePlayInit(mActivity,bundle);
			// The Runnable only starts a new thread, so googlePay runs off the UI thread, two
			// seconds after googlePlayInit. If the sleep is interrupted, the purchase is skipped
			// and only the stack trace is printed.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Thread thread = new Thread(){
						@Override
						public void run() {
							try {
								sleep(2000);
								Log.d("CH_log","start googlePlay");
								GooglePay.getInStance().googlePay();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					thread.start();
				}
			});
		}



		return mView;
	}
	@Override
	public void onClickRaw(View v) {
		super.onClickRaw(v);
		
		if(v == nortalio_close){
			//取消支付
			PayResult result = PayResult.getInStance();
			// Code 2 with status "cancel" marks a user cancellation. It carries the order number
			// and extra info from the arguments so listeners can match it to their request.
			result.setCode(2);
			result.setMessage("recharge cancel");
			result.setStatus("cancel");
			result.setType(GBConstants.GBCallbackType.PAY);
			result.setCpOrderId(bundle.get("orderNumber").toString());
			result.setExtInfo(bundle.get("payextinfo").toString());
			GBSdkAPI.notifyChanged(result);
			mActivity.finish();
		}
		
		else if (v == nortalio_google_pay) 
		{
			// Each tap flips the selection: one tap shows the check mark and the method name, the
			// next hides the mark and clears the text.
			if (!is_google_payway) {
				nortalio_payway_select.setVisibility(View.VISIBLE);
				nortalio_payway.setText(mActivity.getString(ResourceUtil.getStringId(mActivity, "nortalio_google_pay")));
				is_google_payway = true;
			}else {
				nortalio_payway_select.setVisibility(View.GONE);
				nortalio_payway.setText("");
				is_google_payway = false;
			}
			
		}
		else if (v == nortalio_pay) 
		{
			if (is_google_payway) {
				// Services are checked again on every pay tap. On failure, checkPlayServices has
				// already shown its dialog or finished the activity, so this returns without
				// starting a purchase.
				if(!checkPlayServices())
				{
					Log.d("CH_log","checkPlayServices false");
					return ;
				}
				Log.d("CH_log","start googlePlayInit2");
				GooglePay.getInStance().googlePlayInit(mActivity,bundle);
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Thread thread = new Thread(){
							  @Override
							  public void run() {
							   try {
							    sleep(2000);
								   Log.d("CH_log","start googlePlay2");
								   GooglePay.getInStance().googlePay();
							   } catch (InterruptedException e) {
							    e.printStackTrace();
							   }
							  }
							 };
							 thread.start();
					}
				});
			}else{
				// If no method is selected, nothing starts and only a prompt toast appears.
				CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_select_payway"));
			}
			

			
		}
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		Log.d("CH_log","checkPlayServices resultCode:"+resultCode);
		// There are three outcomes. Success returns true. A recoverable error shows the Play
		// services dialog with request 9000 and finishes the activity if the dialog is cancelled.
		// Any other error shows a toast and finishes the activity at once. Both failure cases
		// return false.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,PLAY_SERVICES_RESOLUTION_REQUEST);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						mActivity.finish();
					}
				});
				dialog.show();
			}
			else 
			{	
				CustomerToast.showToast(mActivity,ResourceUtil.getStringId(mActivity, "not_support_google_service"));
				mActivity.finish();
				
			}
			return false;
		}
		return true;
	}


	
}
