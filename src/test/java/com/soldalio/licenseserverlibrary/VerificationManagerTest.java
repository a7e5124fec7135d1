/*
 * Checks that VerificationManager.init reports a refusal from a StandInServer through its
 * listener. Each callback writes one line to a queue, so the test can wait for whichever callback
 * comes and compare its text.
 */
package com.soldalio.licenseserverlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.soldalio.dtv.player.stubs.StandInServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerificationManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theLicenceServerRefusesTheDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		final BlockingQueue<String> results = new LinkedBlockingQueue<>();
		StandInServer server = new StandInServer(folder.newFolder());
		try {
			VerificationManager.init(app, new VerificationManager.VerifyListener() {
				public void onVerifySuccess(String regCode) {
					results.add("licensed " + regCode);
				}

				public void onVerifyFailure(int errorCode, String errorDesc) {
					results.add(errorCode + " " + errorDesc);
				}
			});
			// The listener may run on another thread; the queue hands its line over, and null
			// after 20 s fails the assertion.
			assertEquals("-3 Refused", results.poll(20, TimeUnit.SECONDS));
		} finally {
			// Stopped in finally, since the class has no @After to do it.
			server.stop();
		}
	}
}
