/*
 * Keeps a single notification record as three keys in the private preference file
 * "SINotification". Each save overwrites the previous record, and getNotification builds a new
 * descriptor from those keys.
 */
package com.si.notification.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.si.notification.dataobjects.NotificationDescriptor;

import java.util.Date;

/**
 * Keeps the one stored notification in its own shared preference file.
 */
public class PreferencesStorage {

	private static final String PREF_NAME = "SINotification";
	private static final String KEY_URL = "url";
	private static final String KEY_SHOWED = "showed";
	private static final String KEY_SHOW_TIME = "showTime";

	/**
	 * Returns null when nothing was saved yet.
	 */
	public static NotificationDescriptor getNotification(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The showTime key marks a saved record, because saveNotification always writes it.
		if (!prefs.contains(KEY_SHOW_TIME)) {
			return null;
		}
		NotificationDescriptor notification = new NotificationDescriptor();
		notification.setNotificationUrl(prefs.getString(KEY_URL, ""));
		notification.setShowed(prefs.getBoolean(KEY_SHOWED, false));
		// Stored as milliseconds since the epoch.
		notification.setShowTime(new Date(prefs.getLong(KEY_SHOW_TIME, 0)));
		return notification;
	}

	public static void saveNotification(Context context, NotificationDescriptor notification) {
		// getShowTime() must not be null, because its getTime() is called. commit writes the
		// values before returning.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_URL, notification.getNotificationUrl())
				.putBoolean(KEY_SHOWED, notification.isShowed())
				.putLong(KEY_SHOW_TIME, notification.getShowTime().getTime())
				.commit();
	}
}
