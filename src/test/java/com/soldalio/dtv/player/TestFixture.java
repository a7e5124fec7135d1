package com.soldalio.dtv.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.lang.reflect.Field;

/** Shared set-up of the job tests: the app as installed and started, and tries behind the licence check. */
final class TestFixture {
	/** The engine stand-in's default broadcast model, also a "TS file" for the file tuner. */
	static final File DEFAULT_MODEL = new File("stubs/broadcast.tsv").getAbsoluteFile();

	private TestFixture() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		// Runs what is queued on the main looper; the tests call it after each step whose results
		// the app posts there.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Loads settings lines through CustomerConfig's own loader, as from a customer's config file. */
	static void config(Context context, String lines) {
		// The appended newline ends the last given line, as a line in a file would be ended.
		new CustomerConfig(context).loadSettings(context, new ByteArrayInputStream((lines + "\n").getBytes()));
	}

	static void config(String lines) {
		config(app(), lines);
	}

	/** Grants the manifest's permissions, as at install. */
	static void grantPermissions() throws Exception {
		Application app = app();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** The phone on a WiFi network with this address. */
	static void wifiAddress(String address) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(address));
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * The app's singletons and device state live in static fields, which outlive a test in this
	 * JVM: each start begins without them, as a new process on a device does.
	 */
	static void resetStatics() throws Exception {
		setStatic(DataContainer.class, "mDataContainer", null);
		setStatic(CiplContainer.class, "mCiplContainer", null);
		setStatic(CiplContainer.class, "mTunerType", -1);
		DataContainer.mHasOpenSDKDevices = false;
		DataContainer.closeRecordFileDB();
		// as on a device, the external storage is there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Starts the launcher activity with its permissions granted, as a new process; the activities
	 * it starts are dropped.
	 */
	static ActivityController<MainActivity> startMain() throws Exception {
		// Statics are cleared first, so the launch below sees no singleton from an earlier test.
		resetStatics();
		grantPermissions();
		// setup() takes the activity through create, start and resume and makes it visible.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// Each call takes one recorded start off the queue; draining them means later checks see
		// only the starts made after this.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		return main;
	}

	/**
	 * What TunerInitialActivity does after a successful init, which the engine stand-in never
	 * reports (it has no licence): the device counts as open, the engine keeps its cache in the
	 * app's folder, and the tuner type is the one the scan region needs (common.decideTunerIndex's
	 * table).
	 */
	static void behindLicenceCheck() {
		DataContainer.mHasOpenSDKDevices = true;
		DataContainer data = DataContainer.getInstance(app());
		CiplContainer.getCiplContainerInstance(app(), CiplContainer.mDefSessionStr).getCiplSession()
				.setCachePath(data.getTVCachePath());
		int regionType = data.getScanRegionInPref(app()).type;
		// Region type indexes the table: 0 gives tuner type 1, 1 gives 2, 2 gives 3 and 3 gives 0;
		// any other type throws ArrayIndexOutOfBoundsException.
		CiplContainer.setTunerType(new int[] { 1, 2, 3, 0 }[regionType]);
	}

	/**
	 * Scans the default model with the file tuner as MainActivity's scan button does (for result,
	 * code 0), presses Done and hands the result back to MainActivity.
	 */
	static ChannelScanActivity scanDefaultModel(MainActivity main) {
		return scanModel(main, DEFAULT_MODEL);
	}

	/** The same with the given model file. */
	static ChannelScanActivity scanModel(MainActivity main, File model) {
		behindLicenceCheck();
		DataContainer.setFileTunerPath(main, model.getPath());
		main.startActivityForResult(new Intent(main, ChannelScanActivity.class), 0);
		// Robolectric only records the start, so the scan activity is built from that recorded
		// intent; after startMain's drain it is the next one.
		Intent started = shadowOf(main).getNextStartedActivity();
		ChannelScanActivity scan = Robolectric.buildActivity(ChannelScanActivity.class, started).setup().get();
		idle();
		scan.findViewById(R.id.done_btn).performClick();
		// Robolectric does not deliver the result itself: this calls MainActivity's
		// onActivityResult with request code 0 and Done's result.
		shadowOf(main).receiveResult(started, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		idle();
		return scan;
	}
}
