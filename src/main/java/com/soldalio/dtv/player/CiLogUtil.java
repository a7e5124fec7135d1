package com.soldalio.dtv.player;

import android.util.Log;

/**
 * Logs under the one tag "CILOG", the tag CiClickListener uses too.
 */
public class CiLogUtil {
	/**
	 * Keep equal to CiClickListener's tag, so both log under one filter.
	 */
	private static final String TAG = "CILOG";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
