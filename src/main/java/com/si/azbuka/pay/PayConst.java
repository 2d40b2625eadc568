package com.si.azbuka.pay;

import java.util.ArrayList;

/**
 * Listeners of the Pay wrapper.
 */
public class PayConst {

	/**
	 * Told when the billing service is bound and when it goes away.
	 */
	public interface OnServiceConnectionListener {
		void onServiceConnected();

		void onServiceDisconnected();
	}

	/**
	 * Gets the response code of a SKU query and, when it is 0, the list of SKU details.
	 */
	public interface OnResponseAvailableItems {
		/**
		 * Implementations should read skuDetails only when response is 0.
		 */
		void onResponseAvailableItems(int response, ArrayList<String> skuDetails);
	}
}
