// Stand-in for the InMobi ad SDK (not served here); see README.md.
package com.inmobi.ads;

/**
 * Stand-in for the InMobi ad SDK's request status (the SDK is not served here): only the member
 * SplashActivity calls.
 */
public class InMobiAdRequestStatus {
	private final String mMessage;

	public InMobiAdRequestStatus(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
