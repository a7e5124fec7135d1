/*
 * Drives MainActivity end to end against a StandInServer: the version check run at start with its
 * badges and banner, the channel-info check and upload after each scan, and the licence refusal.
 * Each test starts the server on its own temporary folder, where uploaded files land, and stops it
 * after the test. Two nested shadows take over Cipl's channel-info calls, so a test can hold the
 * engine's answers and hand them in through mCiplMgr.onCommandFinished. That pins down which
 * upload thread takes which answer when scans overlap. Waits poll the shared log and private
 * fields read by reflection.
 */
package com.soldalio.dtv.player;

import static com.soldalio.dtv.player.TestFixture.app;
import static com.soldalio.dtv.player.TestFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.ShadowCipl;
import com.soldalio.dtv.player.stubs.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Version check at start, channel info upload after a scan and the licence check, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VerificationFlowsTest {
	/**
	 * Created under the target directory; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder(new File("target"));
	private StandInServer server;

	/**
	 * The server is null when a test fails before creating it, so the check keeps that failure
	 * from being hidden by a NullPointerException.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void aNewerVersionOnTheServerBadgesSettingsAndItsBannerOpensTheUrl() throws Exception {
		// With no app info set, the server answers the version check with 2.0.167, which the
		// assertions below expect to count as newer than the app.
		server = new StandInServer(folder.newFolder());
		MainActivity main = TestFixture.startMain().get();
		// The badges are drawn only once the check's result, posted to the main looper, has run.
		awaitVersionCheck(main);
		assertTrue(badged(main.findViewById(R.id.btn_setting)) && badged(main.findViewById(R.id.tab_device)));

		openDeviceTab(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_version_update_info).getVisibility());
		assertTrue(((TextView) main.findViewById(R.id.update_info)).getText().toString().endsWith("2.0.167"));
		main.findViewById(R.id.update_info_click).performClick();
		// The banner's click starts a view intent, which the shadow records instead of launching.
		Intent link = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://license-server.example:9090/lcservice/v1/customer/apk/2.0.167", link.getDataString());
	}

	@Test
	public void theAppsOwnVersionOnTheServerShowsNothing() throws Exception {
		server = new StandInServer(folder.newFolder());
		File appInfo = folder.newFile("appinfo.properties");
		// The server is handed the app's own version, so the check finds nothing newer.
		String version = ComUtility.getPackageVersion(app());
		Files.write(appInfo.toPath(), ("ver=" + version + "\nurl=https://license-server.example/" + version).getBytes());
		server.setAppInfo(appInfo);
		MainActivity main = TestFixture.startMain().get();
		awaitVersionCheck(main);
		// Exactly one such line shows the check ran once and saw the app's version, so the missing
		// badges below come from that answer and not from a check that never ended.
		assertEquals(1, logged("CiplContainer", "CIPL_SDK_VersionStr: version(" + version + ")"));
		assertFalse(badged(main.findViewById(R.id.btn_setting)) || badged(main.findViewById(R.id.tab_device)));
		openDeviceTab(main);
		assertEquals(View.GONE, main.findViewById(R.id.ll_version_update_info).getVisibility());
	}

	@Test
	public void aScanUploadsItsEpgCacheAndASecondScanFindsItThere() throws Exception {
		final File uploads = folder.newFolder();
		server = new StandInServer(uploads);
		MainActivity main = TestFixture.startMain().get();
		TestFixture.scanDefaultModel(main);
		// The upload and the checks are expected to run once per EPG file, so this count is
		// compared with both the log lines and the files on the server.
		final int files = new File(DataContainer.getInstance(app()).getTVCachePath(), "EPG").list().length;
		assertTrue(files > 0);
		// Uploads run off the test thread, so the log is polled until every file has reported
		// result 0.
		await(() -> logged("MainActivity", "upload channel info result: 0") == files);
		assertEquals(files, uploads.list().length);

		// The second scan writes the same files and the server already has them: each check logs
		// true, no new upload result is logged and no new file arrives.
		TestFixture.scanDefaultModel(main);
		await(() -> logged("MainActivity", "check channel info exist: true") == files);
		assertEquals(files, logged("MainActivity", "upload channel info result"));
		assertEquals(files, uploads.list().length);
	}

	/** The channel-info check as the library sends it; its answer is the test's to give, as from a slow server. */
	@Implements(Cipl.class)
	public static class HeldChecks extends ShadowCipl {
		/**
		 * Static so the app's upload threads and the test share it; each test that uses it clears
		 * it first, since a static outlives a test in this JVM.
		 */
		static final BlockingQueue<Thread> askedBy = new LinkedBlockingQueue<Thread>();

		@Implementation
		protected boolean isChannelInfoUploaded(String session, String name) {
			askedBy.add(Thread.currentThread());
			return true;
		}
	}

	@Test
	@Config(shadows = HeldChecks.class)
	public void doneAfterAScanRestartsAWaitingUploadAndEachCheckTakesItsOwnAnswer() throws Exception {
		File uploads = folder.newFolder();
		server = new StandInServer(uploads);
		HeldChecks.askedBy.clear();
		ActivityController<MainActivity> controller = TestFixture.startMain();
		final MainActivity main = controller.get();
		TestFixture.scanDefaultModel(main);
		// The thread that asked the first check; null after 10 s would mean no upload started.
		final Thread firstUpload = HeldChecks.askedBy.poll(10, SECONDS);
		// The upload is now waiting for the check's answer in mCheckChannelInfoThread.
		await(() -> waiter(main) != null);
		// Done after a second scan stops the waiting upload, which ends its wait as soon as the stop interrupts it
		final Thread[] waiting = { waiter(main) };
		// Thread.interrupt calls checkAccess on the installed SecurityManager when one thread
		// interrupts another, so this hook runs at the moment the app stops the waiting thread. It
		// clears waiting[0] before interrupting, so the nested checkAccess of its own interrupt
		// does nothing. It then joins the first upload for up to 5 s, so that upload has already
		// ended from the interrupt alone before the app's stop goes on.
		System.setSecurityManager(new SecurityManager() {
			// Allows everything, including the later setSecurityManager(null), which the default
			// manager would refuse.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkAccess(Thread t) {
				if (t == waiting[0]) {
					waiting[0] = null;
					t.interrupt();
					try {
						firstUpload.join(5000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
		// Removed in finally, so a failing scan cannot leave the hook installed for later tests.
		try {
			TestFixture.scanDefaultModel(main);
		} finally {
			System.setSecurityManager(null);
		}
		assertFalse(firstUpload.isAlive());

		// the new upload asks again; the answer to the stopped check comes late and is not taken as its own
		assertNotNull(HeldChecks.askedBy.poll(10, SECONDS));
		// The new upload is now waiting in its own mCheckChannelInfoThread.
		await(() -> waiter(main) != null);
		// A failure code stands for the late answer to the stopped check; no new check within 1 s
		// shows the new upload did not take it as its own.
		main.mCiplMgr.onCommandFinished("is_channel_info_exists", "-2", "", "");
		assertNull(HeldChecks.askedBy.poll(1, SECONDS));
		// Only this answer, not found, lets the new upload send its file, and exactly one file
		// reaches the server.
		main.mCiplMgr.onCommandFinished("is_channel_info_exists", "0", "", "false");
		await(() -> logged("MainActivity", "upload channel info result: 0") == 1);
		assertEquals(1, uploads.list().length);
		controller.pause().stop().destroy();
	}

	/** The checks held as above, and each upload too until the test lets it go; its answer is the test's to give. */
	@Implements(Cipl.class)
	public static class HeldUploads extends HeldChecks {
		/**
		 * No permits at start, so every upload blocks until the test releases one;
		 * acquireUninterruptibly keeps the second scan's interrupt from cutting the send short, as
		 * with a file mid-transfer.
		 */
		static final Semaphore sending = new Semaphore(0);

		@Implementation
		protected boolean uploadChannelInfo(String session, String name) {
			sending.acquireUninterruptibly();
			return true;
		}
	}

	@Test
	@Config(shadows = HeldUploads.class)
	public void aScanWhileAFileIsSentEndsTheOlderUploadAfterThatFile() throws Exception {
		server = new StandInServer(folder.newFolder());
		HeldChecks.askedBy.clear();
		ActivityController<MainActivity> controller = TestFixture.startMain();
		final MainActivity main = controller.get();
		TestFixture.scanDefaultModel(main);
		Thread firstUpload = HeldChecks.askedBy.poll(10, SECONDS);
		await(() -> waiter(main) != null);
		// Answers the first check with not found, so the first upload goes on to send a file and
		// blocks in the semaphore.
		main.mCiplMgr.onCommandFinished("is_channel_info_exists", "0", "", "false");
		// A queued thread means that file is now being sent.
		await(() -> HeldUploads.sending.hasQueuedThreads());

		// a second scan ends while the first file is sent; its own upload asks for its first file
		TestFixture.scanDefaultModel(main);
		// The second scan's upload asks its own first check while the older one is still sending.
		assertNotNull(HeldChecks.askedBy.poll(10, SECONDS));
		// Lets the older upload's single send return; it then waits in mUploadChannelInfoThread
		// for the send's result.
		HeldUploads.sending.release();
		await(() -> {
			Thread waiting = ReflectionHelpers.getField(main, "mUploadChannelInfoThread");
			return waiting != null && waiting.isAlive();
		});
		// Result 0 for that file; the older upload is expected to end here rather than go on to
		// its next file.
		main.mCiplMgr.onCommandFinished("upload_channel_info", "0", "", "");
		firstUpload.join(5000);
		assertFalse(firstUpload.isAlive());
		// No further check was asked, so the older upload sent nothing after that file.
		assertTrue(HeldChecks.askedBy.isEmpty());
		controller.pause().stop().destroy();
	}

	@Test
	public void theLicenceServerRefusesAndTheAppSaysSo() throws Exception {
		server = new StandInServer(folder.newFolder());
		TestFixture.startMain();
		// The refusal arrives on another thread and its toast is posted to the main looper, so
		// each poll runs the looper before reading the latest toast.
		await(() -> {
			idle();
			return "License Authorization Failed !".equals(ShadowToast.getTextOfLatestToast());
		});
	}

	/** Waits for the version check MainActivity started to end, then runs what it posted. */
	private static void awaitVersionCheck(MainActivity main) throws Exception {
		// The check object is private to mCiplMgr; its isRetrieving flag turns false once the
		// answer is in, and idle then runs what the answer posted to the main looper.
		final Object check = ReflectionHelpers.getField(main.mCiplMgr, "m_versionlib");
		await(() -> !(Boolean) ReflectionHelpers.getField(check, "isRetrieving"));
		idle();
	}

	private static void openDeviceTab(MainActivity main) {
		// The device tab sits behind the settings button, so both clicks are needed before its
		// banner shows.
		main.findViewById(R.id.rl_btn_setting).performClick();
		main.findViewById(R.id.tab_device).performClick();
		idle();
	}

	/** Whether a BadgeView is drawn in the view's overlay. */
	private static boolean badged(View view) {
		// BadgeView draws itself into the view's overlay, whose group and drawables list are
		// private, so both are read by reflection; a missing list counts as no badge.
		Object group = ReflectionHelpers.getField(view.getOverlay(), "mOverlayViewGroup");
		List<?> drawables = ReflectionHelpers.getField(group, "mDrawables");
		for (Object drawable : drawables != null ? drawables : new ArrayList<Object>()) {
			if (drawable instanceof BadgeView) {
				return true;
			}
		}
		return false;
	}

	private static Thread waiter(MainActivity main) {
		return ReflectionHelpers.getField(main, "mCheckChannelInfoThread");
	}

	private static int logged(String tag, String start) {
		int n = 0;
		// ShadowLog keeps every line logged during the test from all threads, so the count covers
		// everything since start.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				n++;
			}
		}
		return n;
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms for at most 600 tries, about a minute; the final call turns a timeout
		// into an assertion failure.
		for (int i = 0; i < 600 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}
}
