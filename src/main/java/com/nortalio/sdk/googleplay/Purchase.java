package com.nortalio.sdk.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bought item, read from the purchase JSON that the billing service signs.
 */
public class Purchase {
	private final JSONObject mJson;

	/**
	 * Throws when the text is not a JSON object.
	 */
	Purchase(String json) throws JSONException {
		mJson = new JSONObject(json);
	}

	public String getOrderId() {
		// The getters return "" or 0 for a field that is absent; a missing purchaseTime, for
		// example, reads as 0.
		return mJson.optString("orderId");
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	public long getPurchaseTime() {
		return mJson.optLong("purchaseTime");
	}

	public int getPurchaseState() {
		return mJson.optInt("purchaseState");
	}

	public String getToken() {
		return mJson.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return mJson.optString("developerPayload");
	}

	/** GooglePay's log lines show the purchase JSON. */
	@Override
	public String toString() {
		return mJson.toString();
	}
}
