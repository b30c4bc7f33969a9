/*
 * Loads a web page into a WebView inside a fragment and spins a refresh image until the page
 * finishes loading. onCreateView sets up the views, starts the spin, configures the WebView and
 * loads an HTTPS address built from SDK values. ProgressChromeClient stops and hides the spinner
 * when progress reaches 100. The close button ends the host activity.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.util.ResourceUtil;

public class NortalioWebFragment extends Fragment {
	public static NortalioWebFragment mFragment;
	private WebView webView;
	private ImageView nortalio_refresh;
	private ImageButton nortalio_close;

	private Activity mActivity;
	/**
	 * Each call builds a new fragment and overwrites the static mFragment, so that field holds
	 * only the most recently created instance.
	 */
	public static NortalioWebFragment getInstance(){
		mFragment = new NortalioWebFragment();
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mActivity = getActivity();
		
		LayoutInflater localInflater = LayoutInflater.from(mActivity);
		View mView = localInflater.inflate(
				ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_web"),
				null);

		nortalio_refresh = (ImageView) mView.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_refresh"));
		nortalio_close = (ImageButton) mView.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_close"));
		
		// Runs before loadUrl, so the animation is already on the view when the chrome client
		// later clears it.
		startRotateRefreshView();
		
		webView = (WebView) mView.findViewById(ResourceUtil.getId(mActivity, "nortalio_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setWebChromeClient(new ProgressChromeClient());
		// Every link the page follows loads again in this same WebView and is reported as handled,
		// so navigation stays inside the fragment.
		webView.setWebViewClient(new android.webkit.WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String mainUrl = GBSdkAPI.getInstance().gameCode + "."+ GBSdkAPI.getInstance().getMainUrl();
		String url = "https://"+mainUrl;
		GBLog.i(url);
		webView.loadUrl(url);

		nortalio_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes the whole host activity, not just this fragment.
				mActivity.finish();
			}
		});

		mView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance()
				.getActX(getActivity()), GBSdkAPI.getInstance().getActY(
				getActivity())));
		return mView;
	}

	/**
	 * 旋转刷新进度条
	 * */
	private void  startRotateRefreshView(){
		// The linear interpolator makes the rotation turn at a steady speed, with no easing.
		Animation operatingAnim = AnimationUtils.loadAnimation(mActivity,
				ResourceUtil.getAnimId(mActivity, "tip"));
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			nortalio_refresh.startAnimation(operatingAnim);
		}
	}

	/**
	 * Used only for progress updates.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only the final value of 100 ends the spin, and the base class still receives every
			// update.
			if(newProgress == 100){
				nortalio_refresh.clearAnimation();
				nortalio_refresh.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
