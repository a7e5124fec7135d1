// Stand-in for the InMobi ad SDK (not served here); see README.md.
package com.inmobi.sdk;

import android.content.Context;

/**
 * Stand-in for the InMobi ad SDK's entry point (the SDK is not served here): only the member
 * SplashActivity calls. There is no ad network to join, so init does nothing.
 */
public class InMobiSdk {

	public static void init(Context context, String accountId) {
	}
}
