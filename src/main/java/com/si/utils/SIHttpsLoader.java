/*
 * Builds a new DefaultHttpClient for each call, sets its timeouts, registers the login and
 * password, and executes the request, returning the raw response.
 */
package com.si.utils;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Runs a request with basic credentials.
 */
public class SIHttpsLoader {

	public static HttpResponse secureLoadData(HttpUriRequest request, String login, String password, int timeout)
			throws Exception {
		BasicHttpParams params = new BasicHttpParams();
		// Timeouts are in milliseconds. Zero or below leaves the client's defaults.
		if (timeout > 0) {
			HttpConnectionParams.setConnectionTimeout(params, timeout);
			HttpConnectionParams.setSoTimeout(params, timeout);
		}
		DefaultHttpClient client = new DefaultHttpClient(params);
		// AuthScope.ANY offers these credentials to any host and realm that asks for them.
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(login, password));
		return client.execute(request);
	}
}
