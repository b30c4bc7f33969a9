package com.nortalio.sdk.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the billing service reports them in DETAILS_LIST.
 */
public class SkuDetails {
    private final String mSku;
    private final long mPriceAmountMicros;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPriceAmountMicros = o.optLong("price_amount_micros");
    }

    String getSku() {
        return mSku;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
