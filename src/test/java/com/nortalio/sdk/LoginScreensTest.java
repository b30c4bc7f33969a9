/*
 * Exercises the SDK login screen's own controls: going from the mail screen to guest login, the
 * agreement checkbox gating the other login kinds, the exit dialog on Back, and the close button
 * on the register and forgot-password screens. Each test opens the screen with loginScreen after
 * init(false) or initAgreed and drives its views by resource name.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginScreensTest extends AccountTestCase {

    @Test
    public void guestLoginFromTheMailScreen() {
        MainAc main = init(false);
        NortalioLoginActivity login = loginScreen(main);
        // The first screen is opened with login_key "login".
        assertEquals("login", login.getIntent().getStringExtra("login_key"));
        view(login, "gb_mail_login");
        tap(login, "gb_quick_login");
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertEquals(0, last(GBCallbackType.LOGIN).getCode());
        assertEquals("is_tourist_login", ShareFileUtil.getSingerSting(main, "pwd"));
    }

    @Test
    public void theUntickedAgreementBlocksEveryLoginKind() {
        NortalioLoginActivity login = loginScreen(initAgreed());
        // This tap unticks the agreement; the tap after the loop ticks it again so the same
        // buttons can be seen working.
        tap(login, "gb_agree");
        for (String kind : new String[] {"gb_phone_login", "gb_google_login", "gb_line_login", "gb_fb_login"}) {
            // The count is taken before each tap, so every blocked kind must show exactly one new
            // toast rather than match an older one.
            int shown = ShadowToast.shownToastCount();
            tap(login, kind);
            assertEquals(kind, shown + 1, ShadowToast.shownToastCount());
            assertEquals("請同意用戶協議", toast());
            // getNextStartedActivity also removes the intent it returns, so null here means this
            // tap started nothing.
            assertNull(kind, shadowOf(app).getNextStartedActivity());
        }
        tap(login, "gb_agree");
        tap(login, "gb_contract");
        // The contract link starts an intent whose data is the server-provided memRuleUrl.
        assertEquals(GBHttpHelper.getInstance().memRuleUrl, shadowOf(app).getNextStartedActivity().getDataString());
        tap(login, "gb_line_login");
        assertEquals("line", shadowOf(app).getNextStartedActivity().getStringExtra("provider"));
        tap(login, "gb_phone_login");
        // Phone login opens inside the same activity, shown by its country-code field being found.
        view(login, "nortalio_edt_country_code");
    }

    @Test
    public void closeCancelsTheLoginAndBackAsksToExit() {
        MainAc main = initAgreed();
        NortalioLoginActivity login = loginScreen(main);
        // Back is sent as a real key event; it opens the exit dialog instead of finishing the
        // screen.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("是否退出遊戲？", ((TextView) exit.findViewById(ResourceUtil.getId(app, "gb_dialog_msg"))).getText().toString());
        // Cancel must close the dialog and leave the login screen running.
        exit.findViewById(ResourceUtil.getId(app, "gb_dialog_cancel")).performClick();
        assertFalse(exit.isShowing());
        assertFalse(login.isFinishing());

        for (String screen : new String[] {"nortalio_register", "nortalio_forget_password"}) {
            // Clearing results each round makes last return only this round's cancel.
            results.clear();
            tap(login, "gb_phone_login");
            tap(login, screen);
            tap(login, "nortalio_close");
            Result cancel = last(GBCallbackType.LOGIN);
            assertEquals(2, cancel.getCode());
            assertEquals("login cancel", cancel.getMessage());
            assertEquals("login cancel", ((TextView) view(main, "txtContent")).getText().toString());
            assertTrue(login.isFinishing());
            // The closed screen is finishing, so a fresh login screen is opened for the next
            // round.
            login = loginScreen(main);
        }
    }
}
