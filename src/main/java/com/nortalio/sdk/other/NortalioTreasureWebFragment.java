/*
 * Shows a server's treasure list in a WebView and lets the player claim a code. getInstance must
 * run first: it stores the server id in the static serID, which both the page URL and the claim
 * request use. onCreateView starts a spinner, loads the list page and wires the take button to
 * getTreasureCode. A reply with code 0 stores the returned message in treasureCode and shows a
 * dialog whose copy button puts that code on the clipboard. ProgressChromeClient hides the spinner
 * at full progress, and close finishes the host activity.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;

public class NortalioTreasureWebFragment extends Fragment {
	
	private Activity mActivity;
	public static NortalioTreasureWebFragment mFragment;
	/**
	 * Static, so a later getInstance call changes the server for every existing instance too.
	 */
	public static String serID;
	/**
	 * Written by the claim response and read later by the dialog's copy listener, which runs after
	 * onResponse has returned.
	 */
	public String treasureCode;
	
	public static NortalioTreasureWebFragment getInstance(String serId) {
		mFragment = new NortalioTreasureWebFragment();
		serID = serId;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mActivity = getActivity();
		View rootView = LayoutInflater
				.from(this.mActivity)
				.inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_treasure_web"), null);
		this.nortalio_refresh = (ImageView) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_refresh"));
		this.nortalio_close = (ImageButton) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_close"));
		this.nortalio_take = (Button) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_take"));
		startRotateRefreshView(); 
		this.webView = (WebView) rootView.findViewById(ResourceUtil.getId(this.mActivity, "nortalio_webview"));
		
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setSupportMultipleWindows(true);

		this.webView.setWebChromeClient(new ProgressChromeClient());
		this.webView.setWebViewClient(new android.webkit.WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load in the same WebView and true is returned, keeping navigation inside
				// the fragment.
				view.loadUrl(url);
				return true;
			}
			
		});
		String webUrl = "https://api." + GBSdkAPI.getInstance().getMainUrl() + "/treasure/"  + GBSdkAPI.getInstance().gameCode + "/list/webview?SerID=" + serID;
		GBLog.i(webUrl);
		
		this.webView.loadUrl(webUrl);
		
		this.nortalio_close.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}	
		});
		this.nortalio_take.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				// Each tap sends a new claim request for serID, and the response decides whether a
				// dialog appears.
				GBHttpHelper.getInstance().getTreasureCode(new IGBCallback() {
					
					@Override
					public void onResponse(Result response) {
						Log.d("CH_log", "getTreasureCode onResponse : " + response);
						// Only code 0 opens the dialog; other codes give the player no feedback.
						if (response.getCode() == 0) {
							treasureCode = response.getMessage();
							
						    NortalioDialog dialog = new NortalioDialog(mActivity,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int which) {
											Log.d("CH_log", "getTreasureCode onResponse onClick");
											// Copies the stored code, labelled "text", as the
											// clipboard's primary clip.
											ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); //得到剪切板管理器  
											cmb.setPrimaryClip(ClipData.newPlainText("text", treasureCode)); //設置内容到剪切板
											CustomerToast.showToast(mActivity, "複製成功!");
											CustomerToast.showToast(mActivity, "複製成功!");
											CustomerToast.showToast(mActivity, "複製成功!");
										}
									}, "領取成功", "序號 : " + response.getMessage(), "複製", "",
									NortalioDialog.GBDialogType.DEFULT2);

							dialog.show();
						}
					}
					
					@Override
					public void onError(Exception e) {
						CustomerToast.showToast(mActivity, "網路異常");
					}
				}, serID);
			}	
		});
		
		// Width and height both come from getNewActXY2, so the root view is laid out square.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance()
				.getNewActXY2(getActivity()), GBSdkAPI.getInstance()
				.getNewActXY2(getActivity())));
		return rootView;
	}
	
	private WebView webView;
	private ImageView nortalio_refresh;
	private ImageButton nortalio_close;
	private Button nortalio_take;
	/**
	 * Loads the "tip" animation by resource name with a linear interpolator, so the icon spins at
	 * constant speed.
	 */
	private void startRotateRefreshView() { 
		Animation loadAnimation = AnimationUtils.loadAnimation(this.mActivity, 
				ResourceUtil.getAnimId(mActivity, "tip")); 
		LinearInterpolator interpolator = new LinearInterpolator(); 
		loadAnimation.setInterpolator(interpolator); 
		if (loadAnimation != null) { 
			this.nortalio_refresh.startAnimation(loadAnimation); 
		} 

	}
	private class ProgressChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				nortalio_refresh.clearAnimation();
				nortalio_refresh.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
