package com.si.notification.utils;

import com.si.utils.SINetworkContext;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Asks the notification server which page to show to this app, device and language; the answer
 * is JSON with the page address under "url".
 */
public class NSimpleUrlContext extends SINetworkContext {

	/**
	 * Address of the notification server.
	 */
	public static String SERVER_URL = "http://127.0.0.1:8765";

	private String mNotificationUrl;

	public NSimpleUrlContext(String appId, String deviceId, String language) {
		// SERVER_URL is read at construction, so a change applies only to contexts made
		// afterwards.
		super(Arrays.asList(new BasicNameValuePair("url", SERVER_URL + "/notification"),
				new BasicNameValuePair("app", appId), new BasicNameValuePair("device", deviceId),
				new BasicNameValuePair("lang", language)));
	}

	public String getNotificationUrl() {
		return mNotificationUrl;
	}

	@Override
	protected boolean isResponseSucceed(HttpResponse response, int resultCode, JSONObject parsedData) throws Exception {
		// A non-200 status, no parsed body, or a missing or empty "url" fails the load.
		// getNotificationUrl is null until a response succeeds.
		if (resultCode != 200 || parsedData == null || parsedData.optString("url").length() == 0) {
			return false;
		}
		mNotificationUrl = parsedData.getString("url");
		return true;
	}
}
