// Stand-in for the InMobi ad SDK (not served here); see README.md.
package com.inmobi.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the InMobi ad SDK's native ad (the SDK is not served here): only the members
 * SplashActivity calls. There is no ad network, so load() reports no ad through onAdLoadFailed,
 * unless a test has handed it an ad's content with offerAd(); the result arrives on the main looper.
 */
public class InMobiNative {
	private static String sOfferedContent = null;
	private final NativeAdListener mListener;
	private String mContent = null;
	private View mView = null;

	public interface NativeAdListener {
		void onUserLeftApplication(InMobiNative ad);
		void onAdLoadSucceeded(InMobiNative ad);
		void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);
		void onAdDisplayed(InMobiNative ad);
		void onAdDismissed(InMobiNative ad);
	}

	/** Hands the next load() an ad's content (JSON text), as the ad network would. */
	public static void offerAd(String content) {
		sOfferedContent = content;
	}

	/**
	 * The placement id is ignored here, while the SDK requests ads for that placement.
	 */
	public InMobiNative(long placementId, NativeAdListener listener) {
		mListener = listener;
	}

	public void load() {
		mContent = sOfferedContent;
		sOfferedContent = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mContent == null) {
					mListener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus("No ad available"));
				} else {
					mListener.onAdLoadSucceeded(InMobiNative.this);
				}
			}
		});
	}

	public Object getAdContent() {
		return mContent;
	}

	/** Ties the ad to the view that shows it; the ad then counts as displayed. */
	public static void bind(View view, InMobiNative ad) {
		ad.mView = view;
		ad.mListener.onAdDisplayed(ad);
	}

	/** Opens the ad's landing page from the view it is bound to. */
	public void reportAdClickAndOpenLandingPage(Object extras) {
		try {
			String url = new JSONObject(mContent).getString("landingURL");
			mView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			mListener.onUserLeftApplication(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
