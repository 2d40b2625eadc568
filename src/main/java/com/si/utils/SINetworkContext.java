package com.si.utils;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A GET request whose first parameter is the address; what counts as success is the subclass's
 * isResponseSucceed.
 */
public abstract class SINetworkContext extends SIURLConnection {

	public SINetworkContext(List<? extends NameValuePair> requestParams) {
		// Copied, so later changes to the caller's list do not reach the request.
		super(new ArrayList<NameValuePair>(requestParams));
	}
}
