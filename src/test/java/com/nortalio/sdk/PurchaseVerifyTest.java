/*
 * Checks how paid Google purchases are verified, consumed and reported. Every test but the dialog
 * one calls start, which inits the SDK with a fresh RSA public key as payKey, so purchase data
 * billing signs with the matching private key passes the signature check while data signed with
 * another key fails it. pay opens the pay screen for an amount, deliver hands the prepared
 * purchase back through onActivityResult, and the test then checks the PAY result, the
 * owned-purchase list and the recorded Facebook and AppsFlyer events.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.GBConstants.ParamKey;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.payment.NortalioPayActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseVerifyTest extends SdkTestCase {
    /**
     * JUnit makes a new instance for each test, so each test gets its own two key pairs.
     */
    private final KeyPair key = newKey();
    private final KeyPair otherKey = newKey();

    private static KeyPair newKey() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            // The checked exception is wrapped so the field initializers can call this.
            throw new RuntimeException(e);
        }
    }

    /** Init with the test's public key as payKey, log a new player in and enter the game. */
    private void start() {
        // The demo's agreement is preset because start inits the SDK itself with the test key
        // instead of using initAgreed.
        app.getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        MainAc main = startMain();
        // The public key goes in as Base64 with no line breaks.
        GBSdkAPI.getInstance().init(main, "YOUR_APP_ID", "YOUR_APP_SECRET", "KWU",
                Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP), 0, true, true);
        // Login must wait until init has finished.
        waitFor(() -> GBHttpHelper.getInstance().isInit);
        loginNewPlayer(main);
        tap(main, "btn_in_game");
    }

    /** The game asks to pay amount TWD (one request per 3 s); returns the pay screen. */
    private NortalioPayActivity pay(String amount) throws Exception {
        // Sleeping 3 s first lets every call pass the gate, even several calls in one test;
        // clearing started activities keeps the wait below from seeing an older start.
        Thread.sleep(3000);
        shadowOf(app).clearNextStartedActivities();
        Bundle data = new Bundle();
        data.putString(ParamKey.GB_AMOUNT, amount);
        data.putString(ParamKey.GB_GOOGLE_SKUID, "gold_" + amount);
        data.putString(ParamKey.GB_PRODUCT_NAME, "金幣");
        data.putString(ParamKey.GB_ORDERNUMBER, "cp-" + amount);
        data.putString(ParamKey.GB_PAY_EXTINFO, "ext-" + amount);
        GBSdkAPI.getInstance().pay(data);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(NortalioPayActivity.class);
    }

    /** Once the screen's worker has launched the buy, Play hands the paid purchase back; returns the PAY result that follows. */
    private PayResult deliver(Activity screen) {
        // A recorded IntentSender request shows the screen has launched the buy, so a result can
        // now be delivered to it.
        waitFor(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        int before = results.size();
        // The purchase data billing prepared is handed to the screen as a successful result.
        shadowOf(screen).callOnActivityResult(10001, Activity.RESULT_OK, billing.lastPurchaseData());
        waitFor(() -> results.size() > before);
        return (PayResult) last(GBCallbackType.PAY);
    }

    private boolean nothingOwned() {
        return billing.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty();
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        start();
        billing.payNextWith(key.getPrivate(), "GPA.1");
        NortalioPayActivity screen = pay("6000");
        // The SDK order id is read before delivery so the result must carry the same one.
        String sdkOrder = PayResult.getInStance().getNortalioOrderId();
        PayResult r = deliver(screen);
        assertEquals(r.getMessage(), 0, r.getCode());
        assertEquals("GPA.1", r.getGoogleOrderId());
        assertEquals(sdkOrder, r.getNortalioOrderId());
        assertEquals("cp-6000", r.getCpOrderId());
        assertEquals(6000, r.getAmount());
        assertEquals("ext-6000", r.getExtInfo());
        assertTrue(nothingOwned());
        // The server's price and revenue decide the events: a first purchase of 6000 ...
        assertEquals(Arrays.asList("FBSDKAppEventNameFirstPurchase", "FBSDKAppEventNamePurchase5000"), purchaseEvents());
        assertTrue(AppsFlyerLib.EVENTS.containsAll(Arrays.asList("af_first_purchase", "af_purchase_5000", "af_purchase")));
        // ... then 5000 more, 11000 in all: only the 10000 event.
        AppEventsLogger.EVENTS.clear();
        billing.payNextWith(key.getPrivate(), "GPA.2");
        assertEquals(0, deliver(pay("5000")).getCode());
        assertEquals(Arrays.asList("FBSDKAppEventNamePurchase10000"), purchaseEvents());
    }

    @Test
    public void unknownOrderAndForeignSignatureAreRefused() throws Exception {
        start();
        billing.payNextWith(key.getPrivate(), "GPA.3");
        NortalioPayActivity screen = pay("30");
        // Overwriting the order id with one the server does not know makes the server's check fail
        // while the signature still passes.
        PayResult.getInStance().setNortalioOrderId("NO0");
        PayResult r = deliver(screen);
        assertEquals(2, r.getCode());
        assertEquals("recharge verify fail", r.getMessage());
        assertEquals("GPA.3", r.getGoogleOrderId());
        assertEquals("cp-30", r.getCpOrderId());
        // Even a refused purchase ends up consumed; the wait is needed because that happens after
        // the callback.
        waitFor(this::nothingOwned);
        // Data signed with another key never reaches the server.
        billing.payNextWith(otherKey.getPrivate(), "GPA.4");
        r = deliver(pay("30"));
        assertEquals(2, r.getCode());
        assertEquals("recharge fail", r.getMessage());
        // Events were not cleared in this test, so neither purchase raised any purchase event.
        assertTrue(purchaseEvents().isEmpty());
    }

    @Test
    public void ownedPurchaseIsConsumedWhenThePayScreenOpens() throws Exception {
        start();
        // An unconsumed gold_30 purchase is owned before pay("30"), so opening the screen finds it
        // and reissues it.
        billing.own(key.getPrivate(), "gold_30", "GPA.0");
        pay("30");
        waitFor(() -> "未成功發放的訂單，已重新補發".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(nothingOwned());
        waitFor(() -> last(GBCallbackType.PAY) != null); // the buy that follows, unpaid
    }

    @Test
    public void payErrorDialogCopiesTheWholeText() throws Exception {
        MainAc main = startMain();
        // Called from a network callback's thread.
        Thread callback = new Thread(() -> GBSdkAPI.getInstance().showPayErrorMsg(main, "儲值失敗", "NO1", "GPA.1"));
        callback.start();
        callback.join();
        // The dialog is shown through the main looper, so it must be idled before the dialog
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("儲值失敗", shadowOf(dialog).getTitle().toString());
        String copied = GBSdkAPI.getInstance().payErrorCopyMsg;
        // The copied text starts with the title, the SDK order and the Google order; the purchase
        // time varies, so only this prefix is fixed.
        assertTrue(copied, copied.startsWith("儲值失敗\n訂單號:NO1\nGoogle:GPA.1\n購買時間:"));
        // The dialog's message is the copied text without its title line.
        assertEquals(copied, "儲值失敗\n" + shadowOf(dialog).getMessage());
        // The negative button copies to the clipboard and leaves the dialog showing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(copied, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(dialog.isShowing());
    }

    /**
     * Keeps only Facebook event names containing "Purchase", in the order they were logged.
     */
    private List<String> purchaseEvents() {
        List<String> out = new ArrayList<>();
        for (String e : AppEventsLogger.EVENTS) {
            if (e.contains("Purchase")) {
                out.add(e);
            }
        }
        return out;
    }
}
