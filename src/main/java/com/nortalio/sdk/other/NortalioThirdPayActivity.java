/*
 * Opens a payment page inside a WebView after a server request succeeds. onCreate starts a
 * spinning refresh icon, configures the WebView, then calls thirdPayRequest. When that reply has
 * code 0, the game, server, access token and role values are form-encoded and POSTed to a pay URL
 * built from GBSdkAPI's main URL. ProgressChromeClient stops and hides the spinner once the page
 * reports full progress, and the close button finishes the activity. The webView field must be
 * assigned before the request is sent, because the callback posts into it.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;

import java.net.URLEncoder;

public class NortalioThirdPayActivity extends BaseActivity{
	private Activity mActivity;
	public static NortalioFansFragment mFragment;
	private String cookieStr;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity = this;
		// 設置要展示的layout
		setContentView(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_thirdpay"));
		this.nortalio_refresh = (ImageView) findViewById(ResourceUtil.getId(mActivity, "nortalio_refresh"));
		this.nortalio_close = (ImageButton) findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));
		// Started before any loading, so it spins until ProgressChromeClient sees 100% progress.
		startRotateRefreshView(); 
		this.webView = (WebView) findViewById(ResourceUtil.getId(mActivity, "nortalio_webview"));
		
		WebSettings webSettings = this.webView.getSettings();
		// JavaScript and window opening are enabled so the payment page's scripts and pop-up
		// windows can run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setSupportMultipleWindows(true);

		// The chrome client only hides the spinner at 100% progress; it is separate from the page
		// client below.
		this.webView.setWebChromeClient(new ProgressChromeClient());
		this.webView.setWebViewClient(new android.webkit.WebViewClient(){
		    @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			
		});
		
		GBHttpHelper.getInstance().thirdPayRequest(this.mActivity
				, new IGBCallback() {

					@Override
					public void onResponse(Result response) {
						// Only code 0 loads the page; other codes leave the spinner running on a
						// blank view.
						if (response.getCode() == 0) {
							try {
								// Each value is URL-encoded because the body is sent as
								// application/x-www-form-urlencoded; a null value makes encode
								// throw, and the page does not load.
								String net_param = "gameCode="
										+ URLEncoder.encode(GBHttpHelper.getInstance().gameCode,
												"UTF-8")
										+ "&serverId="
										+ URLEncoder.encode(GBSdkAPI.getInstance().serverId, "UTF-8")
										+ "&access_token="
										+ URLEncoder.encode(
												GBHttpHelper.getInstance().loginAccessToken, "UTF-8")

										+ "&roleID="
										+ URLEncoder.encode(
												GBSdkAPI.getInstance().roleID, "UTF-8")
										+ "&roleName=" 
										+ URLEncoder.encode(
												GBSdkAPI.getInstance().roleName, "UTF-8");

								String postUrl = "https://pay." + GBSdkAPI.getInstance().getMainUrl() + "/channels/gamebosspay/index";
								// getBytes uses the default charset, which makes no difference
								// here because URL-encoding leaves only ASCII characters.
								byte[] postData = net_param.getBytes();
								webView.postUrl(postUrl, postData);
							} catch (Exception e) {
								// Any failure while building or posting the body shows a generic
								// error toast, and the WebView stays blank.
								CustomerToast.showToast(mActivity, "未知錯誤");
							}

						}
					}

					@Override
					public void onError(Exception e) {
						// A network failure only shows a toast; the spinner keeps running and the
						// activity stays open.
						CustomerToast.showToast(mActivity, "網路異常");
					}
				});
		
		this.nortalio_close.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}	
		});
		
	}

	/**
	 * Only logs the new orientation; the WebView and its loaded page are not reset here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("CH_log", "Configuration.ORIENTATION_LANDSCAPE third");
		} else{
			Log.d("CH_log", "NO Configuration.ORIENTATION_LANDSCAPE third");
		}
	}

	private WebView webView;
	private ImageView nortalio_refresh;
	private ImageButton nortalio_close;
	
	/**
	 * Loads the "tip" animation by resource name and gives it a linear interpolator so the icon
	 * turns at constant speed.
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
