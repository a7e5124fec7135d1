// Stand-in for the native USB tuner library CiUSBTuner (Bridge's natives); see README.md.
package com.soldalio.usbtuner;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native USB tuner library CiUSBTuner: a Robolectric shadow (listed in
 * robolectric.properties) of Bridge's two natives; the rest of Bridge, its static block included,
 * runs as written. It answers no tuner authorisation and streams nothing.
 */
@Implements(Bridge.class)
public class ShadowBridge {

	@Implementation
	protected static int NInitLibrary(Bridge self, ByteBuffer[] pDataBuffer) {
		return 0;
	}

	@Implementation
	protected static int NDeInitLibrary() {
		return 0;
	}
}
