/*
 * Checks that third-party pay shows a toast and opens nothing before the player enters the game.
 * Once in the game, it must open NortalioThirdPayActivity, which posts the game code, server id,
 * access token and role to the pay page. The nested WebView shadow records the last postUrl call
 * so the test can read the url and body.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.other.NortalioThirdPayActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = ThirdPayTest.PostedWebView.class)
public class ThirdPayTest extends SdkTestCase {

    /** Robolectric's WebView keeps no record of a POST; this one does. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        /**
         * These fields are static and reset at the start of the test, so a value left by an
         * earlier run cannot satisfy the wait.
         */
        static String url;
        static String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostedWebView.url = url;
            // new String uses the platform charset. The body compared in the test is URL-encoded
            // ASCII, so it reads the same under any common charset.
            body = new String(postData);
        }
    }

    @Test
    public void thirdPartyPayOpensAfterEnterGameAndPostsTheSession() throws Exception {
        PostedWebView.url = null;
        app.getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        MainAc main = startMain();
        // Init is called directly with game code KWU, the value the posted body is expected to
        // carry.
        GBSdkAPI.getInstance().init(main, "YOUR_APP_ID", "YOUR_APP_SECRET", "KWU", "", 0, false, true);
        waitFor(() -> GBHttpHelper.getInstance().isInit);
        loginNewPlayer(main);
        tap(main, "btn_google_pay");
        assertEquals("尚未進入遊戲", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(main, "btn_in_game");
        tap(main, "btn_google_pay");
        next(NortalioThirdPayActivity.class);
        // The POST happens some time after the activity starts, so the test polls for it.
        waitFor(() -> PostedWebView.url != null);
        GBHttpHelper http = GBHttpHelper.getInstance();
        assertEquals("https://pay." + GBSdkAPI.getInstance().getMainUrl() + "/channels/gamebosspay/index", PostedWebView.url);
        // The token is URL-encoded here too, so a token containing characters such as + or / still
        // compares equal.
        assertEquals("gameCode=KWU&serverId=1001&access_token=" + URLEncoder.encode(http.loginAccessToken, "UTF-8")
                + "&roleID=1&roleName=test1", PostedWebView.body);
    }
}
