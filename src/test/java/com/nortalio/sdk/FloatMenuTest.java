/*
 * Tests the float button and its panel in a logged-in game. The tests cover toggling the panel,
 * logout and hide from the panel, and a window the phone refuses to add. They also cover the
 * server flag that keeps the float view off, and the third-party pay entry, which is offered in
 * non-Google mode only after enter game. Refusal is simulated with a dynamic proxy over
 * WindowManager whose addView throws BadTokenException. The proxy is either set into
 * FloatWindowManager's static field by reflection or handed out by an activity's getSystemService.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.other.NortalioThirdPayActivity;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowManager;
import com.nortalio.sdk.util.ResourceUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FloatMenuTest extends FloatMenuCase {

    @Test
    public void floatButtonTogglesThePanelAndLogoutOrHideTakeItAway() {
        start(true, true);
        login("float");
        assertNull(panel());
        // The panel shows the account name and, in Google mode, has no third-party pay entry.
        tap(main, "gb_float_view");
        assertEquals(account, ((TextView) panel().findViewById(ResourceUtil.getId(main, "txt_float_user_name"))).getText().toString());
        assertNull("no third-party pay in Google mode", panel().findViewById(ResourceUtil.getId(main, "lay_float_thirdpay_site")));
        // A second tap on the float button closes the panel again.
        tap(main, "gb_float_view");
        assertNull(panel());

        // A listener that leaves while it is told does not keep the next one from being told.
        List<Result> told = new ArrayList<>();
        // The first listener unregisters itself while it is being notified, and the second records
        // what it receives; the second must still get the LOGOUT result.
        GBSdkAPI.getInstance().registeredCallback(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                GBSdkAPI.getInstance().unregisteredCallback(this);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        GBSdkAPI.getInstance().registeredCallback(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                told.add(result);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        menu("btn_float_logout");
        // Logout answers 0, reaches the second listener, clears isLogin and removes both the float
        // button and the panel.
        assertEquals(0, last(GBCallbackType.LOGOUT).getCode());
        assertEquals(GBCallbackType.LOGOUT, told.get(0).getType());
        assertFalse(GBHttpHelper.getInstance().isLogin);
        assertNull(main.findViewById(ResourceUtil.getId(main, "gb_float_view")));
        assertNull(panel());

        login("float2");
        // Hide asks for confirmation; after 確認 the float button and panel are gone, but the player
        // stays logged in.
        menu("btn_hide_window");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("確認", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(ResourceUtil.getId(main, "gb_float_view")));
        assertNull(panel());
        assertTrue(GBHttpHelper.getInstance().isLogin);
    }

    /** The phone's window service, refusing windows as it does without the overlay right. */
    static WindowManager refusing(WindowManager phone) {
        // Every call except addView goes to the real manager, so removing and updating views still
        // work.
        return (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type 2038");
                    }
                    return method.invoke(phone, args);
                });
    }

    /** A game screen on a phone that gives it no overlay right. */
    public static class NoOverlayActivity extends Activity {
        @Override
        public Object getSystemService(String name) {
            Object service = super.getSystemService(name);
            // Only the window service is swapped; every other service comes from Activity
            // unchanged.
            return WINDOW_SERVICE.equals(name) ? refusing((WindowManager) service) : service;
        }
    }

    @Test
    public void aFloatWindowThePhoneRefusesIsNotTakenAsShownAndIsAddedOnTheNextTry() throws Exception {
        start(true, true);
        login("refused");
        // With the static manager replaced, the next panel open fails inside addView.
        setStatic(FloatWindowManager.class, "mWindowManager", refusing(app.getSystemService(WindowManager.class)));
        tap(main, "gb_float_view");
        assertNull(panel());
        // After the failure the panel is neither on screen nor recorded as shown, so a later tap
        // tries again.
        assertFalse(FloatWindowManager.isOpenShow());
        // With the field back to null, the next tap adds the panel.
        setStatic(FloatWindowManager.class, "mWindowManager", null);
        tap(main, "gb_float_view");
        assertNotNull(panel());
        FloatWindowManager.removeBigWindow(main);

        // A small window built from an activity whose window service refuses is not recorded as
        // showing, while the same call with main is.
        FloatWindowManager.createSmallWindow(Robolectric.buildActivity(NoOverlayActivity.class).setup().get());
        assertFalse(FloatWindowManager.isWindowShowing());
        FloatWindowManager.createSmallWindow(main);
        assertTrue(FloatWindowManager.isWindowShowing());
        // FloatWindowManager keeps static state, so the windows are removed before the test ends.
        FloatWindowManager.removeSmallWindow(main);
    }

    @Test
    public void reviewVersionShowsNoFloatView() {
        // The finally block resets the flag even if start or login fails, so other tests on the
        // shared server run without it.
        server.reviewVersion = true;
        try {
            start(true, true);
            login(null);
        } finally {
            server.reviewVersion = false;
        }
        // With the flag set during init and login, no float view is added to the game.
        assertNull(main.findViewById(ResourceUtil.getId(main, "gb_float_view")));
    }

    @Test
    public void thirdPartyPayOpensAfterEnterGameInNonGoogleMode() {
        start(false, true);
        login("pay");
        // Before enter game the entry gives a toast and opens nothing.
        menu("lay_float_thirdpay_site");
        assertEquals("尚未進入遊戲", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        tap(main, "btn_in_game");
        menu("lay_float_thirdpay_site");
        // What the page posts is ThirdPayTest's.
        NortalioThirdPayActivity pay = next(NortalioThirdPayActivity.class);
        tap(pay, "nortalio_close");
        assertTrue(pay.isFinishing());
    }
}
