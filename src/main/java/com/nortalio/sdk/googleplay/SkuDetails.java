package com.nortalio.sdk.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item on sale, from the billing service's item details.
 */
public class SkuDetails {
	private final JSONObject mJson;

	SkuDetails(String json) throws JSONException {
		mJson = new JSONObject(json);
	}

	String getSku() {
		return mJson.optString("productId");
	}

	public long getPriceAmountMicros() {
		// The price is in millionths of the currency: 1990000 stands for 1.99. It reads 0 when
		// absent.
		return mJson.optLong("price_amount_micros");
	}
}
