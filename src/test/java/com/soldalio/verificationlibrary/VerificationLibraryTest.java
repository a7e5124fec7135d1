/*
 * Drives VersionManager, CiChannelCollector, CiVerificationLib and CiSmsRegisterLibrary against a
 * StandInServer started per test on a temporary folder. Every listener appends one text line to a
 * shared queue, and next() takes lines in arrival order with a timeout. Where two calls overlap,
 * their lines are compared as sets, because the answers may come in either order.
 */
package com.soldalio.verificationlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.soldalio.dtv.player.stubs.StandInServer;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Version check, channel info and registrations against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VerificationLibraryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shared by all listeners in a test; a fresh instance per test, since JUnit builds a new test
	 * object for each method.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
	private StandInServer server;

	private void startServer() throws Exception {
		server = new StandInServer(folder.newFolder());
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private String next() throws InterruptedException {
		// Returns null after 20 s, so a missing callback fails the following assertEquals instead
		// of hanging.
		return results.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void versionCheckGivesTheServersVersionAndUrl() throws Exception {
		startServer();
		VersionManager manager = new VersionManager(context);
		manager.setParameters("oemid:OemId");
		manager.getVersionAynsc((code, version) -> results.add(code + " " + version));
		// The version and its download URL come in one string, joined by a newline.
		assertEquals("0 2.0.167\nhttps://license-server.example:9090/lcservice/v1/customer/apk/2.0.167", next());

		// two checks in a row: each listener hears its own answer
		manager.getVersionAynsc((code, version) -> results.add("first " + code));
		manager.getVersionAynsc((code, version) -> results.add("second " + code));
		// Sets, since the two answers may arrive in either order; each listener adds its own
		// prefix, so a swapped answer would show.
		assertEquals(new HashSet<>(Arrays.asList("first 0", "second 0")), new HashSet<>(Arrays.asList(next(), next())));
	}

	@Test
	public void versionCheckWithoutServerIsAConnectionFailure() throws Exception {
		// No server is started here, so the request fails with code -2.
		new VersionManager(context).getVersionAynsc((code, version) -> results.add(code + " " + version));
		assertEquals("-2 Connection Error", next());
	}

	@Test
	public void channelInfoIsMissingThenUploadedThenThere() throws Exception {
		startServer();
		File zip = folder.newFile("474000.zip");
		Files.write(zip.toPath(), "epg".getBytes());
		// MD5 of the zip's content as 32 lowercase hex digits: signum 1 makes the digest a
		// positive number, and %032x pads leading zeros.
		String md5Zip = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("epg".getBytes())));
		CiChannelCollector collector = new CiChannelCollector(context);
		CiVerificationLibraryDefines.CommandListener listener = (method, code, message, result) -> results.add(code + " " + result);
		// The check names frequency, standard and md5; the upload below sends the same three, so
		// the same check then finds the file.
		String check = "file=;frequency=474000;standard=dtmb;md5=abc123;";
		collector.checkExistsAsync(check, listener);
		assertEquals("0 false", next());
		collector.uploadAsync("file=" + zip + ";frequency=474000;standard=dtmb;md5=abc123;md5_zip=" + md5Zip, listener);
		assertEquals("0 ", next());
		collector.checkExistsAsync(check, listener);
		assertEquals("0 true", next());

		// two checks in a row: each sends its own parameters and answers its own listener
		collector.checkExistsAsync(check, listener);
		// 482000 was never uploaded, so this check answers false while the other answers true.
		collector.checkExistsAsync("frequency=482000;standard=dtmb;md5=abc123;", (method, code, message, result) -> results.add("482000 " + code + " " + result));
		assertEquals(new HashSet<>(Arrays.asList("0 true", "482000 0 false")), new HashSet<>(Arrays.asList(next(), next())));
	}

	@Test
	public void deviceAndSmsRegistrationAreRefused() throws Exception {
		startServer();
		CiVerificationLib lib = new CiVerificationLib(context);
		lib.setOemId("OemId");
		lib.registerDeviceAsync(new CiVerificationLib.RegisterListener() {
			public void onRegisterSuccess(String regCode) {
				results.add("registered " + regCode);
			}

			public void onRegisterFailure(int errorCode, String errorDesc) {
				results.add(errorCode + " " + errorDesc);
			}
		});
		// The device registration is refused with code -3.
		assertEquals("-3 Refused", next());

		CiSmsRegisterLibrary sms = new CiSmsRegisterLibrary(context);
		sms.setOemId("OemId");
		sms.setPhoneNumber("13800000000");
		sms.setVerificationCode("123456");
		sms.registerByVerificationCodeAsync(new CiSmsRegisterLibrary.SmsVerificationListener() {
			public void onFinished(int errorCode, String errorDescription) {
				results.add(errorCode + " " + errorDescription);
			}

			public void onStatus(int statusCode, String errorDescription, int status, String message) {
				results.add(status + " " + message);
			}
		});
		// The SMS registration reports twice: first the refusal, then the overall registration
		// failure.
		assertEquals("-3 Refused", next());
		assertEquals("-1 Register Failure", next());
		// After the failure nothing is stored locally as registered.
		assertFalse(new LocalSmsRegisterManager(context).isRegistered());
	}
}
