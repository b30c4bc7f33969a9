package com.nortalio.sdk.googleplay;

import java.util.HashMap;
import java.util.Map;

/**
 * One inventory read: the owned purchases and the item details, each by SKU.
 */
public class Inventory {
	/**
	 * IabHelper fills these maps, and each holds at most one entry per SKU.
	 */
	final Map<String, Purchase> mOwned = new HashMap<String, Purchase>();
	final Map<String, SkuDetails> mDetails = new HashMap<String, SkuDetails>();

	public boolean hasPurchase(String sku) {
		return mOwned.containsKey(sku);
	}

	/**
	 * Returns null for a SKU that is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return mOwned.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mDetails.get(sku);
	}
}
