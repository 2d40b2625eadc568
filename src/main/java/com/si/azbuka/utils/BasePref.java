/*
 * Wraps one Context to read and write int values in the "AzbukaPref" preferences. Any exception is
 * logged and the call falls back instead of throwing. Instances come only from newInstance, since
 * the constructor is private, and each call reopens the preferences through the stored context.
 */
package com.si.azbuka.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class BasePref {

	public static final String CONST_PREF_NAME = "AzbukaPref";
	private static final int CONST_PREF_MODE = Context.MODE_PRIVATE;
	private static final String TAG = BasePref.class.getSimpleName();
	
	private Context context;
	
	public static BasePref newInstance(Context context) {
		BasePref basePref = new BasePref();
		basePref.setContext(context);
		return basePref;
	}

	private BasePref() {
		super();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Needs a non-null context, which newInstance sets; a null context throws here, and getInt and
	 * saveInt catch that.
	 */
	public SharedPreferences getSharedPreferences() {
		return getContext().getSharedPreferences(CONST_PREF_NAME,
				CONST_PREF_MODE);
	}

	public int getInt(String key, int defValue) {
		try {
			return getSharedPreferences().getInt(key, defValue);
		} catch (Exception e) {
			Log.e(TAG, "Error getting integer by Key:\"" + key + "\"", e);
			e.printStackTrace();
			return defValue;
		}
	}

	/**
	 * Gives 0 when the key is missing or the read fails.
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	/**
	 * Returns this so that saves can be chained; commit() blocks until the value is written, and a
	 * failed save is only logged.
	 */
	public BasePref saveInt(String key, int value) {
		try {
			getSharedPreferences().edit().putInt(key, value).commit();
		} catch (Exception e) {
			Log.e(TAG, "Error saving integer. Key:\"" + key + "\", Value:\""
					+ value + "\"", e);
			e.printStackTrace();
		}

		return this;
	}

}
