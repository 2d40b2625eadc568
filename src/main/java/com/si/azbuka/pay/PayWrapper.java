package com.si.azbuka.pay;

import android.app.Activity;

/**
 * Wrapper for key access Pay object in application.
 * <p>
 * Please, see example usage :<p>
 * <pre>
 * PAY = PayWrapper.getInstance(this, onServiceConnectionListener);
 * PAY.registryPayServices();
 * ...
 * PAY.unRegistryPayServices();
 * </pre>
 * or if onServiceConnectionListener not necessarily :<p>
 * <pre>
 * PAY = PayWrapper.getInstance(this);
 * PAY.registryPayServices();
 * ...
 * PAY.unRegistryPayServices();
 * </pre>
 */
public class PayWrapper {

	private static Pay mPayInstance;
	
	private PayWrapper() {
	}
    
    /**
     * Get access to key object Pay
     * @param activity 
     * @return Pay object instance
     */
	public static Pay getInstance(Activity activity, PayConst.OnServiceConnectionListener onServiceConnectionListener) {
    	// Only the first call's activity and listener are used. Later arguments are ignored, and
    	// the instance keeps the first activity for as long as the class is loaded.
    	if (mPayInstance == null) {
    		mPayInstance = new Pay(activity, onServiceConnectionListener);
    	}
		return mPayInstance;
	}
	
	/**
     * Get access to key object Pay
     * @param activity 
     * @return Pay object instance
     */
	public static Pay getInstance(Activity activity) {
		// Same instance, created without a connection listener if this is the first call.
		return getInstance(activity, null);
	}
}
