/*
 * Covers the forgot-password flow by phone and by mail, and changing a logged-in player's
 * password. Accounts come from account() and newPhone(), fields are filled with type, and outcomes
 * are read from the latest toast, with string() giving the expected resource text. The phone test
 * proves the reset by showing the old password is then refused; the update test walks the field
 * checks in order, then a wrong old password, then a success, and finally logs in with the new
 * password.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;

import org.junit.Test;

public class PasswordTest extends AccountTestCase {

    @Test
    public void forgotPasswordByPhoneAnswersWithTheServersMessage() {
        MainAc main = initAgreed();
        String phone = newPhone();
        account(main, phone, "abc123");
        NortalioLoginActivity login = loginScreen(main);
        tap(login, "gb_phone_login");
        tap(login, "nortalio_forget_password");
        tap(login, "nortalio_find_password");
        // An empty country code or phone is refused on the screen, before any request.
        assertEquals("國碼或電話為空", toast());
        tap(login, "nortalio_edt_country_code");
        // The first country-code entry is 886, which makeAccID below relies on.
        menu(0);
        type(login, "nortalio_mail", phone);
        tap(login, "nortalio_find_password");
        waitFor(() -> "新密碼已寄出，請查收".equals(toast()));
        // The old password no longer logs in.
        GBSdkAPI.getInstance().commonLogin(main, GBSdkAPI.getInstance().makeAccID("886", phone), "abc123");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertEquals("密碼錯誤", last(GBCallbackType.LOGIN).getMessage());
    }

    @Test
    public void forgotPasswordByMailChecksTheAddress() {
        NortalioLoginActivity login = loginScreen(init(false));
        tap(login, "gb_mail_login");
        tap(login, "nortalio_forget_password");
        tap(login, "nortalio_find_password");
        // An empty address is checked first; an address without "@" then fails the format check.
        assertEquals(string("nortalio_mail_empty"), toast());
        type(login, "nortalio_mail", "nobody.example.com");
        tap(login, "nortalio_find_password");
        assertEquals(string("nortalio_mail_error"), toast());
        type(login, "nortalio_mail", "nobody@example.com");
        tap(login, "nortalio_find_password");
        // A well-formed but unknown address reaches the server, whose answer is the toast.
        waitFor(() -> "帳號不存在".equals(toast()));
    }

    @Test
    public void updatePasswordChecksTheFieldsAndTheOldPassword() {
        MainAc main = init(false);
        // nanoTime makes the address new on each run, so account() registers a fresh player.
        String mail = "u" + System.nanoTime() + "@example.com";
        account(main, mail, "abc123");
        GBSdkAPI.getInstance().commonLogin(main, mail, "abc123");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        // The successful login starts another NortalioLoginActivity; taking it here lets the next
        // call get the update screen.
        next(NortalioLoginActivity.class);
        GBSdkAPI.getInstance().updatePassword();
        NortalioLoginActivity update = next(NortalioLoginActivity.class);
        // Each row is old password, new password, confirmation and the expected message key,
        // ordered so each row fails one later check: empty old, empty new, empty confirmation, a
        // too-short "xy", then a mismatch.
        String[][] steps = {
                {"", "", "", "nortalio_old_pwd_empty"},
                {"abc123", "", "", "nortalio_pwd_empty"},
                {"abc123", "xyz789", "", "nortalio_two_pwd_empty"},
                {"abc123", "xy", "xy", "nortalio_pwd_error"},
                {"abc123", "xyz789", "xyz788", "nortalio_two_pwd_error"}};
        for (String[] step : steps) {
            // All three fields are retyped on every row so no value carries over from the row
            // before.
            type(update, "nortalio_old_pwd", step[0]);
            type(update, "nortalio_pwd", step[1]);
            type(update, "nortalio_pwd_confirm", step[2]);
            tap(update, "nortalio_update_password");
            assertEquals(string(step[3]), toast());
        }
        // nortalio_pwd still holds "xyz789" from the last row, so only the old password is wrong,
        // which only the server can tell.
        type(update, "nortalio_old_pwd", "abc124");
        type(update, "nortalio_pwd_confirm", "xyz789");
        tap(update, "nortalio_update_password");
        waitFor(() -> "舊密碼錯誤".equals(toast()));
        settle();
        // A wrong old password keeps the update screen open for another try.
        assertFalse(update.isFinishing());
        type(update, "nortalio_old_pwd", "abc123");
        type(update, "nortalio_pwd", "xyz789");
        type(update, "nortalio_pwd_confirm", "xyz789");
        tap(update, "nortalio_update_password");
        waitFor(() -> "密碼修改成功".equals(toast()));
        assertTrue(update.isFinishing());

        GBSdkAPI.getInstance().login();
        // Results are cleared so the check below sees only the login with the new password.
        results.clear();
        GBSdkAPI.getInstance().commonLogin(main, mail, "xyz789");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertEquals(0, last(GBCallbackType.LOGIN).getCode());
    }
}
