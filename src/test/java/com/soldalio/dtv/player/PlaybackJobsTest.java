/*
 * Exercises the live list, live and file playback, remote commands and channel-table upkeep
 * against the engine held by CiplContainer. Most tests start MainActivity, scan the default model,
 * then build PlaybackActivity from the intent the app recorded. Both controllers are kept in
 * fields so later steps can pause, restart or destroy them. Engine events are injected by calling
 * the manager's event callback directly, and views are reached through PlaybackControl ids, with
 * the control read reflectively from PlaybackActivity. Remote tests send UDP datagrams to the
 * command port on the loopback address and poll the main looper until the expected state appears.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
	/**
	 * MainActivity of the current test; closeCommandReceiver destroys it to free the command port.
	 */
	private ActivityController<MainActivity> mMain;
	/**
	 * PlaybackActivity built from an intent the app started; set only by the playback helpers and
	 * the remote test.
	 */
	private ActivityController<PlaybackActivity> mPlayback;

	@Test
	public void theLiveListShowsEachServiceRefreshesNowOnAProgramUpdateAndATapPlaysIt() throws Exception {
		ListView list = scannedLiveList();
		View news = list.getChildAt(2);
		assertEquals("20.", text(news, R.id.title_index)); // the LCN
		assertEquals("News 24", text(news, R.id.title));
		assertEquals(View.INVISIBLE, news.findViewById(R.id.ca_flag_icon).getVisibility()); // Free
		assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.ca_flag_icon).getVisibility()); // Arts, Authorized
		assertEquals(View.INVISIBLE, news.findViewById(R.id.favorite_icon).getVisibility());
		// Before any program update channel_info is empty.
		assertEquals("", text(list.getChildAt(0), R.id.channel_info));

		engineEvent(CiplContainer.mDefSessionStr, "CIPL_PGD_ProgramUpdate\t0", "");
		// The expected row takes characters 11 to 18 of the start and end times, the HH:mm:ss part
		// as the 00:00:00 in the LCN test shows, then the event name.
		CSplitBlob now = liveSession().show("programpresent 0");
		String expected = now.getItem(0, 2).substring(11, 19) + " - " + now.getItem(0, 3).substring(11, 19)
				+ "  " + now.getItem(0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // updates come at most once a second
		// Up to 100 polls 50 ms apart, laying out rows again each time so the rebound text is
		// read.
		for (int i = 0; i < 100 && !expected.equals(text(list.getChildAt(0), R.id.channel_info)); i++) {
			Thread.sleep(50); // UpdataCurrentEnvInfo asks the engine on a background thread
			TestFixture.idle();
			shadowOf(list).populateItems();
		}
		assertEquals(expected, text(list.getChildAt(0), R.id.channel_info));

		shadowOf(list).performItemClick(2);
		Intent started = shadowOf(mMain.get()).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
		// The list position, not a service index, travels as servicePosition.
		assertEquals(2, started.getIntExtra("servicePosition", -1));
	}

	/** LCN format 1 numbers the services of a major in turn; an LCN that is no number is shown as it is. */
	@Test
	public void lcnFormatOneRenumbersByMajorAndKeepsAnLcnThatIsNoNumber() throws Exception {
		File model = Files.createTempFile("lcn", ".tsv").toFile();
		// Three services on one frequency: two with LCN 5 and one whose LCN is the word none, plus
		// an all-day event for One.
		Files.write(model.toPath(), Arrays.asList("service\t474000\tOne\t5\tFree", "service\t474000\tTwo\t5\tFree",
				"service\t474000\tThree\tnone\tFree", "event\tOne\t00:00\t00:00\tAll Day"));
		configure();
		// Reset to LCNFormat=0 in finally so later tests see the default numbering.
		TestFixture.config("LCNFormat=1");
		try {
			mMain = TestFixture.startMain();
			TestFixture.scanModel(mMain.get(), model);
			ListView list = (ListView) mMain.get().findViewById(R.id.channellist);
			engineEvent(CiplContainer.mDefSessionStr, "CIPL_PGD_ProgramUpdate\t0", "");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (int i = 0; i < 100 && !text(list.getChildAt(0), R.id.channel_info).endsWith("All Day"); i++) {
				Thread.sleep(50); // the present events come from UpdataCurrentEnvInfo, on a background thread
				TestFixture.idle();
				shadowOf(list).populateItems();
			}
			assertEquals("00:00:00 - 00:00:00  All Day", text(list.getChildAt(0), R.id.channel_info));
			// The first service of major 5 shows as 5., the second as 5.1., and none is kept as it
			// is with a dot appended.
			assertEquals("5.", text(list.getChildAt(0), R.id.title_index));
			assertEquals("5.1.", text(list.getChildAt(1), R.id.title_index));
			assertEquals("none.", text(list.getChildAt(2), R.id.title_index));
		} finally {
			TestFixture.config("LCNFormat=0");
		}
	}

	@Test
	public void livePlaybackPlaysTheTappedChannelSwitchesChannelsAndRunsItsControls() throws Exception {
		PlaybackControl ctrl = playLive(2);
		// playLive(2) taps the third row, News 24, so cservice starts at 2.
		assertEquals(2, (int) liveSession().getValue("cservice"));
		assertEquals("News 24", text(ctrl, PlaybackControl.C_TEXT_CHAN_TITLE));

		// a fling to the left plays the next channel
		View window = ctrl.findViewFromId(R.id.pb_ctrl_container).getRootView();
		// A swipe from x 300 to 20 within 40 ms, read as a leftward fling, must move to service 3.
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 200, 0));
		assertEquals(3, (int) liveSession().getValue("cservice"));
		assertEquals("Erstes", text(ctrl, PlaybackControl.C_TEXT_CHAN_TITLE));

		// the channel list
		ctrl.findViewFromId(PlaybackControl.LIVE_LIST_BAR).performClick();
		ListView channels = (ListView) ctrl.findViewFromId(PlaybackControl.LIVE_LIST_ID);
		assertEquals(View.VISIBLE, channels.getVisibility());
		shadowOf(channels).performItemClick(0);
		// Tapping row 0 of the in-playback list switches the session to service 0 at once.
		assertEquals(0, (int) liveSession().getValue("cservice"));
		assertEquals("Channel One", text(ctrl, PlaybackControl.C_TEXT_CHAN_TITLE));

		// channel information: name, present and next event, frequency
		assertEquals(View.VISIBLE, ctrl.findViewFromId(PlaybackControl.C_LAYOUT_CHANNEL_INFO).getVisibility());
		ctrl.findViewFromId(PlaybackControl.C_BUTTON_CHANNEL_INFO).performClick();
		View info = shadowOf(TestFixture.app()).getLatestPopupWindow().getContentView();
		assertEquals("Channel One", text(info, R.id.service_name));
		CSplitBlob present = liveSession().show("programpresent 0");
		assertEquals(present.getItem(0, 0), text(info, R.id.current_event_description));
		CSplitBlob all = liveSession().show("program 0");
		String next = "";
		// The next event is the row after the present one in the full program list; it stays empty
		// if the present row is last or absent.
		for (int i = 0; i + 1 < all.getNumberRows(); i++) {
			next = all.getRow(i).equals(present.getRow(0)) ? all.getItem(i + 1, 0) : next;
		}
		assertEquals(next, text(info, R.id.next_event_description));
		assertEquals("490000", text(info, R.id.text_freq));
		shadowOf(TestFixture.app()).getLatestPopupWindow().dismiss();

		// mute, then the volume bar unmutes and sets the volume
		ctrl.findViewFromId(PlaybackControl.C_BUTTON_SOUND).performClick();
		// Mute is read from the engine session, not from the system volume.
		assertEquals(1, (int) liveSession().getValue("mute"));
		SeekBar volume = (SeekBar) ctrl.findViewFromId(PlaybackControl.C_SB_SOUND_PROG);
		// A tap at the middle of the volume bar unmutes and sets the stream volume to the bar's
		// progress.
		tap(volume, volume.getWidth() / 2);
		assertEquals(0, (int) liveSession().getValue("mute"));
		AudioManager audio = (AudioManager) TestFixture.app().getSystemService(Context.AUDIO_SERVICE);
		assertTrue(volume.getProgress() > 0);
		assertEquals(volume.getProgress(), audio.getStreamVolume(CustomerConfig.getAudioStreamType()));

		// favourite, shown on the live list too
		ctrl.findViewFromId(PlaybackControl.C_LAYOUT_FAVORITE_ICON_CONTAINER).performClick();
		// The favourite icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.favorite_checked,
				shadowOf(ctrl.findViewFromId(PlaybackControl.C_IMAGE_VIEW_FAVORITE_ICON).getBackground()).getCreatedFromResId());
		// Back out of playback and restart MainActivity: its list must show service 0 as favourite
		// and service 1 not.
		mPlayback.get().onBackPressed();
		mPlayback.pause().stop().destroy();
		mMain.restart().resume();
		TestFixture.idle();
		ListView list = (ListView) mMain.get().findViewById(R.id.channellist);
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.favorite_icon).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.favorite_icon).getVisibility());
	}

	@Test
	public void livePlaybackShowsTheEnginesEventsAndBackIsACleanExit() throws Exception {
		PlaybackControl ctrl = playLive(0);
		PlaybackActivity activity = mPlayback.get();
		// Before a back press the stored exit status is false; after back and destroy it must be
		// true.
		assertFalse(DataContainer.getInstance(activity).getPlaybackActiviyExitStatus(activity));

		// signal: level icon, and five taps open the statistics window, one more closes it
		engineEvent(CiplContainer.mDefSessionStr, "CIPL_TVC_SignalChanged\t0\t3", "");
		// The expected text shows the payload split on semicolons into lines, with the part after
		// || dropped.
		engineEvent(CiplContainer.mDefSessionStr, "CIPL_TVC_SignalInfo\t0", "SNR=28;RQ=90||x");
		TestFixture.idle();
		assertEquals(R.drawable.ic_sig3,
				shadowOf(ctrl.findViewFromId(PlaybackControl.LIVE_SIGNAL_IMG).getBackground()).getCreatedFromResId());
		View signalWindow = activity.findViewById(R.id.signal_status_container);
		// Five clicks on the signal icon open the statistics window; a sixth closes it.
		for (int i = 0; i < 5; i++) {
			ctrl.findViewFromId(PlaybackControl.LIVE_SIGNAL_IMG_LAYOUT).performClick();
		}
		assertEquals(View.VISIBLE, signalWindow.getVisibility());
		assertEquals("SNR=28\nRQ=90", text(activity.getWindow().getDecorView(), R.id.signal_status_text));
		ctrl.findViewFromId(PlaybackControl.LIVE_SIGNAL_IMG_LAYOUT).performClick();
		assertEquals(View.GONE, signalWindow.getVisibility());

		// host battery from its broadcast; the setup menu switches to the tuner's, from the engine
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		TestFixture.idle();
		assertEquals("50%", text(ctrl, PlaybackControl.BATTERY_TEXT));
		ctrl.findViewFromId(PlaybackControl.C_BUTTON_POPMENU).performClick();
		ctrl.findViewFromId(PlaybackControl.C_TEXT_SETUP_BATTERY).performClick();
		// After switching to the tuner's battery, this event must show 80% with the
		// battery_charging_8 icon.
		engineEvent(CiplContainer.mDefSessionStr, "CIPL_TVC_SDBatteryChanged\t80\t1", "");
		TestFixture.idle();
		assertEquals(View.VISIBLE, ctrl.findViewFromId(PlaybackControl.C_BATTERY_TEXT_TUNER).getVisibility());
		assertEquals("80%", text(ctrl, PlaybackControl.C_BATTERY_TEXT_TUNER));
		assertEquals(R.drawable.battery_charging_8,
				shadowOf(ctrl.findViewFromId(PlaybackControl.C_BATTERY_IMG_TUNER).getBackground()).getCreatedFromResId());

		// a bitmap subtitle comes and goes; a parental block shows until the pass
		View subtitle = activity.findViewById(R.id.subtitle_tvc);
		// A 2x2 ARGB bitmap with display true shows the subtitle view; an empty one with display
		// false hides it.
		engine().subtitleCallback(new int[] { 0xffffffff, 0xff000000, 0xff000000, 0xffffffff }, 2, 2, 1, true);
		TestFixture.idle();
		assertEquals(View.VISIBLE, subtitle.getVisibility());
		engine().subtitleCallback(new int[0], 0, 0, 1, false);
		TestFixture.idle();
		assertEquals(View.GONE, subtitle.getVisibility());
		View blocked = activity.findViewById(R.id.osd_parental_blocked);
		engineEvent(CiplContainer.mDefSessionStr, "CIPL_TVC_ParentalBlock\t0", "");
		TestFixture.idle();
		assertEquals(View.VISIBLE, blocked.getVisibility());
		engineEvent(CiplContainer.mDefSessionStr, "CIPL_TVC_ParentalPass\t0", "");
		TestFixture.idle();
		assertEquals(View.GONE, blocked.getVisibility());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		mPlayback.pause().stop().destroy();
		assertTrue(DataContainer.getInstance(activity).getPlaybackActiviyExitStatus(activity));
	}

	@Test
	public void remoteCommandsStartTheScanAndPlaybackAndSwitchTheLiveChannel() throws Exception {
		TestFixture.wifiAddress("192.168.1.20"); // WiFi on with an address: MainActivity opens its command receiver
		scannedLiveList();
		// Drains the activities the scan started for result so the peeks below see only those the
		// remote commands start.
		while (shadowOf(mMain.get()).getNextStartedActivityForResult() != null) { // those of the scan
		}
		try {
			// autoscan must start ChannelScanActivity for result with request code 0.
			remote("autoscan", () -> shadowOf(mMain.get()).peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult scan = shadowOf(mMain.get()).getNextStartedActivityForResult();
			assertEquals(ChannelScanActivity.class.getName(), scan.intent.getComponent().getClassName());
			assertEquals(0, scan.requestCode);

			remote("showvideo", () -> shadowOf(mMain.get()).peekNextStartedActivityForResult() != null);
			Intent started = shadowOf(mMain.get()).getNextStartedActivityForResult().intent;
			assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
			assertTrue(started.getBooleanExtra("isLive", false));
			// MainActivity is stopped before PlaybackActivity is built from its intent, as when
			// the new screen covers it.
			mMain.pause().stop();
			mPlayback = Robolectric.buildActivity(PlaybackActivity.class, started).setup();
			TestFixture.idle();
			PlaybackControl ctrl = ctrl(mPlayback.get());
			assertEquals(0, (int) liveSession().getValue("cservice")); // none played yet: the first

			ListView channels = (ListView) ctrl.findViewFromId(PlaybackControl.LIVE_LIST_ID);
			// Index of the last service, where channeldown from 0 is expected to wrap.
			int last = channels.getAdapter().getCount() - 1;
			// Each remote call waits until cservice leaves its previous value, then the exact
			// value is asserted.
			remote("channeldown", () -> (int) liveSession().getValue("cservice") != 0);
			assertEquals(last, (int) liveSession().getValue("cservice")); // wraps round
			remote("channelup", () -> (int) liveSession().getValue("cservice") != last);
			assertEquals(0, (int) liveSession().getValue("cservice"));
			remote("changechannel 2", () -> (int) liveSession().getValue("cservice") != 0);
			assertEquals(2, (int) liveSession().getValue("cservice"));
			assertEquals("News 24", text(ctrl, PlaybackControl.C_TEXT_CHAN_TITLE));
			// showchannellist must make the in-playback channel list visible.
			remote("showchannellist", () -> channels.getVisibility() == View.VISIBLE);
		} finally {
			closeCommandReceiver();
		}
	}

	@Test
	public void aRemoteChangeChannelWithoutANumberOrAnUnknownWordChangesNothing() throws Exception {
		TestFixture.wifiAddress("192.168.1.20");
		playLive(2);
		try {
			// Both are only sent, since their conditions are already true; the channelup after
			// them moving from 2 to 3 shows they changed nothing.
			remote("changechannel", () -> true);
			remote("hello", () -> true);
			remote("channelup", () -> (int) liveSession().getValue("cservice") != 2);
			assertEquals(3, (int) liveSession().getValue("cservice"));
		} finally {
			closeCommandReceiver();
		}
	}

	@Test
	public void aFileShowsItsProgressSeeksPausesShowsSubtitlesAndClosesAtItsEnd() throws Exception {
		// Opens the default model as a recording in the second session and returns that session.
		CiplSession file = playFile();
		PlaybackActivity activity = mPlayback.get();
		PlaybackControl ctrl = ctrl(activity);
		assertTrue(ctrl.isShowing());
		assertEquals("broadcast.tsv", text(ctrl, PlaybackControl.C_TEXT_CHAN_TITLE));
		assertEquals(600000, (int) file.getValue("duration")); // the model's duration line

		ImageButton playPause = (ImageButton) ctrl.findViewFromId(PlaybackControl.C_BUTTON_REC_PLAY_PAUSE);
		// One click pauses, so the button then shows the play drawable.
		playPause.performClick();
		assertEquals(R.drawable.btn_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

		// a tap in the middle of the seek bar seeks there; elapsed and remaining time follow
		SeekBar seekBar = (SeekBar) ctrl.findViewFromId(PlaybackControl.LOC_SB_PROGRESS);
		// Progress runs 0 to 1000 over the duration, so a middle tap lands between 400 and 600 and
		// position is 600000 * progress / 1000 ms; progress 500 gives 300000 ms, shown as 05:00
		// and -05:00.
		tap(seekBar, seekBar.getWidth() / 2);
		int position = file.getValue("position");
		assertTrue(seekBar.getProgress() > 400 && seekBar.getProgress() < 600);
		assertEquals(600000L * seekBar.getProgress() / 1000, position);
		assertEquals(minutes(position), text(ctrl, PlaybackControl.LOC_TEXT_SB_PROG));
		assertEquals("-" + minutes(600000 - position), text(ctrl, PlaybackControl.LOC_TEXT_SB_DURATION));

		// File-playback subtitles arrive as text events on the file session and show in
		// subtitle_mpl.
		engineEvent(CiplContainer.mSessionStr_Ex1, "CIPL_MPL_SubtitleText\t0", "Hello there");
		TestFixture.idle();
		assertEquals("Hello there", text(activity.getWindow().getDecorView(), R.id.subtitle_mpl));

		// play on from the end: the engine reports the end of the file and the screen closes
		playPause.performClick();
		// Playing again, then a tap at the bar's right end seeks to the end; the end-of-file
		// report must finish the activity.
		assertEquals(R.drawable.btn_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		tap(seekBar, seekBar.getWidth());
		TestFixture.idle();
		assertTrue(activity.isFinishing());
	}

	/** The config's decoder mode (0: auto, 1: hardware, 2: software) is the one playback is given; auto goes by the SDK. */
	@Test
	public void playbackUsesTheConfiguredDecoderModeAndResolvesOnlyAuto() throws Exception {
		TestFixture.config("DefaultVideoDecoderMode=2");
		// Mode 2 passes through unchanged; the first playback is destroyed before the second opens
		// in auto.
		assertEquals(2, (int) playFile().getValue("videocodecmode"));
		mPlayback.pause().stop().destroy();
		TestFixture.config("DefaultVideoDecoderMode=0");
		assertEquals(1, (int) playFile().getValue("videocodecmode")); // hardware from Lollipop on
	}

	/** An empty play list, played in order, has no next and no previous item. */
	@Test
	public void anEmptyPlayListHasNoNextOrPreviousItem() throws Exception {
		// Statics are reset so a fresh DataContainer starts with an empty play list.
		TestFixture.resetStatics();
		DataContainer dc = DataContainer.getInstance(TestFixture.app());
		dc.setTargetPlayList(DataContainer.ALL_MEDIA_LIST, 0);
		assertNull(dc.getNextItem());
		assertNull(dc.getPrevItem());
	}

	@Test
	public void aBrokenChannelTableIsResetNotAppendedTo() throws Exception {
		mMain = TestFixture.startMain();
		TestFixture.scanDefaultModel(mMain.get());
		DataContainer dc = DataContainer.getInstance(mMain.get());
		dc.addCh2Db("Gone", 14, "0/99/474000", "474000", "99"); // a row the engine no longer has
		// With that row present an update yields 14 channels and 14 table rows, and a second
		// update keeps both at 14, so the table is rebuilt rather than appended to.
		assertEquals(14, dc.updateDataPctv(DataContainer.CH_LIST).size());
		assertEquals(14, channelTableRows());
		assertEquals(14, dc.updateDataPctv(DataContainer.CH_LIST).size());
		assertEquals(14, channelTableRows());
	}

	/** The optional parts of the live screen are on in a customer config, as assets/ccf would have them. */
	private static void configure() {
		// Favourites, signal status, tuner battery and channel info are switched on here for the
		// live and playback checks.
		TestFixture.config("EnableFavorite=yes\nSignalStatus=yes\nTunerBattery=yes\nEnableChannelInfo=yes\n"
				+ "DefaultRegion=gb");
	}

	/** MainActivity closes its command receiver when it is destroyed: the next test opens the port again. */
	private void closeCommandReceiver() {
		mMain.pause().stop().destroy();
	}

	/**
	 * Sends a command datagram to the command receiver's port on this machine, then runs the main
	 * looper until done holds or two seconds have passed.
	 */
	private static void remote(String cmd, BooleanSupplier done) throws Exception {
		// The command's UTF-8 bytes form the whole datagram, one command per packet.
		byte[] data = cmd.getBytes("UTF-8");
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), CmdRecThread.CMD_PORT));
		}
		// Up to 40 polls 50 ms apart; the assertion message is the command that took no effect.
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			TestFixture.idle();
		}
		assertTrue(cmd, done.getAsBoolean());
	}

	/** MainActivity's live list after a scan of the default model, its rows laid out. */
	private ListView scannedLiveList() throws Exception {
		// configure runs before MainActivity starts so its options apply when the screen is built.
		configure();
		mMain = TestFixture.startMain();
		TestFixture.scanDefaultModel(mMain.get());
		ListView list = (ListView) mMain.get().findViewById(R.id.channellist);
		shadowOf(list).populateItems();
		return list;
	}

	/** The playback screen on the default model as a recording, as the gallery starts it; returns its file session. */
	private CiplSession playFile() throws Exception {
		mMain = TestFixture.startMain();
		TestFixture.behindLicenceCheck();
		// MainActivity is stopped before playback is built, as when another screen covers it.
		mMain.pause().stop();
		mPlayback = Robolectric.buildActivity(PlaybackActivity.class, new Intent(mMain.get(), PlaybackActivity.class)
				.putExtra("isLive", false).putExtra("file_path", TestFixture.DEFAULT_MODEL.getPath())).setup();
		TestFixture.idle();
		// The file plays in the session named mSessionStr_Ex1, separate from the live session that
		// liveSession returns.
		return CiplContainer.getCiplContainerInstance(null, null).getSession(CiplContainer.mSessionStr_Ex1).ciplSession;
	}

	/** Taps a row of the live list and starts the playback screen it asks for. */
	private PlaybackControl playLive(int position) throws Exception {
		ListView list = scannedLiveList();
		// The click only records the intent; playback is built from it once MainActivity has
		// stopped.
		shadowOf(list).performItemClick(position);
		Intent started = shadowOf(mMain.get()).getNextStartedActivity();
		mMain.pause().stop();
		mPlayback = Robolectric.buildActivity(PlaybackActivity.class, started).setup();
		TestFixture.idle();
		return ctrl(mPlayback.get());
	}

	private static PlaybackControl ctrl(PlaybackActivity activity) throws Exception {
		// mPlaybackCtrl is private, so it is read by reflection; renaming that field breaks these
		// tests.
		Field f = PlaybackActivity.class.getDeclaredField("mPlaybackCtrl");
		f.setAccessible(true);
		return (PlaybackControl) f.get(activity);
	}

	private static Cipl engine() {
		return CiplContainer.getCiplContainerInstance(null, null).getCiplMgr();
	}

	private static CiplSession liveSession() {
		return CiplContainer.getCiplContainerInstance(null, null).getCiplSession();
	}

	/**
	 * An engine event, handed to the callback object the engine was given (NSetEventCallback), as
	 * the engine stand-in hands its own events.
	 */
	private static void engineEvent(String session, String row, String payload) {
		// Same layout as the engine's own event arrays: session name, event row, payload.
		engine().eventCallback(new String[] { session, row, payload });
	}

	private static void tap(View v, int x) {
		long t = SystemClock.uptimeMillis();
		// Down and up 20 ms apart at mid-height, at horizontal position x in the view's own
		// coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, v.getHeight() / 2, 0));
	}

	private static String minutes(int ms) {
		// Formats milliseconds as mm:ss; 330000 gives 05:30.
		return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	private static long channelTableRows() {
		// Counts the channel_list rows through a new helper over the app's database.
		return DatabaseUtils.queryNumEntries(new MyDatebase(TestFixture.app()).getReadableDatabase(), "channel_list");
	}

	private static String text(PlaybackControl ctrl, int id) {
		return String.valueOf(((TextView) ctrl.findViewFromId(id)).getText());
	}

	private static String text(View parent, int id) {
		return String.valueOf(((TextView) parent.findViewById(id)).getText());
	}
}
