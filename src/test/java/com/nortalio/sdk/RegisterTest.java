/*
 * Covers registration by phone with an SMS code and by mail, including the checks the screen runs
 * before any request. sendSms remembers the server's last SMS code before asking, so it waits for
 * a code this request produced. The phone test tries a wrong code first, then a second SMS with
 * the right one; the mail test walks the field checks and then registers. After each test the
 * register fragment's countdown timer is cancelled through reflection.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.usersystem.common.NortalioRegisterFragment;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;

public class RegisterTest extends AccountTestCase {

    @After
    public void stopTheCountdown() throws Exception {
        // The SMS countdown's timer would go on touching this test's views from the next test.
        Field timer = NortalioRegisterFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(NortalioRegisterFragment.mFragment)).cancel();
    }

    /** Picks 886, types the number and asks for the SMS code; returns the code the server sent. */
    private String sendSms(NortalioLoginActivity login, String phone) {
        // Remembering the previous code keeps a repeat request from being satisfied by the old
        // code.
        String before = server.lastSmsCode();
        tap(login, "nortalio_edt_country_code");
        menu(0);
        type(login, "nortalio_edt_account2", phone);
        tap(login, "btn_send_sms");
        // If before is null, equals returns false, so the first code ever sent counts.
        waitFor(() -> server.lastSmsCode() != null && !server.lastSmsCode().equals(before));
        return server.lastSmsCode();
    }

    @Test
    public void phoneRegisterSendsTheSmsCodeAndTheServerChecksIt() {
        NortalioLoginActivity login = loginScreen(initAgreed());
        tap(login, "gb_phone_login");
        tap(login, "nortalio_register");
        tap(login, "btn_send_sms");
        assertEquals("國碼或電話為空", toast());
        // The SMS code field stays disabled until a code has been sent.
        assertFalse(view(login, "nortalio_edt_sms").isEnabled());

        String phone = newPhone();
        String code = sendSms(login, phone);
        // The number field then holds the number without its first character.
        assertEquals(phone.substring(1), text(login, "nortalio_edt_account2"));
        assertFalse(view(login, "btn_send_sms").isEnabled());
        assertTrue(view(login, "nortalio_edt_sms").isEnabled());
        // "59" on the button shows the countdown has started; the button stays disabled while it
        // runs.
        waitFor(() -> text(login, "btn_send_sms").equals("59"));

        tap(login, "nortalio_register");
        assertEquals("欄位不得為空", toast());
        // The typed code is chosen to differ from the real one, so the server must refuse it.
        type(login, "nortalio_edt_sms", code.equals("000000") ? "000001" : "000000");
        type(login, "nortalio_pwd", "abc");
        tap(login, "nortalio_register");
        assertEquals(string("nortalio_pwd_error"), toast());
        type(login, "nortalio_pwd", "abc123");
        type(login, "nortalio_pwd_confirm", "abc124");
        tap(login, "nortalio_register");
        assertEquals(string("nortalio_two_pwd_error"), toast());
        // None of the refusals on the screen produced a LOGIN callback.
        assertNull(last(GBCallbackType.LOGIN));
        type(login, "nortalio_pwd_confirm", "abc123");
        tap(login, "nortalio_register");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertEquals("驗證碼錯誤", last(GBCallbackType.LOGIN).getMessage());

        settle();
        code = sendSms(login, phone);
        type(login, "nortalio_edt_sms", code);
        type(login, "nortalio_pwd", "abc123");
        type(login, "nortalio_pwd_confirm", "abc123");
        tap(login, "nortalio_register");
        // The earlier refusal is still the last result, so the wait is for code 0 rather than any
        // result.
        waitFor(() -> last(GBCallbackType.LOGIN).getCode() == 0);
        // The user name is 886 followed by the number without its first character.
        assertEquals("886" + phone.substring(1), ((LoginResult) last(GBCallbackType.LOGIN)).getUserName());
        assertTrue(GBHttpHelper.getInstance().isLogin);
    }

    @Test
    public void mailRegisterChecksTheFields() {
        NortalioLoginActivity login = loginScreen(init(false));
        tap(login, "gb_mail_login");
        tap(login, "nortalio_register");
        // The first tap opens the register screen; the second submits it empty.
        tap(login, "nortalio_register");
        assertEquals(string("nortalio_please_input_account_or_password"), toast());
        type(login, "nortalio_mail", "r.example.com");
        type(login, "nortalio_pwd", "abc123");
        tap(login, "nortalio_register");
        assertEquals(string("nortalio_mail_error"), toast());
        // nanoTime makes the address new on each run.
        String mail = "r" + System.nanoTime() + "@example.com";
        type(login, "nortalio_mail", mail);
        type(login, "nortalio_pwd", "abc");
        tap(login, "nortalio_register");
        assertEquals(string("nortalio_pwd_error"), toast());
        type(login, "nortalio_pwd", "abc123");
        type(login, "nortalio_pwd_confirm", "abc124");
        tap(login, "nortalio_register");
        assertEquals(string("nortalio_two_pwd_error"), toast());
        assertNull(last(GBCallbackType.LOGIN));

        type(login, "nortalio_pwd_confirm", "abc123");
        tap(login, "nortalio_register");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertEquals(0, last(GBCallbackType.LOGIN).getCode());
        assertEquals(mail, ((LoginResult) last(GBCallbackType.LOGIN)).getUserName());
        assertTrue(GBHttpHelper.getInstance().isLogin);
    }
}
