/*
 * Sends a GET to SERVER_URL plus "/later", with the notification's page address as the "page"
 * parameter.
 */
package com.si.notification.utils;

import com.si.utils.SINetworkContext;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Tells the notification server that the user will look at the page later.
 */
public class NLaterContext extends SINetworkContext {

	public NLaterContext(String notificationUrl) {
		super(Arrays.asList(new BasicNameValuePair("url", NSimpleUrlContext.SERVER_URL + "/later"),
				new BasicNameValuePair("page", notificationUrl)));
		setParseDataAfterReceive(false);
	}

	@Override
	protected boolean isResponseSucceed(HttpResponse response, int resultCode, JSONObject parsedData) throws Exception {
		// Only the HTTP status decides success: 200 counts, and any other code fails whatever the
		// body holds.
		return resultCode == 200;
	}
}
