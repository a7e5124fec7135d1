/*
 * Holds one battery reading: a capacity clamped to 0–100 and a charging flag.
 */
package com.soldalio.dtv.player;

public class CBatteryStatus {
	private int mCapacity = 0;
	private boolean mCharging = false;

	CBatteryStatus() {

	}

	public void setCapacity(int capacity) {
		mCapacity = capacity;
		// setCapacity(-5) stores 0 and setCapacity(130) stores 100.
		if (0 > mCapacity) {
			mCapacity = 0;
		}

		if (100 < mCapacity) {
			mCapacity = 100;
		}
	}

	public void setCharging(boolean bCharging) {
		mCharging = bCharging;
	}

	public int getCapacity() {
		return mCapacity;
	}

	public boolean getCharging() {
		return mCharging;
	}
}
