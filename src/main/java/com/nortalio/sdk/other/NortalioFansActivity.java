/*
 * Activity that shows the fans page in a WebView. A spinning loading icon shows until the page
 * finishes, and a close button finishes the activity. onCreate reads the URL once from
 * GBHttpHelper, and links open inside the WebView instead of another app.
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

import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.ResourceUtil;

/**
 * Activity version of NortalioFansFragment that shows the fans page URL from GBHttpHelper in a
 * WebView.
 */
public class NortalioFansActivity extends BaseActivity {

    public static NortalioFansFragment mFragment;
    private ImageView nortalio_refresh;
    private ImageButton nortalio_close;
    private WebView webView;
    /**
     * Always this activity; anonymous listeners and helpers use it as their context.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        setContentView(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_fans"));

        nortalio_refresh = (ImageView) findViewById(ResourceUtil.getId(mActivity, "nortalio_refresh"));
        nortalio_close = (ImageButton) findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));

        // Called after nortalio_refresh is looked up, because the animation is started on that
        // view.
        startRotateRefreshView();

        webView = (WebView) findViewById(ResourceUtil.getId(mActivity, "nortalio_webview"));

        // Turns on JavaScript, zoom with built-in controls, and windows opened by script.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        webView.setWebChromeClient(new ProgressChromeClient());
        // Returning true after loadUrl keeps every link the page opens inside this WebView.
        webView.setWebViewClient(new android.webkit.WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Read once at creation, so a URL set later in GBHttpHelper is only used when the activity
        // is created again.
        String fansUlr = GBHttpHelper.getInstance().fansUlr;
        Log.d("CH_log", "fansUrl : "+ fansUlr);
        webView.loadUrl(fansUlr);

        // Closing finishes the activity instead of going back through WebView history.
        nortalio_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

    }

    /**
     * 轉動載入中圖示
     */
    private void startRotateRefreshView() {
        // 載入動畫
        Animation animation = AnimationUtils.loadAnimation(mActivity, ResourceUtil.getAnimId(mActivity,"tip"));
        // A linear interpolator keeps the rotation at a constant speed.
        animation.setInterpolator(new LinearInterpolator());
        if (animation != null) {
            nortalio_refresh.startAnimation(animation);
        }
    }

    /**
     * When progress reaches 100 it clears the animation so the rotation stops, then hides the
     * icon.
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
    /**
     * Only logs whether the new orientation is landscape; no views are changed here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横向
            Log.d("CH_log", "Configuration.ORIENTATION_LANDSCAPE fan");
        }
        else {
            //竖向
            Log.d("CH_log", "NO Configuration.ORIENTATION_LANDSCAPE fan");
        }
    }
}
