package com.soldalio.dtv.player;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread with its own looper. getHandler() may be called right after start(): it
 * waits until the looper exists.
 */
public class LooperThread extends HandlerThread {

	public LooperThread() {
		super("LooperThread");
	}

	public Handler getHandler() {
		// getLooper() waits for the looper; before start() it returns null.
		return new Handler(getLooper());
	}
}
