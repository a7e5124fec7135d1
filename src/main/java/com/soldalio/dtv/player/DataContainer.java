/*
 * Holds the player's shared state in one instance obtained through getInstance: storage and cache
 * folder paths, cached channel, recording and media lists, the scan-region table, and many small
 * getters and setters over the "dtvPreference" file. Channel data comes from the session's
 * "service" table into ChannelInfo lists, which are mirrored in a "channel_list" SQLite table and
 * rebuilt when the two row counts differ. Recordings are found by scanning rec folders on each
 * storage volume and joined with a rec_tn.db table of descriptions, durations and thumbnails, with
 * an in-memory thumbnail cache in front of it. Each folder getter fixes its path on first call, so
 * the constructor sets up folders in a set order. Static helpers parse key=value text, format
 * durations, size bitmaps and convert colors.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class DataContainer {
	/**
	 * Filter codes for filterMediaFile. They share numbers with the list codes below (CH_LIST and
	 * _3GP_FILE are both 104, EPG_LIST and MP4_FILE both 105), so a list code passed where a
	 * filter code is expected picks an unrelated extension test.
	 */
	public static final int ALL_MEDIA = 1;
	public static final int VIDEO_FILE = 20;
	public static final int AUDIO_FILE = 30;
	public static final int PICTURE_FILE = 40;
	public static final int ALL_DTV_FILE = 100;
	public static final int MMS_FILE = 101;
	public static final int TS_FILE = 102;
	public static final int TRP_FILE = 103;
	public static final int _3GP_FILE = 104;
	public static final int MP4_FILE = 105;
	public static final int MAX_FILTER = 1000;

	/**
	 * List codes for loadData, updateData and setTargetPlayList; createList turns each media list
	 * code into the filter code of equal value.
	 */
	public static final int ALL_MEDIA_LIST = 1;
	public static final int VIDEO_LIST = 20;
	public static final int AUDIO_LIST = 30;
	public static final int PICTURE_LIST = 40;
	public static final int ALL_DTV_FILE_LIST = 100;
	public static final int MMS_LIST = 101;
	public static final int TS_LIST = 102;
	public static final int TRP_LIST = 103;
	public static final int CH_LIST = 104;
	public static final int EPG_LIST = 105;
	public static final int REGION_LIST = 120;
	public static final int MAX_LIST_TYPE = 1000;

	/**
	 * Values stored under "battery_display"; setBatteryDisplay clamps any other number into this
	 * range, so 5 becomes 2 and 0 becomes 1.
	 */
	public static final int DISPLAY_HOST_BATTERY = 1;
	public static final int DISPLAY_TUNER_BATTERY = 2;

	/**
	 * Text forms of a service's CA flag. getChannelCAType returns the Unknown text only when the
	 * session yields no service table; otherwise it returns the raw column text.
	 */
	public static final String CIPL_SERVICE_CA_FLG_FREE = "Free";
	public static final String CIPL_SERVICE_CA_FLG_FTA = "Free to Air";
	public static final String CIPL_SERVICE_CA_FLG_PayTV_AUTH = "Authorized";
	public static final String CIPL_SERVICE_CA_FLG_PayTV_NOAUTH = "No Authorized";
	public static final String CIPL_SERVICE_CA_FLG_Unknown = "Unknown";

	private static final String TAG = "DataContainer";
	
	/**
	 * One row of the living channel list, built by createChannelListPctv from the session's
	 * service table or from the channel_list rows, and looked up by position or channelId.
	 */
	static class ChannelInfo {
		String channelName = "";
		String currentEvn = "";
		String evnStartTime = "";
		String envEndTime = "";
		/**
		 * The whole service string from service column 4; its third "/"-separated field is copied
		 * to channelHz, getChannelUrl returns it, and updateChanListId matches on it.
		 */
		String chLstConstInfo = "";
		String channelHz = "";
		/**
		 * Row index of the service in the session's service table; -1 until a list builder or
		 * updateChanListId assigns it.
		 */
		int channelId = -1;

		// logical channel number
		String channelLcn = "";
	}
	
	/**
	 * Event record for one channel; both day flags start true and isPresentEvent starts false, so
	 * an event counts as inside the current day until a caller sets otherwise.
	 */
	public static class EvtInfo {
		int evtChanId = -1; // channel id
		String evtName = "";
		String evtDesc = "";
		String evtStartTime = "";
		String evtEndTime = "";
		boolean isStartTimeInCurDay = true;
		boolean isEndTimeInCurDay = true;
		boolean isPresentEvent = false;
	}

	/**
	 * One recording on disk, built by createRecordFilePctv or addRecordFileToList, with
	 * description and duration joined from rec_tn.db.
	 */
	static class RecordFileInfo {
		String filePath = "";
		String description = "";
		String fileName = "";
		String durTime = "";
		/**
		 * Holds an image file path when written to rec_tn.db, but entries in mTS2ThumbnailMap
		 * carry Base64 image bytes here, which getTNPathToDecode decodes.
		 */
		String thumbnailPath = "";
		long startTime = 0;
		long lastModified = 0;
		long fileLengthInBytes;
		String strLastModified = "";
	}	

	private static final String[] mRootDir = {
		"/extsd/", 
		"/sdcard/", 
		"/data/mymedia/", 
		"/mnt/ext_sdcard/" 
	};

	/**
	 * Thumbnail cache shared by all instances and matched on path without regard to case;
	 * getTNInfoFromDB fills it and deleteTNInfoFromDB removes entries.
	 */
	private static ArrayList<ImageLoader.thumbnaiInfo> mThumbnailInfoLst = new ArrayList<ImageLoader.thumbnaiInfo>();
	/**
	 * Compared with CustomerConfig.getTunerName() to switch on the host-version logic in the
	 * constructor, createScanRegionList and tunerVersionUpdated.
	 */
	public static String mSianoTunerName = "SianoLite Tuner";
	
	/**
	 * Marker that isUseSianoTunerWithNewAPI searches for; the dotted version must follow it
	 * directly and end at a space.
	 */
	private static String mSmsHostVerPrefix = "SMS Lite Host Library Version: ";

	/**
	 * Target box in pixels for scaleBitmap, changed through setThumbnailViewSize; being static, a
	 * change applies to every later thumbnail.
	 */
	static int mThumbnailImageViewW = 250;

	static int mThumbnailImageViewH = 320;

	/**
	 * The one instance created by getInstance; the context of the first call is the one kept.
	 */
	private static DataContainer mDataContainer = null;
	/**
	 * Set from outside through setGetThumbnailTimeout and reset to false at the start of each
	 * getTNPathToDecode; when true and no bitmap was produced, the no_thumbnail drawable is used.
	 */
	private static boolean mGetThumbnailTimeout = false;

	public static void setGetThumbnailTimeout(boolean blTimeout) {
		mGetThumbnailTimeout = blTimeout;
	}

	/**
	 * Session objects obtained from CiplContainer under mStrSession; each service, country and
	 * region query in this class goes through mCiplSession.
	 */
	private CiplContainer mCiplContainer;
	private Cipl mCiplMgr;
	private CiplSession mCiplSession;
	private final String mStrSession = "sessionA";

	private MyDatebase mDatebase;
	/**
	 * Empty means not resolved yet; getExternalStorageDirPath fills and reuses it.
	 */
	private String mExternalStorageDirPath = "";

	/**
	 * Null until getTVCachePath resolves it; the value ends with a separator so file names can be
	 * appended directly, as openRecoredFileDB does with "rec_tn.db".
	 */
	private String mTVCachePath = null;
	/**
	 * <storage>/<cache dir>/ once createTVCenterFolder made or found it; left empty when that
	 * failed, and the record, snap and thumbnail getters then fall back to the storage root.
	 */
	private String mTVCenterDir = "";
	private String mRecordingDir = "";
	private String mSnapshotDir = "";
	private String mThumbnailCacheDir = "";

	/**
	 * Paths collected by getFileList; it is only appended to, and createList filters it into the
	 * audio, video and picture lists.
	 */
	private ArrayList<String> mediafiles = new ArrayList<String>();
	/**
	 * Frequencies whose EPG has been parsed; setUpdateEPG(true) empties it.
	 */
	private ArrayList<String> mEPGParsedFreqList = new ArrayList<String>();
	/**
	 * Lets tunerVersionUpdated act only on its first non-empty version string.
	 */
	private boolean mIsAlreadyUpdateRegionList = false;
	private boolean mIsUseSianoTunerWithNewAPI = false;

	private Context mAppContext = null;

	/**
	 * Compared with PL_PLAY_ORDINAL and PL_PLAY_RANDOM by getNextItem and getPrevItem; any other
	 * value leaves the index unchanged.
	 */
	private int mPlayListState = 0;
	private int PL_PLAY_ORDINAL = 0; // play items in order
	private int PL_PLAY_RANDOM = 1; // play items in random order

	/**
	 * Caches for loadData, null until first built; setTargetPlayList points mTargetPlayList at one
	 * of them.
	 */
	private ArrayList<String> chlist = null;
	private ArrayList<String> regionlist = null;
	private ArrayList<String> videolist = null;
	private ArrayList<String> audiolist = null;
	private ArrayList<String> piclist = null;

	private ArrayList<Object> mTVChannelList = null;

	/**
	 * The list the item navigation methods walk; setTargetPlayList points it at a cached list,
	 * which is still null if loadData has not built it, and then the item getters return null.
	 */
	private ArrayList<String> mTargetPlayList = null;

	/**
	 * A single monitor handed out through getLockEvtObject so callers can share it; this class
	 * does not lock on it itself.
	 */
	private final Object mLockEvtData = new Object();

	public Object getLockEvtObject() {
		return mLockEvtData;
	}

	// Preference Settings
	private static final String PREF_PRESET_COUNTRY = "preset_country";
	private static final String PREF_PRESET_REGION = "preset_region";
	private static final String PREF_USE_PRESET_CH = "is_use_preset_ch";
	private static final String PREF_AUDIO_TRACK = "audio_track";
	private static final String PREF_SUBTITLE_IDX = "subtitle_index";
	/**
	 * Every preference in this class lives in this private SharedPreferences file, and
	 * restoreDefaultSetting clears the whole file.
	 */
	private static final String DTV_PREF = "dtvPreference";

	private static final String PLAYBACK_EXIT_STATUS = "playback_exit_status";

	/**
	 * Region choices offered for scanning, built from Region_List by createScanRegionList and
	 * looked up by name in the scan-region preference methods.
	 */
	private ArrayList<ScanRegionItem> mScanChannelList = null;
	/**
	 * Reused by loadScanRegion, which clears it in place, so a list returned earlier changes under
	 * the caller on the next call.
	 */
	private ArrayList<ScanRegionItem> mScanRegionList = null;
	/**
	 * Row of channelRegionInfoList, changed only through setSelectedRegion's bounds check; starts
	 * at 0.
	 */
	private int mSelectedRegionIdx;

	// {name, start frequency, end frequency, step} in kHz
	private String[][] channelRegionInfoList = {
			{ "ISDBT", "473143", "803143", "6000" },
			{ "Taiwan", "533000", "599000", "6000" },
			{ "DVBT", "474000", "858000", "8000" } 
			};

	/**
	 * Frequency in kHz to European channel number text, filled once by initFreqKHzMapChTable.
	 */
	private SparseArray<String> mEuropeanFreqKHzMapCH = new SparseArray<String>();

	private int mCurrentItemIndex = 0;
	private Random mRandom = new Random();

	private boolean mNeedUpdateEPG = true;

	/**
	 * Stays null when the font asset is absent, and TextView_SetFont then leaves the typeface as
	 * it is.
	 */
	private Typeface mTfJadgtr00m = null;

	/**
	 * Cached recording list; loadRecordFilePctv builds it once and updateRecordFilePctv rebuilds
	 * it.
	 */
	private ArrayList<RecordFileInfo> recordlistPctv = null;
	/**
	 * Cached channel list used by the position and channelId lookups; loadDataPctv builds it once,
	 * updateDataPctv and restoreDefaultSetting discard it.
	 */
	private ArrayList<ChannelInfo> chlistPctv = null;

	/**
	 * Table name in the MyDatebase database, set to "channel_list" on first use by getChTable.
	 */
	private String mChDBTable = null;

	/**
	 * Service index in use; createChannelListPctv refreshes it from the session's "cservice" value
	 * and setCurPlayedChanID overrides it.
	 */
	private int mCurrChID = -1;
	
	public void setCurPlayedChanID(int id) {
		mCurrChID = id;
	}

	public int getCurrChID() {
		return mCurrChID;
	}

	/**
	 * Thumbnail results keyed by recording path, read and then removed by getTNPathToDecode after
	 * its wait returns.
	 */
	public HashMap<String, RecordFileInfo> mTS2ThumbnailMap = new HashMap<String, RecordFileInfo>();

	/**
	 * Sets up session objects, folders, the tuner version check, scan regions, the frequency table
	 * and the optional asset font, in that order.
	 */
	public DataContainer(Context context) {
		initCiplEngine(context);
		mAppContext = context;
		// Must run after mAppContext is set, since it reaches getExternalStorageDirPath, and
		// before the two folder calls below, because getRecordDir and getTNCacheDir cache their
		// path on first call; run first, they would fix a path under the storage root.
		createTVCenterFolder(context);
		createRecordFolder(); // trigger create default record folder.
		createTNCacheFolder(); // trigger create default tncache folder.
		// For the mSianoTunerName tuner, a stored host version decides mIsUseSianoTunerWithNewAPI;
		// an empty stored value leaves it false.
		if (CustomerConfig.getTunerName().equals(mSianoTunerName)) {
			String strHostVersion = getSianoHostVersionInPref(context);
			if (!strHostVersion.isEmpty()) {
				mIsUseSianoTunerWithNewAPI = isUseSianoTunerWithNewAPI(strHostVersion);
				Log.i(TAG, "strHostVersion: " + strHostVersion);
				Log.i(TAG, "mIsUseSianoTunerWithNewAPI: " + mIsUseSianoTunerWithNewAPI);
			}
		}
		// Needs mAppContext, which it passes to getSianoHostVersionInPref for the same tuner
		// check.
		createScanRegionList();
		initFreqKHzMapChTable();
		
		AssetManager assetMgr = context.getAssets();
		// The typeface is created only when the asset exists, so mTfJadgtr00m stays null
		// otherwise.
		if (common.findAssetFile(assetMgr, "fonts", "jadgtr00m_bmp.ttf")) {
			mTfJadgtr00m = Typeface.createFromAsset(assetMgr, "fonts/jadgtr00m_bmp.ttf");
		}
		Log.i(TAG, "locale.getCountry() is "
				+ context.getResources().getConfiguration().locale.getCountry());
	}

	/**
	 * Returns the shared instance; the context only matters on the first call, which also runs the
	 * constructor's file and session setup.
	 */
	public static DataContainer getInstance(Context context) {
		if (null == mDataContainer) {
			mDataContainer = new DataContainer(context);
		}
		return mDataContainer;
	}

	/**
	 * Fetches the container for the "sessionA" session and keeps its manager and session for all
	 * later queries.
	 */
	private void initCiplEngine(Context context) {
		mCiplContainer = CiplContainer.getCiplContainerInstance(context,
				mStrSession);
		mCiplMgr = mCiplContainer.getCiplMgr();
		mCiplSession = mCiplContainer.getCiplSession();
	}
	
	/**
	 * Fills the table with two evenly spaced bands. The first runs 177500 to 226500 kHz in 7000
	 * kHz steps for channels 5 to 12, so 184500 maps to "6"; the second runs 474000 to 858000 kHz
	 * in 8000 kHz steps for channels 21 to 69, so 482000 maps to "22".
	 */
	private void initFreqKHzMapChTable() {
		// 177.5MHz ~ 226.5MHz, CH 5~12
		int chFirst = 5;
		for (int i=177500; i<=226500; i+=7000) {
			String strCh = String.valueOf(chFirst);
			mEuropeanFreqKHzMapCH.put(i, strCh);
			chFirst++;
		}
		
		// 474MHz(CH 21) ~ 858MHz(CH 69) 
		chFirst = 21;
		for (int i=474000; i<=858000; i+=8000) {
			String strCh = String.valueOf(chFirst);
			mEuropeanFreqKHzMapCH.put(i, strCh);
			chFirst++;
		}
	}
	
	/**
	 * Exact-match lookup: a frequency off the table, such as 475000, returns null.
	 */
	public String getChByFrequency(int freqInKHz) {
		String s = mEuropeanFreqKHzMapCH.get(freqInKHz);
		return s;
	}


	/**
	 * Resolves once and caches the result. It starts from the primary external storage when
	 * mounted, then scans /storage/ for another readable volume whose Android/data/<package>
	 * folder is writable; the first such folder replaces the primary path. If both steps find
	 * nothing the cache stays empty and the scan runs again on the next call.
	 */
	public String getExternalStorageDirPath() {
		if (mExternalStorageDirPath.isEmpty()) {
			String removableStoragePath = "";
			// When storage is not mounted the primary path stays empty and only the /storage/ scan
			// can supply one.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			    // we can read the External Storage...
				removableStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				Log.i(TAG, "getExternalStorageDirectory: " + removableStoragePath);
			} 
			
			// Side effect: asks for the app's external "storage" files dir and creates it when it
			// does not exist.
			String externalFileDir = mAppContext.getExternalFilesDir("storage").getAbsolutePath();
			Log.i(TAG, "externalFileDir: " + externalFileDir);
			
			// make sure the dir exists
			if (!mAppContext.getExternalFilesDir("storage").exists()) {
				mAppContext.getExternalFilesDir("storage").mkdirs();
			}
			
			String path = "";
			File[] fileList = new File("/storage/").listFiles();
			// A machine without /storage lists nothing (null).
			if (fileList == null) fileList = new File[0];
			for(File file : fileList) {
				path = file.getAbsolutePath();
				Log.i(TAG, String.format("[list storage]: %s(isDirectory: %b, canRead: %b, canWrite: %b)", 
						path, file.isDirectory(), file.canRead(), file.canWrite()));

				// The primary volume is passed over here because it is already the fallback value.
				if (!path.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
					
					if (file.isDirectory() && file.canRead()) {
						String packageName = mAppContext.getPackageName();
						path = path + File.separator + "Android" + File.separator + "data" + File.separator + packageName;
						File tmpFile = new File(path);
						Log.i(TAG, String.format("[%s] canWrite: %b", path, tmpFile.canWrite()));
						// Only a writable package folder is taken; a volume where the app cannot
						// write is skipped and the scan goes on.
						if (tmpFile.canWrite()) {
							removableStoragePath = path;
							break;
						}
					}
				}
			}
			
			mExternalStorageDirPath = removableStoragePath;

			Log.i(TAG, "getExternalStorageDirPath(): " + mExternalStorageDirPath);
			return mExternalStorageDirPath;
		} else
			return mExternalStorageDirPath;
	}

	/**
	 * Matches by suffix, so any configured tuner name ending in that text counts as the file
	 * tuner.
	 */
	public static boolean isUseFileTuner() {
		return CustomerConfig.getTunerName().endsWith("Soldalio File Tuner");
	}

	/**
	 * Stores the stream file the file tuner reads; errors are printed and dropped.
	 */
	public static void setFileTunerPath(Context context, String strFileName) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putString("file_tuner_path", strFileName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to "/sdcard/test.ts" until setFileTunerPath has stored a value.
	 */
	public static String getFileTunerPath(Context context) {
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		String strFileName = sysPref.getString("file_tuner_path",
				"/sdcard/test.ts");
		return strFileName;
	}

	/**
	 * Makes or finds <storage>/<cache_dir_name>/, using "CTV" when the resource is empty or
	 * unreadable. mTVCenterDir is set only when the folder exists or mkdirs succeeds; a plain file
	 * of that name makes mkdirs fail and leaves it empty. Returns false only when an exception is
	 * thrown.
	 */
	private boolean createTVCenterFolder(Context context) {
		try {
			String cacheDirName = getResString(context, R.string.cache_dir_name);
			if (cacheDirName.equals(""))
				cacheDirName = "CTV";
			String dexatekDir = getExternalStorageDirPath() + "/" + cacheDirName + "/";

			File dexdir = new File(dexatekDir);
			if (dexdir.exists() && dexdir.isDirectory()) {
				mTVCenterDir = dexatekDir;
			} else {
				if (!dexdir.exists()
						|| (dexdir.exists() && !dexdir.isDirectory())) {
					boolean created = dexdir.mkdirs();
					if (created) {
						mTVCenterDir = dexatekDir;
						Log.d(TAG, "create dir successfully! -- "
								+ dexdir.getAbsolutePath());
					} else {
						Log.d(TAG, "create TVCenter dir failed! ");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
			return false;
		}
		Log.i(TAG, "mTVCenterDir is " + mTVCenterDir);
		return true;
	}

	/**
	 * Creates the folder given by getRecordDir, so its location follows mTVCenterDir and the
	 * HideRecordDirectory choice. Returns true even when mkdirs fails; false only on an exception.
	 */
	private boolean createRecordFolder() {
		boolean result = false;

		try {
			File recDir = new File(getRecordDir(false));
			if (!recDir.exists() && !recDir.isDirectory()) {
				boolean created = recDir.mkdirs();
				if (created) {
					Log.d(TAG, "create rec dir successfully! ");
				} else {
					Log.d(TAG, "create rec dir failed! ");
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}

		return result;
	}

	/**
	 * Same steps as createRecordFolder, for the folder from getSnapDir.
	 */
	private boolean createSnapFolder() {
		boolean result = false;

		try {
			File snapDir = new File(getSnapDir(false));
			if (!snapDir.exists() && !snapDir.isDirectory()) {
				boolean created = snapDir.mkdirs();
				if (created) {
					Log.d(TAG, "create rec dir successfully! ");
				} else {
					Log.d(TAG, "create rec dir failed! ");
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}

		return result;
	}

	/**
	 * Same steps as createRecordFolder, for getTNCacheDir's folder; the constructor runs it after
	 * mTVCenterDir is known.
	 */
	private boolean createTNCacheFolder() {
		boolean result = false;

		try {
			File tncacheDir = new File(getTNCacheDir(false));
			if (!tncacheDir.exists() && !tncacheDir.isDirectory()) {
				boolean created = tncacheDir.mkdirs();
				if (created) {
					Log.d(TAG, "create thumbnail cache dir successfully! ");
				} else {
					Log.d(TAG, "create thumbnail cache dir failed! ");
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}

		return result;
	}

	public void scanMediaFilesList() {
	}

	/**
	 * Walks the tree depth first and appends each file that passes the VIDEO_FILE filter to
	 * mediafiles. Nothing is cleared first, so scanning a folder twice adds its files twice; a
	 * folder that cannot be listed yields null and is skipped.
	 */
	public void getFileList(File file) {
		File[] files = file.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isFile()) {
					if (filterMediaFile(f.getName(), VIDEO_FILE) == 0) {
						Log.d(TAG, "searched file:" + f.getPath());
						mediafiles.add(f.getPath());
					}
				} else if (f.isDirectory()) {
					getFileList(f);
				}
			}
		}
	}

	/**
	 * Rebuilds recordlistPctv from disk. The search list holds <volume>/<cache dir>/rec/ for each
	 * storage volume, plus <volume>/CTV/rec/ when the cache dir name differs, plus getRecordDir
	 * when its exact text is not already listed; that last entry covers a hidden ".rec" folder and
	 * a record dir outside the volume list. Non-empty .ts, .trp and .mp4 files are taken, with
	 * description and duration looked up in rec_tn.db.
	 */
	private ArrayList<RecordFileInfo> createRecordFilePctv() {
		// Callers holding the previous list see it emptied here, since clear runs on the shared
		// object.
		if (null != recordlistPctv) {
			recordlistPctv.clear();
			recordlistPctv = null;
		}

		recordlistPctv = new ArrayList<RecordFileInfo>();

		ArrayList<String> searchDirs = new ArrayList<String>();
		
		// scan {storage}/{cache dir}/rec/ on every volume, and also {storage}/CTV/rec/
		String[] storagePaths = getStoragePaths();
		if (storagePaths != null) {
			// Same name rule as createTVCenterFolder, with "CTV" for an empty name.
			String cacheDirName = getResString(mAppContext, R.string.cache_dir_name);
			if (cacheDirName.equals("")) {
				cacheDirName = "CTV";
			}
			
			for (int i=0; i<storagePaths.length; i++) {
				String tmpPath = storagePaths[i] + "/" + cacheDirName + "/rec/";
				searchDirs.add(tmpPath);
				Log.i(TAG, "add search path: " + tmpPath);
				
				if (!cacheDirName.equalsIgnoreCase("CTV")) {
					tmpPath = storagePaths[i] + "/" + "CTV" + "/rec/";
					searchDirs.add(tmpPath);
					Log.i(TAG, "add search path: " + tmpPath);
				}
			}
		}
		
		// add the current record dir if it is not searched yet
		boolean bPathFound = false;
		String recDir = getRecordDir(false);
		for (int i=0; i<searchDirs.size(); i++) {
			if (recDir.equals(searchDirs.get(i))) {
				bPathFound = true;
				break;
			}
		}
		
		if (!bPathFound) {
			searchDirs.add(recDir);
		}
		
		for (int j=0; j<searchDirs.size(); j++) {
			String tmpDir = searchDirs.get(j);
			File file = new File(tmpDir);
			
			File[] files = file.listFiles();
			
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f.isFile() && f.length() != 0) {
						if (filterMediaFile(f.getName(), DataContainer.TS_FILE) == 0
								|| filterMediaFile(f.getName(), DataContainer.TRP_FILE) == 0
								|| filterMediaFile(f.getName(), DataContainer.MP4_FILE) == 0) {
							RecordFileInfo item = new RecordFileInfo();
							item.fileName = f.getName();
							item.filePath = f.getPath();
							item.lastModified = f.lastModified();
							item.fileLengthInBytes = f.length();
							
							long time = f.lastModified();
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(time);
							// Date-only text for display, formatted with the default locale and
							// time zone.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
							item.strLastModified = formatter.format(cal.getTime());
							
							Log.i(TAG, "found file: " + item.fileName + ", time: " + item.strLastModified);
			
							// openRecoredFileDB returns null when the cache dir is not writable;
							// the lookup then throws, the exception is printed, and description
							// and durTime keep their empty defaults.
							try {
								item.description = DataContainer.getRecordDescriptionFromDB(
										openRecoredFileDB(), item.filePath);
								item.durTime = DataContainer.getRecordDurationFromDB(
										openRecoredFileDB(), item.filePath);
							} catch (Exception e) {
								e.printStackTrace();
							}
			
							recordlistPctv.add(item);
						}
					}
				}
			}
		}	

		return recordlistPctv;
	}
	
	/**
	 * Calls StorageManager's getVolumePaths by reflection and returns its mount paths; any
	 * reflection failure is printed and gives null, which both callers in this class check.
	 */
	public String[] getStoragePaths() {
		StorageManager sm = (StorageManager) mAppContext.getSystemService(Context.STORAGE_SERVICE);
		Class<?>[] paramTypes = {};
		Object[] args = {};

		try {
			String[] volumes = (String[]) sm.getClass().getMethod("getVolumePaths", paramTypes).invoke(sm, args);
			return volumes;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Builds the recording list on first use and returns the cached one after that; call
	 * updateRecordFilePctv to see new files.
	 */
	public ArrayList<RecordFileInfo> loadRecordFilePctv() {
		if (null == recordlistPctv) {
			recordlistPctv = createRecordFilePctv();
		}

		return recordlistPctv;
	}
	
	/**
	 * Rescans every search folder and replaces the cache; createRecordFilePctv empties the
	 * previous list object.
	 */
	public ArrayList<RecordFileInfo> updateRecordFilePctv() {

		recordlistPctv = createRecordFilePctv();

		return recordlistPctv;
	}
	
	/**
	 * Adds one recording without a rescan. Only an existing, non-empty .ts file is taken; name and
	 * path come from the file and the rest is copied from rfi. No duplicate check is made, so
	 * adding the same path twice lists it twice.
	 */
	public ArrayList<RecordFileInfo> addRecordFileToList(RecordFileInfo rfi){
		if (null == recordlistPctv)
			recordlistPctv = new ArrayList<RecordFileInfo>();
		
		File tsFile = new File(rfi.filePath);
		if (tsFile.exists() && tsFile.isFile() && tsFile.length() != 0){
			if (filterMediaFile(tsFile.getName(), DataContainer.TS_FILE) == 0) {
				RecordFileInfo item = new RecordFileInfo();
				item.fileName = tsFile.getName();
				item.filePath = tsFile.getPath();
				item.description = rfi.description;
				item.thumbnailPath = rfi.thumbnailPath;
				item.durTime = rfi.durTime;
				recordlistPctv.add(item);
			}
		}
		
		return recordlistPctv;
	}
	
	/**
	 * Returns the service names from column 1 of the session's service table in table order; an
	 * unavailable table gives an empty list.
	 */
	private ArrayList<String> createChannelList() {
		ArrayList<String> targetList = new ArrayList<String>();
		CSplitBlob spServices = mCiplSession.show("service");
		if (spServices != null) {
			int nChCnt = spServices.getNumberRows();

			Log.i(TAG, "service count is " + nChCnt);
			for (int i = 0; i < nChCnt; i++) {
				String chLstItem = new String("");
				chLstItem = spServices.getItem(i, 1);
				targetList.add(chLstItem);
			}
		}

		return targetList;
	}

	/**
	 * Returns 0 when the text from the last dot on matches the filter, ignoring case, and -1
	 * otherwise. For example "show.TS" passes TS_FILE, VIDEO_FILE, ALL_MEDIA and ALL_DTV_FILE,
	 * while a name without a dot or an unknown type gives -1.
	 */
	int filterMediaFile(String file, int type) {
		int result = -1;
		int pos = file.lastIndexOf('.', file.length() - 1);

		if (pos != -1) {
			String extName = file.substring(pos);
			switch (type) {
			case ALL_MEDIA:
				if (extName.equalsIgnoreCase(".MP4")
						|| extName.equalsIgnoreCase(".WMV")
						|| extName.equalsIgnoreCase(".3GP")
						|| extName.equalsIgnoreCase(".AVI")
						|| extName.equalsIgnoreCase(".RM")
						|| extName.equalsIgnoreCase(".RMVB")
						|| extName.equalsIgnoreCase(".MFS")
						|| extName.equalsIgnoreCase(".TRP")
						|| extName.equalsIgnoreCase(".TS")
						|| extName.equalsIgnoreCase(".WMA")
						|| extName.equalsIgnoreCase(".MP3")
						|| extName.equalsIgnoreCase(".AAC")
						|| extName.equalsIgnoreCase(".RA")
						|| extName.equalsIgnoreCase(".AMR")
						|| extName.equalsIgnoreCase(".JPG")
						|| extName.equalsIgnoreCase(".BMP")
						|| extName.equalsIgnoreCase(".GIF"))
					result = 0;
				break;
			case VIDEO_FILE:
				if (extName.equalsIgnoreCase(".MP4")
						|| extName.equalsIgnoreCase(".WMV")
						|| extName.equalsIgnoreCase(".3GP")
						|| extName.equalsIgnoreCase(".AVI")
						|| extName.equalsIgnoreCase(".RM")
						|| extName.equalsIgnoreCase(".RMVB")
						|| extName.equalsIgnoreCase(".MFS")
						|| extName.equalsIgnoreCase(".TRP")
						|| extName.equalsIgnoreCase(".TS"))
					result = 0;
				break;
			case AUDIO_FILE:
				if (extName.equalsIgnoreCase(".WMA")
						|| extName.equalsIgnoreCase(".MP3")
						|| extName.equalsIgnoreCase(".AAC")
						|| extName.equalsIgnoreCase(".RA")
						|| extName.equalsIgnoreCase(".AMR"))
					result = 0;
				break;
			case PICTURE_FILE:
				if (extName.equalsIgnoreCase(".JPG")
						|| extName.equalsIgnoreCase(".BMP")
						|| extName.equalsIgnoreCase(".GIF"))
					result = 0;
				break;
			// ALL_DTV_FILE accepts .MFS and .TS, MMS_FILE only .MFS; the shared case tests type
			// again to split them.
			case ALL_DTV_FILE:
			case MMS_FILE:
				if (extName.equalsIgnoreCase(".MFS"))
					result = 0;
				else if (type == ALL_DTV_FILE && extName.equalsIgnoreCase(".TS"))
					result = 0;
				break;
			case TS_FILE:
				if (extName.equalsIgnoreCase(".TS"))
					result = 0;
				break;
			case TRP_FILE:
				if (extName.equalsIgnoreCase(".TRP"))
					result = 0;
				break;
			case _3GP_FILE:
				if (extName.equalsIgnoreCase(".3gp"))
					result = 0;
				break;
			case MP4_FILE:
				if (extName.equalsIgnoreCase(".mp4"))
					result = 0;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the list built by createScanRegionList, not a copy, so changes by the caller affect
	 * the scan-region preference lookups.
	 */
	public ArrayList<ScanRegionItem> loadScanCountry() {
		
		return mScanChannelList;
	}
	
	/**
	 * Asks the session for the regions of countryID and keeps rows whose column-1 id is not 0,
	 * naming each from column 0. Returns null, leaving the previous list untouched, when the
	 * session has no region table.
	 */
	public ArrayList<ScanRegionItem> loadScanRegion(int countryID) {
		mCiplSession.show("country");
		CSplitBlob spString = mCiplSession.show("region", Integer.toString(countryID));
		
		if (spString == null) {
			Log.d(TAG, "Error get region info");
			return null;
		}
		
		if (mScanRegionList == null) {
			mScanRegionList = new ArrayList<ScanRegionItem>();
		}
		mScanRegionList.clear();
		
		for (int i=0; i<spString.getNumberRows(); i++) {
			int regionID = Integer.parseInt(spString.getItem(i, 1));
			
			if (regionID != 0) {
				String regionName = spString.getItem(i, 0);
				ScanRegionItem sri = new ScanRegionItem(regionName, countryID, regionID);
				
				mScanRegionList.add(sri);
			}
		}
		
		return mScanRegionList;
	}

	/**
	 * A scan choice: either a fixed Region_List entry with display resources, standard type and
	 * two-letter country code, or a session region made by the short constructor.
	 */
	static class ScanRegionItem {
		static final int TYPE_DVBT = 0;
		static final int TYPE_ISDBT = 1;
		static final int TYPE_ATSC = 2;
		static final int TYPE_DVBT2 = 3;
		
		String regionName;
		int countryId;
		int regionId;
		int displayNameId;
		int flagId;
		int type;
		String abbrCountry;
		int standardFlagId;
		
		public ScanRegionItem(String regionName, int countryId, int regionId, int displayNameId, int flagId, int type,
				String abbrCountry, int standardFlagId) {
			this.regionName = regionName;
			this.countryId = countryId;
			this.regionId = regionId;
			this.displayNameId = displayNameId;
			this.flagId = flagId;
			this.type = type;
			this.abbrCountry = abbrCountry;
			this.standardFlagId = standardFlagId;
		}
		
		/**
		 * Used for session regions: resource ids and type are -1 and abbrCountry is null, so such
		 * items never pass the standard filters in createScanRegionList.
		 */
		public ScanRegionItem(String regionName, int countryId, int regionId) {
			this.regionName = regionName;
			this.countryId = countryId;
			this.regionId = regionId;
			this.displayNameId = -1;
			this.flagId = -1;
			this.type = -1;
			this.abbrCountry = null;
			this.standardFlagId = -1;
		}
	}
	
	/**
	 * Every region the app can offer. Each entry has regionId -1, and a country with two standards
	 * has two entries under one countryId, such as "Austria/DVBT" and "Austria/DVBT2" under 43;
	 * createScanRegionList filters this table by country list and standard.
	 */
	private static final ArrayList<ScanRegionItem> Region_List = new ArrayList<ScanRegionItem>(Arrays.asList(
			new ScanRegionItem("The United Arab Emirates/DVBT", 971, -1, R.string.str_uae, R.drawable.country_ae, ScanRegionItem.TYPE_DVBT, "ae", R.drawable.sd_dvb_t),
			new ScanRegionItem("The United Arab Emirates/DVBT2", 971, -1, R.string.str_uae, R.drawable.country_ae, ScanRegionItem.TYPE_DVBT2, "ae", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Argentina", 54, -1, R.string.str_argentina, R.drawable.country_ar, ScanRegionItem.TYPE_ISDBT, "ar", R.drawable.sd_isdb_t),
			new ScanRegionItem("Austria/DVBT", 43, -1, R.string.str_austria, R.drawable.country_at, ScanRegionItem.TYPE_DVBT, "at", R.drawable.sd_dvb_t),
			new ScanRegionItem("Austria/DVBT2", 43, -1, R.string.str_austria, R.drawable.country_at, ScanRegionItem.TYPE_DVBT2, "at", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Australia/DVBT", 61, -1, R.string.str_australia, R.drawable.country_au, ScanRegionItem.TYPE_DVBT, "au", R.drawable.sd_dvb_t),
			new ScanRegionItem("Australia/DVBT2", 61, -1, R.string.str_australia, R.drawable.country_au, ScanRegionItem.TYPE_DVBT2, "au", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Azerbaijan", 994, -1, R.string.str_azerbaijan, R.drawable.country_az, ScanRegionItem.TYPE_DVBT2, "az", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Belgium/DVBT", 32, -1, R.string.str_belgium, R.drawable.country_be, ScanRegionItem.TYPE_DVBT, "be", R.drawable.sd_dvb_t),
			new ScanRegionItem("Belgium/DVBT2", 32, -1, R.string.str_belgium, R.drawable.country_be, ScanRegionItem.TYPE_DVBT2, "be", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Bulgaria", 359, -1, R.string.str_bulgaria, R.drawable.country_bg, ScanRegionItem.TYPE_DVBT, "bg", R.drawable.sd_dvb_t),
			new ScanRegionItem("Brunei Darussalam", 673, -1, R.string.str_brunei, R.drawable.country_bn, ScanRegionItem.TYPE_DVBT2, "bn", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Brazil", 55, -1, R.string.str_brazil, R.drawable.country_bz, ScanRegionItem.TYPE_ISDBT, "br", R.drawable.sd_isdb_t),
			new ScanRegionItem("Belarus", 375, -1, R.string.str_belarus, R.drawable.country_by, ScanRegionItem.TYPE_DVBT2, "by", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Switzerland/DVBT", 41, -1, R.string.str_switzerland, R.drawable.country_ch, ScanRegionItem.TYPE_DVBT, "ch", R.drawable.sd_dvb_t),
			new ScanRegionItem("Switzerland/DVBT2", 41, -1, R.string.str_switzerland, R.drawable.country_ch, ScanRegionItem.TYPE_DVBT2, "ch", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Canada", 1, -1, R.string.str_canada, R.drawable.country_ca, ScanRegionItem.TYPE_ATSC, "ca", R.drawable.sd_atsc),
			new ScanRegionItem("Congo", 242, -1, R.string.str_congo, R.drawable.country_cg, ScanRegionItem.TYPE_DVBT2, "cg", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Cameroon", 237, -1, R.string.str_cameroon, R.drawable.country_cm, ScanRegionItem.TYPE_DVBT2, "cm", R.drawable.sd_dvb_t2),
			new ScanRegionItem("China/DVBT", 86, -1, R.string.str_china, R.drawable.country_cn, ScanRegionItem.TYPE_DVBT, "cn", R.drawable.sd_dvb_t),
			new ScanRegionItem("Colombia", 57, -1, R.string.str_colombia, R.drawable.country_co, ScanRegionItem.TYPE_DVBT2, "co", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Republic of Cuba", 53, -1, R.string.str_cuba, R.drawable.country_cu, ScanRegionItem.TYPE_DVBT, "cu", R.drawable.sd_dvb_t),
			new ScanRegionItem("Cyprus", 357, -1, R.string.str_cyprus, R.drawable.country_cy, ScanRegionItem.TYPE_DVBT, "cy", R.drawable.sd_dvb_t),
			new ScanRegionItem("Czech Republic/DVBT", 420, -1, R.string.str_czechrepublic, R.drawable.country_cz, ScanRegionItem.TYPE_DVBT, "cz", R.drawable.sd_dvb_t),
			new ScanRegionItem("Czech Republic/DVBT2", 420, -1, R.string.str_czechrepublic, R.drawable.country_cz, ScanRegionItem.TYPE_DVBT2, "cz", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Germany/DVBT", 49, -1, R.string.str_germany, R.drawable.country_de, ScanRegionItem.TYPE_DVBT, "de", R.drawable.sd_dvb_t),
			new ScanRegionItem("Germany/DVBT2", 49, -1, R.string.str_germany, R.drawable.country_de, ScanRegionItem.TYPE_DVBT2, "de", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Denmark/DVBT", 45, -1, R.string.str_denmark, R.drawable.country_dk, ScanRegionItem.TYPE_DVBT, "dk", R.drawable.sd_dvb_t),
			new ScanRegionItem("Denmark/DVBT2", 45, -1, R.string.str_denmark, R.drawable.country_dk, ScanRegionItem.TYPE_DVBT2, "dk", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Estonia", 372, -1, R.string.str_estonia, R.drawable.country_ee, ScanRegionItem.TYPE_DVBT2, "ee", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Egypt/DVBT2", 20, -1, R.string.str_egypt_dvbt2, R.drawable.country_eg, ScanRegionItem.TYPE_DVBT2, "eg", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Spain/DVBT", 34, -1, R.string.str_spain, R.drawable.country_es, ScanRegionItem.TYPE_DVBT, "es", R.drawable.sd_dvb_t),
			new ScanRegionItem("Spain/DVBT2", 34, -1, R.string.str_spain, R.drawable.country_es, ScanRegionItem.TYPE_DVBT2, "es", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Finland/DVBT", 358, -1, R.string.str_finland, R.drawable.country_fi, ScanRegionItem.TYPE_DVBT, "fi", R.drawable.sd_dvb_t),
			new ScanRegionItem("Finland/DVBT2", 358, -1, R.string.str_finland, R.drawable.country_fi, ScanRegionItem.TYPE_DVBT2, "fi", R.drawable.sd_dvb_t2),
			new ScanRegionItem("France/DVBT", 33, -1, R.string.str_france, R.drawable.country_fr, ScanRegionItem.TYPE_DVBT, "fr", R.drawable.sd_dvb_t),
			new ScanRegionItem("France/DVBT2", 33, -1, R.string.str_france, R.drawable.country_fr, ScanRegionItem.TYPE_DVBT2, "fr", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Gabon", 241, -1, R.string.str_gabon, R.drawable.country_ga, ScanRegionItem.TYPE_DVBT2, "ga", R.drawable.sd_dvb_t2),
			new ScanRegionItem("United Kingdom/DVBT", 44, -1, R.string.str_unitedkingdom, R.drawable.country_gb, ScanRegionItem.TYPE_DVBT, "gb", R.drawable.sd_dvb_t),
			new ScanRegionItem("United Kingdom/DVBT2", 44, -1, R.string.str_unitedkingdom, R.drawable.country_gb, ScanRegionItem.TYPE_DVBT2, "gb", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Ghana", 233, -1, R.string.str_ghana, R.drawable.country_gh, ScanRegionItem.TYPE_DVBT2, "gh", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Greece/DVBT", 30, -1, R.string.str_greece, R.drawable.country_gr, ScanRegionItem.TYPE_DVBT, "gr", R.drawable.sd_dvb_t),
			new ScanRegionItem("Greece/DVBT2", 30, -1, R.string.str_greece, R.drawable.country_gr, ScanRegionItem.TYPE_DVBT2, "gr", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Croatia", 385, -1, R.string.str_croatia, R.drawable.country_hr, ScanRegionItem.TYPE_DVBT, "hr", R.drawable.sd_dvb_t),
			new ScanRegionItem("Hungary", 36, -1, R.string.str_hungary, R.drawable.country_hu, ScanRegionItem.TYPE_DVBT, "hu", R.drawable.sd_dvb_t),
			new ScanRegionItem("Israel", 972, -1, R.string.str_israel, R.drawable.country_il, ScanRegionItem.TYPE_DVBT, "il", R.drawable.sd_dvb_t),
			new ScanRegionItem("Indonesia", 62, -1, R.string.str_indonesia, R.drawable.country_id, ScanRegionItem.TYPE_DVBT, "id", R.drawable.sd_dvb_t),
			new ScanRegionItem("India", 91, -1, R.string.str_india, R.drawable.country_in, ScanRegionItem.TYPE_DVBT, "in", R.drawable.sd_dvb_t),
			new ScanRegionItem("Iraq/DVBT2", 964, -1, R.string.str_iraq_dvbt2, R.drawable.country_iq, ScanRegionItem.TYPE_DVBT2, "iq", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Iran/DVBT2", 98, -1, R.string.str_iran_dvbt2, R.drawable.country_ir, ScanRegionItem.TYPE_DVBT2, "ir", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Iceland", 354, -1, R.string.str_iceland, R.drawable.country_is, ScanRegionItem.TYPE_DVBT, "is", R.drawable.sd_dvb_t),
			new ScanRegionItem("Italy/DVBT", 39, -1, R.string.str_italy, R.drawable.country_it, ScanRegionItem.TYPE_DVBT, "it", R.drawable.sd_dvb_t),
			new ScanRegionItem("Italy/DVBT2", 39, -1, R.string.str_italy, R.drawable.country_it, ScanRegionItem.TYPE_DVBT2, "it", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Japan", 81, -1, R.string.str_japan, R.drawable.country_jp, ScanRegionItem.TYPE_ISDBT, "jp", R.drawable.sd_isdb_t),
			new ScanRegionItem("Kenya/DVBT", 254, -1, R.string.str_kenya, R.drawable.country_ke, ScanRegionItem.TYPE_DVBT, "ke", R.drawable.sd_dvb_t),
			new ScanRegionItem("Kenya/DVBT2", 254, -1, R.string.str_kenya, R.drawable.country_ke, ScanRegionItem.TYPE_DVBT2, "ke", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Kuwait", 965, -1, R.string.str_kuwait, R.drawable.country_kw, ScanRegionItem.TYPE_DVBT2, "kw", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Kazakhstan", 7, -1, R.string.str_kazakhstan, R.drawable.country_kz, ScanRegionItem.TYPE_DVBT2, "kz", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Luxembourg", 352, -1, R.string.str_luxembourg, R.drawable.country_lu, ScanRegionItem.TYPE_DVBT, "lu", R.drawable.sd_dvb_t),
			new ScanRegionItem("Libya/DVBT2", 218, -1, R.string.str_libya_dvbt2, R.drawable.country_ly, ScanRegionItem.TYPE_DVBT2, "ly", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Morocco/DVBT", 212, -1, R.string.str_morocco_dvbt, R.drawable.country_ma, ScanRegionItem.TYPE_DVBT, "ma", R.drawable.sd_dvb_t),
			new ScanRegionItem("Morocco/DVBT2", 212, -1,  R.string.str_morocco_dvbt2, R.drawable.country_ma, ScanRegionItem.TYPE_DVBT2, "ma", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Myanmar/DVBT", 95, -1,  R.string.str_myanmar_dvbt, R.drawable.country_mm, ScanRegionItem.TYPE_DVBT, "mm", R.drawable.sd_dvb_t),
			new ScanRegionItem("Myanmar/DVBT2", 95, -1,  R.string.str_myanmar_dvbt2, R.drawable.country_mm, ScanRegionItem.TYPE_DVBT2, "mm", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Malta", 356, -1, R.string.str_malta, R.drawable.country_mt, ScanRegionItem.TYPE_DVBT, "mt", R.drawable.sd_dvb_t),
			new ScanRegionItem("Mauritius", 230, -1, R.string.str_mauritius, R.drawable.country_mu, ScanRegionItem.TYPE_DVBT2, "mu", R.drawable.sd_dvb_t),
			new ScanRegionItem("Mexico", 1, -1, R.string.str_mexico, R.drawable.country_mx, ScanRegionItem.TYPE_ATSC, "mx", R.drawable.sd_atsc),
			new ScanRegionItem("Malaysia/DVBT", 60, -1, R.string.str_malaysia_dvbt, R.drawable.country_my, ScanRegionItem.TYPE_DVBT, "my", R.drawable.sd_dvb_t),
			new ScanRegionItem("Malaysia/DVBT2", 60, -1, R.string.str_malaysia_dvbt2, R.drawable.country_my, ScanRegionItem.TYPE_DVBT2, "my", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Namibia", 264, -1, R.string.str_namibia, R.drawable.country_na, ScanRegionItem.TYPE_DVBT2, "na", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Netherlands", 31, -1, R.string.str_netherlands, R.drawable.country_nl, ScanRegionItem.TYPE_DVBT, "nl", R.drawable.sd_dvb_t),
			new ScanRegionItem("Nigeria/DVBT", 234, -1, R.string.str_nigeria_dvbt, R.drawable.country_ng, ScanRegionItem.TYPE_DVBT, "ng", R.drawable.sd_dvb_t),
			new ScanRegionItem("Nigeria/DVBT2", 234, -1,  R.string.str_nigeria_dvbt2, R.drawable.country_ng, ScanRegionItem.TYPE_DVBT2, "ng", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Norway", 47, -1, R.string.str_norway, R.drawable.country_no, ScanRegionItem.TYPE_DVBT, "no", R.drawable.sd_dvb_t),
			new ScanRegionItem("New Zealand/DVBT", 64, -1, R.string.str_newzealand, R.drawable.country_nz, ScanRegionItem.TYPE_DVBT, "nz", R.drawable.sd_dvb_t),
			new ScanRegionItem("New Zealand/DVBT2", 64, -1, R.string.str_newzealand, R.drawable.country_nz, ScanRegionItem.TYPE_DVBT2, "nz", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Oman", 968, -1, R.string.str_oman, R.drawable.country_om, ScanRegionItem.TYPE_DVBT2, "om", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Peru", 51, -1, R.string.str_peru, R.drawable.country_pe, ScanRegionItem.TYPE_ISDBT, "pe", R.drawable.sd_isdb_t),
			new ScanRegionItem("Philippines", 63, -1, R.string.str_philippines, R.drawable.country_ph, ScanRegionItem.TYPE_ISDBT, "ph", R.drawable.sd_isdb_t),
			new ScanRegionItem("Poland/DVBT", 48, -1, R.string.str_poland, R.drawable.country_pl, ScanRegionItem.TYPE_DVBT, "pl", R.drawable.sd_dvb_t),
			new ScanRegionItem("Poland/DVBT2", 48, -1, R.string.str_poland, R.drawable.country_pl, ScanRegionItem.TYPE_DVBT2, "pl", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Portugal", 351, -1, R.string.str_portugal, R.drawable.country_pt, ScanRegionItem.TYPE_DVBT, "pt", R.drawable.sd_dvb_t),
			new ScanRegionItem("Paraguay", 595, -1, R.string.str_paraguay, R.drawable.country_py, ScanRegionItem.TYPE_ISDBT, "py", R.drawable.sd_isdb_t),
			new ScanRegionItem("Qatar", 974, -1, R.string.str_qatar, R.drawable.country_qa, ScanRegionItem.TYPE_DVBT2, "qa", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Romania", 40, -1, R.string.str_romania, R.drawable.country_ro, ScanRegionItem.TYPE_DVBT, "ro", R.drawable.sd_dvb_t),
			new ScanRegionItem("Russia/DVBT", 7, -1, R.string.str_russia_dvbt, R.drawable.country_ru, ScanRegionItem.TYPE_DVBT, "ru", R.drawable.sd_dvb_t),
			new ScanRegionItem("Russia/DVBT2", 7, -1, R.string.str_russia_dvbt2, R.drawable.country_ru, ScanRegionItem.TYPE_DVBT2, "ru", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Saudi Arabia/DVBT", 966, -1, R.string.str_saudiarabia_dvbt, R.drawable.country_sa, ScanRegionItem.TYPE_DVBT, "sa", R.drawable.sd_dvb_t),
			new ScanRegionItem("Saudi Arabia/DVBT2", 966, -1, R.string.str_saudiarabia_dvbt2, R.drawable.country_sa, ScanRegionItem.TYPE_DVBT2, "sa", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Sweden", 46, -1, R.string.str_sweden, R.drawable.country_se, ScanRegionItem.TYPE_DVBT, "se", R.drawable.sd_dvb_t),
			new ScanRegionItem("Singapore", 65, -1, R.string.str_singapore, R.drawable.country_sg, ScanRegionItem.TYPE_DVBT2, "sg", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Slovenia/DVBT", 386, -1, R.string.str_slovenia, R.drawable.country_si, ScanRegionItem.TYPE_DVBT, "si", R.drawable.sd_dvb_t),
			new ScanRegionItem("Slovenia/DVBT2", 386, -1, R.string.str_slovenia, R.drawable.country_si, ScanRegionItem.TYPE_DVBT2, "si", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Chad", 235, -1, R.string.str_chad, R.drawable.country_td, ScanRegionItem.TYPE_DVBT2, "td", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Thailand/DVBT", 66, -1, R.string.str_thailand, R.drawable.country_th, ScanRegionItem.TYPE_DVBT, "th", R.drawable.sd_dvb_t),
			new ScanRegionItem("Thailand/DVBT2", 66, -1, R.string.str_thailand, R.drawable.country_th, ScanRegionItem.TYPE_DVBT2, "th", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Slovakia", 421, -1, R.string.str_slovakia, R.drawable.country_sk, ScanRegionItem.TYPE_DVBT, "sk", R.drawable.sd_dvb_t),
			new ScanRegionItem("Tunisia/DVBT2", 216, -1, R.string.str_tunisia_dvbt2, R.drawable.country_tn, ScanRegionItem.TYPE_DVBT2, "tn", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Turkey/DVBT", 90, -1, R.string.str_turkey_dvbt, R.drawable.country_tr, ScanRegionItem.TYPE_DVBT, "tr", R.drawable.sd_dvb_t),
			new ScanRegionItem("Turkey/DVBT2", 90, -1, R.string.str_turkey_dvbt2, R.drawable.country_tr, ScanRegionItem.TYPE_DVBT2, "tr", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Taiwan", 886, -1, R.string.str_taiwan, R.drawable.country_tw, ScanRegionItem.TYPE_DVBT, "tw", R.drawable.sd_dvb_t),
			new ScanRegionItem("Tanzania", 255, -1, R.string.str_tanzania, R.drawable.country_tz, ScanRegionItem.TYPE_DVBT2, "tz", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Ukraine/DVBT", 380, -1, R.string.str_ukraine, R.drawable.country_ua, ScanRegionItem.TYPE_DVBT, "ua", R.drawable.sd_dvb_t),
			new ScanRegionItem("Ukraine/DVBT2", 380, -1, R.string.str_ukraine, R.drawable.country_ua, ScanRegionItem.TYPE_DVBT2, "ua", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Uganda", 256, -1, R.string.str_uganda, R.drawable.country_ug, ScanRegionItem.TYPE_DVBT2, "ug", R.drawable.sd_dvb_t2),
			new ScanRegionItem("United States", 1, -1, R.string.str_unitedstates, R.drawable.country_us, ScanRegionItem.TYPE_ATSC, "us", R.drawable.sd_atsc),
			new ScanRegionItem("Venezuela", 58, -1, R.string.str_venezuela, R.drawable.country_ve, ScanRegionItem.TYPE_ISDBT, "ve", R.drawable.sd_isdb_t),
			new ScanRegionItem("Vietnam", 84, -1,  R.string.str_vietnam_dvbt2, R.drawable.country_vn, ScanRegionItem.TYPE_DVBT2, "vn", R.drawable.sd_dvb_t2),
			new ScanRegionItem("Yemen",  967, -1, R.string.str_yemen, R.drawable.country_ye,  ScanRegionItem.TYPE_DVBT2, "ye", R.drawable.sd_dvb_t2)
	)); 

	/**
	 * Accepts only a row of channelRegionInfoList, 0 to 2 here, and returns false, keeping the old
	 * choice, for anything else.
	 */
	public boolean setSelectedRegion(int index) {
		if (index >= 0 && index < channelRegionInfoList.length) {
			mSelectedRegionIdx = index;
			return true;
		}

		return false;
	}

	/**
	 * Copies start, end and step from the selected row; row 2 gives {474000, 858000, 8000}. The
	 * starting array holds row 0's values.
	 */
	public int[] getSelectedRegionFrequency() {
		int ret[] = { 473143, 803143, 6000 };
		int tmpId = mSelectedRegionIdx;

		int value;
		for (int i = 1; i < channelRegionInfoList[tmpId].length; i++) {
			value = Integer.parseInt(channelRegionInfoList[tmpId][i]);
			ret[i - 1] = value;
		}

		return ret;
	}

	/**
	 * Shared rec_tn.db handle, opened on demand by openRecoredFileDB and reset by
	 * closeRecordFileDB.
	 */
	public static SQLiteDatabase mRecTnDB = null;

	public static boolean mHasOpenSDKDevices = false;

	/**
	 * Builds the channel list for CH_LIST or a filtered copy of mediafiles for a media list code;
	 * any other code gives null.
	 */
	private ArrayList<String> createList(int targetType) {
		ArrayList<String> targetList = null;

		if (targetType == CH_LIST) {
			targetList = createChannelList();
		} else if (targetType == ALL_MEDIA_LIST || targetType == AUDIO_LIST
				|| targetType == VIDEO_LIST || targetType == PICTURE_LIST) {
			int filter = -1;
			switch (targetType) {
			case AUDIO_LIST:
				filter = AUDIO_FILE;
				break;
			case VIDEO_LIST:
				filter = VIDEO_FILE;
				break;
			case PICTURE_LIST:
				filter = PICTURE_FILE;
				break;
			case ALL_MEDIA_LIST:
				filter = ALL_MEDIA;
				break;
			}
			targetList = new ArrayList<String>();
			for (int i = 0; i < mediafiles.size(); i++) {
				if (filterMediaFile(mediafiles.get(i), filter) == 0) {
					targetList.add(mediafiles.get(i));
				}
			}
			Log.d(TAG, "Create Taget List: " + targetType);
		}
		return targetList;
	}

	//Set ChannelId and system service index for existed channelInfo
	public void updateChanListId(ArrayList<ChannelInfo> srcList){

		// Sets channelId on each given item whose chLstConstInfo equals a service's column-4 text,
		// so stored items follow the session's current row order. Items with no match keep their
		// old id; when two services share a text the later row wins.
		if (srcList == null || srcList.size() <= 0) {
			return;
		}

		String chLstConstStr = null;
		HashMap<String, Integer> sdkChanMap = new HashMap<String, Integer>();
		CSplitBlob spServices = mCiplSession.show("service");
		if (spServices != null) {
			int nChCnt = spServices.getNumberRows();

			Log.i(TAG, "service count is " + nChCnt);
			for (int i = 0; i < nChCnt; i++) {
				try {
					chLstConstStr = spServices.getItem(i, 4);
					if (chLstConstStr != null && !chLstConstStr.isEmpty()) {
						sdkChanMap.put(chLstConstStr, i);
					} else {
						Log.i(TAG, "chLstConstStr is NULL, " + spServices.getRow(i));
					}
				}catch (Exception e){}
			}
		}
		int srcChCnt = srcList.size();
		ChannelInfo srcChItem = null;
		String chinfoKey = null;
		Integer idValue = -1;
		for (int i = 0; i < srcChCnt; i++) {
			try {
				srcChItem = srcList.get(i);
				chinfoKey = srcChItem.chLstConstInfo;
				idValue = sdkChanMap.get(chinfoKey);
				if (idValue != null && idValue.intValue() >= 0) {
					srcChItem.channelId = idValue;
				}
			}catch (Exception e){}
		}
	}

	/**
	 * Reads column 6 of the service row at cinfo.channelId; the id must be a valid row of the
	 * current service table.
	 */
	public String getChannelCAType(ChannelInfo cinfo) {
		String caType = CIPL_SERVICE_CA_FLG_Unknown;

		CSplitBlob spServices = mCiplSession.show("service");
		if (spServices != null) {
			caType = spServices.getItem(cinfo.channelId, 6);
		}

		return caType;
	}

	/**
	 * Returns the stored service text of the item at position, or null when the list is absent or
	 * the position is out of range.
	 */
	public String getChannelUrl(int position){
		String mrl = null;

		if (chlistPctv == null || chlistPctv.size() == 0 || position < 0 || position >= chlistPctv.size()) {
			mrl = null;

		}else {
			mrl = chlistPctv.get(position).chLstConstInfo;
		}

		return mrl;
	}

	/**
	 * Creates the database helper on first use; each channel-table method calls this before
	 * opening a handle.
	 */
	private void InitChDb(){
		if (mDatebase == null) {
			mDatebase = new MyDatebase(mAppContext);
		}
	}

	private String getChTable(){

		if (mChDBTable == null) {
			mChDBTable = new String("channel_list");
		}

		return mChDBTable;
	}

	/**
	 * Inserts one channel row with bound arguments, so names with quotes need no escaping, then
	 * closes the writable handle.
	 */
	public void addCh2Db(String name, int id, String constInfo, String freq, String lcn) {
		String sql_str = "";

		sql_str = "insert into " + getChTable() + " (channel_name,id,channel_const_info,channel_hz,channel_lcn)" + "values (?,?,?,?,?)";
		Log.i(TAG, "addCh2Db:" + sql_str + "(" + name + ", " + id + ", " + constInfo + ", " + freq + ", " + lcn + ")");

		InitChDb();

		SQLiteDatabase db = mDatebase.getWritableDatabase();

		db.execSQL(sql_str, new Object[] { name, id, constInfo, freq, lcn });

		db.close();
	}
	
	/**
	 * Deletes all rows but keeps the table.
	 */
	public void dropChDb(){
		InitChDb();
		SQLiteDatabase db = mDatebase.getWritableDatabase();
		if (db == null) {
			return;	
		}
		db.delete(getChTable(), null, null);
		db.close();
	}
	

	/**
	 * Builds the channel list from the channel_list table when its row count equals the session's
	 * service count and is not zero. Otherwise the table is emptied and refilled from the session,
	 * skipping services whose column-4 text is empty. Either way the current service index is read
	 * into mCurrChID before the handles close.
	 */
	private ArrayList<ChannelInfo> createChannelListPctv() {

		int nServiceCountInDb = 0;
		int nChCnt = 0;
		ArrayList<ChannelInfo> targetList = new ArrayList<ChannelInfo>();

		InitChDb();
		SQLiteDatabase db = mDatebase.getReadableDatabase();
		String str_sql = "select * from " + getChTable();
		Cursor cursor = db.rawQuery(str_sql, null);

		nServiceCountInDb = cursor.getCount();

		// compare service count in sdk with in db 
		CSplitBlob sbServices = mCiplSession.show("service");
		if (sbServices != null) {
			nChCnt = sbServices.getNumberRows();
		}
		
		Log.i(TAG, "nServiceCountInDb = " + nServiceCountInDb + ", nChCnt = " + nChCnt);
		boolean bMatch = true;
		// A count mismatch is taken as a stale table; the refill below writes session row indexes
		// as ids.
		if (nServiceCountInDb != nChCnt) {
			bMatch = false;
			Log.d(TAG, "database is broken, reset it");
			dropChDb();
		}
		
		// A zero count on both sides also reaches the refill branch, which then adds nothing.
		if (nServiceCountInDb != 0 && bMatch) {

			while (cursor.moveToNext()) {
				Log.d(TAG, "==============================>" + cursor.getString(0));
				Log.d(TAG, "==============================>" + cursor.getString(1));
				ChannelInfo chLstItem = new ChannelInfo();

				chLstItem.channelName = cursor.getString(0);
				chLstItem.channelId = cursor.getInt(1);
				chLstItem.chLstConstInfo = (cursor.getString(2));
				chLstItem.channelHz = (cursor.getString(3));
				chLstItem.channelLcn = (cursor.getString(4));

				targetList.add(chLstItem);
			}
			
		} else {

			// parse service info and update to db
			if (sbServices != null) {

				String chLstConstStr = null;
				int preMajorNum = 0;
				int subCount = 0;
				
				for (int i = 0; i < nChCnt; i++) {

					ChannelInfo chLstItem = new ChannelInfo();
					chLstItem.channelName = (sbServices.getItem(i, 1));
					chLstItem.channelId = i;
					chLstConstStr = sbServices.getItem(i, 4);

					// A skipped service gets no row and no list entry, but the other items keep
					// their session row index as channelId.
					if (chLstConstStr == null || chLstConstStr.isEmpty()) {
						Log.i(TAG, "chLstConstStr is NULL, " + sbServices.getRow(i));		
						continue;
					}
					// channelHz is the third field, so the service text needs at least three
					// "/"-separated parts.
					String[] strArr = chLstConstStr.split("/");
					chLstItem.chLstConstInfo = (chLstConstStr);
					chLstItem.channelHz = (strArr[2]);

					String lcn = sbServices.getItem(i, 7);
					// Format 0 keeps the session's LCN text; any format other than 0 or 1 leaves
					// channelLcn empty.
					int lcnFormat = CustomerConfig.getLCNFormat();
					if (lcnFormat == 0) {
						chLstItem.channelLcn = lcn;
					} else if (lcnFormat == 1) {

						// With LCN format 1, services are renumbered by their major number. The
						// first service of a major gets just the major number, and later ones get
						// "major.count". For example, "7.1", "7.3", "8.1" become "7", "7.1", "8".
						// The counter resets only when the major differs from the previous row, so
						// services with the same major must be adjacent. A lcn value with a
						// non-numeric first part is kept as it is.
						try {
							int major = Integer.valueOf(lcn.split("\\.")[0]);
							if (major != preMajorNum) {
								preMajorNum = major;
								subCount = 0;
							}
							if (subCount == 0) {
								chLstItem.channelLcn = String.valueOf(major);
							} else {
								chLstItem.channelLcn = major + "." + subCount;
							}
							subCount++;
						} catch (NumberFormatException e) {
							chLstItem.channelLcn = lcn;
						}
						Log.i(TAG, String.format("lcn:[%s] -> [%s]", lcn, chLstItem.channelLcn));
					}	
					Log.i(TAG, "lcn is " + chLstItem.channelLcn);

					// Each row is inserted through addCh2Db, which opens and closes its own
					// writable database handle; a broken table was emptied above.
					addCh2Db(chLstItem.channelName, i, chLstItem.chLstConstInfo, chLstItem.channelHz, chLstItem.channelLcn);
					
					targetList.add(chLstItem);
				}
			}

		}
		
		//record value of service index
		mCurrChID = mCiplSession.getValue("cservice");
		
		// Both branches end here, so the cursor and readable handle are closed even after a
		// refill.
		cursor.close();
		db.close();

		return targetList;
	}

	/**
	 * Only CH_LIST is handled and other types return null; the list is built once and reused until
	 * updateDataPctv.
	 */
	public ArrayList<ChannelInfo> loadDataPctv(int type) {

		ArrayList<ChannelInfo> target = null;

		switch (type) {
			case CH_LIST:
				if (null == chlistPctv) {
					chlistPctv = createChannelListPctv();
				}
				target = chlistPctv;
				break;
			default:
				break;
		}

		return target;
	}

	/**
	 * Rebuilds the channel list whatever type is given, emptying the old list object first.
	 */
	public ArrayList<ChannelInfo> updateDataPctv(int type){

		if (null != chlistPctv) {
			chlistPctv.clear();
			chlistPctv = null;
		}

		chlistPctv = createChannelListPctv();

		return chlistPctv;
	}

	// to get channel id from list
	public int getChannelIdFromPctvListByPos(int position) {
		// An absent list or an out-of-range position gives 0; for example position 3 in a 3-item
		// list returns 0.
		return (chlistPctv == null || chlistPctv.size() == 0 || position < 0 || position >= chlistPctv.size()) ? 0 : chlistPctv.get(position).channelId;
	}

	// to get play or selected position from list by channel id
	public int getPosFromPctvListByChannelId(int channelId) {

		// An absent or empty list gives 0, while a channelId not found in the list gives -1.
		if (chlistPctv == null || chlistPctv.size() == 0) {
			return 0;

		}else {
			for (int i = 0; i < chlistPctv.size(); i++) {
				if (channelId == chlistPctv.get(i).channelId) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Returns a cached list for the type, building it through createList on first use;
	 * ALL_MEDIA_LIST and unknown types return mediafiles itself.
	 */
	public ArrayList<String> loadData(int type) {

		ArrayList<String> target = mediafiles;

		switch (type) {
		case CH_LIST:
			if (chlist == null) {
				chlist = createList(CH_LIST);
			}
			target = chlist;
			break;
		case REGION_LIST:
			if (regionlist == null) {
				regionlist = createList(REGION_LIST);
			}
			target = regionlist;
			break;
		case ALL_MEDIA_LIST:
			target = mediafiles;
			break;
		case AUDIO_LIST:
			if (audiolist == null) {
				audiolist = createList(AUDIO_LIST);
			}
			target = audiolist;
			break;
		case VIDEO_LIST:
			if (videolist == null) {
				videolist = createList(VIDEO_LIST);
			}
			target = videolist;
			break;
		case PICTURE_LIST:
			if (piclist == null) {
				piclist = createList(PICTURE_LIST);
			}
			target = piclist;
			break;
		default:
			break;
		}
		Log.d(TAG, "load Taget List: " + target);
		return target;
	}

	/**
	 * Only CH_LIST is rebuilt; the media lists stay as first built, even after getFileList added
	 * files.
	 */
	public ArrayList<String> updateData(int type) {

		ArrayList<String> target = mediafiles;
		switch (type) {
		case CH_LIST:
			chlist = null;
			chlist = createList(CH_LIST);
			target = chlist;
			break;

		case ALL_MEDIA_LIST:
			target = mediafiles;
			break;

		default:
			break;
		}

		return target;
	}

	/**
	 * Sets the list and start index the navigation methods use. The index is not checked here;
	 * getCurrentItem returns null while it is out of range.
	 */
	public void setTargetPlayList(int targetListType, int itemIndex) {
		Log.d(TAG, "setTargetPlayList:  Type= " + targetListType + " Idx= "
				+ itemIndex);
		mCurrentItemIndex = itemIndex;
		mTargetPlayList = mediafiles;
		switch (targetListType) {
		case ALL_MEDIA_LIST:
			mTargetPlayList = mediafiles;
			break;
		case AUDIO_LIST:
			mTargetPlayList = audiolist;
			break;
		case VIDEO_LIST:
			mTargetPlayList = videolist;
			break;
		case PICTURE_LIST:
			mTargetPlayList = piclist;
			break;
		case CH_LIST:
			mTargetPlayList = chlist;
			break;
		case REGION_LIST:
			mTargetPlayList = regionlist;
			break;
		default:
			break;
		}
	}

	public int getTotalItemCount() {
		Log.d(TAG, "getTotalItemCount: " + mTargetPlayList.size());
		return mTargetPlayList.size();
	}

	/**
	 * Returns null without moving the index when no list is set or the index is out of range.
	 */
	public String getCurrentItem() {
		String target = null;
		if (mTargetPlayList != null && mCurrentItemIndex >= 0
				&& mCurrentItemIndex < mTargetPlayList.size()) {
			Log.d(TAG, "getCurrentItem: "
					+ mTargetPlayList.get(mCurrentItemIndex));
			target = mTargetPlayList.get(mCurrentItemIndex);
		}
		return target;
	}

	/**
	 * In order mode the index wraps from the last item to 0. An empty list has no next item.
	 */
	public String getNextItem() {
		String target = null;
		if (mTargetPlayList != null && !mTargetPlayList.isEmpty()) {

			if (mPlayListState == PL_PLAY_ORDINAL) {
				// Example with 3 items: index 2 moves to 0. Random mode may pick the same index
				// again.
				mCurrentItemIndex = ((mCurrentItemIndex + 1) < mTargetPlayList
						.size()) ? (mCurrentItemIndex + 1) : 0;
			} else if (mPlayListState == PL_PLAY_RANDOM) {
				mCurrentItemIndex = mRandom.nextInt(mTargetPlayList.size());
			}

			Log.d(TAG, "getNextItem: "
					+ mTargetPlayList.get(mCurrentItemIndex));
			target = mTargetPlayList.get(mCurrentItemIndex);
		}
		return target;
	}

	/**
	 * In order mode the index wraps from 0 to the last item. An empty list has no previous item.
	 */
	public String getPrevItem() {
		String target = null;
		if (mTargetPlayList != null && !mTargetPlayList.isEmpty()) {

			if (mPlayListState == PL_PLAY_ORDINAL) {
				// Example with 3 items: index 0 moves to 2.
				if (mCurrentItemIndex == 0) {
					mCurrentItemIndex = mTargetPlayList.size() - 1;
				} else {
					mCurrentItemIndex--;
				}
			} else if (mPlayListState == PL_PLAY_RANDOM) {
				mCurrentItemIndex = mRandom.nextInt(mTargetPlayList.size());
			}

			Log.d(TAG, "getPrevItem: "
					+ mTargetPlayList.get(mCurrentItemIndex));

			target = mTargetPlayList.get(mCurrentItemIndex);
		}
		return target;
	}

	public int getCurrentItemIndex() {

		return mCurrentItemIndex;
	}

	/**
	 * Returns the text from the last dot on, so "clip.mp4" gives ".mp4"; a name without a dot
	 * gives null.
	 */
	public static String getFileExtName(String file) {
		int pos = file.lastIndexOf(".", file.length() - 1);
		String extName = null;

		if (pos == -1) {
			Log.d(TAG, "get file extName Error!");
		} else {
			extName = file.substring(pos);
		}

		return extName;
	}

	/**
	 * Resolves once: the first other storage volume holding the fixed dummy folder built below is
	 * used, otherwise the app's private files dir with a trailing separator. With no context it
	 * returns null and resolves again on a later call.
	 */
	public String getTVCachePath() {
		if (mTVCachePath == null && mAppContext != null) {
			String dummyPath;
			String[] storagePaths = getStoragePaths();
			if (storagePaths != null) {
				for (int i = 0; i < storagePaths.length; i++) {
					// look for an existing dummy cache dir on the other storage volumes
					if (!storagePaths[i].contains(getExternalStorageDirPath())) {
						dummyPath = storagePaths[i] + File.separator + "Soldalio" + File.separator + "Q2lkYW5h" + File.separator;
						File file = new File(dummyPath);
						file.exists();
						file.isDirectory();
						if (file.isDirectory()) {
							mTVCachePath = dummyPath;
							Log.i(TAG, "use TV cache dummy path: " + mTVCachePath);
							return mTVCachePath;
						}
					}
				}
			}

			// fall back to the app's private files dir
			File filesDir = mAppContext.getFilesDir();
			if (filesDir != null) {
				mTVCachePath = filesDir.getAbsolutePath() + File.separator;
			}

			Log.d(TAG, "TV Cache path : " + mTVCachePath);
		}
		return mTVCachePath;
	}

	/**
	 * Resolves once: <mTVCenterDir>rec/, or <storage>/rec/ when that is empty, with ".rec" in
	 * place of "rec" when CustomerConfig.HideRecordDirectory() is true. Later changes to
	 * mTVCenterDir or the hide setting do not move it; bSurroundWithQuotes wraps the result in
	 * double quotes.
	 */
	public String getRecordDir(boolean bSurroundWithQuotes) {
		String strRecDir = new String("rec");
		if (CustomerConfig.HideRecordDirectory()) {
			strRecDir = new String( ".rec");
		}
		
		if (mRecordingDir.equals("")) {

			if (mTVCenterDir.equals("")) {
				
				mRecordingDir = getExternalStorageDirPath() + "/"+ strRecDir +"/";
			} else {
				mRecordingDir = mTVCenterDir + strRecDir +"/";
			}
		}
		Log.d(TAG, "Recording directory is : " + mRecordingDir);
		return bSurroundWithQuotes ? "\"" + mRecordingDir + "\""
				: mRecordingDir;
	}

	/**
	 * rec_tn.db lives in the TV cache dir, not beside the recordings.
	 */
	public String getRecordDBDir() {
		return getTVCachePath();
	}

	/**
	 * Resolves once like getRecordDir, giving <mTVCenterDir>snap/ or <storage>/snap/.
	 */
	public String getSnapDir(boolean bSurroundWithQuotes) {
		if (mSnapshotDir.equals("")) {

			if (mTVCenterDir.equals("")) {
				mSnapshotDir = getExternalStorageDirPath() + "/" + "snap" + "/";
			} else {
				mSnapshotDir = mTVCenterDir + "snap" + "/";
			}
		}
		Log.d(TAG, "mSnapshotDir directory is : " + mSnapshotDir);
		return bSurroundWithQuotes ? "\"" + mSnapshotDir + "\""
				: mSnapshotDir;
	}

	/**
	 * Resolves once like getRecordDir, giving <mTVCenterDir>tncache/ or <storage>/tncache/.
	 */
	public String getTNCacheDir(boolean bSurroundWithQuotes) {
		if (mThumbnailCacheDir.equals("")) {

			if (mTVCenterDir.equals("")) {
				mThumbnailCacheDir = getExternalStorageDirPath() + "/" + "tncache"
						+ "/";
			} else {
				mThumbnailCacheDir = mTVCenterDir + "tncache" + "/";
			}
		}
		Log.d(TAG, "mThumbnailCacheDir directory is : " + mThumbnailCacheDir);
		return bSurroundWithQuotes ? "\"" + mThumbnailCacheDir + "\""
				: mThumbnailCacheDir;
	}

	/**
	 * Finds the first "key=value" item whose text before the first '=' equals key and returns the
	 * text after it; {"a=1", "b=2"} with key "b" gives "2". Null or empty input, or no matching
	 * key among items of that form, gives null.
	 */
	public static String getBlobValue(String[] blob, String key) {
		String result = null;
		if ((blob == null) || (blob.length <= 0) || (key == null)
				|| key.equals(""))
			return result;

		String item, prefix;
		int blobCnt = blob.length;
		for (int i = 0; i < blobCnt; i++) {
			item = blob[i];
			prefix = item.substring(0, item.indexOf('='));
			if (prefix != null && prefix.equals(key)) {
				return item
						.substring(item.indexOf('=') + 1, item.length());
			}
		}

		return result;
	}

	/**
	 * Reads the stream to its end, closes it and returns the bytes decoded with the platform
	 * default charset. A read error ends the loop quietly and returns what was read so far; a null
	 * stream gives null.
	 */
	public static String readTextFile(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		return outputStream.toString();
	}

	/**
	 * Writes the preset flag, and the country and region only when isPreset is true; turning
	 * preset off keeps the old ids stored, but the getters then return 0.
	 */
	public static void setPresetCH(Context context, boolean isPreset,
			int countryID, int regionID) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putBoolean(PREF_USE_PRESET_CH, isPreset);

			if (isPreset) {
				editor.putInt(PREF_PRESET_COUNTRY, countryID);
				editor.putInt(PREF_PRESET_REGION, regionID);
			}

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isUsePreset(Context context) {
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		return sysPref.getBoolean(PREF_USE_PRESET_CH, false);
	}

	/**
	 * Returns the stored country id only while the preset flag is on, else 0.
	 */
	public static int getPresetCountry(Context context) {
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);

		if (sysPref.getBoolean(PREF_USE_PRESET_CH, false) == true) {
			return sysPref.getInt(PREF_PRESET_COUNTRY, 0);
		}

		return 0;
	}

	/**
	 * Same rule as getPresetCountry, for the region id.
	 */
	public static int getPresetRegion(Context context) {
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		if (sysPref.getBoolean(PREF_USE_PRESET_CH, false) == true) {
			return sysPref.getInt(PREF_PRESET_REGION, 0);
		}

		return 0;
	}

	public static void setAudioTrackSetting(Context context,
			String strAudioTrack) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putString(PREF_AUDIO_TRACK, strAudioTrack);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to "STEREO" until setAudioTrackSetting has stored a value.
	 */
	public static String getAudioTrackSetting(Context context) {
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		String strAudioTrack = sysPref.getString(PREF_AUDIO_TRACK, "STEREO");
		return strAudioTrack;
	}

	public static void setSubtitleSetting(Context context, int nIndex) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putInt(PREF_SUBTITLE_IDX, nIndex);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The default depends on CustomerConfig.disableSubtitle(): -1 when it is true, 0 otherwise; a
	 * stored value wins either way.
	 */
	public static int getSubtitleSetting(Context context) {
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);

		int nSelectedIndex = 0;

		if (CustomerConfig.disableSubtitle()) {
			nSelectedIndex = sysPref.getInt(PREF_SUBTITLE_IDX, -1);
		} else {
			nSelectedIndex = sysPref.getInt(PREF_SUBTITLE_IDX, 0);
		}

		return nSelectedIndex;
	}

	private static final String PREF_IS_APP_FIRST_RUN = "is_app_first_run";

	/**
	 * True until setAppFirstRunFlag runs, and true again after restoreDefaultSetting clears the
	 * file.
	 */
	public static boolean isAppFirstRun(Context context) {
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		boolean isAppFirstRun = sysPref.getBoolean(PREF_IS_APP_FIRST_RUN, true);
		return isAppFirstRun;
	}

	public static void setAppFirstRunFlag(Context context) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putBoolean(PREF_IS_APP_FIRST_RUN, false);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String PREF_SCAN_CHANNEL_CNT = "scaned_channel_cnt";

	/**
	 * A negative stored count reads as 0, and the setter also stores a negative as 0.
	 */
	public static int getScanedChannelCntFromPref(Context context) {

		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		int ret = sysPref.getInt(PREF_SCAN_CHANNEL_CNT, 0);
		if (ret < 0)
			ret = 0;

		return ret;
	}

	public static void setScanedChannelCntToPref(Context context, int cnt) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putInt(PREF_SCAN_CHANNEL_CNT, cnt < 0 ? 0 : cnt);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String PREF_IS_MUTE = "is_mute";

	/**
	 * Only 0 and 1 are valid; any other value read or written becomes 0.
	 */
	public static int getMuteInPref(Context context) {

		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		int ret = sysPref.getInt(PREF_IS_MUTE, 0);
		if (ret < 0 || ret > 1)
			ret = 0;

		return ret;
	}

	public static void setMuteInPref(Context context, int mute) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putInt(PREF_IS_MUTE, (mute < 0 || mute > 1) ? 0
					: mute);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String PREF_VOLUME_VALUE = "volume_value";

	/**
	 * Reads outside 1..99, including 0, come back as 50, which is also the default.
	 */
	public static int getVolumeInPref(Context context) {

		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		int ret = sysPref.getInt(PREF_VOLUME_VALUE, 50);
		if (ret <= 0 || ret > 99)
			ret = 50;

		return ret;
	}

	/**
	 * Values outside 0..99 are stored as 50; a stored 0 still reads back as 50.
	 */
	public static void setVolumeInPref(Context context, int volume) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putInt(PREF_VOLUME_VALUE,
					(volume < 0 || volume > 99) ? 50 : volume);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private static final String PREF_LIVING_CH_SORT_TYPE = "channelsort_type";

	/**
	 * Defaults to CiplContainer.ST_LCN.
	 */
	public static String getLivingChannelSortTypeInPref(Context context) {
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		String strSortType = sysPref.getString(PREF_LIVING_CH_SORT_TYPE,
				CiplContainer.ST_LCN);
		return strSortType;
	}

	public static void setLivingChannelSortTypeInPref(Context context,
			String channelSortType) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putString(PREF_LIVING_CH_SORT_TYPE, channelSortType);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String PREF_HOST_VERSION = "siano_host_version";
	/**
	 * Empty until setSianoHostVersionInPref has run; the constructor and createScanRegionList
	 * treat empty as not yet known.
	 */
	public static String getSianoHostVersionInPref(Context context) {

		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		String strVersion = sysPref.getString(PREF_HOST_VERSION, "");
		Log.i(TAG, "host version is " + strVersion);
		return strVersion;
	}

	/**
	 * Written by tunerVersionUpdated, so the next constructor run and createScanRegionList can
	 * read it.
	 */
	public static void setSianoHostVersionInPref(Context context, String strVersion) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			Log.i(TAG, "set siano host version to pref: " + strVersion);
			editor.putString(PREF_HOST_VERSION, strVersion);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks a scan region from mScanChannelList, which must not be empty. A saved region name
	 * wins; with none saved, the first entry whose abbrCountry equals
	 * CustomerConfig.getDefaultRegion(), or the locale's country when that is empty, is taken, and
	 * no match falls back to index 0. Example: locale "DE" and nothing saved gives "Germany/DVBT",
	 * or "Germany/DVBT2" if mixed mode removed the DVBT entry.
	 */
	public ScanRegionItem getScanRegionInPref(Context context) {

		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
				Activity.MODE_PRIVATE);
		String sysCountry = context.getResources().getConfiguration().locale.getCountry();
		String strDefault = CustomerConfig.getDefaultRegion();
		int scanItemIndex = 0;
		String regionName = sysPref.getString("scan_item_region_name", "");
		String strCompare = sysCountry;
		
		if (!strDefault.equals("")) {
			strCompare = strDefault;
		}

		for (int i = 0; i < mScanChannelList.size(); i++) {
			if (regionName.equals("")) {
				if (mScanChannelList.get(i).abbrCountry.equalsIgnoreCase(strCompare)) {
				    scanItemIndex = i;
				    break;
				}
			} else {
				if (mScanChannelList.get(i).regionName.equals(regionName)) {
				    scanItemIndex = i;
				    break;
				}
			}
		}

		return mScanChannelList.get(scanItemIndex);
	}

	/**
	 * Saves the name only when it exists in mScanChannelList; an unknown name is logged and
	 * ignored, keeping the previous choice.
	 */
	public void setScanRegionInPref(Context context, String regionName) {
		Log.d(TAG, "setScanRegionInPref+" + regionName);

		int index = -1;
		for (int i = 0; i < mScanChannelList.size(); i++) {
			if (mScanChannelList.get(i).regionName.equals(regionName)) {
				index = i;
				break;
			}
		}

		if (index < 0) {
			Log.d(TAG, "Wrong scan item to save.");
			return;
		}

		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putString("scan_item_region_name", regionName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens rec_tn.db in the TV cache dir once and shares the handle through mRecTnDB. If the dir
	 * is not writable it returns null without caching, so a later call tries again. On open it
	 * creates pctv_record_list if needed, adds the description column to a table without it, and
	 * removes rows whose recording file no longer exists.
	 */
	public SQLiteDatabase openRecoredFileDB() {
		
		if(mRecTnDB != null){
			return mRecTnDB;
		}else {
			SQLiteDatabase sqldb = null;
			String DBpath = getRecordDBDir() + "rec_tn.db";
			File file = new File(getRecordDBDir());
			if (!file.canWrite()){
				return sqldb;
			}
			sqldb = SQLiteDatabase.openOrCreateDatabase(DBpath,null);
			sqldb.execSQL("CREATE TABLE IF NOT EXISTS pctv_record_list ("
					+ "filepath TEXT PRIMARY KEY, description TEXT NOT NULL, duration TEXT NOT NULL, "
					+ "tnpath TEXT NOT NULL, tnratio FLOAT NOT NULL, tnblob BLOB)");
			Cursor cursor = sqldb.rawQuery("SELECT * FROM pctv_record_list LIMIT 0", null);
			// SQLite only allows adding a NOT NULL column with a non-null default, hence the empty
			// default.
			if (null == cursor || -1 == cursor.getColumnIndex("description")) {
				// add the description column to a table created without it
					sqldb.execSQL("ALTER TABLE pctv_record_list ADD COLUMN description TEXT NOT NULL DEFAULT \"\";");
			}
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
			// Runs once per open, on the new handle, before it is shared.
			cleanupRecordFileDB(sqldb);
			mRecTnDB = sqldb;
			return sqldb;
		}		
	}

	/**
	 * Collects the paths of rows whose file no longer exists, closes the cursor, and only then
	 * deletes those rows, so no delete runs while the cursor is open. Each delete also drops the
	 * matching in-memory thumbnail entry.
	 */
	public void cleanupRecordFileDB(SQLiteDatabase sqldb) {
		if (sqldb == null) {
			return;
		}
		Cursor cursor = sqldb.rawQuery("SELECT * FROM pctv_record_list", null);

		if (null == cursor) {
			return;
		}

		if (cursor.moveToFirst()) {
			String strPath = null;
			int nIndex = -1;
			int nCount = cursor.getCount();
			File file = null;
			List<String> files = new ArrayList<String>();

			nIndex = cursor.getColumnIndex("filepath");

			for (int i = 0; i < nCount; i++) {
				if (cursor != null && cursor.getPosition() != -1) {
					strPath = cursor.getString(nIndex);
					if (null != strPath && !strPath.equals("")) {
						file = new File(strPath);
						if (!file.exists()) {
							files.add(strPath);
						}
					}
				}

				if (cursor.isLast()) {
					break;
				} else {
					cursor.move(1);
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			for (int j = 0; j < files.size(); j++) {
				deleteTNInfoFromDB(sqldb, files.get(j));
			}
		} else {
			cursor.close();
		}
	}

	/**
	 * Closes the shared handle and clears it, so the next openRecoredFileDB reopens the file and
	 * repeats its setup.
	 */
	public static void closeRecordFileDB() {
		if (mRecTnDB != null) {
			mRecTnDB.close();
			mRecTnDB = null;
		}
	}

	/**
	 * Inserts a row without tnblob, which updateTNBlobToDB can fill. A second insert for the same
	 * filepath breaks the primary key, throws, and returns false.
	 */
	public static boolean insertTNInfoToDB(SQLiteDatabase db,
			RecordFileInfo rfi, float ratio) {
		boolean saved = false;
		try {
			db.execSQL("insert into pctv_record_list(filepath, description, duration, "
					+ "tnpath, tnratio) values(?,?,?,?,?)",
					new Object[] { rfi.filePath, rfi.description, rfi.durTime, 
					rfi.thumbnailPath, Float.valueOf(ratio) });			
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saved;
	}

	/**
	 * True only when a row exists and its tnblob is not null; any exception gives false.
	 */
	public static boolean containsTNBlobInDB(SQLiteDatabase db, String filepath) {
		boolean ret = false;

		try {
			Cursor cs = db.rawQuery(
					"select tnblob from pctv_record_list where filepath=?", new String[] { filepath });
			if (null != cs && cs.getCount() > 0 && cs.getColumnCount() > 0) {
				cs.moveToFirst();
				int cId;
				cId = cs.getColumnIndexOrThrow("tnblob");
				if (cId >= 0) {
					if (!cs.isNull(cId)) {
						ret = true;
					} else {
						ret = false;
					}
				}
			}
			if (cs != null) {
				cs.close();
			}

		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * True when a row has this filepath; exceptions give false.
	 */
	public static boolean containsInDB(SQLiteDatabase db, String filepath) {
		boolean ret = false;

		try {
			Cursor cs = db.rawQuery(
					"select * from pctv_record_list where filepath=?", new String[] { filepath });
			if (null != cs && cs.getCount() > 0) {
				ret = true;
			}

			if (cs != null) {
				cs.close();
			}

		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * Looks in the in-memory cache first, matching the path without regard to case, then in the
	 * table. No row or a null blob returns null. A blob that does not decode removes the whole
	 * row; the info returned then has a null bitmap and is cached too.
	 */
	public static ImageLoader.thumbnaiInfo getTNInfoFromDB(SQLiteDatabase db, String filepath)
			throws Exception {
		Bitmap bitRet = null;
		byte tnBlob[] = null;
		String duration = null;
		ImageLoader.thumbnaiInfo tbInfo = null;
		tbInfo = tbInfoList_findItem(filepath);
		
		if (tbInfo == null) {
			Cursor cs = db.rawQuery("select duration, tnblob from pctv_record_list where filepath=?",
					new String[] { filepath });
			if (cs != null) {
				if (cs.getCount() > 0 && cs.getColumnCount() > 0) {
					cs.moveToFirst();
					int cId;
					cId = cs.getColumnIndexOrThrow("tnblob");
					if (cId >= 0) {
						tnBlob = cs.getBlob(cId);
					}
					cId = cs.getColumnIndexOrThrow("duration");
					if (cId >= 0) {
						duration = cs.getString(cId);
					}
				}
				cs.close();
			}
			if (tnBlob == null) {
				return null;
			}
			
			bitRet = BitmapFactory.decodeByteArray(tnBlob, 0, tnBlob.length);
			if (null == bitRet){
				db.delete("pctv_record_list", "filepath = ?",
						new String[] { filepath });
				Log.e(TAG, "something wrong, we should clear pctv_record_list one time");
				
			}
			
			ImageLoader.thumbnaiInfo ret = new ImageLoader.thumbnaiInfo();
			ret.mBitmap = bitRet;
			ret.mDuration = ((duration == null) ? "" : duration);
			ret.mPath = filepath;
			tbInfoList_addItem(ret);
			tbInfo = ret;
		}
		
		return tbInfo;
	}

	/**
	 * Decodes an image file in two passes: bounds first, then with a sample size that keeps it
	 * near nResolution pixels. With blDelete the file is deleted afterwards even when decoding
	 * failed; a file that does not exist gives null.
	 */
	public static Bitmap createThumbnailFromFile(String strFile, int nResolution, boolean blDelete) {

		File bmpfile = new File(strFile);
		Bitmap bitmap = null;
		int nScale = 0;
		if (bmpfile.exists()) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// This pass only fills outWidth and outHeight; no pixels are decoded.
				BitmapFactory.decodeFile(strFile, opts);
				
				nScale = computeSampleSize(opts, -1, nResolution);
				opts.inSampleSize = nScale;
				Log.i(TAG, "Thumbnail --> Sample Size = " + nScale);
				
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(strFile, opts);
			} catch (Exception e) {
				bitmap = null;
				e.printStackTrace();
			}
		}
		
		if (blDelete) {
			bmpfile.delete();
		}
		
		return bitmap;
	}

	/**
	 * Produces a thumbnail for a recording. If the row has no tnpath, MainActivity is asked to
	 * open the source. The call then blocks on task until it is notified, and reads the result from
	 * mTS2ThumbnailMap. If tnpath is set, the image file is decoded and then deleted. A missing
	 * row keeps ratio at 1.6.
	 */
	public static ImageLoader.thumbnaiInfo getTNPathToDecode(Context context, SQLiteDatabase db,
			String tsPath, ImageLoader.ThumbnailTask task) throws Exception {
		Bitmap bitmap = null;
		String tnPath = null;
		String duration = null;
		// Used when the row is absent; scaleBitmap then fits a 1.6 width-to-height shape.
		float ratio = 1.6f;
		boolean ret;
		Cursor cs = db.rawQuery("select duration, tnpath, tnratio from pctv_record_list where filepath=?",
				new String[] { tsPath });
		if (cs != null) {
			if (cs.getCount() > 0 && cs.getColumnCount() > 0) {
				cs.moveToFirst();

				int cId;
				cId = cs.getColumnIndexOrThrow("tnpath");
				if (cId >= 0) {
					tnPath = cs.getString(cId);
				}
				cId = cs.getColumnIndexOrThrow("duration");
				if (cId >= 0) {
					duration = cs.getString(cId);
				}
				cId = cs.getColumnIndexOrThrow("tnratio");
				if (cId >= 0) {
					ratio = cs.getFloat(cId);
				}
			}
			cs.close();
		}

		// Cleared here, so only a setGetThumbnailTimeout(true) made during this call brings in the
		// placeholder below.
		mGetThumbnailTimeout = false;
		Log.d(TAG, "[getTNPathToDecode] tnPath: " + tnPath);
		
		if (tnPath == null || tnPath.isEmpty()){
			
//**************************Native Generate thumbnail************************************************/
			if (context != null && context instanceof MainActivity) {
				((MainActivity) context).mIsThumbnaiStarted = true;
			}
		
			// The monitor on task must be held for task.wait(), and the notifier must use the same
			// object.
			synchronized (task) {
				if (context != null && context instanceof MainActivity) {
					
					ret = false;
					
					File file = new File(tsPath);
					if (file.exists()) {
						// No request is sent for a path that does not exist, and then no wait
						// happens.
						ret = ((MainActivity) context).sendMsgOpenSourceForTN(tsPath, task);
					}
					
					if (ret) {
						try {
							// Blocks until another thread calls notify on task; the monitor is
							// released while waiting.
							task.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						try {
							DataContainer dataContainer = DataContainer.getInstance(context);
							HashMap<String,DataContainer.RecordFileInfo> ts2tnMap = dataContainer.mTS2ThumbnailMap;
							
							if (ts2tnMap != null) {
								
								DataContainer.RecordFileInfo rfInfo = ts2tnMap.get(tsPath);
								if (rfInfo != null && rfInfo.thumbnailPath != null) {
									// The map entry carries the thumbnail as Base64 text in
									// thumbnailPath and the duration in durTime.
									byte[] bmp = Base64.decode(rfInfo.thumbnailPath, Base64.DEFAULT);
									bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
									duration = rfInfo.durTime;
								}
								
								// The entry is removed once read, so each result is used by one
								// call.
								if (rfInfo != null) {
									ts2tnMap.remove(tsPath);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					((MainActivity) context).mIsThumbnaiStarted = false;		
				}
			}
			
		}else {
			File bmpfile = new File(tnPath);
			if (bmpfile.exists()) {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(tnPath, opts);
					// Limits the decoded image to about 64*1024 pixels. Example: a 1920x1080 file
					// gives sample size 8 and decodes to 240x135.
					int nScale = computeSampleSize(opts, -1, 64 * 1024);
					opts.inSampleSize = nScale;

					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(tnPath, opts);
				} catch (Exception e) {
				}
			}
			// The image file is deleted after decoding, whether or not it decoded.
			bmpfile.delete();
		}	
		
		if (bitmap == null) {
			// Without a bitmap and with the flag still false, the result carries a null bitmap.
			if (mGetThumbnailTimeout) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_thumbnail);
			}
		}
		
		ImageLoader.thumbnaiInfo result = new ImageLoader.thumbnaiInfo();
		// scaleBitmap recycles the decoded bitmap when it makes a resized copy.
		result.mBitmap = scaleBitmap(bitmap, ratio);
		result.mDuration = duration;

		return result;
	}

	/**
	 * Stores the bitmap as PNG, for which the quality value 80 has no effect, together with the
	 * duration. A null bitmap writes nothing and returns false; an update that matches no row
	 * still returns true.
	 */
	public static boolean updateTNBlobToDB(SQLiteDatabase db, String filepath,
			String duration, Bitmap bitmap) throws Exception {
		ByteArrayOutputStream out = null;

		boolean ok = false;
		
		if (bitmap != null) {
			
			try {
				out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
				
				ContentValues cv = new ContentValues();
				cv.put("tnblob", out.toByteArray());
				cv.put("duration", duration);
				db.update("pctv_record_list", cv, "filepath = ?", new String[] { filepath });
				Log.i(TAG, "update tnblob && duration to db, duration: " + duration);
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
			}		
		}

		return ok;
	}

	/**
	 * Returns the stored tnpath, or "" when there is no row or the value is null.
	 */
	public static String getTNPathFromDb(SQLiteDatabase db, String tspath)
			throws Exception {
		String result = null;
		Cursor cs = db.rawQuery(
				"select tnpath from pctv_record_list where filepath=?", new String[] { tspath });
		int cId;
		if (cs != null) {
			if (cs.getCount() > 0 && cs.getColumnCount() > 0) {
				cs.moveToFirst();
				cId = cs.getColumnIndexOrThrow("tnpath");
				if (cId >= 0) {
					result = cs.getString(cId);
				}
			}
			cs.close();
		}
		if (result == null) {
			result = new String("");
		}
		return result;
	}

	/**
	 * Deletes the row and the in-memory cache entry; false only if an exception is thrown.
	 */
	public static boolean deleteTNInfoFromDB(SQLiteDatabase db, String filepath) {
		boolean saved = false;
		try {
			db.delete("pctv_record_list", "filepath = ?",
					new String[] { filepath });
			tbInfoList_deleteItem(filepath);
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saved;
	}

	/**
	 * Returns "" when there is no row for the path.
	 */
	public static String getRecordDescriptionFromDB(SQLiteDatabase db, String filepath) throws Exception {
		String ret = "";
		
		Cursor cs = db.rawQuery("select description from pctv_record_list where filepath=?",
				new String[] { filepath });
		if (cs != null) {
			if (cs.getCount() > 0 && cs.getColumnCount() > 0) {
				cs.moveToFirst();
				int cId;
				cId = cs.getColumnIndexOrThrow("description");
				if (cId >= 0) {
					ret = cs.getString(cId);
				}
			}
			cs.close();
		}
		return ret;
	}

	/**
	 * Same lookup as getRecordDescriptionFromDB for the duration column; "" when there is no row.
	 */
	public static String getRecordDurationFromDB(SQLiteDatabase db, String filepath) throws Exception {
		String ret = "";

		Cursor cs = db.rawQuery("select duration from pctv_record_list where filepath=?",
				new String[] { filepath });
		if (cs != null) {
			if (cs.getCount() > 0 && cs.getColumnCount() > 0) {
				cs.moveToFirst();
				int cId;
				cId = cs.getColumnIndexOrThrow("duration");
				if (cId >= 0) {
					ret = cs.getString(cId);
				}
			}
			cs.close();
		}
		return ret;
	}

	/**
	 * Resizes the bitmap to fit mThumbnailImageViewW x mThumbnailImageViewH using ratio as the
	 * source aspect ratio. A ratio of 0 or less falls back to the bitmap's own width/height. With
	 * the default 250x320 view, the target ratio is 0.78125. A source ratio of 1.6 takes the width
	 * branch and gives 250x156. A null bitmap returns null.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, float ratio)
			throws Exception {
		Bitmap resizeBmp = null;
		if (bitmap == null) {
			return null;
		}
		
		int sw = bitmap.getWidth();
		int sh = bitmap.getHeight();
		float scaleW = 1, scaleH = 1;
		float srcAspectRatio = ratio;
		if (srcAspectRatio <= 0) {
			srcAspectRatio = (float) sw / (float) sh;
		}
		
		int dstWidth = sw;
		int dstHeight = sh;
		float dstAspectRatio = (float) mThumbnailImageViewW / mThumbnailImageViewH;
		
		// Example with the 250x320 box: a ratio of 0.5 takes this branch and gives 160x320.
		if (srcAspectRatio < dstAspectRatio) {
			// scale to Height
			dstHeight = mThumbnailImageViewH;
			dstWidth = (int) (mThumbnailImageViewH * srcAspectRatio);
		} else {
			// scale to Width
			dstWidth = mThumbnailImageViewW;
			dstHeight = (int) (mThumbnailImageViewW / srcAspectRatio);
		}
		
		scaleW = ((float) dstWidth / (float) sw);
		scaleH = ((float) dstHeight / (float) sh);
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH);
		
		resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, sw, sh, matrix, true);
		if (resizeBmp != null) {
			Log.i(TAG, "src Aspec Ratio[" + srcAspectRatio + "],scaleW[" + scaleW + "],scaleH["
					+ scaleH + "],resizeBmp---->" + resizeBmp.getWidth() + "x"
					+ resizeBmp.getHeight());
		}
		
		// When createBitmap returned a new bitmap the source is recycled, so callers must not use
		// the bitmap they passed in afterwards.
		if ((resizeBmp != bitmap) && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		
		return resizeBmp;
	}
	
	/**
	 * Writes the static target box used by every later scaleBitmap call; equal values return
	 * early.
	 */
	public void setThumbnailViewSize(int width, int height) {
		
		if (mThumbnailImageViewW == width && mThumbnailImageViewH == height)
			return;
		
		mThumbnailImageViewW = width;
		mThumbnailImageViewH = height;
	}

	/**
	 * Adds only when no entry with the same path, ignoring case, is present; returns true even
	 * when it skipped the add.
	 */
	private static boolean tbInfoList_addItem(ImageLoader.thumbnaiInfo tbInfo){
		boolean result = true;
		ImageLoader.thumbnaiInfo item = null;
		
		if (mThumbnailInfoLst == null)
			return false;
		
		item = tbInfoList_findItem(tbInfo.mPath);
		if (item == null) {
			mThumbnailInfoLst.add(tbInfo);
		}
		
		return result;
	}
	
	/**
	 * Linear search on mPath ignoring case; a null path gives null.
	 */
	private static ImageLoader.thumbnaiInfo tbInfoList_findItem(String strFile) {
		if (mThumbnailInfoLst == null || strFile == null) {
			return null;
		}

		ImageLoader.thumbnaiInfo info;
		int iItemCount = mThumbnailInfoLst.size();
		for (int i = 0; i < iItemCount; i++) {
			info = mThumbnailInfoLst.get(i);
			if ((info.mPath).equalsIgnoreCase(strFile)) {
				return info;
			}
		}

		return null;
	}
	
	/**
	 * Removes the first entry with the path, ignoring case; false when none matched.
	 */
	private static boolean tbInfoList_deleteItem(String strFile) {
		boolean result = false;
		
		if (mThumbnailInfoLst == null || strFile == null) {
			return result;
		}

		ImageLoader.thumbnaiInfo tbInfo;
		int iItemCount = mThumbnailInfoLst.size();
		for (int i = 0; i < iItemCount; i++) {
			tbInfo = mThumbnailInfoLst.get(i);
			if ((tbInfo.mPath).equalsIgnoreCase(strFile)) {
				mThumbnailInfoLst.remove(i);
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Formats a millisecond count as clock text. Example: "65000" gives "01:05" and "3725000"
	 * gives "1:02:05"; 10 hours still format, but 11 or more give "--:--:--". Null or empty input
	 * gives "", and text that does not parse gives "--:--".
	 */
	public static String msecToTimeString(String timeMsStr) {
		String result = "";

		if (timeMsStr == null || timeMsStr.equals("")) {
			result = new String("");

		} else {
			int timeMs = -1;
			try {
				timeMs = Integer.parseInt(timeMsStr);

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (timeMs < 0) {
				result = new String("--:--");

			} else {
				int totalSeconds = timeMs / 1000;
				int seconds = totalSeconds % 60;
				int minutes = (totalSeconds / 60) % 60;
				int hours = totalSeconds / 3600;

				if (hours > 0) {
					if (hours > 10) {
						result = new String("--:--:--");

					} else {
						result = String.format("%d:%02d:%02d", hours, minutes,
								seconds);

					}
				} else {
					result = String.format("%02d:%02d", minutes, seconds);
				}
			}
		}

		return result;
	}

	/**
	 * Rounds the initial size up to a power of two when it is 8 or less, else up to a multiple of
	 * 8; so 6 becomes 8 and 13 becomes 16.
	 */
	public static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the smallest sample size that keeps width*height/size^2 within maxNumOfPixels;
	 * upperBound is the largest that keeps both sides at least minSideLength, or 128 without a
	 * side limit. Example: 1920x1080 with 65536 pixels gives ceil(sqrt(31.64)) = 6.
	 */
	private static int computeInitialSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// A pixel limit alone uses the lower bound, and any side limit uses the upper bound.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Returns "" when the context is null or the id cannot be read, so callers can test for an
	 * empty string.
	 */
	public static String getResString(Context con, int id) {
		String retStr = "";
		try {
			if (con != null)
				retStr = con.getResources().getString(id);

		} catch (Exception e) {

		}

		if (retStr == null) {
			retStr = new String("");
		}

		return retStr;
	}

	/**
	 * Returns 0, the value of fully transparent black, when the context is null or the lookup
	 * fails.
	 */
	public static int getResColor(Context con, int id) {
		int retColor = 0;

		try {
			if (con != null) {
				retColor = con.getResources().getColor(id);
			}
		} catch (Exception e) {

		}

		return retColor;
	}

	/**
	 * parse specific value from a string
	 * a string like "SignalStrength=31"
	 * we will get "31" from "SignalStrength="
	 */
	public static String parseExtraSignalInfo(String strSource, String strKey) {
		// Items are split on ";" and the key may appear anywhere inside an item, so "Strength"
		// also matches "SignalStrength=31". Example: "SignalStrength=31;Quality=80" with "Quality"
		// gives "80".
		String result = null;
		
		if (strSource == null || strKey == null) {
			return result;
		}
		
		String newKey = new String(strKey + "=");
		String[] strItems = strSource.split(";");
		String strTmp;
		
		for (int i=0; i<strItems.length; i++) {
			strTmp = strItems[i];
			int nIndex = strTmp.indexOf(newKey);
			if (nIndex >= 0) {
				result = strTmp.substring(nIndex + newKey.length());		
				return result;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns all text after the first "key=", with no splitting; "a=1;b=2" with key "a" gives
	 * "1;b=2". Null input or no match gives null.
	 */
	public static String parseString(String strSource, String strKey) {
		String result = null;
		
		if (strSource == null || strKey == null) {
			return result;
		}
		
		String newKey = new String(strKey + "=");
		int nIndex = strSource.indexOf(newKey);
		if (nIndex >= 0) {
			result = strSource.substring(nIndex + newKey.length());		
		}
		
		return result;
	}
	
	/**
	 * Returns the rest of the first array item containing "key="; an empty array or no match gives
	 * null.
	 */
	public static String parseString(String[] strSourceArray, String strKey) {
		String result = null;
		
		if (strSourceArray.length == 0 || strKey == null) {
			return result;
		}
		
		String newKey = new String(strKey + "=");
		String strTmp;
		
		for (int i=0; i<strSourceArray.length; i++) {
			strTmp = strSourceArray[i];
			int nIndex = strTmp.indexOf(newKey);
			if (nIndex >= 0) {
				result = strTmp.substring(nIndex + newKey.length());		
				return result;
			}
		}
		
		return result;
	}
	
	/**
	 * Deletes a file, or a folder after its contents depth first; delete results are not checked.
	 */
	public static void deleteDir(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				deleteDir(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * Resets to a first-run state: deletes the EPG cache under getTVCachePath, drops the cached
	 * channel list and every channel_list row, and clears every key in the preference file,
	 * including the saved region and host version. Recordings and rec_tn.db are left in place.
	 */
	public void restoreDefaultSetting(Context context) {
		String epgCache = getTVCachePath() + "EPG" + File.separator;
		Log.d(TAG, "epg Cache path : " + epgCache);
		File cacheDir = new File(epgCache);

		if (cacheDir.exists()) {
			if (cacheDir.isDirectory()) {
				deleteDir(cacheDir);
			}
		}

		if (null != chlistPctv) {
			chlistPctv.clear();
			chlistPctv = null;
		}

		dropChDb();

		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean needUpdateEPG() {
		return mNeedUpdateEPG;
	}

	/**
	 * Setting the flag to true also forgets which frequencies were parsed; false keeps the list.
	 */
	public void setUpdateEPG(boolean flag) {
		mNeedUpdateEPG = flag;
		if (mNeedUpdateEPG) {
			mEPGParsedFreqList.clear();
		}
	}
	
	/**
	 * Adds each frequency once; a repeat is ignored.
	 */
	public void addFreqToParsedList(String strFreq) {
		if (mEPGParsedFreqList != null && !mEPGParsedFreqList.contains(strFreq)) {
			mEPGParsedFreqList.add(strFreq);
			Log.i(TAG, "addFreqToParsedList: " + strFreq);
		}
	}
	
	public boolean isFreqParsed(String strFreq) {
		if (mEPGParsedFreqList == null) {
			return false;
		}
		
		return mEPGParsedFreqList.contains(strFreq);
	}
	
	public int getFreqParsedCount() {
		if (mEPGParsedFreqList == null) {
			return 0;
		}
		
		return mEPGParsedFreqList.size();
	}

	/**
	 * Parses "yyyy/MM/dd HH:mm:ss" in the default time zone; the ParsePosition form returns null
	 * on a mismatch instead of throwing, and null input gives null.
	 */
	public Date stringToDate(String time) {
		Date date = null;
		if (time == null) {
			return date;
		}
		
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			date = formatter.parse(time, pos);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Compares day of month, month and year only, ignoring the time of day.
	 */
	public boolean isSameDay(GregorianCalendar cale1 ,GregorianCalendar cale2){
		
		if (cale1.get(Calendar.DAY_OF_MONTH) == cale2.get(Calendar.DAY_OF_MONTH) 
				&& cale1.get(Calendar.MONTH) == cale2.get(Calendar.MONTH)
				&& cale1.get(Calendar.YEAR) == cale2.get(Calendar.YEAR)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * For text in the stringToDate layout, characters 11 to 15 are the HH:mm part; text shorter
	 * than 16 characters throws StringIndexOutOfBoundsException.
	 */
	public String getModifyTime(String strTime) {
		return strTime.substring(11, 16);
	}

	/**
	 * 	 update video code mode
	 */
	public void setVideoCodecMode(Context context, int iVideoCodecMode) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putInt("video_codec_mode", iVideoCodecMode);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to CustomerConfig.DefaultVideoDecoderMode() until setVideoCodecMode has stored a
	 * value.
	 */
	public int getVideoCodecMode(Context context) {
		int nDefaultVideoCodecMode = CustomerConfig.DefaultVideoDecoderMode();
		SharedPreferences sysPref = context.getSharedPreferences(
				DTV_PREF, Activity.MODE_PRIVATE);
		int nVideoCodecMode = sysPref.getInt("video_codec_mode",
				nDefaultVideoCodecMode);
		return nVideoCodecMode;
	}

	/**
	 * Values for the "video_codec_mode" preference.
	 */
	public final static int VIDEO_CODEC_SW = 0;
	public final static int VIDEO_CODEC_HW1 = 1;
	public final static int VIDEO_CODEC_HW2 = 2;

	/* favorite page display flag */
	public final static int FAVORITE_DISPLAY_FLAG_ALL = 0;
	public final static int FAVORITE_DISPLAY_FLAG_FAVORITE = 1;

	/**
	 * Defaults to FAVORITE_DISPLAY_FLAG_ALL; the setter stores any int as given.
	 */
	public static int getFavoritePageDisplayFlag(Context context) {
		int nDisplayFlags = 0;
		SharedPreferences sysPref = context.getSharedPreferences(
				DTV_PREF, Activity.MODE_PRIVATE);
		nDisplayFlags = sysPref.getInt("favorite_page_display_flag", FAVORITE_DISPLAY_FLAG_ALL);
		return nDisplayFlags;
	}

	public static void setFavoritePageDisplayFlag(Context context, int flag) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(
					DTV_PREF,Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putInt("favorite_page_display_flag", flag);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  Battery display setting
	 * @param iWhichBattery 1: host battery, 2: tuner battery
	 */
	public void setBatteryDisplay(Context context, int iWhichBattery) {
		if (iWhichBattery > DISPLAY_TUNER_BATTERY) {
			iWhichBattery = DISPLAY_TUNER_BATTERY;
		} else if (iWhichBattery < DISPLAY_HOST_BATTERY){
			iWhichBattery = DISPLAY_HOST_BATTERY;
		}
		
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putInt("battery_display", iWhichBattery);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to CustomerConfig.DispWhichBatteryStatus(); a stored value is returned without
	 * clamping.
	 */
	public int getBatteryDisplay(Context context) {
		int nDefaultBattery = CustomerConfig.DispWhichBatteryStatus();
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF, Activity.MODE_PRIVATE);
		int nWhichBattery = sysPref.getInt("battery_display", nDefaultBattery);
		return nWhichBattery;
	}

	public static String getPackageName(Context context){
		if(context == null){
			return null;
		}
		return context.getPackageName();
	}
	
	/**
	 * True when the chosen scan region is a DVBT2 entry.
	 */
	public boolean isNeedShowManualScanPage(Context context) {
		ScanRegionItem sr = getScanRegionInPref(context);
		return (sr.type == ScanRegionItem.TYPE_DVBT2);
	}
	
	/**
	 * Builds mScanChannelList in three steps: keep the CustomerConfig country list names, or all
	 * of Region_List when there is no list; keep entries whose standard bit is set in nStandard;
	 * then in mixed DVBT2 mode drop the DVBT twin of each DVBT2 entry. For the mSianoTunerName
	 * tuner, nStandard and mixed mode come from the stored host version unless the configured
	 * standard is 8.
	 */
	public void createScanRegionList(){
		ArrayList<String> countryList = CustomerConfig.getCountryList();
        ArrayList<ScanRegionItem> list = null;		

		// The country list is walked in its own order, so the result follows that order rather
		// than Region_List's.
		if (countryList == null) {
			list = Region_List;
		} else {
			list = new ArrayList<ScanRegionItem>();
			for (int i=0; i<countryList.size(); i++) {
				for (int j=0; j<Region_List.size(); j++) {
					ScanRegionItem item = Region_List.get(j);
					if (item.regionName.equals(countryList.get(i))) {
						list.add(item);
						Log.i(TAG, "add country region: " + item.regionName);
					}
				}
			}
		}

		boolean isMixedDVBT2Mode = CustomerConfig.MixedDVBT2Mode();
		int nStandard = CustomerConfig.getStandard();
		
		// Siano tuner: pick the standards by the host library version
		if (CustomerConfig.getTunerName().equals(mSianoTunerName)) {
			// An unknown version picks 11 (DVBT, DVBT2 and ISDBT bits) with mixed mode; an older
			// one picks 2, DVBT2 only, without mixed mode.
			if (nStandard != 8) {
				String strHostVersion = getSianoHostVersionInPref(mAppContext);
				
				if (strHostVersion.isEmpty()) {
					nStandard = 11;
					isMixedDVBT2Mode = true;
				} else {
					mIsUseSianoTunerWithNewAPI = isUseSianoTunerWithNewAPI(strHostVersion);
					if (mIsUseSianoTunerWithNewAPI) {
						Log.i(TAG, "use siano tuner with new API");
						nStandard = 11;
						isMixedDVBT2Mode = true;
					} else {
						nStandard = 2;
						isMixedDVBT2Mode = false;
					}
				}
			}
		} 
		
		// nStandard bits: 1 DVBT, 2 DVBT2, 4 ATSC, 8 ISDBT
		if (nStandard > 0) {
			// Example: nStandard 3 keeps DVBT and DVBT2 entries, and 4 keeps only ATSC ones; 0 or
			// less keeps the list unfiltered.
			mScanChannelList = new ArrayList<ScanRegionItem>();
		    for (int i=0; i<list.size(); i++){
		    	ScanRegionItem item = list.get(i);
		    	if (item.type == ScanRegionItem.TYPE_DVBT && 
		    			(nStandard & 1) != 0)  {
		    		mScanChannelList.add(item);
		    	} else if (item.type == ScanRegionItem.TYPE_DVBT2 && 
		    			(nStandard & 2) != 0) {
		    		mScanChannelList.add(item);
		    	} else if (item.type == ScanRegionItem.TYPE_ATSC && 
		    			(nStandard & 4) != 0) {
		    		mScanChannelList.add(item);
		    	} else if (item.type == ScanRegionItem.TYPE_ISDBT && 
		    			(nStandard & 8) != 0) {
		    		mScanChannelList.add(item);
		    	}
		    }
		} else {
			mScanChannelList = list;
		}
		
		if (isMixedDVBT2Mode) {
			// drop the DVBT entry of a region that also has a DVBT2 entry
			for (int i=0; i<mScanChannelList.size(); i++) {
				ScanRegionItem item = mScanChannelList.get(i);
				if (item.type == ScanRegionItem.TYPE_DVBT2) {
					for (int j=0; j<mScanChannelList.size(); j++) {
						ScanRegionItem check = mScanChannelList.get(j);
						// Each Region_List entry has regionId -1, so the match is made on
						// countryId; "France/DVBT2" under 33 removes "France/DVBT".
						if (check.countryId == item.countryId && check.regionId == item.regionId) {
							if (check.type == ScanRegionItem.TYPE_DVBT) {
								mScanChannelList.remove(j);
								break;
							}
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Does its work once per instance, for the first non-empty version string. For the
	 * mSianoTunerName tuner it stores the version and, when the version qualifies for the new API,
	 * rebuilds mScanChannelList with that API's standards.
	 */
	public void tunerVersionUpdated(Context context, String strTunerVersion){
		if (strTunerVersion.length() == 0) {
			return;
		}
		
		if (mIsAlreadyUpdateRegionList) {
			return;
		}
		
		mIsAlreadyUpdateRegionList = true;
		
		// update region list
		if (CustomerConfig.getTunerName().equals(mSianoTunerName)) {
			
			mIsUseSianoTunerWithNewAPI = isUseSianoTunerWithNewAPI(strTunerVersion);
			
			setSianoHostVersionInPref(context, strTunerVersion);
			if (mIsUseSianoTunerWithNewAPI) {
				// The old list object is emptied before createScanRegionList replaces it, so
				// references taken from loadScanCountry before this call end up empty.
				int iOldCount = mScanChannelList.size();
				mScanChannelList.clear();
				createScanRegionList();
				int iNewCount = mScanChannelList.size();
		    	Log.i(TAG, "scan region list update: " + iOldCount + " to " + iNewCount);
			}
		}
	}
		
	public boolean isUseSianoTunerWithNewAPI(String strTunerVersion) {
		if (!CustomerConfig.getTunerName().equals(mSianoTunerName)) {
			return false;
		}
		
		int nPosVersionStart = strTunerVersion.indexOf(mSmsHostVerPrefix);
		if ( nPosVersionStart < 0) {
			return false;
		}
		
		nPosVersionStart += mSmsHostVerPrefix.length();
		int nPosVersionEnd = strTunerVersion.indexOf(" ", nPosVersionStart);
		if (nPosVersionEnd < 0) {
			return false;
		}
		
		String smsVersion = strTunerVersion.substring(nPosVersionStart, nPosVersionEnd);
		Log.i(TAG, "smsVersion is " + smsVersion);
		
		String strList[] = smsVersion.split("\\.");
		int nCount = strList.length;
		Log.i(TAG, "version count is " + nCount);
		if (nCount != 4) {
			return false;
		}
		
		Integer iVer1 = Integer.parseInt(strList[0]);
		Integer iVer2 = Integer.parseInt(strList[1]);
		Integer iVer3 = Integer.parseInt(strList[2]);
		Log.i(TAG, "ver1: " + iVer1 + ", " + "Ver2: " + iVer2 + ", " + "Ver3: " + iVer3);
		
		// Equal parts move on to the next part, and three equal parts give true.
		if (iVer1 > 5) {
			return true;
		} else if(iVer1 < 5) {
			return false;
		}
		
		if (iVer2 > 3) {
			return true;
		} else if(iVer2 < 3) {
			return false;
		}
		
		if (iVer3 > 9) {
			return true;
		} else if(iVer3 < 9) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Stored as "playback_exit_status"; the getter defaults to true when nothing was written.
	 */
	public void setPlaybackActiviyExitStatus(Context context, boolean isSuccessExit){
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putBoolean(PLAYBACK_EXIT_STATUS, isSuccessExit);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public boolean getPlaybackActiviyExitStatus(Context context){
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,Activity.MODE_PRIVATE);
		boolean isSuccessExit = sysPref.getBoolean(PLAYBACK_EXIT_STATUS, true);
		return isSuccessExit;				
	}

	/** The network updates' listener of the last getLocation; the next call replaces it. */
	private LocationListener mLocationListener = null;

	/**
	 * Returns the last known GPS fix, or the network one when GPS has none, and may return null.
	 * When GPS is off it opens the location settings screen through mAppContext as MainActivity.
	 * It also registers a network listener with no time or distance limit, replacing the one from
	 * the previous call; that listener shows each fix as a toast and passes it to getAddress.
	 */
	public Location getLocation() {
		LocationManager locationMan = (LocationManager)mAppContext.getSystemService(Context.LOCATION_SERVICE);
		
		List<String> providersList = locationMan.getAllProviders();
		for (int i=0; i<providersList.size(); i++) {
			Log.i(TAG, i + ": " + providersList.get(i));
		}
		
		boolean isGPSEnabled = locationMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGPSEnabled) {
			Log.i(TAG, "GPS is not enabled");
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			((MainActivity)mAppContext).startActivityForResult(intent, 0);
		}
		
		// if has "network" location provider
		if (mLocationListener != null) {
			locationMan.removeUpdates(mLocationListener);
		}
		locationMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener = new LocationListener() {
					
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						
						Toast.makeText(mAppContext, "LocationManager.NETWORK_PROVIDER: onStatusChanged: " + provider, Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onProviderEnabled(String provider) {
						
						Toast.makeText(mAppContext, "LocationManager.NETWORK_PROVIDER: enabled", Toast.LENGTH_LONG).show();
						Log.i(TAG, "LocationManager.NETWORK_PROVIDER: enabled");						
					}
					
					@Override
					public void onProviderDisabled(String provider) {
						
						Toast.makeText(mAppContext, "LocationManager.NETWORK_PROVIDER: disabled", Toast.LENGTH_LONG).show();
						Log.i(TAG, "LocationManager.NETWORK_PROVIDER: disabled");
					}
					
					@Override
					public void onLocationChanged(Location location) {
						
						Toast.makeText(mAppContext, "getLatitude: " + location.getLatitude() + ", " + "getLongitude: " + location.getLongitude(), Toast.LENGTH_LONG).show();
						Log.i(TAG, "Location changed --- Latitude: " + location.getLatitude() + ", " + "getLongitude: " + location.getLongitude());
						getAddress(location.getLatitude(), location.getLongitude());
					}
				});
			
		
		Location location = locationMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			Log.i(TAG, "cannot get location info from GPS, try network ...");
			location = locationMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		if (location == null) {
			Log.i(TAG, "cannot get location info from network ...");
			
		} else {
			Log.i(TAG, "Got Location --- Latitude: " + location.getLatitude() + ", " + "Longitude: " + location.getLongitude());
			getAddress(location.getLatitude(), location.getLongitude());
		}
		
		return location;
	}
	
	/**
	 * Reverse-geocodes one result and only logs its country name and code.
	 * Geocoder.getFromLocation runs on the calling thread; I/O errors are printed.
	 */
	public void getAddress(double dLatitude, double dLongitude) {

		Geocoder geocoder = new Geocoder(mAppContext, Locale.getDefault());

		try {
			List<Address> address = geocoder.getFromLocation(dLatitude, dLongitude, 1);
			int size = address.size();
			if (size > 0) {
				Address addr = address.get(0);
				
				int maxCount = addr.getMaxAddressLineIndex();
				
				String strCountryName = addr.getCountryName();
				String strCountryCode = addr.getCountryCode();

				Log.i(TAG, "country --- name: " + strCountryName + ", code: " + strCountryCode);
			}
			
		} catch (IOException e) {

			e.printStackTrace();
		}

	}
	
	public void setOnlyShowFreqFlag(Context context, boolean isOnlyShowFreq) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putBoolean("is_only_show_freq", isOnlyShowFreq);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean getOnlyShowFreqFlag(Context context) {
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF, Activity.MODE_PRIVATE);
		return sysPref.getBoolean("is_only_show_freq", false);
	}

	public boolean isDebugMode(Context context) {
		SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF, Activity.MODE_PRIVATE);
		return sysPref.getBoolean("is_debug_mode", false);
	}
	
	public void setDebugMode(Context context, boolean isDebugMode) {
		try {
			SharedPreferences sysPref = context.getSharedPreferences(DTV_PREF, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sysPref.edit();
			editor.putBoolean("is_debug_mode", isDebugMode);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decides in order: ATSC regions show numbers, ISDBT regions do not, the only-show-frequency
	 * flag hides them, and of the rest only country ids 33, 34, 39, 49 and 44 show them, which
	 * Region_List lists as France, Spain, Italy, Germany and the United Kingdom.
	 */
	public boolean isShowChannelNoDuringScan(Context context) {
		boolean result = true;
		ScanRegionItem sr = getScanRegionInPref(context);
		
		if (sr.type == ScanRegionItem.TYPE_ATSC) {
			result = true;
		} else if (sr.type == ScanRegionItem.TYPE_ISDBT) {
			result = false;
		} else if (getOnlyShowFreqFlag(context)) {
			result = false;
		} else if (sr.countryId == 33 ||
				sr.countryId == 34 ||
				sr.countryId == 39 ||
				sr.countryId == 49 ||
				sr.countryId == 44) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Logs focus, selection and activation for a view that has an id; a null view or one without
	 * an id is only noted.
	 */
	public static void printViewFocusStatus(View v) {
		if (null == v) {
			Log.i(TAG, "view is null");
			return;
		}
		
		int vId = v.getId();
		if (vId == View.NO_ID) {
			Log.i(TAG, "view id is not set, v: " + v);
			return;
		}
		
		String strVName = v.getResources().getResourceEntryName(vId);
		
		Log.i(TAG, String.format("[%s] --- isFocusable: %b, isFocused: %b, isSelected: %b, isActivated: %b", 
				strVName, v.isFocusable(), v.isFocused(), v.isSelected(), v.isActivated()));
	}
	
	/**
	 * Turns a color text into an ARGB int. "none" gives 0; a digit string is read as an int whose
	 * alpha byte is a 0..100 percentage scaled to 0..255, so alpha 50 becomes 127; other text goes
	 * to Color.parseColor, and text it rejects gives 0.
	 */
	public static int parseColorStringFromSDK(String colorString) {
		int i=0;
		
		if (!colorString.equalsIgnoreCase("none")) {
			boolean isNumber = isNumber(colorString);
			
			if (isNumber) {
				int value = Integer.valueOf(colorString);
				i = Color.argb(Color.alpha(value)*255/100, Color.red(value), Color.green(value), Color.blue(value));
				
			} else {
				try {
					i = Color.parseColor(colorString);
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		
		return i;
	}
	
	/**
	 * Inverse of parseColorStringFromSDK, scaling alpha from 0..255 to 0..100. Integer division
	 * loses precision: alpha 127 becomes 49 and reads back as 124.
	 */
	public static String generateSDKColorString(int color) {
		
		int value = Color.argb(Color.alpha(color)*100/255, Color.red(color), Color.green(color), Color.blue(color));
		return String.valueOf(value);
	}
	
	/**
	 * Matches digits only; the empty string also matches, since the pattern allows zero digits.
	 */
	public static boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();
	}
	
	/**
	 * Returns <files>/cfg/ and creates it when absent; null when getFilesDir gives null.
	 */
	public static String getConfigFileDir(Context context) {
		String result = null;
		File filesDir = context.getFilesDir();
		
		if (filesDir != null) {
			result = filesDir.getAbsolutePath() + File.separator + "cfg" + File.separator;
			
			File cfgFile = new File(result);
			if (cfgFile != null && !cfgFile.exists()) {
				cfgFile.mkdirs();
			}
			
			Log.i(TAG, "cfgpath: " + result);
		}
		
		return result;
	}
	
	/**
	 * Hands the install path and asset manager to common.copyAssetsFont and returns its result.
	 */
	public static String getFontDir(Context context) {
		String installPath = context.getFilesDir().getAbsolutePath();
		AssetManager assetManager = context.getAssets();
		
		return common.copyAssetsFont(installPath, assetManager);
	}
	
	/**
	 * Resource id of a raw resource by name, or 0 when there is none.
	 */
	public static int getRawId(Context context, String idName) {
		int rid = context.getResources().getIdentifier(idName, "raw", context.getPackageName());
		
		return rid;
	}
	
	/**
	 * Copies a raw resource to dstFilePath in 512 KiB chunks. Returns false without writing when
	 * the resource does not exist or the destination already exists, so an existing file is never
	 * overwritten; true after a full copy.
	 */
	public static boolean copyRawFile(Context context, String idName, String dstFilePath) throws IOException {
		boolean result = false;
		int rawId = getRawId(context, idName);
		
		if (rawId != 0) {
			File dstFile = new File(dstFilePath);
			if (dstFile != null && dstFile.exists()) {
				return result;
			}
		
			try (InputStream fileIS = context.getResources().openRawResource(rawId);
			BufferedInputStream bufIS = new BufferedInputStream(fileIS);
			FileOutputStream fileOS = new FileOutputStream(dstFile)) {
			BufferedOutputStream bufOS = new BufferedOutputStream(fileOS);
			byte [] data = new byte[512 * 1024]; //512K
			
			int len = 0;
			while((len = bufIS.read(data)) != -1) {
				try {
					bufOS.write(data, 0, len);
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
			// flush and close the buffer.
			bufOS.flush();
			bufIS.close();
			bufOS.close();
			fileIS.close();
			fileOS.close();
			result = true;
			}
		}
		
		return result;
	}
	
	public static void adjustPopupWindowPadding(Context activity, PopupWindow popupWnd) {
	}

	/**
	 * Applies mTfJadgtr00m only when the chosen scan region's countryId is 81, the Japan entry in
	 * Region_List, and the font was loaded.
	 */
	public void TextView_SetFont(Context context, TextView textView) {
		ScanRegionItem sr = mDataContainer.getScanRegionInPref(context);
		
		if (sr.countryId == 81) {
			if (mTfJadgtr00m != null) {
				textView.setTypeface(mTfJadgtr00m);
			}
		}
	}

}
