/*
 * Fragment that shows the notice page from GBHttpHelper.noticeUrl in a WebView. A rotating loading
 * icon shows until the page is done, and a close button finishes the host activity. The root
 * view's width and height are both taken from GBSdkAPI.getNewActXY.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.util.ResourceUtil;

public class NortalioNoticeFragment extends Fragment {

    /**
     * Last instance made by getInstance; each call replaces it.
     */
    public static NortalioNoticeFragment mFragment;
    private ImageView nortalio_refresh;
    private ImageButton nortalio_close;
    private WebView webView;
    private Activity mActivity;

    public static NortalioNoticeFragment getInstance() {
        mFragment = new NortalioNoticeFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = getActivity();
        // Inflated with a null parent, so the root's size comes only from the layout params set at
        // the end of this method.
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_notice"), null);

        nortalio_refresh = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_refresh"));
        nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));

        // Runs after nortalio_refresh is found, since it animates that view.
        startRotateRefreshView();

        webView = (WebView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_webview"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        webView.setWebChromeClient(new ProgressChromeClient());

        // Keeps clicked links inside this WebView by loading them itself and returning true.
        webView.setWebViewClient(new android.webkit.WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // With no URL nothing loads, so progress never reaches 100 and the loading icon is not
        // cleared.
        if (GBHttpHelper.getInstance().noticeUrl != null) {
            Log.d("CH_log", "GBHttpHelper.getInstance().noticeUrl "+GBHttpHelper.getInstance().noticeUrl);
            webView.loadUrl(GBHttpHelper.getInstance().noticeUrl);
        } else {
            Log.d("CH_log", "noticeUrl == null");
        }

        nortalio_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the host activity, which also removes this fragment.
                    mActivity.finish();
                }
        });

        // Width and height both use getNewActXY, which gives a square area.
        view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getNewActXY(getActivity()), GBSdkAPI.getInstance().getNewActXY(getActivity())));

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
     * Clears the animation and hides the icon when progress reaches 100.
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
