/*
 * Opens the notice, fans site and official web pages from the float menu. For each one it checks
 * the address its WebView loaded, and that its close button finishes the page.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.nortalio.sdk.other.NortalioFansActivity;
import com.nortalio.sdk.other.NortalioWebActivity;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;

import org.junit.Test;

public class WebPagesTest extends FloatMenuCase {

    private void loadsAndCloses(Activity page, String url) {
        assertEquals(url, shadowOf((WebView) view(page, "nortalio_webview")).getLastLoadedUrl());
        tap(page, "nortalio_close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void noticeFansSiteAndOfficialWebLoadTheirAddresses() {
        start(true, true);
        login("web");
        menu("lay_float_notice_info");
        loadsAndCloses(next(NortalioLoginActivity.class), server.baseUrl() + "/notice");
        menu("lay_float_fans_site");
        loadsAndCloses(next(NortalioFansActivity.class), server.baseUrl() + "/fans");
        menu("lay_float_web");
        loadsAndCloses(next(NortalioWebActivity.class), "https://KWU.site-a.example");
    }
}
