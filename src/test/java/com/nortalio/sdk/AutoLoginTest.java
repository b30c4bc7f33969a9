/*
 * Checks that a stored login resumes after the process starts again. Each login kind is performed
 * once, then a new process is simulated and init runs again. The login screen must show the stored
 * user name, and the SDK must then log in by itself within two seconds of looper time. A second
 * test shows that switch account on that screen clears the stored name and stops the automatic
 * login.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.ShareFileUtil;

import java.time.Duration;

import org.junit.Test;

public class AutoLoginTest extends AccountTestCase {

    /** The game starts again with the stored values: init, then btn_login shows the auto-login screen. */
    private NortalioLoginActivity restart() throws Exception {
        newProcess();
        // Clearing results after the restart means last(LOGIN) can only come from the automatic
        // login.
        results.clear();
        NortalioLoginActivity login = loginScreen(initAgreed());
        // The account field must match user_name2 from the stored preferences, which shows the
        // previous login was kept.
        assertEquals(ShareFileUtil.getSingerSting(login, "user_name2"), text(login, "nortalio_account"));
        return login;
    }

    @Test
    public void autoLoginUsesTheStoredKind() throws Exception {
        MainAc main = initAgreed();
        String mail = "a" + System.nanoTime() + "@example.com";
        account(main, mail, "abc123");
        Runnable[] kinds = {
                () -> GBSdkAPI.getInstance().commonLogin(main, mail, "abc123"),
                () -> GBHttpHelper.getInstance().touristInRequest(main),
                () -> GBHttpHelper.getInstance().facebookLoginRequest(main, "fb" + mail, mail),
                () -> GBHttpHelper.getInstance().googleLoginRequest(main, "g" + mail, mail),
                () -> GBHttpHelper.getInstance().lineLoginRequest(main, "L" + mail, mail)};
        // All five kinds run in one test, each from a cleared result list, and the social kinds
        // use ids derived from the same e-mail.
        for (Runnable kind : kinds) {
            results.clear();
            kind.run();
            waitFor(() -> last(GBCallbackType.LOGIN) != null);
            String uid = last(GBCallbackType.LOGIN).getUserId();
            // The result's toString serves as a fingerprint of user id, name and type for the
            // comparison after the restart.
            String type = last(GBCallbackType.LOGIN).toString();
            restart();
            // Advancing the looper 2000 ms gives the delayed automatic login time to fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            waitFor(() -> last(GBCallbackType.LOGIN) != null);
            assertEquals(0, last(GBCallbackType.LOGIN).getCode());
            assertEquals(uid, last(GBCallbackType.LOGIN).getUserId());
            // Same user id, name and login type.
            assertEquals(type, last(GBCallbackType.LOGIN).toString());
        }
    }

    @Test
    public void switchAccountStopsItAndShowsTheLoginScreen() throws Exception {
        MainAc main = initAgreed();
        GBHttpHelper.getInstance().touristInRequest(main);
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        NortalioLoginActivity login = restart();
        tap(login, "nortalio_switch_account");
        view(login, "gb_phone_login");
        // Switching clears user_name, so the next start has no stored player to resume.
        assertEquals("", ShareFileUtil.getSingerSting(login, "user_name"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        settle();
        // Even after the same two-second wait and settling, no LOGIN callback arrives.
        assertNull(last(GBCallbackType.LOGIN));
    }
}
