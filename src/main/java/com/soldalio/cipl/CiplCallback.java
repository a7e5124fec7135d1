/*
 * Handlers Cipl registers or forwards to: text events, subtitle bitmaps and video frames.
 */
package com.soldalio.cipl;

public interface CiplCallback {

	public void eventCallback(String message[]);
	public void subtitleCallback(int[] subtitle, int width, int height, int type, boolean display);
	public void videoFrameCallback(String session, long[] ptsArray, int width, int height, int[] videoFrames);
}
