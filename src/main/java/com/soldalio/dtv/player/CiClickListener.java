/*
 * Base click listener that drops any click arriving within 500 ms of the last accepted one; the
 * time is static, so one accepted click throttles every instance of every subclass.
 */
package com.soldalio.dtv.player;

import android.util.Log;
import android.view.View;

public abstract class CiClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL_MS = 500;
	
	private static long preTimeMs = 0;
	
	protected boolean isValidClick() {
		boolean isValid = false;
		long curTimeMs = System.currentTimeMillis();
		long offTimeMs = curTimeMs - preTimeMs;
		// Strictly greater, so a gap of exactly 500 ms is dropped and does not reset the stored
		// time.
		if (offTimeMs > MIN_CLICK_INTERVAL_MS) {
			preTimeMs = curTimeMs;
			isValid = true;
			Log.i("CILOG", "click valid, offset: " + offTimeMs);
		} else {
			Log.i("CILOG", "click dropped, offset: " + offTimeMs);
		}
		
		return isValid;
	}
}
