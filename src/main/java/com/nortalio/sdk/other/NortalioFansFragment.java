/*
 * Support-library fragment that shows the fans page in a WebView. A spinning loading icon stays
 * until the page reports full progress, links load in place, and the close button finishes the
 * host activity. The root view is sized from GBSdkAPI.getActX and getActY for the host activity.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.util.ResourceUtil;

public class NortalioFansFragment  extends Fragment {

    /**
     * Last instance made by getInstance; each call replaces it.
     */
    public static NortalioFansFragment mFragment;
    private ImageView nortalio_refresh;
    private ImageButton nortalio_close;
    private WebView webView;
    private Activity mActivity;

    /**
     * Creates a new fragment on every call and records it in mFragment.
     */
    public static NortalioFansFragment getInstance() {
        mFragment = new NortalioFansFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Taken here because the view is built in this method and the helpers need a context. The
        // fragment must be attached for getActivity to return an activity.
        mActivity = getActivity();
        // Inflated with a null parent, so the layout root's size attributes are not applied; the
        // size is set explicitly at the end of this method.
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_fans"), null);

        nortalio_refresh = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_refresh"));
        nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));

        // Must run after nortalio_refresh is found, because the animation starts on that view.
        startRotateRefreshView();

        webView = (WebView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_webview"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        webView.setWebChromeClient(new ProgressChromeClient());
        // Loads each link itself and returns true, so navigation stays in this WebView.
        webView.setWebViewClient(new android.webkit.WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        String fansUlr = GBHttpHelper.getInstance().fansUlr;
        GBLog.i(fansUlr);
        webView.loadUrl(fansUlr);

        nortalio_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                mActivity.finish();
            }
        });

        // Sets the width and height that GBSdkAPI computes for the host activity.
        view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()), GBSdkAPI.getInstance().getActY(getActivity())));

        return view;
    }

    /**
     * 轉動載入中圖示
     */
    private void startRotateRefreshView() {
        // 載入動畫
        Animation animation = AnimationUtils.loadAnimation(mActivity, ResourceUtil.getAnimId(mActivity,"tip"));
        animation.setInterpolator(new LinearInterpolator());
        if (animation != null) {
            nortalio_refresh.startAnimation(animation);
        }
    }

    /**
     * Stops and hides the loading icon once progress reaches 100.
     */
    private class ProgressChromeClient extends WebChromeClient {
        public ProgressChromeClient() {
        }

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
