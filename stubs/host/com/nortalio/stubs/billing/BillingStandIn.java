// Stand-in for the Play Store's billing service: in-app items only, no purchases, every buy answered unpaid; only a test's own call (payNextWith, own) makes a purchase, signed with that test's key.
package com.nortalio.stubs.billing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

public class BillingStandIn extends IInAppBillingService.Stub {
    private final Application mApp;
    /** Owned, unconsumed purchases by token: {sku, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE}. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
    private PrivateKey mPayKey;
    private String mPayOrderId;
    private String[] mLast;

    private BillingStandIn(Application app) {
        mApp = app;
    }

    /** Serves a new stand-in to every bindService for the billing service's intent, and returns it. */
    public static BillingStandIn register(Application app) {
        BillingStandIn binder = new BillingStandIn(app);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "BillingStandIn"), binder);
        return binder;
    }

    /** Test call: the next buy is paid, under orderId, and its data signed with key. */
    public synchronized void payNextWith(PrivateKey key, String orderId) {
        mPayKey = key;
        mPayOrderId = orderId;
    }

    /** Test call: the last paid buy's result, as the Play Store hands it back to the buying activity. */
    public synchronized Intent lastPurchaseData() {
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", mLast[1]).putExtra("INAPP_DATA_SIGNATURE", mLast[2]);
    }

    /** Test call: places an owned, unconsumed purchase of sku, signed with key. */
    public synchronized void own(PrivateKey key, String sku, String orderId) {
        add(key, mApp.getPackageName(), sku, orderId, "");
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? 0 : 3; // BILLING_UNAVAILABLE
    }

    /** Each asked SKU costs the number in its name, in TWD. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // Price is the SKU's digits, unlike the Play Store, which returns the price set for
            // the item.
            long price = Long.parseLong("0" + sku.replaceAll("\\D", ""));
            details.add(json("productId", sku, "type", type, "price", "NT$" + price,
                    "price_amount_micros", price * 1000000, "price_currency_code", "TWD"));
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    /** Unpaid (USER_CANCELED) unless a test armed payNextWith. */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (mPayKey == null) return response(1);
        // Records the purchase at once; the Play Store records it only after the buyer finishes
        // the flow its BUY_INTENT starts.
        mLast = add(mPayKey, packageName, sku, mPayOrderId, developerPayload);
        mPayKey = null;
        Bundle b = response(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mApp, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Ignores continuationToken and omits INAPP_PURCHASE_ITEM_LIST, which the Play Store
        // returns.
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        if ("inapp".equals(type)) {
            for (String[] p : mOwned.values()) {
                data.add(p[1]);
                signatures.add(p[2]);
            }
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? 0 : 8; // ITEM_NOT_OWNED
    }

    private String[] add(PrivateKey key, String packageName, String sku, String orderId, String payload) {
        String token = UUID.randomUUID().toString();
        String data = json("orderId", orderId, "packageName", packageName, "productId", sku,
                "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                "developerPayload", payload, "purchaseToken", token);
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(key);
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            String[] purchase = {sku, data, Base64.encodeToString(sig.sign(), Base64.NO_WRAP)};
            mOwned.put(token, purchase);
            return purchase;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    private static String json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
