package com.si.notification.dataobjects;

import java.util.Date;

/**
 * The stored notification: the page address, whether it was shown, and when it was last shown.
 */
public class NotificationDescriptor {

	private String notificationUrl;
	private boolean showed;
	/**
	 * Null until set. PreferencesStorage.saveNotification calls getTime() on it, so it must be set
	 * before saving.
	 */
	private Date showTime;

	public String getNotificationUrl() {
		return notificationUrl;
	}

	public void setNotificationUrl(String notificationUrl) {
		this.notificationUrl = notificationUrl;
	}

	public boolean isShowed() {
		return showed;
	}

	public void setShowed(boolean showed) {
		this.showed = showed;
	}

	public Date getShowTime() {
		return showTime;
	}

	public void setShowTime(Date showTime) {
		this.showTime = showTime;
	}
}
