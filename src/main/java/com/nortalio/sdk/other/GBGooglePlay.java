/*
 * Activity that inflates the activity_gbgoogle_play layout and loads the URL from the intent's url
 * extra into its WebView; the layout and view ids are resolved by name through ResourceUtil.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.nortalio.sdk.util.ResourceUtil;

public class GBGooglePlay extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"activity_gbgoogle_play"));
        final String url = getIntent().getStringExtra("url");
        WebView wv = (WebView) findViewById(ResourceUtil.getId(this,"gb_play_webview"));
        wv.loadUrl(url);

    }
}
