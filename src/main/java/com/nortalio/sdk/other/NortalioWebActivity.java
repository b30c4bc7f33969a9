/*
 * Shows the game's website in a WebView inside its own activity. onCreate inflates its layout,
 * sets the title text, starts a spinning refresh icon, configures the WebView and loads a site
 * address built from GBSdkAPI's gameCode and main URL. ProgressChromeClient stops and hides the
 * spinner once progress reaches 100, and the close button finishes the activity.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.content.res.Configuration;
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
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.ResourceUtil;

public class NortalioWebActivity extends BaseActivity{
	private Activity mActivity;
	public static NortalioWebActivity mFragment;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CH_log", "amebossWebActivity");
		mActivity = this;
		// 設置要展示的layout
		setContentView(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_fans"));
		
		TextView tv_title = (TextView) findViewById(ResourceUtil.getId(mActivity, "webview_title"));
		// The title is set in code, replacing whatever text the inflated layout holds.
		tv_title.setText("遊戲官網");
		this.nortalio_refresh = (ImageView) findViewById(ResourceUtil.getId(mActivity, "nortalio_refresh"));
		this.nortalio_close = (ImageButton) findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));
		startRotateRefreshView(); 
		this.webView = (WebView) findViewById(ResourceUtil.getId(mActivity, "nortalio_webview"));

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
				view.loadUrl(url);
				return true;
			}
			
		});
		
		String webUrl = "https://" + GBSdkAPI.getInstance().gameCode + "." + GBSdkAPI.getInstance().getMainUrl();
		Log.d("CH_log", "webUrl : " + webUrl);
		this.webView.loadUrl(webUrl);
		
		this.nortalio_close.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}	
		});
	}
	
	/**
	 * Only logs the new orientation; nothing is reloaded or resized here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("CH_log", "Configuration.ORIENTATION_LANDSCAPE fan");
		} else{
			Log.d("CH_log", "NO Configuration.ORIENTATION_LANDSCAPE fan");
		}
	}

	private WebView webView;
	private ImageView nortalio_refresh;
	private ImageButton nortalio_close;
	
	/**
	 * Loads the "tip" animation by resource name and sets a linear interpolator, so the icon spins
	 * at constant speed until ProgressChromeClient clears it.
	 */
	private void startRotateRefreshView() { 
		Animation loadAnimation = AnimationUtils.loadAnimation(NortalioWebActivity.this, 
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
			// At 100% the animation is cleared and the icon is removed from layout; lower progress
			// values change nothing.
			if (newProgress == 100) {
				nortalio_refresh.clearAnimation();
				nortalio_refresh.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
