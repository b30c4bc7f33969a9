/*
 * Logs in through the facebook, line and google buttons of NortalioLoginActivity and answers the
 * sign-in screen each button opens. logIn cancels one attempt and expects no login result from it,
 * then signs in for real. It then checks that the chosen provider's stored flag is 1 and the
 * others are 0, and clears the state for the next step. lastRecord then expects the same button to
 * offer the stored record and to log in again as the same user id.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.nortalio.stubs.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class SocialLoginTest extends AccountTestCase {

    /** Answers the sign-in screen the login button opened: OK with the account id, or Cancel when null. */
    private void signIn(NortalioLoginActivity login, String provider, String accountId) {
        // The button is expected to have started the sign-in screen for a result, with the
        // provider name as an extra.
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(provider, started.intent.getStringExtra("provider"));
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        if (accountId != null) {
            type(screen, "stub_account", accountId);
        }
        view(screen, accountId != null ? "stub_ok" : "stub_cancel").performClick();
        // Robolectric does not pass the result back by itself, so the screen's code and intent are
        // handed to the login activity here. settle then gives the resulting requests time to
        // finish.
        shadowOf(login).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** Logs in with the given kind and account id; returns the user id and leaves the player logged out. */
    private String logIn(MainAc main, String button, String provider, String accountId, String flag) {
        NortalioLoginActivity login = loginScreen(main);
        tap(login, button);
        // Cancelling the first attempt must report no login at all.
        signIn(login, provider, null);
        assertNull(last(GBCallbackType.LOGIN));
        tap(login, button);
        signIn(login, provider, accountId);
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        Result result = last(GBCallbackType.LOGIN);
        assertEquals(0, result.getCode());
        // For example, flag facebook_login expects facebook_login to be "1" and both google_login
        // and line_login to be "0".
        for (String kind : new String[] {"facebook_login", "google_login", "line_login"}) {
            assertEquals(kind, kind.equals(flag) ? "1" : "0", ShareFileUtil.getSingerSting(main, kind));
        }
        // Any activity this login() call starts and every result are dropped, so the next step
        // starts from an empty record.
        GBSdkAPI.getInstance().login();
        shadowOf(app).clearNextStartedActivities();
        results.clear();
        return result.getUserId();
    }

    /** The "use last record" dialog's OK logs in again with the stored id. */
    private void lastRecord(MainAc main, String button, String uid) {
        Activity login = loginScreen(main);
        tap(login, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected title depends on the button: gb_fb_login has its own text, and any other
        // button is checked against the Line text.
        assertEquals(button, "gb_fb_login".equals(button) ? "是否使用上次FB紀錄登錄遊戲" : "是否使用上次Line紀錄登錄遊戲",
                ((TextView) dialog.findViewById(ResourceUtil.getId(app, "gb_dialog_title"))).getText().toString());
        dialog.findViewById(ResourceUtil.getId(app, "gb_dialog_ok")).performClick();
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertEquals(uid, last(GBCallbackType.LOGIN).getUserId());
        GBSdkAPI.getInstance().login();
        shadowOf(app).clearNextStartedActivities();
        results.clear();
    }

    @Test
    public void facebookAndLineLogInAgainFromTheLastRecord() {
        MainAc main = initAgreed();
        String fb = logIn(main, "gb_fb_login", "facebook", "fb" + System.nanoTime(), "facebook_login");
        assertEquals(string("nortalio_login_fail"), toast());
        lastRecord(main, "gb_fb_login", fb);
        String line = logIn(main, "gb_line_login", "line", "L" + System.nanoTime(), "line_login");
        lastRecord(main, "gb_line_login", line);
    }

    @Test
    public void googleLogin() {
        MainAc main = initAgreed();
        logIn(main, "gb_google_login", "google", "g" + System.nanoTime(), "google_login");
        assertEquals("登入失敗 : 12501", toast());
    }
}
