// Stand-in for the InMobi ad SDK (not served here); see README.md.
package com.inmobi.ads;

import java.util.Map;

/**
 * Stand-in for the InMobi ad SDK's interstitial ad (the SDK is not served here): only the members
 * SplashActivity names. No interstitial is ever loaded, so it is never ready and shows nothing.
 */
public class InMobiInterstitial {

	public interface InterstitialAdListener {
		void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
		void onAdDisplayed(InMobiInterstitial ad);
		void onAdDismissed(InMobiInterstitial ad);
		void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
		void onAdLoadSucceeded(InMobiInterstitial ad);
		void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
		void onUserLeftApplication(InMobiInterstitial ad);
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
