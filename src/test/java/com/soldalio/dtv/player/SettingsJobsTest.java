/*
 * Exercises the settings pages of MainActivity: channel sorting, the scan page with country,
 * region, file and manual tabs, parental control, favourites, restoring defaults, device
 * information and the tuner mode switch. Most tests start from openSettings, which scans the
 * default model before opening the settings area. Changes are then checked in two places:
 * channels() reads the list DataContainer loads, and table() reads the channel_list SQLite table,
 * so the two orders must agree. engine() reads settings back from the engine session. Dialog
 * helpers act on the most recent AlertDialog and idle the looper after each action so its handlers
 * run. Tests that change static configuration, system properties or the tuner bridge restore them
 * in finally blocks.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldalio.dtv.player.stubs.StandInServer;
import com.soldalio.usbtuner.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/** The app started behind the licence check with the default model scanned, on its settings page. */
	private static MainActivity openSettings(String region) throws Exception {
		// With a null region, the stored region is left unchanged. Otherwise it is set before the
		// scan, so that the scan and the region-dependent tabs (parental control for "Brazil") use
		// it.
		MainActivity main = TestFixture.startMain().get();
		if (region != null) {
			DataContainer.getInstance(main).setScanRegionInPref(main, region);
		}
		TestFixture.scanDefaultModel(main);
		click(main, R.id.rl_btn_setting);
		return main;
	}

	private static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		TestFixture.idle();
	}

	private static ArrayList<String> channels(MainActivity main) {
		ArrayList<String> names = new ArrayList<String>();
		// Names come from what DataContainer loads, which for most tests is the 14-channel default
		// model.
		for (DataContainer.ChannelInfo ch : DataContainer.getInstance(main).loadDataPctv(104)) {
			names.add(ch.channelName);
		}
		return names;
	}

	/** A long press on row "row" of the list; then the finger moves by (dx, dy) and lifts. */
	private static void drag(ListView list, int row, float dx, float dy) {
		View child = list.getChildAt(row);
		// Touch points are taken at the row's centre, in list coordinates.
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the clock by twice the long-press timeout lets the long press fire before the
		// finger moves. The move and the lift share a timestamp, so no extra time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		TestFixture.idle();
	}

	private static AlertDialog dialog() {
		// The latest AlertDialog Robolectric has recorded, which after an error is the message
		// dialog rather than the form.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void type(AlertDialog dlg, int id, String text) {
		((EditText) dlg.findViewById(id)).setText(text);
	}

	private static void confirm(AlertDialog dlg) {
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestFixture.idle();
	}

	/** The message shown in the latest dialog; the user closes it by a touch outside. */
	private static String message() {
		AlertDialog dlg = dialog();
		String text = shadowOf(dlg).getMessage().toString();
		// cancel() stands for the outside touch. The idle then runs the cancel handlers, which in
		// these tests bring the form dialog back for another try.
		dlg.cancel();
		TestFixture.idle();
		return text;
	}

	private static String engine(MainActivity main, String name) {
		// Reads a named value from the engine session, such as servicesort or parentalage.
		return CiplContainer.getCiplContainerInstance(main, null).getCiplSession().getString(name);
	}

	@Test
	public void sortChannelsByDragAndByLcnOrName() throws Exception {
		MainActivity main = openSettings(null);
		click(main, R.id.tab_sort);
		ListView list = (ListView) main.findViewById(R.id.list);
		ArrayList<String> order = channels(main);
		assertEquals(14, list.getAdapter().getCount());

		// Dragging row 0 down by two row heights moves the first channel to index 2, so A,B,C,D
		// becomes B,C,A,D. The expected list is updated the same way before it is compared with
		// both stores.
		drag(list, 0, 0, 2 * list.getChildAt(0).getHeight());
		order.add(2, order.remove(0));
		assertEquals(order, channels(main));
		assertEquals(order, table(main));

		// A sideways drag across the full list width deletes row 1, from both the loaded channels
		// and the table.
		drag(list, 1, list.getWidth(), 0);
		order.remove(1);
		assertEquals(order, channels(main));
		assertEquals(order, table(main));

		// Once this setting is on, reopening the sort tab builds the page with the sort-by-name
		// and sort-by-LCN choices.
		TestFixture.config("UseNewSortChannelPage=yes");
		click(main, R.id.tab_sort);
		click(main, R.id.radioSortByName);
		assertEquals("NAME", engine(main, "servicesort"));
		ArrayList<String> byName = channels(main);
		ArrayList<String> sorted = new ArrayList<String>(byName);
		// The name order must match a case-insensitive sort of the same names.
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, byName);
		click(main, R.id.radioSortByLCN);
		assertEquals("LCN", engine(main, "servicesort"));
		// In LCN order, the first four channels alternate between the two name sets, and the live
		// list then shows "Erstes" in row 1.
		assertEquals(Arrays.asList("Channel One", "Erstes", "Channel Two", "Zweites"), channels(main).subList(0, 4));
		click(main, R.id.rl_btn_live_tv);
		ListView live = (ListView) main.findViewById(R.id.channellist);
		assertEquals("Erstes", ((TextView) live.getChildAt(1).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void scanPageChoosesCountryAndFileAndStartsTheScan() throws Exception {
		TestFixture.config("EnableManualScan=yes");
		MainActivity main = openSettings(null);
		File folder = Files.createTempDirectory("ts").toFile();
		File chosen = new File(folder, "other.ts");
		Files.copy(TestFixture.DEFAULT_MODEL.toPath(), chosen.toPath());
		// last.ts does not exist; only its folder matters. The file dialog is expected to open
		// there and list other.ts without any navigation.
		DataContainer.setFileTunerPath(main, new File(folder, "last.ts").getPath());
		click(main, R.id.tab_scan);
		assertEquals("United States", ((TextView) main.findViewById(R.id.region_text)).getText().toString());
		// The region and manual tabs header is hidden for United States and shown once Germany is
		// chosen.
		assertEquals(View.GONE, main.findViewById(R.id.llScanPageHeader).getVisibility());

		click(main, R.id.reg_chs_btn);
		ListView countries = (ListView) shadowOf(TestFixture.app()).getLatestPopupWindow().getContentView().findViewById(R.id.regionlist);
		int germany = 0;
		// The search walks rows until a name matches. A missing entry would end the test with an
		// index exception from getItem.
		while (!((DataContainer.ScanRegionItem) countries.getAdapter().getItem(germany)).regionName.equals("Germany/DVBT2")) {
			germany++;
		}
		countries.performItemClick(null, germany, germany);
		TestFixture.idle();
		assertEquals("Germany", ((TextView) main.findViewById(R.id.region_text)).getText().toString());
		assertEquals(R.drawable.country_de, shadowOf(((ImageView) main.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
		assertEquals("Germany/DVBT2", DataContainer.getInstance(main).getScanRegionInPref(main).regionName);
		assertEquals(View.VISIBLE, main.findViewById(R.id.llScanPageHeader).getVisibility());
		CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.scan_viewpager);
		click(main, R.id.tvManualScan);
		// The manual tab is pager page 1, and the region tab is page 0.
		assertEquals(1, pager.getCurrentItem());
		click(main, R.id.tvRegionScan);
		assertEquals(0, pager.getCurrentItem());

		click(main, R.id.tv_file_select);
		DialogFragment files = (DialogFragment) main.getFragmentManager().findFragmentByTag("Openfile dialog");
		ListView list = (ListView) files.getDialog().findViewById(R.id.lstv_openfdlg_files);
		int other = 0;
		while (!list.getAdapter().getItem(other).equals("other.ts")) {
			other++;
		}
		list.performItemClick(null, other, other);
		files.getDialog().findViewById(R.id.butn_openfdlg_confirm).performClick();
		TestFixture.idle();
		assertEquals(chosen.getPath(), DataContainer.getFileTunerPath(main));
		assertEquals(chosen.getPath(), ((TextView) main.findViewById(R.id.tv_scan_info)).getText().toString());

		click(main, R.id.set_scan_btn);
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChannelScanActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scan is started for a result with request code 0, which is the code the main
		// activity receives back when the scan ends.
		assertEquals(0, scan.requestCode);
	}

	@Test
	public void scanPageOfASingleCountryChoosesARegion() throws Exception {
		File model = Files.createTempFile("japan", ".tsv").toFile();
		Files.write(model.toPath(), Arrays.asList("device\tSoldalio File Tuner\tISDB-T", "country\tJapan\t81",
				"region\t81\tKanto\t1\t557000", "region\t81\tKansai\t2\t563000",
				"service\t557000\tKanto One\t1\tFree", "service\t563000\tKansai One\t1\tFree"));
		// The system property selects the one-country model written above, with regions Kanto and
		// Kansai in that file order. It is cleared in finally so later tests are unaffected.
		System.setProperty("cipl.stub.model", model.getPath());
		// a Japan-only build: its one country is chosen by region
		TestFixture.config("Countries=Japan");
		try {
			MainActivity main = openSettings(null);
			click(main, R.id.tab_scan);
			assertEquals("Japan", ((TextView) main.findViewById(R.id.region_text)).getText().toString());
			click(main, R.id.reg_chs_btn);
			ListView regions = (ListView) shadowOf(TestFixture.app()).getLatestPopupWindow().getContentView().findViewById(R.id.regionlist);
			// Rows follow the file's region lines, so row 1 is Kansai.
			assertEquals("Kansai", ((DataContainer.ScanRegionItem) regions.getAdapter().getItem(1)).regionName);
			regions.performItemClick(null, 1, 1);
			TestFixture.idle();
			// Picking a region loads only that region's preset services, without a scan.
			assertEquals(Arrays.asList("Kansai One"), channels(main));
			assertTrue(DataContainer.isUsePreset(main));
			assertEquals(channels(main), table(main));
		} finally {
			System.clearProperty("cipl.stub.model");
			// mCountryList is static and was built from Countries=Japan. It is set back to null so
			// the next test builds its own list.
			Field countries = CustomerConfig.class.getDeclaredField("mCountryList");
			countries.setAccessible(true);
			countries.set(null, null);
		}
	}

	/** A colour chosen on the colour wheel (here straight down: red to magenta) shows in the disc at its middle. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theColourPickerShowsTheChosenColourInItsMiddle() {
		int[] chosen = new int[1];
		CiColorPickerView picker = new CiColorPickerView(TestFixture.app(), color -> chosen[0] = color, 0);
		// measure(0, 0) passes unspecified size specs, so the view sizes itself before the layout
		// call.
		picker.measure(0, 0);
		picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		// A tap at (100, 190) in view coordinates.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 190, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 190, 0));
		Bitmap shown = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The view is drawn into a 200 by 200 bitmap. Its centre pixel (100, 100) must equal the
		// colour the listener received.
		picker.draw(new Canvas(shown));
		assertEquals(0xFFFF00BF, chosen[0]);
		assertEquals(chosen[0], shown.getPixel(100, 100));
	}

	@Test
	public void parentalControlAsksForPasswordsAndSendsContentAndAge() throws Exception {
		MainActivity main = openSettings("Brazil");
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_parental).getVisibility());
		click(main, R.id.tab_parental);
		// On the first visit, the dialog asks for a new password and its confirmation.
		AlertDialog create = dialog();
		type(create, R.id.editTextInputPassword, "1234");
		type(create, R.id.editTextConfirmPassword, "1234");
		confirm(create);
		assertEquals(main.getString(R.string.tips_password_changed_ok), message());

		click(main, R.id.checkBoxSex);
		click(main, R.id.checkBoxDrugs);
		// Sex is clicked before drugs, yet the value lists drugs first, so the stored order is not
		// the click order. Choices are joined with "|".
		assertEquals("drugs|sex", engine(main, "parentalcontent"));
		click(main, R.id.radioAge12);
		assertEquals("12", engine(main, "parentalage"));
		assertTrue(((RadioButton) main.findViewById(R.id.radioAge12)).isChecked());
		// The age buttons act as a group, so choosing 12 unchecks age 0.
		assertFalse(((RadioButton) main.findViewById(R.id.radioAge0)).isChecked());

		click(main, R.id.reset_password_btn);
		AlertDialog reset = dialog();
		type(reset, R.id.editTextInputCurrentPassword, "1234");
		type(reset, R.id.editTextInputNewPassword, "5678");
		type(reset, R.id.editTextConfirmNewPassword, "5678");
		confirm(reset);
		assertEquals(main.getString(R.string.tips_password_changed_ok), message());

		// Leaving the tab and returning asks for the password again, this time as a login. The
		// page then shows the choices saved earlier.
		click(main, R.id.tab_device);
		click(main, R.id.tab_parental);
		AlertDialog login = dialog();
		type(login, R.id.editTextInputPassword, "5678");
		confirm(login);
		assertTrue(((CheckBox) main.findViewById(R.id.checkBoxSex)).isChecked());
		assertTrue(((RadioButton) main.findViewById(R.id.radioAge12)).isChecked());
	}

	@Test
	public void parentalControlShowsWhyAPasswordIsRefused() throws Exception {
		MainActivity main = openSettings("Brazil");
		click(main, R.id.tab_parental);
		// Confirming the empty form is refused with the empty-password message, after which the
		// form opens again and is fetched anew.
		confirm(dialog());
		assertEquals(main.getString(R.string.tips_parental_psw_new_empty), message());
		AlertDialog create = dialog();
		type(create, R.id.editTextInputPassword, "1234");
		type(create, R.id.editTextConfirmPassword, "4321");
		confirm(create);
		assertEquals(main.getString(R.string.tips_parental_psw_confirm_err), message());
		create = dialog();
		type(create, R.id.editTextInputPassword, "1234");
		type(create, R.id.editTextConfirmPassword, "1234");
		confirm(create);
		message();

		click(main, R.id.reset_password_btn);
		AlertDialog reset = dialog();
		type(reset, R.id.editTextInputCurrentPassword, "0000");
		confirm(reset);
		// A wrong current password is rejected before the new fields are checked. A correct one
		// with empty new fields gets the empty-password message.
		assertEquals(main.getString(R.string.tips_parental_psw_cur_incor), message());
		reset = dialog();
		type(reset, R.id.editTextInputCurrentPassword, "1234");
		confirm(reset);
		assertEquals(main.getString(R.string.tips_parental_psw_new_empty), message());
		// the user backs out of the reset dialog that opened again
		dialog().cancel();
		TestFixture.idle();

		click(main, R.id.tab_device);
		click(main, R.id.tab_parental);
		AlertDialog login = dialog();
		type(login, R.id.editTextInputPassword, "9999");
		confirm(login);
		assertEquals(main.getString(R.string.tips_parental_psw_incor), message());
		// the login dialog asks again, and no reset dialog opens the settings without the password
		confirm(dialog());
		assertEquals(main.getString(R.string.tips_parental_psw_incor), message());
		// After two wrong logins the parental page was never built, so its checkbox is absent. The
		// password is still the first one created.
		assertNull(main.findViewById(R.id.checkBoxSex));
		assertEquals("1234", ParentalSetting.getInstance().getPassword(main));
	}

	@Test
	public void favouritesAreToggledByATapAndShownOnTheLiveList() throws Exception {
		TestFixture.config("EnableFavorite=yes");
		MainActivity main = openSettings(null);
		click(main, R.id.tab_favorite);
		ListView list = (ListView) main.findViewById(R.id.channel_list);
		assertEquals(14, list.getCount());
		// A single tap toggles the tapped row's favourite flag. The flag is stored under the
		// channel's chLstConstInfo key.
		list.performItemClick(list.getChildAt(1), 1, 1);
		DataContainer.ChannelInfo second = DataContainer.getInstance(main).loadDataPctv(104).get(1);
		assertTrue(FavoriteDatabase.getInstance(main).isFavorite(second.chLstConstInfo));
		click(main, R.id.radio_show_favorite);
		assertEquals(1, list.getCount());
		// The favourites-only choice is kept as flag 1.
		assertEquals(1, DataContainer.getFavoritePageDisplayFlag(main));

		click(main, R.id.rl_btn_live_tv);
		ListView live = (ListView) main.findViewById(R.id.channellist);
		// On the live list, only row 1, the favourite, shows the icon.
		assertEquals(View.INVISIBLE, live.getChildAt(0).findViewById(R.id.favorite_icon).getVisibility());
		assertEquals(View.VISIBLE, live.getChildAt(1).findViewById(R.id.favorite_icon).getVisibility());

		click(main, R.id.rl_btn_setting);
		click(main, R.id.tab_favorite);
		list = (ListView) main.findViewById(R.id.channel_list);
		// Views are looked up again after the tab is reopened. In the favourites-only view the
		// single row is tapped off, which leaves the list empty.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(0, list.getCount());
		assertFalse(FavoriteDatabase.getInstance(main).isFavorite(second.chLstConstInfo));
		click(main, R.id.radio_show_all);
		assertEquals(14, list.getCount());
	}

	@Test
	public void restoreDefaultsResetsSettingsChannelsFavouritesAndScanCache() throws Exception {
		TestFixture.config("EnableFavorite=yes");
		MainActivity main = openSettings(null);
		DataContainer dc = DataContainer.getInstance(main);
		String constInfo = dc.loadDataPctv(104).get(0).chLstConstInfo;
		// Sets up a favourite, debug mode and the EPG cache folder, so the restore has something
		// to undo in each place.
		FavoriteDatabase.getInstance(main).add(constInfo);
		dc.setDebugMode(main, true);
		File epg = new File(dc.getTVCachePath(), "EPG");
		assertTrue(epg.isDirectory());

		click(main, R.id.tab_device);
		click(main, R.id.btn_restore_default_setting);
		AlertDialog restore = dialog();
		// The confirmation message names the app.
		assertTrue(shadowOf(restore).getMessage().toString().contains(main.getString(R.string.app_name)));
		confirm(restore);
		assertFalse(dc.isDebugMode(main));
		assertFalse(FavoriteDatabase.getInstance(main).isFavorite(constInfo));
		// The restore removes the EPG cache folder together with the settings and favourites.
		assertFalse(epg.exists());
		// the channels come back from the stored scan, in the default (LCN) order
		assertEquals(Arrays.asList("Channel One", "Erstes", "Channel Two"), table(main).subList(0, 3));
	}

	@Test
	public void deviceInfoShowsVersionTogglesDebugModeAndTellsOfANewVersion() throws Exception {
		StandInServer server = new StandInServer(new File("target/uploads"));
		TestFixture.config("SignalStatus=yes");
		try {
			MainActivity main = openSettings(null);
			click(main, R.id.tab_device);
			TextView version = (TextView) main.findViewById(R.id.text_version_Number);
			assertEquals(main.getString(R.string.app_name) + ": 2.0.166", version.getText().toString());
			// Five taps on the version line switch debug mode on, shown by the device-info entry
			// and a toast. Five more switch it off again.
			for (int i = 0; i < 5; i++) {
				version.performClick();
			}
			assertEquals(View.VISIBLE, main.findViewById(R.id.debug_device_info).getVisibility());
			assertEquals("debug mode", ShadowToast.getTextOfLatestToast());
			click(main, R.id.debug_device_info);
			TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_txtv);
			assertEquals("Device Info", title.getText().toString());
			for (int i = 0; i < 5; i++) {
				version.performClick();
			}
			assertEquals(View.GONE, main.findViewById(R.id.debug_device_info).getVisibility());
			assertEquals("common mode", ShadowToast.getTextOfLatestToast());
			// the version check started with the app answers in the background
			View banner = main.findViewById(R.id.ll_version_update_info);
			// The version check answers from another thread, so the loop sleeps and idles up to
			// 100 times at 50 ms each, about 5 seconds, until the banner appears.
			for (int i = 0; i < 100 && banner.getVisibility() != View.VISIBLE; i++) {
				Thread.sleep(50);
				TestFixture.idle();
			}
			assertEquals(View.VISIBLE, banner.getVisibility());
			assertEquals(main.getString(R.string.str_version_new) + "2.0.167", ((TextView) main.findViewById(R.id.update_info)).getText().toString());
		} finally {
			// The server is stopped even when an assertion fails, so later tests don't inherit it.
			server.stop();
		}
	}

	@Test
	public void aTunerAfterLocalModeBringsBackScanAndDeviceInfoWithTheDriverVersion() throws Exception {
		TestFixture.config("TunerMode=1\nLocalFileMode=yes\nSignalStatus=yes");
		try {
			ActivityController<MainActivity> controller = TestFixture.startMain();
			InsertTunerActivity insert = Robolectric.buildActivity(InsertTunerActivity.class).setup().get();
			// A touch-down on the local-mode text chooses local file mode. Pausing and resuming
			// the main activity then makes it show the reduced settings without the scan tab.
			insert.findViewById(R.id.local_mode_text).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			controller.pause().resume();
			MainActivity main = controller.get();
			assertEquals(View.GONE, main.findViewById(R.id.tab_scan).getVisibility());

			// the tuner plugged in, as Bridge.Init leaves it once the tuner is authorised (no stand-in authorises one)
			UsbManager usb = (UsbManager) main.getSystemService(Context.USB_SERVICE);
			UsbDevice tuner = StartupJobsTest.plugTuner();
			// The two bridge fields are set directly so that the bridge counts as attached with an
			// open connection. The next resume picks up the tuner.
			ReflectionHelpers.setField(Bridge.getBridge(), "mConnection", usb.openDevice(tuner));
			ReflectionHelpers.setField(Bridge.getBridge(), "m_Attached", true);
			controller.pause().resume();
			click(main, R.id.rl_btn_setting);
			assertEquals(View.VISIBLE, main.findViewById(R.id.tab_scan).getVisibility());
			assertEquals(View.VISIBLE, main.findViewById(R.id.tab_device).getVisibility());
			String version = ((TextView) main.findViewById(R.id.text_version_Number)).getText().toString();
			// With a tuner, the version line ends with a new line holding the driver version read
			// from the bridge.
			assertTrue(version.endsWith("\n" + main.getString(R.string.str_driver_version) + Bridge.getBridge().GetDriverVersion()));
		} finally {
			// Releases the bridge and resets tuner mode and local file mode, all of which are
			// static and would otherwise reach later tests.
			Bridge.getBridge().DeInit();
			TestFixture.config("TunerMode=0");
			ReflectionHelpers.setStaticField(CustomerConfig.class, "mLocalFileMode", false);
		}
	}

	/** The channel names in the channel table, in its order. */
	private static ArrayList<String> table(MainActivity main) {
		ArrayList<String> names = new ArrayList<String>();
		// Reads the names straight from the channel_list table, in the order the query returns
		// them, so the persisted order can be checked independently of DataContainer.
		Cursor c = new MyDatebase(main).getReadableDatabase().rawQuery("select channel_name from channel_list", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		// The cursor is closed once every row is read.
		c.close();
		return names;
	}
}
