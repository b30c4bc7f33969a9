/*
 * Hosts the payment flow. On create it binds to the Play in-app billing service, shows
 * NortalioPayFragment built from the launching intent's extras, and creates an event logger.
 * Purchase results come back through onActivityResult, which saves the signature and the purchase
 * data to shared preferences before GooglePay's helper handles them. onDestroy releases the
 * billing connection, and the back key is disabled for this screen.
 */
package com.nortalio.sdk.payment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NortalioPayActivity extends BaseActivity {

	private FragmentManager mFragmentManager;

	private AppEventsLogger logger;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFragmentManager = getSupportFragmentManager();
		setContentView(ResourceUtil.getLayoutId(this, "nortalio_activity_pay"));

		// The Play Store package is set explicitly, and mService stays null until mServiceConn
		// reports a connection.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

		replaceFragment(NortalioPayFragment.getmFragment(getIntent().getExtras()));
		logger = AppEventsLogger.newLogger(this);
	}

	private void replaceFragment(Fragment fragment) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(ResourceUtil.getId(this, "nortalio_details"),
				fragment);
		// Allowing state loss lets the replacement run even after the activity has saved its
		// state, but that change is then not restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		Log.d("CH_log","onActivityResult");
		Log.d("CH_log","onActivityResult resultCode:"+resultCode);
		// Request 9000 comes from the fragment's Play services error dialog. After the toast the
		// activity finishes, but the method still goes on to the billing checks below.
		if (requestCode == NortalioPayFragment.PLAY_SERVICES_RESOLUTION_REQUEST) {
			CustomerToast.showToast(this,ResourceUtil.getStringId(this, "please_install_google_service"));
			this.finish();
		}
		
		Log.v("verify","requestCode========"+requestCode);
		// Without a billing helper there is nothing to hand the result to, so all other request
		// codes are ignored.
		if (GooglePay.getInStance().mHelper == null) return;
        if (requestCode == GooglePay.RC_REQUEST) {  
        	Log.v("verify","GooglePay.getInStance().mHelper"+requestCode);
            String signatureReceipt =  data.getStringExtra("INAPP_DATA_SIGNATURE"); 
            String inappPurchaseData =  data.getStringExtra("INAPP_PURCHASE_DATA");
            // If no signature comes back, the activity closes and nothing is saved.
            if (signatureReceipt == null) {
            	finish();
			}else{
				try {
		            // The purchase data is parsed first, so data that is not valid JSON goes to
		            // the catch block and returns before anything is stored or passed to the
		            // helper.
		            JSONObject purchaseDataObject = new JSONObject(inappPurchaseData);
		            Log.d("productId", purchaseDataObject.getString("productId"));
		        Map<String, String> datasign = new HashMap<>();
				datasign.put(ShareFileUtil.GOOGLE_DATASIGN_KEY, signatureReceipt);
				datasign.put(ShareFileUtil.GOOGLE_PURCHASE_KEY, inappPurchaseData);
				ShareFileUtil.setSharePerence(NortalioPayActivity.this,datasign);

		            // This is the result code of our Android In App Billing v3 API request.
		            if (!GooglePay.getInStance().mHelper.handleActivityResult(requestCode, resultCode, data)) {
		                Log.d("CH_log","GooglePay requestCode"+requestCode);
		                super.onActivityResult(requestCode, resultCode, data);
		            }
		        } catch (Exception e) {
		            return;
		        }
				
			}
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GooglePay.getInStance().onDestroy();
		
		// mService is non-null only while the service is connected, so unbinding is skipped if the
		// connection never came up or was lost.
		if (mService != null) {
            unbindService(mServiceConn);
        }

	}


	
	IInAppBillingService mService;

	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("CH_log","keyCode:"+keyCode);
		// Returning false without calling super skips the default back handling. onBackPressed
		// below only logs, so the back key does not leave this screen.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		Log.d("CH_log","NortalioPayActivity onBackPressed");
	}
	
}
