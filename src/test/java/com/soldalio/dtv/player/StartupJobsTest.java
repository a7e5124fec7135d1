/*
 * Drives the app's start-up screens and tuner handling under Robolectric, building each activity
 * from the intent an earlier screen queued on the application and asserting what it shows, starts
 * or finishes. Helpers at the end start MainActivity as a fresh process, drain the queue of
 * started activities, plug a device into the shadow UsbManager, trap System.exit through a
 * temporary security manager, and serve an ad image from a local HTTP server. Static state
 * outlives a test, so newProcess resets statics before each test and dropConfig clears the config
 * flags and tuner-init flag after each. Timers are advanced with idleMainLooper, while
 * asynchronous work is awaited by polling with short sleeps.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.inmobi.ads.InMobiNative;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Start-up and tuner jobs: splash, permissions, welcome, insert tuner, tuner init, detach, exit, service updates. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

	/** The app as started with a USB tuner configuration (its settings loaded before it registers its receivers). */
	public static class UsbTunerApp extends SysApplication {
		@Override
		public void onCreate() {
			// Placed before super.onCreate so the tuner mode is already loaded when the
			// superclass's start-up runs.
			TestFixture.config(this, "TunerMode=1");
			super.onCreate();
		}
	}

	/** The app as started with both tuner kinds configured, the WiFi one the Siano tuner. */
	public static class BothTunersApp extends SysApplication {
		@Override
		public void onCreate() {
			// TunerMode appears twice as separate newline-separated entries, one per tuner kind.
			TestFixture.config(this, "TunerMode=1\nTunerMode=2\nTunerName=SianoMeronWiFi");
			super.onCreate();
		}
	}

	/**
	 * Runs before every test so values left in static fields by an earlier test's activities do
	 * not leak into this one.
	 */
	@Before
	public void newProcess() throws Exception {
		TestFixture.resetStatics();
	}

	/** The configuration flags are static: each test starts without the ones an earlier test loaded. */
	@After
	public void dropConfig() throws Exception {
		// Each name must match a static boolean field of CustomerConfig; a missing name makes
		// getDeclaredField throw NoSuchFieldException and fails the teardown.
		for (String flag : new String[] { "mUSBTuner", "mWifiTuner", "mLocalFileMode", "mShowSplashWindow" }) {
			Field f = CustomerConfig.class.getDeclaredField(flag);
			f.setAccessible(true);
			f.setBoolean(null, false);
		}
		// Reset here as well, since this flag is static like the config flags.
		TunerInitialActivity.bActive = false;
		// Puts the tuner name back to the file tuner, overwriting the WiFi tuner name that some
		// tests load.
		TestFixture.config("TunerName=Soldalio File Tuner");
	}

	/**
	 * Two splash runs from the same intent: with no ad offered the splash must finish at once, and
	 * with an ad whose screenshot is served locally it must show the image and count 3, 2, 1
	 * before finishing.
	 */
	@Test
	public void splashWithoutAnAdClosesAndWithAnAdCountsDownOverItsImage() throws Exception {
		TestFixture.config("ShowSplashWindow=yes");
		start(true);
		Intent splashIntent = started(SplashActivity.class);
		assertTrue(Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get().isFinishing());

		HttpServer images = imageServer();
		try {
			InMobiNative.offerAd(ad("http://127.0.0.1:" + images.getAddress().getPort() + "/shot.png"));
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
			View image = splash.findViewById(R.id.launch_image);
			// The image arrives from the local server asynchronously, so the test sleeps and idles
			// in turns, up to 1000 × 10 ms (about ten seconds), until the image becomes visible.
			for (int i = 0; i < 1000 && image.getVisibility() != View.VISIBLE; i++) {
				Thread.sleep(10);
				TestFixture.idle();
			}
			assertEquals(View.VISIBLE, image.getVisibility());
			TextView count = (TextView) splash.findViewById(R.id.ad_timekeeping);
			for (String shown : new String[] { "3", "2", "1" }) {
				// The first step is 2000 ms and later ones are 1000 ms each: 3 is read after 2 s,
				// 2 after 3 s and 1 after 4 s, all with the splash still open. The extra second
				// after the loop makes 5 s.
				idleMainLooper(shown.equals("3") ? 2000 : 1000, MILLISECONDS);
				assertEquals(shown, count.getText().toString());
				assertFalse(splash.isFinishing());
			}
			idleMainLooper(1000, MILLISECONDS);
			assertTrue(splash.isFinishing());
		} finally {
			// stop(0) closes the server without waiting, and the finally block ensures this
			// happens even when an assertion failed.
			images.stop(0);
		}
	}

	@Test
	public void splashWhoseAdImageCannotBeHadClosesByItsTimeout() throws Exception {
		// Binding to port 0 takes a free port from the system. Closing the socket then leaves that
		// port number with no listener, so the ad's image request cannot connect.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		gone.close(); // nothing answers on its port
		InMobiNative.offerAd(ad("http://127.0.0.1:" + gone.getLocalPort() + "/shot.png"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestFixture.idle();
		// 4900 ms and then 100 ms bracket a five-second timeout: the splash is still open just
		// before it and finishing right at it.
		idleMainLooper(4900, MILLISECONDS);
		assertFalse(splash.isFinishing());
		idleMainLooper(100, MILLISECONDS);
		assertTrue(splash.isFinishing());
	}

	/**
	 * Denies every permission and checks that the notice and settings button appear. It then
	 * grants through the fixture and returns from settings, after which the screen must finish;
	 * passing its result on to MainActivity leads to the licence check, whose failure toast ends
	 * the test.
	 */
	@Test
	public void permissionsDeniedShowTheNoticeGrantedInSettingsCloseAndStartTheLicenceCheck() throws Exception {
		ActivityController<MainActivity> main = start(false);
		Intent request = started(PermissionManagerActivity.class);
		PermissionManagerActivity screen = Robolectric.buildActivity(PermissionManagerActivity.class, request).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		// One denied entry per requested permission, so the results array lines up with the names
		// asked for.
		int[] denied = new int[asked.requestedPermissions.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_permissions_info).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.settings_btn).getVisibility());
		screen.findViewById(R.id.settings_btn).performClick();
		Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

		TestFixture.grantPermissions();
		// Returns with RESULT_CANCELED, as backing out of settings would; because permissions are
		// now granted, the screen is expected to finish anyway.
		shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());
		// Hands the screen's result code to MainActivity explicitly, because the two activities
		// are built separately here.
		shadowOf(main.get()).receiveResult(request, shadowOf(screen).getResultCode(), null);
		// The licence check reports asynchronously, so the test polls up to 2000 × 10 ms (about 20
		// s) for any toast to appear.
		for (int i = 0; i < 2000 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			TestFixture.idle();
		}
		assertEquals("License Authorization Failed !", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Only the last permission's result changes between the two calls: denied keeps the screen
	 * open, and once every entry is granted the screen finishes.
	 */
	@Test
	public void permissionResultsCloseTheScreenOnlyWhenAllAreGranted() throws Exception {
		start(false);
		PermissionManagerActivity screen = Robolectric.buildActivity(PermissionManagerActivity.class,
				started(PermissionManagerActivity.class)).setup().get();
		String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		// A new int array is all zeros and PERMISSION_GRANTED is 0, so every entry starts out
		// granted until the last one is set to denied.
		int[] results = new int[asked.length];
		results[asked.length - 1] = PackageManager.PERMISSION_DENIED;
		// Passes request code 1 as a literal, where the earlier test reads the code from the
		// recorded request; the test relies on the screen having asked with code 1.
		screen.onRequestPermissionsResult(1, asked, results);
		assertFalse(screen.isFinishing());
		results[asked.length - 1] = PackageManager.PERMISSION_GRANTED;
		screen.onRequestPermissionsResult(1, asked, results);
		assertTrue(screen.isFinishing());
	}

	/**
	 * Next must queue the scan setup and Done must finish the screen. Back on a fresh copy must
	 * exit the process with status 0 and send the exit broadcast.
	 */
	@Test
	public void welcomeNextOpensScanSetupDoneClosesBackExits() throws Exception {
		start(true);
		Intent intent = started(WelcomeActivity.class);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		welcome.findViewById(R.id.next_btn).performClick();
		assertNotNull(started(ScanPrepareActivity.class));
		welcome.findViewById(R.id.done_btn).performClick();
		assertTrue(welcome.isFinishing());

		// A second instance from the same intent, because the first is already finishing; it is
		// declared final so the anonymous Runnable can capture it.
		final WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		assertEquals(0, exitStatus(new Runnable() {
			public void run() {
				again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		}));
		assertTrue(sentExitBroadcast());
	}

	/**
	 * With TunerMode=1 and no USB device present, MainActivity leads to the insert-tuner screen.
	 * That screen must start nothing for a second, then restart MainActivity with CLEAR_TOP within
	 * 500 ms of a tuner being plugged in.
	 */
	@Test
	public void insertTunerWaitsForTheUsbTunerThenRestartsTheApp() throws Exception {
		TestFixture.config("TunerMode=1");
		start(true);
		InsertTunerActivity screen = Robolectric.buildActivity(InsertTunerActivity.class,
				started(InsertTunerActivity.class)).setup().get();
		assertNull(screen.findViewById(R.id.remind_text)); // the USB layout, insert_tuner
		// A full second with no device must start nothing, showing that the screen waits rather
		// than moving on.
		idleMainLooper(1000, MILLISECONDS);
		assertNull(shadowOf(TestFixture.app()).getNextStartedActivity());

		plugTuner();
		idleMainLooper(500, MILLISECONDS);
		Intent restart = shadowOf(TestFixture.app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// CLEAR_TOP makes the restart drop any activities above an existing MainActivity instead
		// of stacking a new one on top.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// the restarted MainActivity finds the tuner and goes on (a first run: to the welcome screen)
		Robolectric.buildActivity(MainActivity.class, restart).setup();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(TestFixture.app()).getNextStartedActivity().getComponent().getClassName());
		// Nothing else was queued, so the restarted MainActivity did not send the user to the
		// insert-tuner screen a second time.
		assertNull(shadowOf(TestFixture.app()).getNextStartedActivity());
	}

	/**
	 * With LocalFileMode the insert-tuner screen shows a link. Touching it finishes the screen,
	 * and MainActivity, back in front, must stay put without a tuner and hide the live TV button.
	 */
	@Test
	public void theLocalModeLinkLetsMainRunWithoutATuner() throws Exception {
		TestFixture.config("TunerMode=1\nLocalFileMode=yes");
		ActivityController<MainActivity> main = start(true);
		InsertTunerActivity screen = Robolectric.buildActivity(InsertTunerActivity.class,
				started(InsertTunerActivity.class)).setup().get();
		View link = screen.findViewById(R.id.local_mode_text);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.local_mode_layout).getVisibility());
		// Only an ACTION_DOWN at (0,0) is sent, and the screen must already be finishing, so the
		// link reacts to the touch itself rather than to a full click.
		link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(screen.isFinishing());
		// Pausing and then resuming brings MainActivity back to the front, as if the screen above
		// it had closed.
		main.pause().resume();
		assertNull(shadowOf(TestFixture.app()).getNextStartedActivity());
		assertEquals(View.GONE, main.get().findViewById(R.id.rl_btn_live_tv).getVisibility());
	}

	/**
	 * In WiFi mode the remind text opens the system WiFi settings, and nothing starts while the
	 * phone is on another network. Once the fixture moves the phone onto the tuner's WiFi,
	 * MainActivity must be started again within 500 ms.
	 */
	@Test
	public void theWifiTunerScreenShowsUntilThePhoneIsOnTheTunersWifi() throws Exception {
		TestFixture.config("TunerMode=2\nTunerName=SianoMeronWiFi");
		start(true); // the phone on another WiFi
		InsertTunerActivity screen = Robolectric.buildActivity(InsertTunerActivity.class,
				started(InsertTunerActivity.class)).setup().get();
		// The WiFi layout has remind_text, whereas the USB layout returns null for it, as the USB
		// test checks.
		screen.findViewById(R.id.remind_text).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		idleMainLooper(1000, MILLISECONDS);
		assertNull(shadowOf(TestFixture.app()).getNextStartedActivity());

		TestFixture.wifiAddress("192.168.1.10"); // the tuner's WiFi
		idleMainLooper(500, MILLISECONDS);
		assertEquals(MainActivity.class.getName(),
				shadowOf(TestFixture.app()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Both tuner kinds are configured from application start. A USB tuner plugged in while the
	 * phone is on another WiFi restarts MainActivity, which then goes to the welcome screen; a
	 * later WiFi state change must neither close welcome nor start anything.
	 */
	@Test
	@Config(application = BothTunersApp.class)
	public void withBothTunerKindsAPluggedUsbTunerIsEnoughOffTheTunersWifi() throws Exception {
		start(true); // the phone on another WiFi
		Robolectric.buildActivity(InsertTunerActivity.class, started(InsertTunerActivity.class)).setup();
		plugTuner();
		idleMainLooper(500, MILLISECONDS);
		Intent restart = shadowOf(TestFixture.app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, restart).setup();
		Intent next = shadowOf(TestFixture.app()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(TestFixture.app()).getNextStartedActivity()); // not the insert-tuner screen again
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		// A network-change broadcast while the phone is still off the tuner's WiFi; because the
		// USB tuner is present, welcome is expected to stay open.
		TestFixture.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		TestFixture.idle();
		assertFalse(welcome.isFinishing());
		assertNull(shadowOf(TestFixture.app()).getNextStartedActivity());
	}

	/**
	 * Walks through welcome, scan setup and tuner init. The init must end on the no-licence
	 * message with the progress hidden and back swallowed, mHasOpenSDKDevices false, and an Exit
	 * button that exits with status 0.
	 */
	@Test
	public void tunerInitEndsOnTheNoLicenceScreenWithOnlyExit() throws Exception {
		start(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started(WelcomeActivity.class))
				.setup().get();
		welcome.findViewById(R.id.next_btn).performClick();
		Robolectric.buildActivity(ScanPrepareActivity.class, started(ScanPrepareActivity.class)).setup();
		TunerInitialActivity init = Robolectric.buildActivity(TunerInitialActivity.class,
				started(TunerInitialActivity.class)).setup().get();
		TextView text = (TextView) init.findViewById(R.id.device_initial);
		String noLicence = init.getString(R.string.str_device_nolicense);
		// Polls up to 1000 times, sleeping 10 ms and advancing the clock 100 ms each time, which
		// allows up to about 100 s of looper time for the text to match.
		for (int i = 0; i < 1000 && !noLicence.equals(text.getText().toString()); i++) {
			Thread.sleep(10);
			idleMainLooper(100, MILLISECONDS);
		}
		assertEquals(noLicence, text.getText().toString());
		assertEquals(View.GONE, init.findViewById(R.id.init_progress).getVisibility());
		// dispatchKeyEvent returning true means back was consumed; together with isFinishing
		// staying false, this shows back does not leave the screen.
		assertTrue(init.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(init.isFinishing());
		assertFalse(DataContainer.mHasOpenSDKDevices);
		final View exit = init.findViewById(R.id.exit_button);
		assertEquals(View.VISIBLE, exit.getVisibility());
		assertEquals(0, exitStatus(new Runnable() {
			public void run() {
				exit.performClick();
			}
		}));
	}

	/**
	 * Builds the screen only up to start, then feeds an initial-end event with a failing status
	 * straight into its manager. The failure text and the Exit button must follow.
	 */
	@Test
	public void aFailedTunerInitShowsTheFailureWithExit() throws Exception {
		start(true);
		TunerInitialActivity init = Robolectric.buildActivity(TunerInitialActivity.class).create().start().get();
		// The event is a three-element array: the session string, then the event name and its
		// value separated by a tab, then an empty string.
		init.mCiplMgr.eventCallback(new String[] { CiplContainer.mDefSessionStr, "CIPL_TVC_InitialEnd\t-1", "" });
		idleMainLooper(100, MILLISECONDS);
		assertEquals(init.getString(R.string.str_tuner_device_init_failed),
				((TextView) init.findViewById(R.id.device_initial)).getText().toString());
		assertEquals(View.VISIBLE, init.findViewById(R.id.exit_button).getVisibility());
		assertFalse(DataContainer.mHasOpenSDKDevices);
	}

	@Test
	public void aTunerThatCannotBeOpenedShowsTheFailureWithExit() throws Exception {
		start(true);
		// a device the engine no longer lists (it lists four, 0 to 3)
		TunerInitialActivity init = Robolectric.buildActivity(TunerInitialActivity.class,
				new Intent().putExtra("DeviceIndex", 4)).setup().get();
		// Opening the device completes asynchronously, so the loop waits up to 1000 × 10 ms for
		// the Exit button to become visible.
		View exit = init.findViewById(R.id.exit_button);
		for (int i = 0; i < 1000 && exit.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			TestFixture.idle();
		}
		assertEquals(View.VISIBLE, exit.getVisibility());
		assertEquals(init.getString(R.string.str_tuner_device_init_failed),
				((TextView) init.findViewById(R.id.device_initial)).getText().toString());
	}

	/**
	 * The tuner is plugged in before start, so welcome opens. A detach broadcast while the tuner
	 * is still listed leaves welcome open; after UsbManager drops the tuner, the same broadcast
	 * must close welcome and queue the insert-tuner screen from a MainActivity that keeps running.
	 */
	@Test
	@Config(application = UsbTunerApp.class)
	public void detachingTheUsbTunerUnwindsToMainWhichShowsTheInsertTunerScreen() throws Exception {
		UsbDevice tuner = plugTuner();
		ActivityController<MainActivity> main = start(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started(WelcomeActivity.class))
				.setup().get();
		// started() has already taken every queued intent, so this shows nothing new was started
		// after welcome.
		assertNull(shadowOf(TestFixture.app()).getNextStartedActivity());
		TestFixture.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)); // another device
		TestFixture.idle();
		assertFalse(welcome.isFinishing());

		// Neither broadcast names a device, so what tells the two detaches apart is whether
		// UsbManager still lists the tuner.
		shadowOf((UsbManager) TestFixture.app().getSystemService(Context.USB_SERVICE)).removeUsbDevice(tuner);
		TestFixture.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		TestFixture.idle();
		assertTrue(welcome.isFinishing());
		assertFalse(main.get().isFinishing());
		assertNotNull(started(InsertTunerActivity.class));
	}

	/**
	 * Back on MainActivity opens an exit dialog. Its positive button must exit with status 0, send
	 * the exit broadcast and finish MainActivity.
	 */
	@Test
	public void theExitDialogsConfirmExitsTheApp() throws Exception {
		ActivityController<MainActivity> main = start(true);
		main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(0, exitStatus(new Runnable() {
			public void run() {
				exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
		}));
		assertTrue(sentExitBroadcast());
		assertTrue(main.get().isFinishing());
	}

	/**
	 * After a default-model scan, a lock-updating event must show a progress dialog, and the
	 * unlock-updated event must dismiss it and show the services-updated alert.
	 */
	@Test
	public void aServiceUpdateShowsProgressThenTheUpdatedDialog() throws Exception {
		ActivityController<MainActivity> main = TestFixture.startMain();
		TestFixture.scanDefaultModel(main.get());
		main.pause().resume();
		MainActivity m = main.get();
		m.mCiplMgr.eventCallback(new String[] { CiplContainer.mDefSessionStr, "CIPL_TVC_LockUpdating\t0", "" });
		TestFixture.idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		m.mCiplMgr.eventCallback(new String[] { CiplContainer.mDefSessionStr, "CIPL_TVC_UnlockUpdated\t0", "" });
		TestFixture.idle();
		assertFalse(progress.isShowing());
		AlertDialog updated = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(updated.isShowing());
		assertEquals(m.getString(R.string.str_services_updated),
				((TextView) shadowOf(updated).getView()).getText().toString());
	}

	/**
	 * Three rounds in turn: when no unlock follows, ten seconds of looper time must bring the
	 * failure alert; when one does, the updated alert appears. Each round's alert is read fresh
	 * and dismissed through its positive button.
	 */
	@Test
	public void aServiceUpdateThatNeverEndsReportsTheFailureAfterTenSecondsAndEachUpdateItsOwnOutcome() throws Exception {
		ActivityController<MainActivity> main = TestFixture.startMain();
		TestFixture.behindLicenceCheck();
		MainActivity m = main.get();
		// The order false, true, false checks that a success in between does not carry into the
		// next failing update, and that an earlier failure does not override the success.
		for (boolean ends : new boolean[] { false, true, false }) {
			m.mCiplMgr.eventCallback(new String[] { CiplContainer.mDefSessionStr, "CIPL_TVC_LockUpdating\t0", "" });
			TestFixture.idle();
			if (ends) {
				m.mCiplMgr.eventCallback(new String[] { CiplContainer.mDefSessionStr, "CIPL_TVC_UnlockUpdated\t0", "" });
			}
			// Advances the full ten seconds in every round, so the success round also proves that
			// its timeout does not replace the updated alert.
			idleMainLooper(10, SECONDS);
			AlertDialog outcome = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(m.getString(ends ? R.string.str_services_updated : R.string.str_services_update_failed),
					((TextView) shadowOf(outcome).getView()).getText().toString());
			outcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}

	/**
	 * Destroying MainActivity mid-update must dismiss the progress dialog. Ten seconds later no
	 * failure alert may appear, so the latest dialog must still be the progress one.
	 */
	@Test
	public void aServiceUpdateStillRunningWhenItsScreenClosesEndsWithIt() throws Exception {
		ActivityController<MainActivity> main = TestFixture.startMain();
		TestFixture.behindLicenceCheck();
		main.get().mCiplMgr.eventCallback(new String[] { CiplContainer.mDefSessionStr, "CIPL_TVC_LockUpdating\t0", "" });
		TestFixture.idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		main.pause().stop().destroy();
		assertFalse(progress.isShowing());
		idleMainLooper(10, SECONDS);
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	/** Starts MainActivity as a new process, with or without the manifest's permissions granted. */
	private static ActivityController<MainActivity> start(boolean granted) throws Exception {
		// Resets again, on top of newProcess, so statics start fresh even when the test did setup
		// of its own before calling start.
		TestFixture.resetStatics();
		if (granted) {
			TestFixture.grantPermissions();
		}
		// setup runs create, start, post-create, resume and visible, so MainActivity's start-up
		// routing has already run when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The activity of the given class among those started since the last look; all are taken. */
	private static Intent started(Class<? extends Activity> cls) {
		// Drains the whole queue so later calls only see newer starts, keeping the first match.
		// For example, with Splash then Welcome queued, started(WelcomeActivity.class) returns
		// Welcome and leaves the queue empty.
		Intent found = null;
		Intent intent;
		while ((intent = shadowOf(TestFixture.app()).getNextStartedActivity()) != null) {
			if (found == null && intent.getComponent().getClassName().equals(cls.getName())) {
				found = intent;
			}
		}
		// Fails the test with the class's simple name when no queued start matched.
		assertNotNull(cls.getSimpleName() + " was not started", found);
		return found;
	}

	private static boolean sentExitBroadcast() {
		// Scans every broadcast recorded on the application so far, so a match can come from
		// anywhere earlier in the test.
		for (Intent sent : shadowOf(TestFixture.app()).getBroadcastIntents()) {
			if (CiBaseActivity.BROADACTION_EXIT.equals(sent.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** A device of the USB tuner's vendor 1204 / product 0x1004 plugged in, with permission. */
	static UsbDevice plugTuner() {
		UsbDevice tuner = new UsbDevice.Builder("/dev/bus/usb/001/002", 1204, 0x1004, 0, 0, 0, "maker", "tuner",
				"1.0", new android.hardware.usb.UsbConfiguration[0], "1", false, false, false, false, false)
				.build(new android.hardware.usb.IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return "1";
					}
				});
		// The second argument true grants the app permission for this device in the shadow
		// manager.
		shadowOf((UsbManager) TestFixture.app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(tuner, true);
		return tuner;
	}

	/**
	 * The app ends its process with System.exit: a security manager turns that call into an
	 * exception here, so the test JVM lives on. Returns the exit status asked for, -1 if none.
	 */
	private static int exitStatus(Runnable action) {
		// A one-element array lets the anonymous security manager record the code it sees; the
		// value stays -1 if no exit was attempted.
		final int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			// Left empty so every other permission check passes and only exits are stopped.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("System.exit(" + code + ")");
			}
		});
		try {
			action.run();
			// Idling after the action runs posted work, so an exit issued from a queued message is
			// caught as well.
			TestFixture.idle();
		} catch (SecurityException e) {
			// the exit, stopped
		} finally {
			// Removed in finally, so later tests run without it even when the action throws
			// something other than the trapped exit.
			System.setSecurityManager(null);
		}
		return status[0];
	}

	/** An ad's content as the ad network hands it over: JSON with the keys the splash reads. */
	private static String ad(String screenshotUrl) {
		// The same URL is used for both the icon and the screenshot, so whichever image the splash
		// fetches comes from the test's server.
		return "{\"title\":\"Ad\",\"description\":\"An ad\",\"landingURL\":\"http://127.0.0.1/\",\"cta\":\"Go\","
				+ "\"icon\":{\"width\":8,\"height\":8,\"url\":\"" + screenshotUrl + "\",\"aspectRatio\":1.0},"
				+ "\"screenshots\":{\"width\":8,\"height\":8,\"url\":\"" + screenshotUrl + "\",\"aspectRatio\":1.0}}";
	}

	/** A local web server answering every path with a small PNG, as the ad's image host. */
	private static HttpServer imageServer() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 RGB image, all black since a new BufferedImage is zero-filled, is encoded to PNG
		// once; every request gets the same bytes.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] body = png.toByteArray();
		// Port 0 picks a free port, which is read back via getAddress().getPort() when building
		// the ad URL; a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Sends status 200 with the body's exact length, then writes the body and closes
				// the stream, which ends the exchange.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}
}
