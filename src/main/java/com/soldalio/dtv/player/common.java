/*
 * Static helpers shared by the player screens: launching the tuner init screen once, picking a
 * tuner device after aligning the tuner type with the stored scan region, and measuring free
 * space. They also copy bundled fonts out of the assets, wrap the favorites database, and create
 * or recursively delete folders. Two pieces of shared static state change here:
 * TunerInitialActivity.bActive and the tuner type held by CiplContainer.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.StatFs;
import android.util.Log;

import com.soldalio.cipl.CiplSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 公共方法类
 */
public class common {
	/**
	 * 启动TUnerINIT界面
	 */
	public static void startTunerInitActivity(Context context, int nFlags, int nDeviceIndex) {
		// Launches only when no init screen is flagged active; TunerInitialActivity clears the
		// flag when init succeeds.
		if (!TunerInitialActivity.bActive) {
			TunerInitialActivity.bActive = true;
			
			Intent intent = new Intent();
			intent.addFlags(nFlags);
			intent.putExtra("DeviceIndex", nDeviceIndex);
			intent.setClass(context, TunerInitialActivity.class);
			// The context must be a CiBaseActivity, or this cast throws ClassCastException.
			CiBaseActivity act = (CiBaseActivity)context;
			act.startActivity(intent);
		}
	}
	
	private static String TAG = "CommonFunctions";
	
	/**
	 * 重新选择设备
	 *@return new tuner index
	 */
	public static int decideTunerIndex(CiplSession ciplSession, CiplContainer ciplContainer, Context context) {
		// Returns -1 without touching the tuner type when there is no session or its origin is
		// living in any letter case; the null test short-circuits before getString.
		if (ciplSession == null
				|| ciplSession.getString("origin").equalsIgnoreCase("living")) {
			return -1;
		}
		
		int nTunerIndex = -1;
	
		DataContainer dataContainer = DataContainer.getInstance(context);
		//here need to check if current tuner type coincide with scan type in pref
		int tunerType = CiplContainer.getTunerType();
		DataContainer.ScanRegionItem sr = dataContainer.getScanRegionInPref(context);
		
		// The type is realigned when it is undefined or disagrees with the stored scan region: for
		// example, a DVBT tuner with an ISDBT region becomes ISDBT. A region type outside the four
		// listed leaves the tuner type unchanged.
		if ((tunerType == CiplContainer.TUNER_TYPE_DVBT && sr.type != DataContainer.ScanRegionItem.TYPE_DVBT)
				|| (tunerType == CiplContainer.TUNER_TYPE_ISDBT && sr.type != DataContainer.ScanRegionItem.TYPE_ISDBT)
				|| (tunerType == CiplContainer.TUNER_TYPE_ATSC && sr.type != DataContainer.ScanRegionItem.TYPE_ATSC)
				|| (tunerType == CiplContainer.TUNER_TYPE_DVBT2 && sr.type != DataContainer.ScanRegionItem.TYPE_DVBT2)
				|| tunerType == CiplContainer.TUNER_TYPE_UNDEFINE) {
			// switch tuner type to the one matching the scan type
			if (sr.type == DataContainer.ScanRegionItem.TYPE_DVBT) {
				CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT);
			} 
			if (sr.type == DataContainer.ScanRegionItem.TYPE_ISDBT) {
				CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_ISDBT);
			} 
			if (sr.type == DataContainer.ScanRegionItem.TYPE_ATSC) {
				CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_ATSC);
			} 
			if (sr.type == DataContainer.ScanRegionItem.TYPE_DVBT2) {
				CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT2);
			}
		}
		
		// The device lookup runs with the possibly updated tuner type; -1 means no device and is
		// returned as-is.
		nTunerIndex = CiplContainer.getDeviceIndex(context, ciplContainer.getCiplMgr());
		if (nTunerIndex == -1) {
			Log.e(TAG, "no suitable tuner found!");
		} else {
			Log.i(TAG, "Found tuner device: " + nTunerIndex);
		}
		return nTunerIndex;
	}
	
	static final int UNIT_IN_BYTE = 0;
	static final int UNIT_IN_KB = 1;
	static final int UNIT_IN_MB = 2;
	
	/**
	 * Example: 4096-byte blocks with 1000 available give 4096000 bytes, 4000 KB or 3 MB, since
	 * integer division drops 0.906. A null path or an unknown unit gives 0.
	 */
	public static long getAvailalbeSpace(String strPath, int nUnit) {
		long lFreeSpace = 0;
		if (null == strPath) {
			return lFreeSpace;
		}

		StatFs statfs = new StatFs(strPath);
		long lBlockSize = statfs.getBlockSize();
		long lAvailableBlock = statfs.getAvailableBlocks();
		lFreeSpace = lBlockSize * lAvailableBlock;
		if (UNIT_IN_BYTE == nUnit) {
			return lFreeSpace;
		}
		else if (UNIT_IN_KB == nUnit) {
			return lFreeSpace / 1024;
		}
		else if (UNIT_IN_MB == nUnit) {
			return lFreeSpace / 1024 / 1024;
		}
		return 0;
	}
	
	
	/**
	 * Returns the line of the top stack frame, where the exception was created, or -1 when there
	 * is no trace.
	 */
	public static int getLineNumber(Exception e) {
		StackTraceElement[] trace = e.getStackTrace();
		if (null == trace || trace.length == 0) {
			return -1;
		}
		return trace[0].getLineNumber();
	}
	
	/**
	 * load asset font
	 */
	public static String copyAssetsFont(String appPath, AssetManager assetManager) {
		//to avoid multiple copy of font, use appPath as path
		String newFontPath = new String(appPath + "/fonts/");
		File dir  = new File(newFontPath);
		// Fonts are copied only when the folder is absent, so an existing folder is returned as it
		// is. mkdir creates one level only, so appPath must already exist.
		if (!dir.exists() || !dir.isDirectory())
		{
			dir.mkdir();
			
			// Find the font directory
			String[] files = null;
			try {
				files = assetManager.list("fonts");
			} catch (IOException e) {
				Log.e("Ginga.go", "Failed to get asset file list.", e);
			}
			//directly load all fonts
			for(String filename : files) {
				// Each font is copied on its own; an IOException on one is logged and the loop
				// goes on to the next.
				try {
					InputStream in = assetManager.open("fonts/" + filename);
					File outFile = new File(newFontPath + filename);
					OutputStream out = new FileOutputStream(outFile);
					try {
						common.copyFile(in, out);
					} finally {
						in.close();
						out.flush();
						out.close();
					}
				} catch(IOException e) {
					Log.e("Ginga.go", "Failed to copy asset file: " + filename, e);
				}       
			}
		}
		
		return newFontPath;
	}
	
	/**
	 * 查找assets文件夹有无相应文件夹
	 */
	public static boolean findAssetFile(AssetManager assetMgr, String folderPath, String fileName) {
		boolean bRet = false;
		try {
			// The name match is case-sensitive; a failed listing or no match gives false.
			String[] fileList = assetMgr.list(folderPath);
			for (String file : fileList) {
				if (file.equals(fileName)) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
	    // Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the
	    // caller closes both.
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	/**
	 * check if current channel is favorite
	 */
	public static boolean isFavoriteChannel(Context context, String stream) {
		FavoriteDatabase fd = FavoriteDatabase.getInstance(context);
		
		// A null database or stream gives false without querying.
		if (fd == null || stream == null) {
			return false;
		}
		
		return fd.isFavorite(stream);
	}
	
	/**
	 * Save Favorite Flag
	 */
	public static void saveFavoriteFlag(Context context, String stream, boolean isFavorite) {
		FavoriteDatabase fd = FavoriteDatabase.getInstance(context);
		
		if (fd == null || stream == null) {
			return;
		}
		
		// true adds the stream to favorites and false removes it.
		if (isFavorite) {
			fd.add(stream);
		} else {
			fd.remove(stream);
		}	
	}
	
	/**
	 * reset favorite db
	 */
	public static void resetFavorite(Context context) {
		FavoriteDatabase fd = FavoriteDatabase.getInstance(context);
		if (null != fd) {
			fd.reset();
		}
	}
	
	/**
	 * create folder
	 */
	public static boolean createFoler(String folder) {
		Log.i(TAG, "Create Folder: " + folder);
		File file = new File(folder);
		// Returns true if anything exists at the path, even a plain file. mkdir creates one level
		// only, so a missing parent gives false.
		if (file.isDirectory() || file.exists()) {
			return true;
		}
		return file.mkdir();
	}
	
	/**
	 * 递归删除文件夹
	 */
	public static boolean cleanFolder(String folder) {
		// Depth-first: children are deleted before their directory. Delete results are ignored, so
		// every path returns true, including a path that doesn't exist.
		File file = new File(folder);
		if (file.exists()) {//判断文件是否存在
			if(file.isFile()){//判断是否是文件
				file.delete();//删除文件
			}else if(file.isDirectory()){//否则如果它是一个目录
				File[] childFiles = file.listFiles();//声明目录下所有的文件 files[];
				if (null == childFiles || childFiles.length == 0) {
					file.delete();
					return true;
				}
				for(int i=0;i<childFiles.length;i++){//遍历目录下所有的文件
					cleanFolder(childFiles[i].getAbsolutePath());//把每个文件用这个方法进行迭加
				}
				file.delete();//删除文件夹
			}
		}
		return true;
	}
	
	/**
	 * get ginga cache path
	 */
	public static String getGingaCachePath() {
		// A fixed relative folder name, not a full path.
		return "ci_ginga_tmp";
	}
}
