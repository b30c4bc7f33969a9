/*
 * Drives the SDK's login flows through Robolectric: phone login, mail login, and a direct
 * commonLogin call. Each test first calls account with a new phone or mail and a password. It then
 * taps and types into views found by resource name, and checks toasts, the LOGIN and LOGOUT
 * callback results, and stored values. waitFor holds each test until an asynchronous result has
 * arrived.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

import java.time.Duration;

import org.junit.Test;

public class AccountLoginTest extends AccountTestCase {

    @Test
    public void phoneLoginNeedsTheCountryCodeAndRemembersTheAccount() {
        MainAc main = initAgreed();
        String phone = newPhone();
        account(main, phone, "abc123");
        NortalioLoginActivity login = loginScreen(main);
        tap(login, "gb_phone_login");
        tap(login, "nortalio_login");
        // With both fields empty, the screen refuses with this message and does not get to any
        // later check.
        assertEquals(string("nortalio_please_input_account_or_password"), toast());
        type(login, "nortalio_edt_account2", phone);
        // A three-character password gives the password error; abc123 below gets past it.
        type(login, "nortalio_edt_pwd2", "abc");
        tap(login, "nortalio_login");
        assertEquals(string("nortalio_pwd_error"), toast());
        type(login, "nortalio_edt_pwd2", "abc123");
        tap(login, "nortalio_login");
        assertEquals("國碼未選擇", toast());
        // None of the refused taps has produced a LOGIN result.
        assertNull(last(GBCallbackType.LOGIN));

        tap(login, "nortalio_edt_country_code");
        // Picks the first entry of the country-code menu; the assertions below show it is 886.
        menu(0);
        tap(login, "nortalio_login");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        LoginResult result = (LoginResult) last(GBCallbackType.LOGIN);
        assertEquals(0, result.getCode());
        // 886 drops the number's leading 0.
        assertEquals("886" + phone.substring(1), result.getUserName());

        // The welcome screen shows the name and closes after a second; MainAc shows the result.
        NortalioLoginActivity welcome = next(NortalioLoginActivity.class);
        assertEquals(result.getUserName(), text(welcome, "nortalio_account_welcome"));
        // Moves the main looper's clock forward 1000 ms, so the delayed close runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(welcome.isFinishing());
        assertEquals("登入成功\n" + result.getUserId() + "\n" + result.getUserName(), text(main, "txtContent"));

        // After login() is called again, the next login screen's phone tab comes filled from the
        // saved account. The code 886 and the number without its leading 0 go into separate
        // fields.
        GBSdkAPI.getInstance().login();
        login = loginScreen(main);
        tap(login, "gb_phone_login");
        assertEquals("886", text(login, "nortalio_edt_country_code"));
        assertEquals(phone.substring(1), text(login, "nortalio_edt_account2"));
    }

    @Test
    public void mailLoginChecksTheAddressAndTheServerChecksThePassword() {
        MainAc main = init(false);
        String mail = "m" + System.nanoTime() + "@example.com";
        account(main, mail, "abc123");
        NortalioLoginActivity login = loginScreen(main);
        tap(login, "gb_mail_login");
        // m.example.com has no @, so the mail check refuses it.
        type(login, "nortalio_edt_account2", "m.example.com");
        type(login, "nortalio_edt_pwd2", "abc123");
        tap(login, "nortalio_login");
        assertEquals(string("nortalio_mail_error"), toast());

        type(login, "nortalio_edt_account2", mail);
        // A well-formed but wrong password is refused. The message comes back both in the LOGIN
        // result and as a toast.
        type(login, "nortalio_edt_pwd2", "abc124");
        tap(login, "nortalio_login");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertEquals("密碼錯誤", last(GBCallbackType.LOGIN).getMessage());
        assertEquals("密碼錯誤", toast());
        settle();
        // The screen is drawn again with the typed account filled in.
        assertEquals(mail, text(login, "nortalio_edt_account2"));
        type(login, "nortalio_edt_pwd2", "abc123");
        tap(login, "nortalio_login");
        // The failed try's result is still the last LOGIN result, so the wait is for code 0 and
        // not for any result.
        waitFor(() -> last(GBCallbackType.LOGIN).getCode() == 0);
        assertTrue(GBHttpHelper.getInstance().isLogin);
    }

    @Test
    public void commonLoginNeedsNoScreenAndLoginAgainLogsOut() {
        MainAc main = initAgreed();
        String mail = "c" + System.nanoTime() + "@example.com";
        account(main, mail, "abc123");
        // commonLogin takes the account and password directly, with no login screen. The activity
        // it starts is the welcome screen, marked by login_key "welcome".
        GBSdkAPI.getInstance().commonLogin(main, mail, "abc123");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertEquals(0, last(GBCallbackType.LOGIN).getCode());
        assertEquals("welcome", next(NortalioLoginActivity.class).getIntent().getStringExtra("login_key"));
        // MainAc's onResume shows the float view of a logged-in player.
        GBSdkAPI.getInstance().onResume(main);
        // The float button is found by the id that FloatingView.add gives it.
        int floatView = ResourceUtil.getId(app, "gb_float_view");
        assertNotNull(main.findViewById(floatView));

        // While a player is logged in, the login button only shows a toast and starts no activity.
        tap(main, "btn_login");
        assertEquals("會員已登入", toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // login() while logged in logs out. The results are a LOGOUT code of 0, isLogin false, the
        // float button gone, and user_name and pwd stored as empty.
        GBSdkAPI.getInstance().login();
        assertEquals(0, last(GBCallbackType.LOGOUT).getCode());
        assertFalse(GBHttpHelper.getInstance().isLogin);
        assertNull(main.findViewById(floatView));
        assertEquals("", ShareFileUtil.getSingerSting(main, "user_name"));
        assertEquals("", ShareFileUtil.getSingerSting(main, "pwd"));
    }
}
