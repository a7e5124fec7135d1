package com.soldalio.licenseserverlibrary;

import android.content.Context;
import android.util.Base64;

import com.soldalio.verificationlibrary.CiHttpLibrary;

import org.json.JSONObject;

/**
 * Checks this device's licence with the licence server.
 */
public class VerificationManager {
	/**
	 * Base address and path are joined by CiHttpLibrary.setURL with nothing in between, so the
	 * path must start with "/".
	 */
	private static final String mServerAddress = "https://license-server.example:9090/lcservice";
	private static final String mServerUriVerify = "/v1/license/verify";

	/**
	 * Reads the device info (needs READ_PHONE_STATE), then asks the licence server on a background
	 * thread; the result arrives on the listener from that thread. Only a "Res" of "ok" or "0"
	 * passes.
	 */
	public static void init(final Context context, final VerifyListener listener) {
		DeviceInfo.init(context);
		// "ver=1.1" always comes first; fields with an empty value are left out, so the server
		// must accept any subset of them.
		final String requestData = "ver=1.1" + field("dongle", DeviceInfo.dongleId)
				+ field("device_id", DeviceInfo.deviceId) + field("serial_num", DeviceInfo.serialNum)
				+ field("mac_addr", DeviceInfo.macAddr) + field("android_id", DeviceInfo.androidId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				CiHttpLibrary http = new CiHttpLibrary(context);
				http.setURL(mServerAddress, mServerUriVerify);
				int ret = http.connect();
				if (ret == 0) {
					ret = http.sendRequest(requestData);
				}
				// A failed connect skips sendRequest, and its code is passed on unchanged.
				if (ret != 0) {
					listener.onVerifyFailure(ret, http.getErrorDescription());
					return;
				}
				http.disconnect();
				JSONObject json = http.getJsonObject();
				// A missing or non-JSON answer gives "", which is refused with -3.
				String result = (json != null) ? json.optString("Res") : "";
				if (result.equalsIgnoreCase("ok") || result.equals("0")) {
					listener.onVerifySuccess(json.optString("RegCode"));
				} else {
					listener.onVerifyFailure(-3, "Licence refused");
				}
			}
		}).start();
	}

	/**
	 * value must not be null. Example: "ab" becomes "&dongle=YWI=". The URL-safe alphabet keeps
	 * '+' and '/' out, but the '=' padding stays.
	 */
	private static String field(String key, String value) {
		return (value.length() > 0) ? "&" + key + "=" + Base64.encodeToString(value.getBytes(),
				Base64.URL_SAFE | Base64.NO_WRAP) : "";
	}

	public interface VerifyListener {
		void onVerifySuccess(String regCode);

		void onVerifyFailure(int errorCode, String errorDesc);
	}
}
