/*
 * Drives the SDK's login flows end to end under Robolectric and checks what a finished login
 * leaves behind. The guest test taps through the demo's login button and the login screen, then
 * checks the LOGIN callback, GBHttpHelper's login fields, the stored preferences and the welcome
 * screen that follows. The refusal test calls commonLogin directly with an unknown account and
 * checks that the failure message reaches the callback, a toast and the demo's text view, with no
 * dialog left showing.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.ShareFileUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginPathTest extends SdkTestCase {

    @Test
    public void guestLoginEndsInTheSharedSuccessPath() {
        // The flag is set before the first tap so it holds for the whole guest flow, and the
        // finally resets it even if a tap or waitFor throws.
        server.reviewVersion = true;
        try {
            MainAc main = initAgreed();
            tap(main, "btn_login");
            NortalioLoginActivity login = next(NortalioLoginActivity.class);
            tap(login, "nortalio_login");
            // The LOGIN result comes back after the tap returns, so the test polls for it instead
            // of asserting at once.
            waitFor(() -> last(GBCallbackType.LOGIN) != null);
        } finally {
            server.reviewVersion = false;
        }
        LoginResult result = (LoginResult) last(GBCallbackType.LOGIN);
        GBHttpHelper http = GBHttpHelper.getInstance();
        assertEquals(0, result.getCode());
        // The GBHttpHelper singleton must agree with the callback: logged in, the same user id and
        // a non-empty access token.
        assertTrue(http.isLogin);
        assertEquals(http.userId, result.getUserId());
        assertFalse(http.loginAccessToken.isEmpty());
        Activity any = GBSdkAPI.getInstance().mActivity;
        // A guest login stores "is_tourist_login" under "pwd" in place of a password, and the
        // callback's user name under "user_name2".
        assertEquals("is_tourist_login", ShareFileUtil.getSingerSting(any, "pwd"));
        assertEquals(result.getUserName(), ShareFileUtil.getSingerSting(any, "user_name2"));
        // The welcome screen takes the login screen's place.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<NortalioLoginActivity> welcome =
                Robolectric.buildActivity(NortalioLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("welcome", welcome.get().getIntent().getStringExtra("login_key"));
        // Gone within its second (the system took it away), it still closes quietly.
        welcome.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(welcome.get().isFinishing());
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndReportsFailure() {
        MainAc main = initAgreed();
        // The address is unknown to the server, so the login is refused and code 2 is reported.
        GBSdkAPI.getInstance().commonLogin(main, "nobody@example.com", "abc123");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertEquals(2, last(GBCallbackType.LOGIN).getCode());
        assertFalse(GBHttpHelper.getInstance().isLogin);
        // The same server message must appear in the callback, the latest toast and the demo's
        // txtContent view.
        assertEquals(last(GBCallbackType.LOGIN).getMessage(), ShadowToast.getTextOfLatestToast());
        assertEquals(last(GBCallbackType.LOGIN).getMessage(), ((TextView) view(main, "txtContent")).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is null if none was ever created; either way nothing may still be
        // showing.
        assertTrue(dialog == null || !dialog.isShowing());
    }
}
