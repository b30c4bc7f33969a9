/*
 * Checks enter game and the token refresh from the demo game's buttons. Enter game is refused with
 * a toast before init and before login, and an empty role name or server id is rejected with its
 * own toast. Only an accepted push fires the once-per-install enter-game event and keeps the role.
 * The second test shortens the refresh period so it can watch the access token change twice, then
 * restores it.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.nortalio.sdk.http.GBHttpHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EnterGameTest extends SdkTestCase {

    private void click(MainAc main, String id) {
        view(main, id).performClick();
        // Idling runs what the click posted, so the toast is there for the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with the guest request the login screen's guest button sends. */
    private void guestLogin(MainAc main) {
        GBHttpHelper.getInstance().touristInRequest(main);
        // This waits on isLogin rather than a callback, since only the logged-in state matters
        // here.
        waitFor(() -> GBHttpHelper.getInstance().isLogin);
    }

    private static GBStatisticsParames role(String name, String serverId) {
        GBStatisticsParames p = new GBStatisticsParames();
        p.setRoleId("7");
        p.setRoleName(name);
        p.setServerId(serverId);
        p.setRoleLevel("2");
        return p;
    }

    @Test
    public void enterGameKeepsTheRoleAndPushesTheServerIdOnlyWhenReady() {
        app.getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        MainAc main = startMain();
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        click(main, "btn_in_game");
        assertEquals("尚未初始化", ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.isInit());

        click(main, "btn_init");
        waitFor(() -> GBHttpHelper.getInstance().isInit);
        assertTrue(sdk.isInit());
        click(main, "btn_in_game");
        assertEquals("請先登入", ShadowToast.getTextOfLatestToast());

        guestLogin(main);
        // An empty role name and then a null server id each end in their own toast.
        sdk.doEnterGame(role("", "1001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("角色名稱不可為空", ShadowToast.getTextOfLatestToast());
        sdk.doEnterGame(role("Hero", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("伺服器ID不可為空", ShadowToast.getTextOfLatestToast());
        settle();
        // After settling, the rejected roles have not produced the enter-game event.
        assertFalse(AppsFlyerLib.EVENTS.contains("af_event5_after_enter_game"));

        click(main, "btn_in_game");
        // The server took the push: the once-per-install enter-game event follows.
        waitFor(() -> AppsFlyerLib.EVENTS.contains("af_event5_after_enter_game"));
        // The demo button's role, test1 on server 1001, is the one kept.
        assertEquals("test1", sdk.roleName);
        assertEquals("1001", sdk.serverId);
    }

    @Test
    public void theLoginTokenIsRefreshedWithTheServerEachPeriod() {
        MainAc main = initAgreed();
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        // A period of 1 makes renewals follow each other fast enough for waitFor.
        sdk.refreshTime = 1;
        try {
            guestLogin(main);
            GBHttpHelper http = GBHttpHelper.getInstance();
            String first = http.loginAccessToken;
            // first is captured before the wait, and each poll compares the live token against it.
            waitFor(() -> !first.equals(http.loginAccessToken));
            String second = http.loginAccessToken;
            // The server renews only a token it gave out, so a second change means it took the first new one.
            waitFor(() -> !second.equals(http.loginAccessToken));
        } finally {
            // The finally block puts the period back to 0 and calls doRefreshToken even if a wait
            // failed, so later tests do not inherit fast renewals.
            sdk.refreshTime = 0;
            sdk.doRefreshToken();
        }
    }
}
