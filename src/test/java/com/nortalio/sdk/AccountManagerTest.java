/*
 * Tests the account-manager pages opened from the float menu: a guest binding an email, the
 * personal-info page binding and verifying a phone, and an account without a password binding a
 * phone account. start, login, menu, opened, main and server are inherited. This class adds
 * lookups of the page shown in nortalio_details, a view's text and a string resource, plus
 * logInAgain. logInAgain logs out and logs in with the new credentials, to show that a binding
 * took effect.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.other.NortalioPersonalInfoFragmentFail;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.usersystem.accountmanager.GBBindAccountFragment;
import com.nortalio.sdk.usersystem.common.GBBindPhoneAccFragment;
import com.nortalio.sdk.usersystem.common.NortalioMemberFragment;
import com.nortalio.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountManagerTest extends FloatMenuCase {

    /**
     * Returns the fragment now in the nortalio_details container; tests check its class to see
     * which page is shown.
     */
    private Fragment page(NortalioLoginActivity a) {
        return a.getSupportFragmentManager().findFragmentById(ResourceUtil.getId(a, "nortalio_details"));
    }

    private String text(NortalioLoginActivity a, String idName) {
        return ((TextView) view(a, idName)).getText().toString();
    }

    /**
     * Reads a string resource by name, for comparison with the latest toast.
     */
    private String toast(String stringName) {
        return main.getString(ResourceUtil.getStringId(main, stringName));
    }

    private void logInAgain(String account, String pwd) {
        GBSdkAPI.getInstance().logout();
        // Clearing the results makes last(LOGIN) null until the new login answers. Otherwise the
        // wait would pass on an old result.
        results.clear();
        GBSdkAPI.getInstance().commonLogin(main, account, pwd);
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertEquals(0, last(GBCallbackType.LOGIN).getCode());
    }

    @Test
    public void aGuestBindsAnEmailAndLogsInWithIt() {
        start(true, false);
        login(null);
        menu("lay_float_account_manager");
        NortalioLoginActivity am = next(NortalioLoginActivity.class);
        tap(am, "btn_gb_tourist_bind");
        assertTrue(page(am) instanceof GBBindAccountFragment);
        // nortalio_ll1 opens the member page, and nortalio_close returns to the bind page.
        tap(am, "nortalio_ll1");
        assertTrue(page(am) instanceof NortalioMemberFragment);
        tap(am, "nortalio_close");
        assertTrue(page(am) instanceof GBBindAccountFragment);

        type(am, "nortalio_mail", "not-a-mail");
        type(am, "nortalio_pwd", "abc12345");
        tap(am, "nortalio_register");
        assertEquals(toast("nortalio_mail_error"), ShadowToast.getTextOfLatestToast());
        String mail = "bound" + System.nanoTime() + "@example.com";
        type(am, "nortalio_mail", mail);
        // The confirmation differs from the password in its last digit, which gives the mismatch
        // toast.
        type(am, "nortalio_pwd_confirm", "abc12346");
        tap(am, "nortalio_register");
        assertEquals(toast("nortalio_two_pwd_error"), ShadowToast.getTextOfLatestToast());
        type(am, "nortalio_pwd_confirm", "abc12345");
        tap(am, "nortalio_register");
        waitFor(am::isFinishing);
        // isBindingAcc holds the string "1" once an account is bound.
        assertEquals("1", GBSdkAPI.getInstance().isBindingAcc);
        logInAgain(mail, "abc12345");
    }

    @Test
    public void personalInfoBindsAndVerifiesAPhone() {
        start(true, true);
        login("info");
        menu("lay_float_account_manager");
        NortalioLoginActivity info = opened(NortalioLoginActivity.class);
        assertEquals(account, text(info, "nortalio_personal_account"));
        assertEquals("修改密碼", text(info, "nortalio_update_password"));
        tap(info, "nortalio_personal_bind_phone");
        Dialog bind = ShadowDialog.getLatestDialog();
        String phone = phone();
        ((TextView) bind.findViewById(ResourceUtil.getId(main, "gb_dialog_phone"))).setText(phone);
        bind.findViewById(ResourceUtil.getId(main, "gb_dialog_ok")).performClick();
        // Once the phone is accepted, the verification dialog replaces the bind dialog. A
        // different latest dialog marks that point.
        waitFor(() -> ShadowDialog.getLatestDialog() != bind);
        Dialog verify = ShadowDialog.getLatestDialog();
        ((TextView) verify.findViewById(ResourceUtil.getId(main, "gb_vertify_code"))).setText(server.lastSmsCode());
        // The code typed is server.lastSmsCode, the last code sent to a phone.
        verify.findViewById(ResourceUtil.getId(main, "gb_dialog_ok")).performClick();
        waitFor(info::isFinishing);

        menu("lay_float_account_manager");
        info = opened(NortalioLoginActivity.class);
        // The page shows the phone as 886, a dash, and the number without its leading 0. The bind
        // button is hidden once a phone is bound.
        assertEquals("886-" + phone.substring(1), text(info, "nortalio_personal_tele"));
        assertEquals(View.GONE, view(info, "nortalio_personal_bind_phone").getVisibility());

        // A refused request opens the failure page.
        GBHttpHelper.getInstance().loginAccessToken = "expired";
        // When the server refuses the access token, the account page shows
        // NortalioPersonalInfoFragmentFail instead of the info page.
        menu("lay_float_account_manager");
        assertTrue(page(opened(NortalioLoginActivity.class)) instanceof NortalioPersonalInfoFragmentFail);
    }

    @Test
    public void anAccountWithoutPasswordBindsAPhoneAccount() {
        start(true, true);
        results.clear();
        // Logs in through googleLoginRequest rather than with a password. For this account the
        // button that reads 修改密碼 in the test above reads 綁定帳號 and opens GBBindPhoneAccFragment.
        GBHttpHelper.getInstance().googleLoginRequest(main, "g7", "");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        // Clears the started-activity queue left by that login before the menu is opened.
        shadowOf(app).clearNextStartedActivities();
        // onResume puts up the float button for the logged-in player, as in AccountLoginTest.
        GBSdkAPI.getInstance().onResume(main);
        menu("lay_float_account_manager");
        NortalioLoginActivity info = opened(NortalioLoginActivity.class);
        assertEquals("綁定帳號", text(info, "nortalio_update_password"));
        tap(info, "nortalio_update_password");
        assertTrue(page(info) instanceof GBBindPhoneAccFragment);
        type(info, "nortalio_edt_country_code", "886");
        String phone = phone();
        type(info, "nortalio_edt_account2", phone);
        tap(info, "btn_send_sms");
        // Waits until a code has been sent and the SMS field has been enabled.
        waitFor(() -> server.lastSmsCode() != null && view(info, "nortalio_edt_sms").isEnabled());
        settle();
        type(info, "nortalio_edt_sms", server.lastSmsCode());
        type(info, "nortalio_pwd", "abc12345");
        type(info, "nortalio_pwd_confirm", "abc12345");
        tap(info, "nortalio_register");
        waitFor(info::isFinishing);
        assertEquals("1", GBSdkAPI.getInstance().isBindingAcc);
        // The bound phone account logs in as 886 plus the number without its leading 0.
        logInAgain("886" + phone.substring(1), "abc12345");
    }
}
