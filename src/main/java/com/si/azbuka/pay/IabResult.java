package com.si.azbuka.pay;

/**
 * Outcome of a billing operation: the response code (0 is success) and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	/**
	 * Only response 0 is success; every other code, the negative helper codes included, is a
	 * failure.
	 */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mResponse + ", " + mMessage;
	}
}
