/*
 * Drives the channel-scan flows end to end under Robolectric: the preparation screen with its file
 * and country pickers, region and file scans, manual and factory-test scans, car mode, and the
 * return to the main screen. EngineLog sits in front of the engine's command entry point and
 * records every command, so tests can check what the app asked for. It can also fail startscan on
 * demand. Helpers either build the scan activity with its start message still queued, or run the
 * main looper to idle. Stepping one task at a time exposes the scan partway through. keepConfig
 * and restoreConfig wrap every test so that static settings and the command log don't leak from
 * one test into the next.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.ShadowCipl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The scan jobs: preparation, channel scan, manual scan, factory test, car mode, back to main. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanJobsTest.EngineLog.class)
public class ScanJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The engine stand-in as it is, with the commands it received kept; it can refuse startscan. */
	@Implements(Cipl.class)
	public static class EngineLog extends ShadowCipl {
		/**
		 * Static so that it can be reached from the test methods, since Robolectric creates the
		 * shadow instance itself; keepConfig clears it before each test.
		 */
		static final List<String> commands = new ArrayList<String>();
		/**
		 * When true, startscan fails. Any other command still reaches the default behaviour.
		 */
		static boolean refuseScan = false;

		@Implementation
		protected String[] NExecute(long manager, String session, String command) {
			// Every command is logged before the refusal check, so a refused startscan still shows
			// up in commands.
			commands.add(command);
			if (refuseScan && command.startsWith("startscan")) {
				// Returns the failure code's name followed by two empty fields and does not call
				// super, so no scan runs and no progress reports are ever queued.
				return new String[] { CiplError.CI_EFAIL.errname(), "", "" };
			}
			return super.NExecute(manager, session, command);
		}
	}

	/**
	 * Maps each static field to the value it held before the test, so restoreConfig can put it
	 * back.
	 */
	private final Map<Field, Object> config = new HashMap<Field, Object>();

	/** CustomerConfig keeps the settings in statics, which outlive a test in this JVM. */
	@Before
	public void keepConfig() throws Exception {
		// Only static non-final fields are captured, because finals can't be reassigned through
		// reflection in restoreConfig. setAccessible stays in effect on these same Field objects,
		// so the later set calls also work on private fields.
		for (Field f : CustomerConfig.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				config.put(f, f.get(null));
			}
		}
		// Resets the shadow's statics here, for the same reason the config is kept: they would
		// otherwise carry over from the previous test.
		EngineLog.commands.clear();
		EngineLog.refuseScan = false;
	}

	@After
	public void restoreConfig() throws Exception {
		for (Map.Entry<Field, Object> e : config.entrySet()) {
			// Restores every captured value, including any that a test changed through
			// TestFixture.config or reflection.
			e.getKey().set(null, e.getValue());
		}
	}

	private static void region(String name) {
		// Writes the scan region into the app's preferences by its region name, for example
		// "United Kingdom/DVBT".
		DataContainer.getInstance(TestFixture.app()).setScanRegionInPref(TestFixture.app(), name);
	}

	/** The launcher started as the device does, behind the licence check, scanning region as set. */
	private static MainActivity launch(Intent intent, String regionName) throws Exception {
		// Statics are reset first so that the region preference and the licence-check setup are
		// the only state the new MainActivity sees. setup() runs create through resume, and the
		// idle afterwards runs whatever the launch posted, such as the automatic scan start in car
		// mode.
		TestFixture.resetStatics();
		TestFixture.grantPermissions();
		region(regionName);
		TestFixture.behindLicenceCheck();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestFixture.idle();
		return main;
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// id is not in the activity's layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		// Each call removes the intent from Robolectric's queue of started activities, so calling
		// it twice returns the next intent, or null once the queue is empty.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The scan screen as started, its queued start message not yet handled. */
	private static ChannelScanActivity scanning(Intent intent) {
		// The looper is not idled here, so the first step() call handles the start message
		// (startscan). Later step() calls each handle one progress report.
		return Robolectric.buildActivity(ChannelScanActivity.class, intent).create().start().postCreate(null).resume().get();
	}

	private static ChannelScanActivity scanned(Intent intent) {
		ChannelScanActivity scan = scanning(intent);
		TestFixture.idle();
		return scan;
	}

	private static void step() {
		// Runs exactly one queued main-looper task, leaving later ones pending.
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	private static void choose(ListView list, String entry) {
		// Compares each item's toString with the entry and clicks only the first match, passing
		// null as the view. If nothing matches, the test fails with "no " plus the entry.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).toString().equals(entry)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no " + entry);
	}

	private static void openScanPage(MainActivity main) {
		// Opens the settings area first; the scan tab is only reached through it.
		main.findViewById(R.id.rl_btn_setting).performClick();
		main.findViewById(R.id.tab_scan).performClick();
		TestFixture.idle();
	}

	@Test
	public void scanPreparationTakesTheChosenFileAndOpensTheScan() throws Exception {
		// Each service line carries a frequency, a name, a number and an access label. Two lines
		// means the scan should report "2" channels.
		File model = tmp.newFile("two.tsv");
		Files.write(model.toPath(), Arrays.asList("service\t474000\tTest One\t1\tFree to Air",
				"service\t474000\tTest Two\t2\tFree to Air"), StandardCharsets.UTF_8);
		TestFixture.startMain();
		TestFixture.behindLicenceCheck();
		ScanPrepareActivity prepare = Robolectric.buildActivity(ScanPrepareActivity.class).setup().get();

		prepare.findViewById(R.id.tv_file_select).performClick();
		TestFixture.idle();
		OpenfileDialog dialog = (OpenfileDialog) prepare.getFragmentManager().findFragmentByTag("Openfile dialog");
		ListView files = (ListView) dialog.getDialog().findViewById(R.id.lstv_openfdlg_files);
		// The dialog is left with ".." once, and then walked down one folder per segment of the
		// temp file's parent path.
		choose(files, "..");
		// substring(1) drops the leading "/" so that split yields no empty first segment. For
		// example, "/tmp/junit1" splits into "tmp" and "junit1", and each is clicked as "tmp/" and
		// then "junit1/".
		for (String folder : model.getParent().substring(1).split("/")) {
			choose(files, folder + "/");
		}
		choose(files, model.getName());
		dialog.getDialog().findViewById(R.id.butn_openfdlg_confirm).performClick();
		assertEquals(model.getPath(), text(prepare, R.id.tv_file_info));

		prepare.findViewById(R.id.scan_btn).performClick();
		// next(prepare) is the ChannelScanActivity intent the scan button started; scanned() runs
		// the whole scan before the count is read.
		assertEquals("2", text(scanned(next(prepare)), R.id.tv_scan_info1));
	}

	@Test
	public void aCountryChosenFromTheListIsKeptAndItsRegionIsScanned() throws Exception {
		TestFixture.config("TunerName=Soldalio Tuner\n");
		TestFixture.startMain();
		TestFixture.behindLicenceCheck();
		ScanPrepareActivity prepare = Robolectric.buildActivity(ScanPrepareActivity.class).setup().get();

		prepare.findViewById(R.id.spinner_btn).performClick();
		ListView countries = (ListView) shadowOf(TestFixture.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.regionlist);
		// The loop has no break, so every row whose region name matches is clicked.
		for (int i = 0; i < countries.getCount(); i++) {
			if (((DataContainer.ScanRegionItem) countries.getItemAtPosition(i)).regionName.equals("United Kingdom/DVBT")) {
				countries.performItemClick(null, i, i);
			}
		}
		assertEquals(prepare.getString(R.string.str_unitedkingdom), text(prepare, R.id.choose_tv));
		assertEquals("United Kingdom/DVBT", DataContainer.getInstance(prepare).getScanRegionInPref(prepare).regionName);

		TestFixture.behindLicenceCheck(); // the tuner init the new standard asks for
		prepare.findViewById(R.id.scan_btn).performClick();
		ChannelScanActivity scan = scanned(next(prepare));
		// The chosen region, not a file path, must reach the engine as a startscan command.
		assertTrue(EngineLog.commands.contains("startscan region 44 1"));
		assertEquals("7", text(scan, R.id.tv_scan_info1));
	}

	@Test
	public void theScanShowsItsProgressStoresTheChannelsAndDoneShowsThemLive() throws Exception {
		MainActivity main = TestFixture.startMain().get();
		region("United Kingdom/DVBT");
		TestFixture.behindLicenceCheck();
		// Points the file tuner at the default model, which the following assertions expect to
		// yield 14 channels.
		DataContainer.setFileTunerPath(main, TestFixture.DEFAULT_MODEL.getPath());
		openScanPage(main);
		main.findViewById(R.id.set_scan_btn).performClick();
		Intent started = next(main);
		ChannelScanActivity scan = scanning(started);
		step(); // startscan: the engine reports each multiplex, then the end
		step(); // the first report: 490 MHz, 3 services, 1 of 9 multiplexes
		ImageView progress = (ImageView) scan.findViewById(R.id.iv_scan_progress);
		// After the first report, the progress image is the third drawable, and channel and
		// service counts come from that one multiplex.
		assertEquals(R.drawable.scan_progress_03, shadowOf(progress.getDrawable()).getCreatedFromResId());
		assertEquals("CH 23", text(scan, R.id.tv_scan_info1));
		assertEquals("3", text(scan, R.id.tv_result_info1));

		// Running the remaining queued reports brings the scan to its end state: title text10 and
		// 14 channels in total.
		TestFixture.idle();
		assertEquals(scan.getString(R.string.text10), text(scan, R.id.tv_title_info));
		assertEquals("14", text(scan, R.id.tv_scan_info1));
		DataContainer data = DataContainer.getInstance(main);
		// The scan result is checked in three places: the services.tsv cache file, the count
		// stored in preferences, and the channel data loaded back through loadDataPctv.
		assertTrue(new File(data.getTVCachePath(), "services.tsv").exists());
		assertEquals(14, DataContainer.getScanedChannelCntFromPref(main));
		assertEquals(14, data.loadDataPctv(104).size());

		scan.findViewById(R.id.done_btn).performClick();
		assertEquals(14, shadowOf(scan).getResultIntent().getIntExtra("scan_channel_count", -1));
		// Robolectric does not pass the result back by itself, so the scan's result code and
		// intent are handed to main by hand. The activity then switches to the live page with all
		// 14 channels listed.
		shadowOf(main).receiveResult(started, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		TestFixture.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.page_live_tv).getVisibility());
		assertEquals(14, ((ListView) main.findViewById(R.id.channellist)).getAdapter().getCount());
	}

	/**
	 * The engine stand-in reports a whole scan inside startscan; the app queues its reports on the
	 * main looper. Stop is pressed after the first report was shown, the others still queued.
	 */
	@Test
	public void stopEndsTheScanWhileItsReportsAreQueuedAndRescanStartsAgain() throws Exception {
		MainActivity main = TestFixture.startMain().get();
		region("United Kingdom/DVBT");
		TestFixture.behindLicenceCheck();
		DataContainer.setFileTunerPath(main, TestFixture.DEFAULT_MODEL.getPath());
		ChannelScanActivity scan = scanning(new Intent(main, ChannelScanActivity.class));
		step();
		step();

		scan.findViewById(R.id.stop_btn).performClick();
		// The stop click sends stopscan to the engine straight away, without any looper run.
		assertTrue(EngineLog.commands.contains("stopscan"));
		TestFixture.idle();
		assertEquals(scan.getString(R.string.text10), text(scan, R.id.tv_title_info));
		// Even after Stop, draining the queued reports ends on the full count of 14. The result
		// buttons (btn_layout2) are shown and the count is stored.
		assertEquals("14", text(scan, R.id.tv_scan_info1));
		assertEquals(View.VISIBLE, scan.findViewById(R.id.btn_layout2).getVisibility());
		assertEquals(14, DataContainer.getScanedChannelCntFromPref(main));
		// a report the engine sends after the stop leaves the result shown
		scan.mCiplMgr.eventCallback(new String[] { CiplContainer.mDefSessionStr, "CIPL_TVC_ScanProgress\t0",
				"50\t514000\t7\t2\tLocked" });
		TestFixture.idle();
		// A progress event for a multiplex, arriving after the scan ended, must not change the
		// displayed total.
		assertEquals("14", text(scan, R.id.tv_scan_info1));

		// The command log is cleared so that the startscan check below can only match the rescan.
		EngineLog.commands.clear();
		scan.findViewById(R.id.scan_rep_btn).performClick();
		// The rescan click switches back to the running buttons (btn_layout1) before any looper
		// task runs.
		assertEquals(View.VISIBLE, scan.findViewById(R.id.btn_layout1).getVisibility());
		TestFixture.idle();
		// With no manual or region extras in the intent, the rescan goes back to scanning the
		// file-tuner path.
		assertTrue(EngineLog.commands.contains("startscan file " + TestFixture.DEFAULT_MODEL.getPath()));
		assertEquals(scan.getString(R.string.text10), text(scan, R.id.tv_title_info));
	}

	@Test
	public void returningDuringACarModeScanSavesItOnceAndLeavesWithoutPlaying() throws Exception {
		TestFixture.config("CarMode=yes\n");
		DataContainer.setFileTunerPath(TestFixture.app(), TestFixture.DEFAULT_MODEL.getPath());
		MainActivity main = launch(new Intent(), "United States");
		// The controller is kept so that the activity can be paused, stopped and destroyed after
		// Back.
		ActivityController<ChannelScanActivity> leaving = Robolectric.buildActivity(ChannelScanActivity.class, next(main))
				.create().start().postCreate(null).resume();
		step();
		step();
		// Only commands sent from Back onward are counted.
		EngineLog.commands.clear();
		leaving.get().findViewById(R.id.back_btn).performClick();
		leaving.pause().stop().destroy();
		leaving.get().mCiplMgr.eventCallback(new String[] { CiplContainer.mDefSessionStr, "CIPL_TVC_ScanProgress\t0",
				"50\t514000\t7\t2\tLocked" }); // a report the engine sends after the stop
		TestFixture.idle();
		// Back, the teardown and the late report together must produce exactly one storescan.
		assertEquals(1, EngineLog.commands.stream().filter(c -> c.startsWith("storescan")).count());
		// Leaving a car-mode scan starts no further activity, so playback is not launched.
		assertNull(next(leaving.get()));
	}

	@Test
	public void aScanThatFindsNothingOrThatTheEngineRefusesSaysSo() throws Exception {
		MainActivity main = TestFixture.startMain().get();
		TestFixture.behindLicenceCheck();
		// An empty file yields no services, so the scan ends with 0 channels and the signal-check
		// hint.
		DataContainer.setFileTunerPath(main, tmp.newFile("empty.ts").getPath());
		ChannelScanActivity scan = scanned(new Intent(main, ChannelScanActivity.class));
		assertEquals("0", text(scan, R.id.tv_scan_info1));
		assertEquals(scan.getString(R.string.str_signal_check), text(scan, R.id.tv_result_info2));

		// From now on, startscan returns the failure code, so the rescan below receives no
		// progress reports.
		EngineLog.refuseScan = true;
		scan.findViewById(R.id.scan_rep_btn).performClick();
		TestFixture.idle(); // no report comes: the scan shows as running until Stop
		assertEquals(scan.getString(R.string.str_scaning_tv_chan), text(scan, R.id.tv_title_info));
		scan.findViewById(R.id.stop_btn).performClick();
		// Stopping a scan the engine refused gives the same result as an empty scan: 0 channels
		// and the signal-check hint.
		assertEquals("0", text(scan, R.id.tv_scan_info1));
		assertEquals(scan.getString(R.string.str_signal_check), text(scan, R.id.tv_result_info2));
	}

	@Test
	public void aManualScanScansTheChosenMultiplex() throws Exception {
		TestFixture.config("EnableManualScan=yes\n");
		MainActivity main = TestFixture.startMain().get();
		region("United Kingdom/DVBT2");
		TestFixture.behindLicenceCheck();
		openScanPage(main);
		main.findViewById(R.id.tvManualScan).performClick();
		Spinner freq = (Spinner) main.findViewById(R.id.spinFreq);
		// The frequency spinner lists MHz strings. The cast to ArrayAdapter<String> is unchecked
		// and relies on the adapter the page builds.
		freq.setSelection(((ArrayAdapter<String>) freq.getAdapter()).getPosition("514"));
		main.findViewById(R.id.manual_scan_btn).performClick();

		Intent started = next(main);
		// The manual-scan intent carries frequency, bandwidth and frontend as strings in MHz. The
		// frontend is DVB-T2 because the region set above is the DVBT2 one.
		assertTrue(started.getBooleanExtra("isManualScan", false));
		assertEquals("514", started.getStringExtra("frequency"));
		assertEquals("8", started.getStringExtra("bandWidth"));
		assertEquals("DVB-T2", started.getStringExtra("frontend"));
		ChannelScanActivity scan = scanned(started);
		// The engine command is in kHz, with the same start and end frequency. "514" MHz becomes
		// 514000, and bandwidth "8" becomes 8000.
		assertTrue(EngineLog.commands.contains("startscan 514000 514000 8000"));
		assertEquals("2", text(scan, R.id.tv_scan_info1));

		// the first VHF channel of the 6 and 7 MHz lists, listed and scanned with its kHz
		Spinner bandwidth = (Spinner) main.findViewById(R.id.spinBandwidth);
		// Each row holds a bandwidth, the frequency expected first in the list for that bandwidth,
		// and the resulting command. For example, "177.14" MHz becomes 177140 kHz, and bandwidth 6
		// becomes 6000.
		String[][] vhf = { { "6", "177.14", "startscan 177140 177140 6000" }, { "7", "177.5", "startscan 177500 177500 7000" } };
		for (String[] channel : vhf) {
			bandwidth.setSelection(((ArrayAdapter<String>) bandwidth.getAdapter()).getPosition(channel[0]));
			// Changing the bandwidth refills the frequency list. The idle lets that run, so the
			// first entry is selected before the scan is started.
			TestFixture.idle();
			assertEquals(channel[1], freq.getSelectedItem());
			main.findViewById(R.id.manual_scan_btn).performClick();
			scanned(next(main));
			assertTrue(EngineLog.commands.contains(channel[2]));
		}
	}

	@Test
	public void aFactoryTestLaunchScansItsRange() throws Exception {
		TestFixture.config("TunerName=Soldalio Tuner\n");
		// The factory-test extras are given in kHz as strings, and all five are set on the launch
		// intent.
		MainActivity main = launch(new Intent(TestFixture.app(), MainActivity.class).putExtra("isFactoryTest", true)
				.putExtra("startFreq", "490000").putExtra("endFreq", "514000").putExtra("bw", "8000")
				.putExtra("duration", "15000"), "United Kingdom/DVBT");

		ChannelScanActivity scan = scanned(next(main));
		// Start, end and bandwidth reach startscan unchanged, in kHz.
		assertTrue(EngineLog.commands.contains("startscan 490000 514000 8000"));
		assertEquals("7", text(scan, R.id.tv_scan_info1));
		// When the factory scan finishes, it goes straight on to playback.
		assertEquals(PlaybackActivity.class.getName(), next(scan).getComponent().getClassName());
	}

	@Test
	public void inCarModeTheAppScansByItselfThenPlaysTheCurrentChannel() throws Exception {
		TestFixture.config("CarMode=yes\n");
		DataContainer.setFileTunerPath(TestFixture.app(), TestFixture.DEFAULT_MODEL.getPath());
		MainActivity main = launch(new Intent(), "United States");
		ChannelScanActivity scan = scanned(next(main));
		assertEquals("14", text(scan, R.id.tv_scan_info1));
		// In car mode, a finished scan starts playback on its own, at the first service (position
		// 0).
		Intent play = next(scan);
		assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("servicePosition", -1));

		// A new launch finds the stored channels and starts live playback instead of another scan.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		play = next(again);
		assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getBooleanExtra("isLive", false));
	}

	@Test
	public void doneGoesBackToTheMainScreenClosingWelcomeAndPreparation() throws Exception {
		MainActivity main = TestFixture.startMain().get();
		TestFixture.behindLicenceCheck();
		DataContainer.setFileTunerPath(main, TestFixture.DEFAULT_MODEL.getPath());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The app goes Welcome, then Preparation, then Scan, with each screen started from the
		// intent its predecessor issued.
		welcome.findViewById(R.id.next_btn).performClick();
		ScanPrepareActivity prepare = Robolectric.buildActivity(ScanPrepareActivity.class, next(welcome)).setup().get();
		prepare.findViewById(R.id.scan_btn).performClick();
		ChannelScanActivity scan = scanned(next(prepare));

		scan.findViewById(R.id.done_btn).performClick();
		// Done opens MainActivity and finishes the two setup screens, while the existing main
		// activity stays alive.
		assertEquals(MainActivity.class.getName(), next(scan).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertTrue(prepare.isFinishing());
		assertFalse(main.isFinishing());
	}
}
