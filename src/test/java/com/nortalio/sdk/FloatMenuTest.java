package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.other.NortalioThirdPayActivity;
import com.nortalio.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FloatMenuTest extends FloatMenuCase {

    @Test
    public void floatButtonTogglesThePanelAndLogoutOrHideTakeItAway() {
        start(true, true);
        login("float");
        assertNull(panel());
        tap(main, "gb_float_view");
        assertEquals(account, ((TextView) panel().findViewById(ResourceUtil.getId(main, "txt_float_user_name"))).getText().toString());
        assertNull("no third-party pay in Google mode", panel().findViewById(ResourceUtil.getId(main, "lay_float_thirdpay_site")));
        tap(main, "gb_float_view");
        assertNull(panel());

        menu("btn_float_logout");
        assertEquals(0, last(GBCallbackType.LOGOUT).getCode());
        assertFalse(GBHttpHelper.getInstance().isLogin);
        assertNull(main.findViewById(ResourceUtil.getId(main, "gb_float_view")));
        assertNull(panel());

        login("float2");
        menu("btn_hide_window");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("確認", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(ResourceUtil.getId(main, "gb_float_view")));
        assertNull(panel());
        assertTrue(GBHttpHelper.getInstance().isLogin);
    }

    @Test
    public void reviewVersionShowsNoFloatView() {
        server.reviewVersion = true;
        try {
            start(true, true);
            login(null);
        } finally {
            server.reviewVersion = false;
        }
        assertNull(main.findViewById(ResourceUtil.getId(main, "gb_float_view")));
    }

    @Test
    public void thirdPartyPayOpensAfterEnterGameInNonGoogleMode() {
        start(false, true);
        login("pay");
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
