package com.soldalio.dtv.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ComUtility {
	private static final String TAG = "ComUtility";
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * The simple class name, e.g. "MainActivity". Activity.getLocalClassName() would keep the
	 * package, since the application id differs from the Java package.
	 */
	public static String getLocalClassName(Activity activity) {
		return activity.getClass().getSimpleName();
	}

	/**
	 * Fills named placeholders: TagFormat.from("Welcome to {app_name}").with("app_name", "DTV")
	 * .format() gives "Welcome to DTV".
	 */
	public static class TagFormat {
		private String mText;

		private TagFormat(String text) {
			mText = text;
		}

		public static TagFormat from(String text) {
			return new TagFormat(text);
		}

		public TagFormat with(String key, String value) {
			// Every occurrence of the placeholder is replaced; a placeholder with no with() call
			// stays as written.
			mText = mText.replace("{" + key + "}", value);
			return this;
		}

		public String format() {
			return mText;
		}
	}

	/**
	 * Keeps the screen on and bright until setWakeLockBrightOff(); a lock already held is kept.
	 */
	public void setWakeLockBrightOn(Context context) {
		// The lock is made once and reused across calls.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		}
		// Wake locks count acquisitions by default; acquiring only when not held keeps the single
		// release in setWakeLockBrightOff enough.
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	public void setWakeLockBrightOff() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * The versionName of this package, or "" when it cannot be read.
	 */
	public static String getPackageVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Opens the url in the browser.
	 */
	public static void clickLink(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed when context is not an activity, for example the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Zips every file of epgDir into tmpDir as "<name>.zip", one archive per file. The map goes
	 * from the MD5 of each cached file to its zip; it is empty when epgDir holds no files.
	 */
	public static HashMap<String, File> zipEPGCache(String epgDir, String tmpDir) {
		HashMap<String, File> zips = new HashMap<String, File>();
		File[] files = new File(epgDir).listFiles();
		// listFiles gives null when epgDir is missing or is not a folder.
		if (files == null) {
			return zips;
		}
		new File(tmpDir).mkdirs();
		for (File epg : files) {
			if (!epg.isFile()) {
				continue;
			}
			// A zip of the same name already in tmpDir is overwritten.
			File zip = new File(tmpDir, epg.getName() + ".zip");
			try (InputStream in = new FileInputStream(epg);
					ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				out.putNextEntry(new ZipEntry(epg.getName()));
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.closeEntry();
			} catch (Exception e) {
				Log.e(TAG, "zip " + epg + " failed: " + e);
				// A file that fails is left out of the map.
				continue;
			}
			// Files with equal content have equal MD5s, so only the last one's zip stays in the
			// map.
			zips.put(FileMD5Utility.getFileMD5(epg), zip);
		}
		return zips;
	}
}
