package com.si.azbuka.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, read from the purchase data the billing service returns.
 */
public class Purchase {
	private final String mSku;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		// optString gives an empty SKU when productId is missing; only malformed JSON throws.
		mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
