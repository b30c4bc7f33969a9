/*
 * Drives the pay entry points and the NortalioPayActivity screen when no paid purchase arrives. It
 * covers the login requirement and tap gate on the demo's pay button, the screen's fields, the
 * unpaid buy the screen's worker starts, closing before that worker runs, the pay-way toggle, and
 * a second pay while the first still waits. The billing object from SdkTestCase decides how each
 * buy is answered; SDK callbacks collect in results and PAY results are read through last.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.GBConstants.ParamKey;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.payment.NortalioPayActivity;
import com.nortalio.sdk.util.ResourceUtil;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PayFlowTest extends SdkTestCase {

    /**
     * Reads a TextView's text by its resource name.
     */
    private String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    @Test
    public void payAsksForLoginThenOpensThePayScreenAndAnUnpaidBuyFails() throws Exception {
        MainAc main = initAgreed();
        tap(main, "btn_google_pay");
        // Paying before login shows the login-first toast, and that failed tap still starts the
        // gate, so the next tap gets the repeated-click toast.
        assertEquals(main.getString(ResourceUtil.getStringId(main, "nortalio_login_first")), ShadowToast.getTextOfLatestToast());
        tap(main, "btn_google_pay");
        assertEquals("請勿連續點擊", ShadowToast.getTextOfLatestToast());
        loginNewPlayer(main);
        Thread.sleep(2100); // the 3-second gate from the first tap
        tap(main, "btn_in_game");
        tap(main, "btn_google_pay");
        // peek leaves the intent in place for next() to take; the wait is needed because the pay
        // screen starts after the order request returns.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        NortalioPayActivity pay = next(NortalioPayActivity.class);
        assertEquals("30TWD", text(pay, "nortalio_amount"));
        assertEquals("商品名称", text(pay, "nortalio_product_name"));
        // The stand-in answers the buy unpaid once the screen's 2-second worker launches it.
        waitFor(() -> last(GBCallbackType.PAY) != null);
        PayResult result = (PayResult) last(GBCallbackType.PAY);
        assertEquals(2, result.getCode());
        assertEquals("recharge fail", result.getMessage());
        // The callback carries back the order number the game passed in.
        assertEquals("订单号0000001", result.getCpOrderId());
        assertTrue(pay.isFinishing());
        // The billing call uses the in-app billing v3 getPurchases form; an empty purchase list
        // means the unpaid buy left nothing owned.
        assertTrue(billing.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void closeCancelsAndPayWaitsForTheGoogleWay() throws Exception {
        MainAc main = initAgreed();
        loginNewPlayer(main);
        tap(main, "btn_in_game");
        tap(main, "btn_google_pay");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<NortalioPayActivity> first =
                Robolectric.buildActivity(NortalioPayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Closed before the 2-second worker starts the buy: cancel, and the late worker does nothing.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on the late worker's thread would go to the default handler, not to this
        // test, so it is collected here and the old handler restored in the finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            tap(first.get(), "nortalio_close");
            first.pause().stop().destroy();
            // 2500 ms outlasts the 2-second delay, so the worker has had its turn before the
            // checks.
            Thread.sleep(2500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // Comparing with an empty list puts any caught exception into the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
        PayResult result = (PayResult) last(GBCallbackType.PAY);
        assertEquals(2, result.getCode());
        assertEquals("recharge cancel", result.getMessage());
        assertEquals("订单号0000001", result.getCpOrderId());
        assertEquals("扩展透传信息", result.getExtInfo());
        assertTrue(first.get().isFinishing());

        // The player is in Play's buy dialog, so this screen stays up.
        billing.payNextWith(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), "GPA.9");
        tap(main, "btn_google_pay");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        NortalioPayActivity pay = next(NortalioPayActivity.class);
        tap(pay, "nortalio_pay");
        // Pay with no pay way chosen only shows the select-pay-way toast.
        assertEquals(pay.getString(ResourceUtil.getStringId(pay, "nortalio_select_payway")), ShadowToast.getTextOfLatestToast());
        tap(pay, "nortalio_google_pay");
        // Each tap on the Google way toggles it: the first shows the marker and sets the label,
        // the second hides it and clears the label, the third selects it again.
        assertEquals(View.VISIBLE, view(pay, "nortalio_payway_select").getVisibility());
        assertEquals(pay.getString(ResourceUtil.getStringId(pay, "nortalio_google_pay")), text(pay, "nortalio_payway"));
        tap(pay, "nortalio_google_pay");
        assertEquals(View.GONE, view(pay, "nortalio_payway_select").getVisibility());
        assertEquals("", text(pay, "nortalio_payway"));
        tap(pay, "nortalio_google_pay");
        // With the Google way chosen, pay starts the buy again; the stand-in answers it unpaid.
        int before = results.size();
        tap(pay, "nortalio_pay");
        waitFor(() -> results.size() > before);
        assertEquals("recharge fail", last(GBCallbackType.PAY).getMessage());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aSecondPayWhileTheFirstWaitsLeavesTheFirstItsOwnItem() throws Exception {
        MainAc main = initAgreed();
        loginNewPlayer(main);
        tap(main, "btn_in_game");
        GBSdkAPI.getInstance().pay(item("bwu_60_gold"));
        // The gate opens again after 3 s, while the first token refresh's answer still waits for
        // the main thread; the second refresh then finds the token already replaced.
        Thread.sleep(3100);
        GBSdkAPI.getInstance().pay(item("bwu_120_gold"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The started pay screen carries the first item's SKU, so the second request did not take
        // its place.
        assertEquals("bwu_60_gold", shadowOf(app).getNextStartedActivity().getStringExtra(ParamKey.GB_GOOGLE_SKUID));
    }

    /**
     * Builds the pay Bundle the game would pass: fixed amount, product name and order number, with
     * only the SKU varying.
     */
    private static Bundle item(String sku) {
        Bundle data = new Bundle();
        data.putString(ParamKey.GB_AMOUNT, "30");
        data.putString(ParamKey.GB_GOOGLE_SKUID, sku);
        data.putString(ParamKey.GB_PRODUCT_NAME, "商品名称");
        data.putString(ParamKey.GB_ORDERNUMBER, "订单号0000001");
        return data;
    }
}
