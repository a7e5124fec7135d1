/*
 * Wraps a Cipl manager as a cached instance: the constructor loads the library, creates and opens
 * the manager, registers itself for events, creates the default session and reads license data. Up
 * to three named sessions (default, mSessionStr_Ex1 and mSessionStr_Ex2) are tracked as
 * CiplSessionItem records that hold optional listeners, and getSession maps a session name back to
 * its record. Events come in through eventCallback and subtitleCallback. Both hold the static
 * mLock and route each event by name to the matching record's listeners. The static tuner type set
 * by setTunerType decides device lookup and LCN display. A static flag pairs closeLivingTuner with
 * restoreLivingTuner.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplCallback;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;

/**
 * Implements CiplCallback so that the manager can call back into this object once setEventCallback
 * succeeds in the constructor. getCiplContainerInstance caches the first instance. The constructor
 * is public, so calling it directly builds another manager.
 */
public class CiplContainer implements CiplCallback {
    private static final String TAG = "CiplContainer";
    /**
     * Filled on the first getCiplContainerInstance call and never cleared anywhere here.
     */
    private static CiplContainer mCiplContainer = null;
    private Context mContext;
    /**
     * Public and static, and the constructor overwrites it whenever a non-empty session name is
     * passed, so every reader sees the latest value. isLivingTuner compares against it, and
     * getSession falls back to the record made under this name.
     */
    public static String mDefSessionStr = "sessionA";
    /**
     * getSession compares incoming names against these two strings to pick the extra session
     * records, so changing them at runtime breaks that lookup for sessions that are already open.
     */
    public static String mSessionStr_Ex1 = "ThumbnailSession";
    public static String mSessionStr_Ex2 = "GetThumbnailSession";
    /**
     * Expiration value that getExpirationTime turns into an empty string.
     */
    public static String mUnlimitVersion = "----/--/--";
    /**
     * Static, so every instance and every CiplSessionItem setter share one monitor. Both callbacks
     * hold it for the whole dispatch, so a locked setter that is called meanwhile waits until the
     * listeners return.
     */
    private static Object mLock = new Object();
    /**
     * Set to true by closeLivingTuner and cleared by restoreLivingTuner. pauseLivingTuner returns
     * early while it is true.
     */
    private static boolean g_IsTunerCloseByInternal = false;

    private Cipl mCiplMgr = null;
    /**
     * Null until a CIPL_TVC_StreamTimeGet event stores column 0 of its payload. That happens just
     * before onGetStreamingTime, so the listener can read it through getStreamTime.
     */
    private String mStreamTime = null;

    /**
     * Created once in the constructor and changed in place by battery events. Listeners get this
     * same object each time, not a snapshot.
     */
    private CBatteryStatus mTunerBattery = null;

    /**
     * Record for the default session, set only at the end of a successful constructor.
     */
    private CiplSessionItem mGESessoinItem = null;
    /**
     * Set by createRecordSession and reset to null by destoryRecordSession. While it is null,
     * getSession returns null for that session name and its events are dropped.
     */
    private CiplSessionItem mTNSessionItem = null;
    /**
     * Set by createGTNSession and reset to null by destoryGTNSession. subtitleCallback never reads
     * it.
     */
    private CiplSessionItem mGTNSessionItem = null;

    /**
     * Static and shared. It stays -1 until setTunerType runs, and while it is -1 getDeviceIndex
     * matches no device.
     */
    private static int mTunerType = -1;

    /**
     * Values 0 to 3 are also the keys of mFrontendArray. getTunerTypeByString returns a loop index
     * as the type, so the keys must stay contiguous from 0.
     */
    static final int TUNER_TYPE_DVBT2 = 0;
    static final int TUNER_TYPE_DVBT = 1;
    static final int TUNER_TYPE_ISDBT = 2;
    static final int TUNER_TYPE_ATSC = 3;
    static final int TUNER_TYPE_UNDEFINE = -1;

    public static String ST_UNKNOWN = "Unknown";
    public static String ST_TIME = "TIME";
    public static String ST_NAME = "NAME";
    public static String ST_ID = "ID";
    public static String ST_LCN = "LCN";
    public static String ST_REGION = "REGION";

    /**
     * Overwritten with the raw payload of every CIPL_TVC_SignalInfo event, whether or not a
     * listener is set.
     */
    public String mStrExtraVersionInfo = "";
    /**
     * Stays empty when the license query returns null or the constructor returns early.
     */
    private String mExpirationTime = "";

    /**
     * Maps each tuner type constant to its frontend standard name. getTunerTypeByString uses it
     * for the reverse lookup.
     */
    public SparseArray<String> mFrontendArray = new SparseArray<>();

    /**
     * Nothing is returned to the caller. Code that needs the outcome must observe it through the
     * session listeners, such as the ServerInfoListener that CIPL_SDK_VersionStr events feed.
     */
    public  void checkVersionInfo(String session) {
        mCiplMgr.retrieveVersionInfo(session, null);
    }

    /**
     * The call's result is discarded. Replies reach callers only as events, where
     * CIPL_SDK_CheckChannelInfoExists goes to the session's CheckChannelInfoExistsListener.
     */
    public  void checkChannelInfoExists(String session, String parameters) {
        mCiplMgr.isChannelInfoUploaded(session, parameters);
    }

    /**
     * Each setup step that fails logs, undoes the earlier steps in reverse order and returns
     * early. That leaves mGESessoinItem, mTunerBattery and mExpirationTime at their defaults, so
     * later calls that expect the default session must allow for that.
     */
    public CiplContainer(Context context, String session) {
        // Filled before any native call, so getTunerTypeByString still works when the later setup
        // steps fail.
        mFrontendArray.put(TUNER_TYPE_DVBT2, "DVB-T2");
        mFrontendArray.put(TUNER_TYPE_DVBT, "DVB-T");
        mFrontendArray.put(TUNER_TYPE_ISDBT, "ISDB-T");
        mFrontendArray.put(TUNER_TYPE_ATSC, "ATSC");
        // The same escape character goes to every CiplSession and CSplitBlob in this class, so the
        // blobs built here split on the same character the sessions use.
        char escape = 0x1a;

        // A null or empty name keeps the current static default, which an earlier instance may
        // already have replaced.
        if (session != null && !session.isEmpty()) {
            mDefSessionStr = session;
        }

        // These two properties are only logged and play no part in setup.
        String javaLibPath = System.getProperty("java.library.path");
        Log.d(TAG, "java.library.path: " + javaLibPath);

        String javaDataModel = System.getProperty("sun.arch.data.model");
        Log.d(TAG, "sun.arch.data.model: " + javaDataModel);

        mContext = context;
        mCiplMgr = new Cipl();

        // The wrapper is built before the library loads, but it is first used only after
        // createSession succeeds.
        CiplSession ciplSession = new CiplSession(mDefSessionStr, mCiplMgr, escape);
        // The path comes from CustomerConfig through GetAppLibPath. Failure here needs no cleanup,
        // since nothing has been created yet.
        CiplError hr = mCiplMgr.loadLibrary(GetAppLibPath());

        if (hr.failed()) {
            Log.e(TAG, "Cannot load library: " + hr.errname());
            return;
        }
        // When creation fails, only the library has been acquired, so only freeLibrary is undone.
        hr = mCiplMgr.createManager();
        if (hr.failed()) {
            Log.e(TAG, "Cannot create manager: " + hr.errname());
            mCiplMgr.freeLibrary();
            return;
        }

        mCiplMgr.setMgrEnv("MyPathname", "10ismypath");
        mCiplMgr.setMgrEnv("MyPathname", "20ismypath");
        mCiplMgr.getMgrEnv("MyPathname");


        // When opening fails, the manager is destroyed before the library is freed, the reverse of
        // how they were acquired.
        hr = mCiplMgr.openManager(context, escape);

        if (hr.failed()) {
            Log.e(TAG, "Cannot open manager: " + hr.errname());
            mCiplMgr.destroyManager();
            mCiplMgr.freeLibrary();
            return;
        }

        // Failure is logged but setup goes on. The object is still built, but its dispatch code is
        // never called.
        hr = mCiplMgr.setEventCallback(this, false);
        if (hr.failed()) {
            Log.e(TAG, "Cannot set event callback: " + hr.errname());
        }

        // This failure needs the full unwind of close, destroy and free, because the manager is
        // open by now.
        hr = mCiplMgr.createSession(mDefSessionStr, 0);
        if (hr.failed()) {
            Log.e(TAG, "Cannot open session: " + hr.errname());
            mCiplMgr.closeManager();
            mCiplMgr.destroyManager();
            mCiplMgr.freeLibrary();
            return;
        }

        // These three commands pass a null session argument and their replies are discarded. The
        // first names the default session.
        mCiplMgr.execute(null, "select session " + mDefSessionStr);
        mCiplMgr.execute(null, "wait device manager");
        mCiplMgr.execute(null, "show device");

        //load config file
        String configPath = DataContainer.getConfigFileDir(mContext);
        // The config path is sent only when DataContainer gives a non-empty path. Each
        // create-session method repeats this check.
        if (configPath != null && !configPath.isEmpty()) {
            mCiplMgr.execute(mDefSessionStr, "set configpath " + configPath);
        }

        String fontPath = DataContainer.getFontDir(mContext);
        if (fontPath != null && !fontPath.isEmpty()) {
            // The subtitle font path is set on the wrapper as a string property.
            // createRecordSession does the same, but createGTNSession skips it.
            ciplSession.setString("subtitlefontpath", fontPath);
        }

        // The record is stored only after every setup step has succeeded. Its name field lets
        // getSession and the listeners identify the session.
        mGESessoinItem = new CiplSessionItem();
        mGESessoinItem.ciplSession = ciplSession;
        mGESessoinItem.ciplSessionName = mDefSessionStr;
        mTunerBattery = new CBatteryStatus();

        // Each column of row 0 is logged. Column 4 is then split on colons and the second piece is
        // kept. For an item "x:----/--/--" this gives "----/--/--", which getExpirationTime
        // reports as empty. For "a:b:c" only "b" is kept.
        CSplitBlob csBlob = ciplSession.show("license");
        if (csBlob != null) {
            Log.i(TAG, "License info:");
            // The loop count is the number of columns in row 0, so one line is logged per column
            // of that row.
            int nRowCnt = csBlob.getNumberCols(0);
            for (int i = 0; i < nRowCnt; i++) {
                Log.i(TAG, csBlob.getItem(0, i));
            }
            mExpirationTime = csBlob.getItem(0, 4).split(":")[1];
            Log.i(TAG, "mExpirationTime: " + mExpirationTime);
        }
    }

    /**
     * Returns the stored value unless it equals mUnlimitVersion, in which case it returns "". The
     * result is also "" when no license data was read.
     */
    public String getExpirationTime() {
        return mExpirationTime.equals(mUnlimitVersion) ? "" : mExpirationTime;
    }

    /**
     * The arguments matter only on the first call. Later calls return the cached instance whatever
     * context or session name they pass.
     */
    public static CiplContainer getCiplContainerInstance(Context context, String session) {
        if (mCiplContainer == null) {
            mCiplContainer = new CiplContainer(context, session);
        }

        return mCiplContainer;
    }

    public Cipl getCiplMgr() {
        return mCiplMgr;
    }

    /**
     * Reads the default record directly, so it needs a constructor that got through every setup
     * step.
     */
    public CiplSession getCiplSession() {
        return mGESessoinItem.ciplSession;
    }

    /**
     * sessionName must be non-null, because equals is called on it. The comparison is against the
     * current static default name.
     */
    public boolean isLivingTuner(String sessionName) {
        return sessionName.equals(mDefSessionStr);
    }

    /**
     * Does nothing unless closeLivingTuner set the flag. With a session present, it selects
     * service -1 and then clears the flag even if that select failed. So one restore follows one
     * close, and a second restore returns early.
     */
    public void restoreLivingTuner(String strCallFunc) {
        Log.i(TAG, strCallFunc + ": restoreLivingTuner");
        if (!g_IsTunerCloseByInternal) {
            Log.i(TAG, strCallFunc + ": tuner is working, not need restore it");
            return;
        }

        CiplSession session = getCiplSession();
        if (session != null) {
            if (session.select("service", -1).failed()) {
                Log.e(TAG, strCallFunc + ": select -1 found error");
            } else {
                Log.i(TAG, strCallFunc + ": select -1 succeed");
            }
            g_IsTunerCloseByInternal = false;
        }
    }

    /**
     * Skipped while the flag shows an internal close. It selects service -1 but never changes the
     * flag, so a later restoreLivingTuner returns early unless closeLivingTuner ran in between.
     */
    public void pauseLivingTuner(String strCallFunc) {
        Log.i(TAG, strCallFunc + ": pauseLivingTuner");
        if (g_IsTunerCloseByInternal) {
            Log.i(TAG, strCallFunc + ": tuner also closed, not need pause it");
            return;
        }

        CiplSession session = getCiplSession();
        if (session != null) {
            if (session.select("service", -1).failed()) {
                Log.e(TAG, strCallFunc + ": select -1 found error");
            } else {
                Log.i(TAG, strCallFunc + ": select -1 succeed");
            }
        }
    }

    /**
     * Skipped entirely when DataContainer reports a file tuner. Otherwise it selects service -2
     * and sets the flag even if the select failed, so the next restore will still select -1.
     */
    public void closeLivingTuner(String strCallFunc) {
        Log.i(TAG, strCallFunc + ": closeLivingTuner");
        CiplSession session = getCiplSession();
        if (session != null && !DataContainer.isUseFileTuner()) {
            if (session.select("service", -2).failed()) {
                Log.e(TAG, strCallFunc + ": select -2 found error, close tuner failed");
            } else {
                Log.e(TAG, strCallFunc + ": select -2 OK, close tuner succeed");
            }
            g_IsTunerCloseByInternal = true;
        }
    }

    /*
     * return the new created session.
     * the caller should delete the session to release the resource.
     */
    public CiplSession createRecordSession() {

        // Calling this again while a session exists replaces mTNSessionItem with the new record.
        // Pair each successful call with destoryRecordSession, which destroys the session by the
        // same fixed name.
        char escape = 0x1a;
        CiplSession ciplSession = new CiplSession(mSessionStr_Ex1, mCiplMgr, escape);
        // On failure it returns null and leaves mTNSessionItem as it was, so an earlier record
        // stays registered.
        CiplError hr = mCiplMgr.createSession(mSessionStr_Ex1, 0);
        if (hr.failed()) {
            Log.e(TAG, "Can not create session[" + mSessionStr_Ex1 + "] : " + hr.errname());
            return null;
        } else {
            Log.i(TAG, "createSession succes:" + mSessionStr_Ex1);
        }

        //load config file
        String configPath = DataContainer.getConfigFileDir(mContext);

        if (configPath != null && !configPath.isEmpty()) {
            mCiplMgr.execute(mSessionStr_Ex1, "set configpath " + configPath);
        }

        String fontPath = DataContainer.getFontDir(mContext);
        if (fontPath != null && !fontPath.isEmpty()) {
            ciplSession.setString("subtitlefontpath", fontPath);
        }

        // Once stored, getSession routes events with this session name here, and subtitleCallback
        // also sends subtitle bitmaps to this record's listener.
        mTNSessionItem = new CiplSessionItem();
        mTNSessionItem.ciplSession = ciplSession;
        mTNSessionItem.ciplSessionName = mSessionStr_Ex1;

        return ciplSession;

    }

    /**
     * Does nothing when no record exists. The record is cleared even if destroySession fails, so
     * after that no later event for this name reaches any listener.
     */
    public void destoryRecordSession() {
        if (mTNSessionItem != null) {
            Log.d(TAG, "Delete session : " + mSessionStr_Ex1);
            CiplError hr = mCiplMgr.destroySession(mSessionStr_Ex1);
            if (hr.failed()) {
                Log.e(TAG, "Destroy session[" + mSessionStr_Ex1 + "] error: " + hr.errname());
            }
            mTNSessionItem = null;
        }

    }

    /**
     * Same steps as createRecordSession but under mSessionStr_Ex2, with no subtitle font path. A
     * repeated successful call replaces mGTNSessionItem.
     */
    public CiplSession createGTNSession() {
        char escape = 0x1a;
        CiplSession ciplSession = new CiplSession(mSessionStr_Ex2, mCiplMgr, escape);
        CiplError hr = mCiplMgr.createSession(mSessionStr_Ex2, 0);
        if (hr.failed()) {
            Log.e(TAG, "Can not create session[" + mSessionStr_Ex2 + "] : " + hr.errname());
            return null;
        } else {
            Log.i(TAG, "createSession succes:" + mSessionStr_Ex2);
        }

        //load config file
        String configPath = DataContainer.getConfigFileDir(mContext);
        if (configPath != null && !configPath.isEmpty()) {
            mCiplMgr.execute(mSessionStr_Ex2, "set configpath " + configPath);
        }

        mGTNSessionItem = new CiplSessionItem();
        mGTNSessionItem.ciplSession = ciplSession;
        mGTNSessionItem.ciplSessionName = mSessionStr_Ex2;

        return ciplSession;
    }

    /**
     * Clears the record even if destroySession reports an error, which stops events for this name
     * from being dispatched.
     */
    public void destoryGTNSession() {
        if (mGTNSessionItem != null) {
            Log.d(TAG, "Delete session : " + mSessionStr_Ex2);
            CiplError hr = mCiplMgr.destroySession(mSessionStr_Ex2);
            if (hr.failed()) {
                Log.e(TAG, "Destroy session[" + mSessionStr_Ex2 + "] error: " + hr.errname());
            }
            mGTNSessionItem = null;
        }
    }

    /**
     * Returns null for a null name. The two extra names map to their records, which may be null.
     * Any other name falls back to the default record, so "foo" gets mGESessoinItem.
     */
    public CiplSessionItem getSession(String sessionName) {
        if (sessionName == null) return null;

        CiplSessionItem item = mGESessoinItem;
        if (sessionName.equals(mSessionStr_Ex1))
            item = mTNSessionItem;
        else if (sessionName.equals(mSessionStr_Ex2))
            item = mGTNSessionItem;

        return item;
    }

    /**
     * Delegates with the tuner name from CustomerConfig and a standard of 1. The result depends on
     * the static tuner type set beforehand.
     */
    public static int getDeviceIndex(Context context, Cipl ciplMgr) {
        return getDeviceIndex(ciplMgr, CustomerConfig.getTunerName(), 1);
    }

    /**
     * Static, so it affects every instance. getDeviceIndex and useLcnToDisplay both read it.
     */
    public static void setTunerType(int type) {
        mTunerType = type;
    }

    public static int getTunerType() {
        return mTunerType;
    }

    /**
     * Walks keys 0 up to the size of the array and compares ignoring case, so "dvb-t" returns 1
     * and an unknown name returns -1. frontend must be non-null.
     */
    public int getTunerTypeByString(String frontend) {
        int i;
        for (i = 0; i < mFrontendArray.size(); i++) {
            if(frontend.equalsIgnoreCase(mFrontendArray.get(i))) {
                return  i;
            }
        }

        i = TUNER_TYPE_UNDEFINE;
        return i;
    }

    /**
     * Every type except ATSC uses LCN display, including the undefined type -1. Only ATSC defers
     * to CustomerConfig.
     */
    public static boolean useLcnToDisplay() {
        if (mTunerType != TUNER_TYPE_ATSC) {
            return true;
        }

        return CustomerConfig.useLcnDisplayForATSC();
    }

    /**
     * Runs "show device" and treats ret[1] as a table where column 1 is the device name and column
     * 4 its standard. It returns the first row whose name matches and whose standard fits
     * mTunerType, otherwise -1. Example: with mTunerType ISDB-T and rows (X, ATSC) and (X,
     * ISDB-T), both named X, the result is 1.
     */
    public static int getDeviceIndex(Cipl ciplMgr, String strName, int standard) {
        int sDevIndex = -1;

        if (ciplMgr != null && strName != null) {
            String[] ret = ciplMgr.execute(null, "show device");

            // A null or empty reply skips the scan and the result stays -1.
            if (ret[1] != null && !ret[1].equals("")) {
                char escape = 0x1a;
                CSplitBlob devices = new CSplitBlob(ret[1], escape);
                int rowCnt = devices.getNumberRows();
                for (int i = 0; i < rowCnt; i++) {
                    String deviceName = devices.getItem(i, 1);
                    Log.i(TAG, "[" + devices.getItem(i, 4) + "]: " + devices.getItem(i, 1));

                    if (deviceName != null && deviceName.equals(strName)) {

                        String deviceStandard = devices.getItem(i, 4);
                        Log.i(TAG,"found device: [" + devices.getItem(i, 4) + "]: " + devices.getItem(i, 1));

                        // A DVB-T tuner type accepts rows with either DVB-T or DVB-C as their
                        // standard. Every other type needs an exact match.
                        if (mTunerType == TUNER_TYPE_DVBT && (deviceStandard != null && deviceStandard.equals("DVB-T") || deviceStandard != null && deviceStandard.equals("DVB-C"))) {
                            Log.e(TAG,"FOUND DVBT Device, index:"+i);
                            sDevIndex = i;
                            return  sDevIndex;
                        }

                        if(mTunerType == TUNER_TYPE_ISDBT &&  (deviceStandard != null && deviceStandard.equals("ISDB-T"))){
                            Log.e(TAG,"FOUND ISDBT Device, index:"+i);
                            sDevIndex = i;
                            return  sDevIndex;
                        }

                        if(mTunerType == TUNER_TYPE_ATSC &&  (deviceStandard != null && deviceStandard.equals("ATSC"))){
                            Log.e(TAG,"FOUND ATSC Device, index:"+i);
                            sDevIndex = i;
                            return  sDevIndex;
                        }

                        if(mTunerType == TUNER_TYPE_DVBT2 &&  (deviceStandard != null && deviceStandard.equals("DVB-T2"))){
                            Log.e(TAG,"FOUND DVBT2 Device, index:"+i);
                            sDevIndex = i;
                            return  sDevIndex;
                        }
                    }
                }
            }

            // Any match has already returned, so reaching this point means no row fit.
            if (sDevIndex == -1) {
                Log.e(TAG,"Cannot find device -- " + strName + ", standard: " + mTunerType);
            }
        } else {
            Log.e(TAG,"Cannot find device -- ");
        }
        return sDevIndex;
    }

    /**
     * The library path comes from CustomerConfig for the stored context.
     */
    private String GetAppLibPath() {
        String strLibPath = CustomerConfig.getLibraryPath(mContext);
        Log.d(TAG, "libPath: " + strLibPath);
        return strLibPath;
    }

    public String getStreamTime() {
        return mStreamTime;
    }

    public CBatteryStatus getTunerBatteryStatus() {
        return mTunerBattery;
    }

    /**
     * Sets the sort property on the chosen session and also saves it as the live channel sort
     * preference, whichever session was named. A null name gives a null record, which this method
     * uses without a check.
     */
    public void setChannelSortType(String sessionName, String sortType) {
        CiplSessionItem csItem = getSession(sessionName);
        csItem.ciplSession.setString("servicesort", sortType);
        DataContainer.setLivingChannelSortTypeInPref(mContext, sortType);
        Log.i(TAG, "set sort type to " + sortType);
    }

    /**
     * Reads the sort property from the session itself, not from the saved preference. It has the
     * same non-null name requirement as the setter.
     */
    public String getChannelSortType(String sessionName) {
        CiplSessionItem csItem = getSession(sessionName);
        String strType = csItem.ciplSession.getString("servicesort");
        Log.i(TAG, "current sort type is " + strType);
        return strType;
    }


    @Override
    public void videoFrameCallback(String session, long[] ptsArray, int width, int height, int[] videoFrames) {
        //do nothing
    }

    /**
     * The session is not passed in. A type 1 bitmap therefore goes to the listeners of both the
     * default and the mSessionStr_Ex1 records. Type 0 is only logged, and other types are ignored.
     */
    @Override
    public void subtitleCallback(int[] subtitle, int width, int height, int type, boolean display) {

        synchronized (mLock) {
            Log.i(TAG, " --> [width:" + width + "],[height:" + height + "],[type:" + type + "],[display:" + display + "]");

            if (type == 0) {
                Log.d(TAG, "buffer type is yuv420!");
            } else if (type == 1) {

                if (mGESessoinItem != null
                        && mGESessoinItem.mTVCSubtitleListener != null) {
                    // When display is false the listener is told to clear, and the bitmap is not
                    // passed on.
                    if (display)
                        mGESessoinItem.mTVCSubtitleListener.onTVCSubtitleComing(subtitle, width, height);
                    else
                        mGESessoinItem.mTVCSubtitleListener.onTVCSubtitleClear();
                }

                if (mTNSessionItem != null
                        && mTNSessionItem.mTVCSubtitleListener != null) {
                    if (display)
                        mTNSessionItem.mTVCSubtitleListener.onTVCSubtitleComing(subtitle, width, height);
                    else
                        mTNSessionItem.mTVCSubtitleListener.onTVCSubtitleClear();
                }
            }
        }
    }

    /**
     * The lock is held for the whole dispatch, so every listener runs under mLock. A listener that
     * blocks delays other callbacks and the locked setters.
     */
    @Override
    public void eventCallback(String[] ret) {
        synchronized (mLock) {
            onEventCallback(ret);
        }
    }

    /**
     * ret[0] is the session name, ret[1] an event blob whose row 0 holds the event name and its
     * arguments, and ret[2] an optional payload blob. Called directly rather than through
     * eventCallback, it runs without mLock.
     */
    public void onEventCallback(String[] ret) {
        char escape = 0x1a;

        // Unknown names fall back to the default record, so only the name of a destroyed extra
        // session produces null here and drops the event.
        CiplSessionItem csItem = getSession(ret[0]);
        if (csItem != null) {
            // Several branches below fire only for the default session. Extra sessions never get
            // those callbacks.
            boolean isLivingTuner = isLivingTuner(csItem.ciplSessionName);

            CSplitBlob event = new CSplitBlob(ret[1], escape);
            // Events whose row 0 holds fewer than two columns are dropped entirely. A bare
            // "CIPL_TVC_ScanEnd" with no argument column is ignored.
            if (event.getNumberCols(0) > 1) {
                if (event.getItem(0, 0).equals("CIPL_TVC_ScanProgress")) {
                    // scan progress: progress, frequency, channels found, ..., lock state
                    if (csItem.mScanListener != null) {
                        // The payload is parsed only when a scan listener exists.
                        CSplitBlob payload = new CSplitBlob(ret[2], escape);
                        boolean locked = false;
                        int cols = payload.getNumberCols(0);
                        // With five payload columns, column 4 decides the lock state ("Locked"
                        // means true). Otherwise event argument 1 equal to "0" means locked.
                        if (cols == 5) {
                            locked = payload.getItem(0, 4).equals("Locked");
                        } else {
                            locked = event.getItem(0, 1).equals("0");
                        }

                        // The three numbers must be decimal text. A NumberFormatException is not
                        // caught here and leaves eventCallback.
                        int progress = Integer.parseInt(payload.getItem(0, 0));
                        int frequence = Integer.parseInt(payload.getItem(0, 1));
                        int channelsFound = Integer.parseInt(payload.getItem(0, 2));

                        CiLogUtil.i(payload.getRow(0));
                        csItem.mScanListener.onScanProgress(false, progress, frequence, locked,
                                channelsFound);

                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_ScanEnd")) {
                    if (csItem.mScanListener != null) {
                        // Scan end is reported as finished with zero progress, frequency and
                        // channel count, and with locked set to false.
                        csItem.mScanListener.onScanProgress(true, 0, 0, false, 0);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MPL_CurrFileEOF")) {
                    // End of file goes to the playback listener and to the thumbnail-playback
                    // listener when each is set.
                    if (csItem.mMediaPlaybackListener != null)
                        csItem.mMediaPlaybackListener.onPlaybackEnd();

                    if (csItem.mEOFDuringThumb != null)
                        csItem.mEOFDuringThumb.onThumbPlaybackEnd();
                } else if (event.getItem(0, 0).equals("CIPL_TVC_InitialEnd")) {
                    if (csItem.mMediaPlaybackListener != null) {
                        // The result is parsed as decimal and logged in hex, so "255" appears as
                        // 0xff.
                        int iResult = Integer.parseInt(event.getItem(0, 1));
                        Log.i(TAG, String.format("[%s] CIPL_TVC_InitialEnd: 0x%x", csItem.ciplSessionName, iResult));
                        csItem.mMediaPlaybackListener.onInitEnd(csItem.ciplSessionName, iResult);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_DeinitialEnd")) {
                    if (csItem.mMediaPlaybackListener != null) {
                        int iResult = Integer.parseInt(event.getItem(0, 1));
                        csItem.mMediaPlaybackListener.onDeinitEnd(csItem.ciplSessionName, iResult);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MPL_VideoSrcChanged")) {
                    if (csItem.mMediaPlaybackListener != null) {
                        int iResolutionX = 0;
                        int iResolutionY = 0;
                        // A parse failure is caught and leaves 0 for the axis that failed and for
                        // any after it. Inputs "1920" and "abc" report 1920 by 0.
                        try {
                            iResolutionX = Integer.parseInt(event.getItem(0, 1));
                            iResolutionY = Integer.parseInt(event.getItem(0, 2));
                        } catch (Exception excepetion) {
                            excepetion.printStackTrace();
                        }
                        csItem.mMediaPlaybackListener.onVideoSizeChanged(iResolutionX, iResolutionY);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MPL_VideoInfoReady")) {
                    if (csItem.mMediaPlaybackListener != null)
                        csItem.mMediaPlaybackListener.onVideoInfoReady();
                } else if (event.getItem(0, 0).equals("CIPL_MPL_AudioInfoReady")) {
                    if (csItem.mMediaPlaybackListener != null)
                        csItem.mMediaPlaybackListener.onAudioInfoReady();
                } else if (event.getItem(0, 0).equals("CIPL_TVC_StreamTimeGet")) {
                    if (csItem.mMediaPlaybackListener != null) {
                        // The time is stored before the callback, because onGetStreamingTime
                        // passes no value and the listener has to read it back through
                        // getStreamTime.
                        CSplitBlob payload = new CSplitBlob(ret[2], escape);
                        mStreamTime = payload.getItem(0, 0);
                        Log.d(TAG, " Streaming time:" + mStreamTime);
                        csItem.mMediaPlaybackListener.onGetStreamingTime();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_SignalChanged")) {
                    // Only the default session reports signal changes. A status of "2" and a null
                    // or empty level are both suppressed.
                    if (csItem.mMediaPlaybackListener != null && isLivingTuner) {
                        String strSignalStatus = event.getItem(0, 1);
                        if (!strSignalStatus.equalsIgnoreCase("2")) {
                            String level = event.getItem(0, 2);
                            if (level != null && !level.equals("")) {
                                csItem.mMediaPlaybackListener.onSignalChanged(level);
                            }
                        }
                    }
                } else if (event.getItem(0, 0).equals("CIPL_PGD_ProgramUpdate")) {
                    if (csItem.mProgramUpdateListener != null && isLivingTuner) {
                        Log.d(TAG, "PGD_ProgramUpdate-->");
                        event.getItem(0, 1);
                        event.getItem(0, 2);
                        csItem.mProgramUpdateListener.onProgramUpdate();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_SDBatteryChanged")) {
                    // A null level or charging flag defaults to 0 or false. Any non-zero charging
                    // number counts as charging, so "1" gives true. The shared battery object is
                    // updated even when no listener is set.
                    String level = event.getItem(0, 1);
                    String charging = event.getItem(0, 2);
                    Log.d(TAG, "Battery status changed, level: " + level + ", charge:" + charging);
                    mTunerBattery.setCapacity((level == null) ? 0 : Integer.parseInt(level));
                    mTunerBattery.setCharging((charging == null) ? false : Integer.parseInt(charging) != 0);
                    if (csItem.mMediaPlaybackListener != null) {
                        Log.d(TAG, "Battery status changed 2, level: " + mTunerBattery.getCapacity() + ", charge:" + mTunerBattery.getCharging());
                        csItem.mMediaPlaybackListener.onBatteryStatusChanged(mTunerBattery);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_PGD_ServiceInfoUpdated")) {
                    Log.d(TAG, "PGD_ServiceInfoUpdated");
                    if (csItem.mMediaPlaybackListener != null && isLivingTuner) {
                        csItem.mMediaPlaybackListener.onServiceInfoUpdated();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_PGD_ServiceUpdate")) {
                    Log.d(TAG, "CIPL_PGD_ServiceUpdate");
                    if (csItem.mMediaPlaybackListener != null && isLivingTuner) {
                        csItem.mMediaPlaybackListener.onServiceUpdate();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_PGD_ServiceResorting")) {
                    Log.d(TAG, "CIPL_PGD_ServiceResorting");
                    if (csItem.mMediaPlaybackListener != null && isLivingTuner) {
                        csItem.mMediaPlaybackListener.onServiceResorting();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MPL_SubtitleText") && csItem.mMPLSubtitleListener != null) {
                    Log.d(TAG, "======MPL_SubtitleText");
                    if (ret[2] != null)
                        Log.i(TAG, "Subtitle-->" + ret[2]);

                    if (csItem.mMPLSubtitleListener != null)
                        csItem.mMPLSubtitleListener.onMPLSubtitleComing(ret[2]);
                } else if (event.getItem(0, 0).equals("CIPL_TVC_CaptionChanged") || event.getItem(0, 0).equals("CIPL_TVC_SubtitleChanged")) {
                    if (csItem.mTVCSubtitleChangedListener != null) {
                        Log.d(TAG, "TVC_CC Changed!");
                        csItem.mTVCSubtitleChangedListener.onTVCSubtitleChanged();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MSS_ThumbnailEnd")) {
                    // onThumbEnd receives the thumbnail file path from payload column 0. Any
                    // exception during parsing or in the listener is caught and printed.
                    if (csItem.mThumbnailListener != null) {
                        try {
                            CSplitBlob payload = new CSplitBlob(ret[2], escape);
                            String strThumbFilePath = payload.getItem(0, 0);
                            Log.d(TAG, "[CIPL_MSS_ThumbnailEnd] file Path = " + strThumbFilePath);
                            csItem.mThumbnailListener.onThumbEnd(csItem, strThumbFilePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MSS_ThumbnailBmpMem")) {
                    if (csItem.mThumbnailListener != null) {
                        try {
                            Log.d(TAG, "receive [CIPL_MSS_ThumbnailBmpMem]");
                            CSplitBlob payload = new CSplitBlob(ret[2], escape);
                            // Column 0 goes to the same onThumbEnd a file path would, so the
                            // listener cannot tell the two apart by the call alone.
                            String strAddr = payload.getItem(0, 0);
                            csItem.mThumbnailListener.onThumbEnd(csItem, strAddr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MSS_ThumbnailCancel")) {
                    if (csItem.mThumbnailListener != null) {
                        Log.d(TAG, "CIPL_MSS_ThumbnailCancel");
                        // A cancel is reported as onThumbEnd with a null path, which is how the
                        // listener tells it apart from a completed thumbnail.
                        csItem.mThumbnailListener.onThumbEnd(csItem, null);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_ServiceChanged")) {
                    if (csItem.mTVCServiceListener != null) {
                        csItem.mTVCServiceListener.onTVCServiceChanged();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_ServiceChanging")) {
                    if (csItem.mTVCServiceListener != null) {
                        csItem.mTVCServiceListener.onTVCServiceChanging();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MRE_CreateNewFile")) {
                    Log.i(TAG, "-->CIPL_MRE_CreateNewFile");
                    if (csItem.mRecordTSTNListener != null) {
                        Log.i(TAG, "CIPL_MRE_CreateNewFile------->1");
                        try {
                            CSplitBlob payload = new CSplitBlob(ret[2], escape);
                            String strTsFilePath = payload.getItem(0, 0);
                            Log.d(TAG, "file Path = " + strTsFilePath);
                            if (strTsFilePath != null && !strTsFilePath.equals("")) {
                                csItem.mRecordTSTNListener.onCreateNewTSFile(strTsFilePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "CIPL_MRE_CreateNewFile------->2");
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MRE_NoDiskSpace")) {
                    Log.i(TAG, "CIPL_MRE_NoDiskSpace------->");
                    if (csItem.mRecordTSTNListener != null) {
                        String strPath = "";
                        // An empty payload gives the listener an empty path instead of a parsed
                        // one.
                        if (ret[2].length() != 0) {
                            CSplitBlob payload = new CSplitBlob(ret[2], escape);
                            strPath = payload.getItem(0, 0);
                        }
                        Log.d(TAG, "record file Path = " + strPath);
                        csItem.mRecordTSTNListener.onMRE_NoDiskSpace(strPath);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MRE_OutOfFileLmt")) {
                    Log.i(TAG, "CIPL_MRE_OutOfFileLmt------->");
                    if (csItem.mRecordTSTNListener != null) {
                        csItem.mRecordTSTNListener.onMRE_OutOfFileLmt();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MRE_FileFinished")) {
                    Log.i(TAG, "CIPL_MRE_FileFinished------->");
                    if (csItem.mRecordTSTNListener != null) {
                        // The path is parsed only for logging, because onMRE_FileFinished takes no
                        // arguments.
                        String strPath = "";
                        if (ret[2].length() != 0) {
                            CSplitBlob payload = new CSplitBlob(ret[2], escape);
                            strPath = payload.getItem(0, 0);
                        }
                        Log.d(TAG, "file finished Path = " + strPath);
                        csItem.mRecordTSTNListener.onMRE_FileFinished();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MSS_FileSaveEnd")) {
                    if (csItem.mRecordTSTNListener != null) {
                        Log.i(TAG, "CIPL_MSS_FileSaveEnd------->1");
                        try {
                            // An empty payload is only logged. An empty or null path after parsing
                            // is also not passed on.
                            String strSnapshotFile = ret[2];
                            if (strSnapshotFile.length() == 0) {
                                Log.i(TAG, "cannot got snapshot directly from sdk!");
                            } else {
                                CSplitBlob payload = new CSplitBlob(strSnapshotFile, escape);
                                String strTnFilePath = payload.getItem(0, 0);
                                Log.d(TAG, "tnPath = " + strTnFilePath);
                                if (strTnFilePath != null && !strTnFilePath.equals("")) {
                                    csItem.mRecordTSTNListener.onTNFileSaveEnd(strTnFilePath);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "CIPL_MSS_FileSaveEnd------->2");
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_ParentalBlock")) {
                    if (csItem.mTVCParentalListener != null) {
                        csItem.mTVCParentalListener.onTVCParentalBlock();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_ParentalPass")) {
                    if (csItem.mTVCParentalListener != null) {
                        csItem.mTVCParentalListener.onTVCParentalPass();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_SignalInfo")) {
                    // The raw payload is kept unsplit. It is stored first and then sent to the
                    // version and playback listeners, each only if set.
                    if (ret[2] != null) {
                        String strInfo = ret[2];
                        mStrExtraVersionInfo = strInfo;
                        if (csItem.mTunerVersionUpdateListener != null)
                            csItem.mTunerVersionUpdateListener.onTunerVersionUpdate(mStrExtraVersionInfo);
                        if (csItem.mMediaPlaybackListener != null)
                            csItem.mMediaPlaybackListener.onExtraSignalStatusUpdate(strInfo);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_SDM_DeviceOpTimeout")) {
                    if (csItem.mMediaPlaybackListener != null)
                        csItem.mMediaPlaybackListener.onTunerOperationTimeout();
                } else if (event.getItem(0, 0).equals("CIPL_TVC_LockUpdating")) {
                    Log.i(TAG, "-->CIPL_TVC_LockUpdating");
                    if (csItem.mMediaPlaybackListener != null && isLivingTuner) {
                        csItem.mMediaPlaybackListener.onTVLockUpdating();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_UnlockUpdated")) {
                    Log.i(TAG, "-->CIPL_TVC_UnlockUpdated");
                    if (csItem.mMediaPlaybackListener != null && isLivingTuner) {
                        csItem.mMediaPlaybackListener.onTVLockUpdated();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MPL_FirstVideoFrame")) {
                    Log.i(TAG, "-->CIPL_MPL_FirstVideoFrame");
                    if (csItem.mMediaPlaybackListener != null) {
                        csItem.mMediaPlaybackListener.onFirstVideoFrame();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_MPL_FirstAudioFrame")) {
                    Log.i(TAG, "-->CIPL_MPL_FirstAudioFrame");
                    if (csItem.mMediaPlaybackListener != null) {
                        csItem.mMediaPlaybackListener.onFirstAudioFrame();
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_DSMCCMessage")) {
                    if (csItem.mDSMCCMessageListener != null) {
                        // Only column 0 of the payload reaches the DSMCC listener.
                        CSplitBlob payload = new CSplitBlob(ret[2], escape);
                        String strMessage = payload.getItem(0, 0);
                        csItem.mDSMCCMessageListener.onDSMCCMessage(strMessage);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_TVC_SignalReport")) {
                    // The payload is parsed even when no playback listener is set. Columns 0 and 1
                    // become the two report arguments.
                    CSplitBlob payload = new CSplitBlob(ret[2], escape);
                    if (csItem.mMediaPlaybackListener != null) {
                        csItem.mMediaPlaybackListener.onSignalReport(payload.getItem(0, 0), payload.getItem(0, 1));
                    }
                } else if (event.getItem(0, 0).equals("CIPL_SDK_LicenseFailed")) {
                    // The error code must be decimal text. Without a playback listener the event
                    // is only logged.
                    int error = Integer.parseInt(event.getItem(0, 1));
                    String description = event.getItem(0, 2);
                    Log.i(TAG, String.format("[%s] CIPL_SDK_LicenseFailed: %d (%s)", csItem.ciplSessionName, error, description));
                    if (csItem.mMediaPlaybackListener != null) {
                        csItem.mMediaPlaybackListener.onLicenseFailed(csItem.ciplSessionName, error, description);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_SDK_VersionStr")) {
                    // The version is argument 1 of row 0, and the URL sits in column 0 of a second
                    // row of the event blob.
                    String version = event.getItem(0, 1);
                    String url = event.getItem(1, 0);
                    Log.i(TAG, String.format("CIPL_SDK_VersionStr: version(%s) url(%s)", version, url));
                    if (csItem.mServerInfoListener != null) {
                        csItem.mServerInfoListener.onApkInfoUpdate(version, url);
                    }
                } else if (event.getItem(0, 0).equals("CIPL_SDK_VersionErr")) {
                    // Parsed and logged only. No listener receives it.
                    int code = Integer.parseInt(event.getItem(0, 1));
                    Log.i(TAG, "CIPL_SDK_VersionErr: " + code);
                } else if (event.getItem(0, 0).equals("CIPL_SDK_CheckChannelInfoExists")
                        && csItem.mCheckChannelInfoExistsListener != null) {
                    // The listener check is part of the branch condition. Without the listener
                    // this event matches no branch and is ignored.
                    String result = event.getItem(0, 1);
                    csItem.mCheckChannelInfoExistsListener.onCheckChannelInfoExistsDone(result);
                } else if (event.getItem(0, 0).equals("CIPL_SDK_ChannelInfoUpload")
                        && csItem.mUploadChannelInfoListener != null) {
                    // The result text from argument 1 goes to the listener unchanged before it is
                    // logged.
                    String result = event.getItem(0, 1);
                    csItem.mUploadChannelInfoListener.onUploadChannelInfoDone(result);
                    Log.i(TAG, "Channel Info Upload result: " + result);
                }
            }

        }
    }


    /**
     * Holds one session and its listeners. The fields are written through the setters and read by
     * the container's dispatch code. All setters except two take the shared mLock.
     */
    public static class CiplSessionItem {
        /**
         * Wrapper used for properties such as the sort order and subtitle font. The name is what
         * the container passes back to listeners.
         */
        public CiplSession ciplSession = null;
        public String ciplSessionName = null;
        /**
         * Each listener below may stay null. The dispatch code checks each one and skips that
         * event's callback when it is null.
         */
        private ChannelScanProgressListener mScanListener = null;
        private MediaPlaybackListener mMediaPlaybackListener = null;
        private ProgramInfoUpdateListener mProgramUpdateListener = null;
        private TVCSubtitleListener mTVCSubtitleListener = null;
        private MPLSubtitleListener mMPLSubtitleListener = null;
        private TVCSubtitleChangedListener mTVCSubtitleChangedListener = null;
        private ThumbListener mThumbnailListener = null;
        private TVCServiceListener mTVCServiceListener = null;
        private RecordTSTNListener mRecordTSTNListener = null;
        private TVCParentalListener mTVCParentalListener = null;
        /**
         * Receives end-of-file events alongside the playback listener's onPlaybackEnd.
         */
        private FilePlaybackEndListener mEOFDuringThumb = null;
        private TunerVersionUpdateListener mTunerVersionUpdateListener = null;
        private DSMCCMessageListener mDSMCCMessageListener = null;
        private ServerInfoListener mServerInfoListener = null;
        private CheckChannelInfoExistsListener mCheckChannelInfoExistsListener = null;
        private UploadChannelInfoListener mUploadChannelInfoListener = null;

        public CiplSessionItem() {
        }

        /**
         * Builds only the wrapper and name. Unlike the container's create methods it calls no
         * createSession, so the native session must already exist.
         */
        public CiplSessionItem(Cipl ciplMgr, String strSessionName, char escape, int session_prop) {
            ciplSession = new CiplSession(strSessionName, ciplMgr, escape);
            ciplSessionName = strSessionName;
        }

        /**
         * Taking mLock means a swap waits for any dispatch in progress, so a listener is not
         * replaced halfway through a callback.
         */
        public void setMediaPlaybackListener(MediaPlaybackListener listener) {
            synchronized (mLock) {
                this.mMediaPlaybackListener = listener;
            }
        }

        public void setServerInfoListener(ServerInfoListener listener) {
            synchronized (mLock) {
                this.mServerInfoListener = listener;
            }
        }

        public void setCheckChannelInfoExistsListener(CheckChannelInfoExistsListener listener) {
            synchronized (mLock) {
                this.mCheckChannelInfoExistsListener = listener;
            }
        }

        public void setUploadChannelInfoListener(UploadChannelInfoListener listener) {
            synchronized (mLock) {
                this.mUploadChannelInfoListener = listener;
            }
        }

        public void setScanProgressListener(ChannelScanProgressListener listener) {
            synchronized (mLock) {
                this.mScanListener = listener;
            }
        }

        public void setFilePlaybackEndListener(FilePlaybackEndListener listener) {
            synchronized (mLock) {
                this.mEOFDuringThumb = listener;
            }
        }

        public void setProgramUpdateListener(ProgramInfoUpdateListener listener) {
            synchronized (mLock) {
                Log.i(TAG, "setProgramUpdateListener: " + listener);
                this.mProgramUpdateListener = listener;
            }
        }

        public void setTVCSubtitleListener(TVCSubtitleListener listener) {
            synchronized (mLock) {
                this.mTVCSubtitleListener = listener;
            }
        }

        public void setTVCSubtitleChangedListener(TVCSubtitleChangedListener listener) {
            synchronized (mLock) {
                this.mTVCSubtitleChangedListener = listener;
            }
        }

        public void setMPLSubtitleListener(MPLSubtitleListener listener) {
            synchronized (mLock) {
                this.mMPLSubtitleListener = listener;
            }
        }

        public void setThumbListener(ThumbListener listener) {
            synchronized (mLock) {
                this.mThumbnailListener = listener;
            }
        }

        public void setTVCServiceListener(TVCServiceListener listener) {
            synchronized (mLock) {
                this.mTVCServiceListener = listener;
            }
        }

        public void setRecordTSTNListener(RecordTSTNListener listener) {
            synchronized (mLock) {
                this.mRecordTSTNListener = listener;
            }
        }

        public void setTVCParentalListener(TVCParentalListener listener) {
            synchronized (mLock) {
                this.mTVCParentalListener = listener;
            }
        }

        public void setTunerVersionUpdateListener(TunerVersionUpdateListener listener) {
            this.mTunerVersionUpdateListener = listener;
        }

        public void setDSMCCMessageListener(DSMCCMessageListener listener) {
            this.mDSMCCMessageListener = listener;
        }

        /**
         * isFinished is true only for scan end, which always comes with zero progress, frequency
         * and count and with locked false.
         */
        public interface ChannelScanProgressListener {
            void onScanProgress(boolean isFinished, int progress, int frequency, boolean locked,
                    int channelsFound);
        }

        public interface MPLSubtitleListener {
            void onMPLSubtitleComing(String data);
        }

        /**
         * When dispatched through eventCallback, every method here runs while mLock is held.
         * Several of them, such as the signal and service updates, fire only for the default
         * session.
         */
        public interface MediaPlaybackListener {
            void onPlaybackEnd();

            void onInitEnd(String sessionName, int iResult);

            void onDeinitEnd(String sessionName, int iResult);

            void onLicenseFailed(String sessionName, int error, String description);

            void onVideoSizeChanged(int width, int height);

            void onVideoInfoReady();

            void onAudioInfoReady();

            void onGetStreamingTime();

            void onSignalChanged(String level);

            void onExtraSignalStatusUpdate(String strStatus);

            void onBatteryStatusChanged(CBatteryStatus status);

            void onServiceUpdate();

            void onServiceResorting();

            void onServiceInfoUpdated();

            void onTunerOperationTimeout();

            void onTVLockUpdating();

            void onTVLockUpdated();

            void onFirstVideoFrame();

            void onFirstAudioFrame();

            /**
             * index and filterInfo are columns 0 and 1 of the signal report payload.
             */
            void onSignalReport(String index, String filterInfo);
        }

        public interface ProgramInfoUpdateListener {
            void onProgramUpdate();
        }

        /**
         * Fed only by subtitleCallback with type 1, for the default and mSessionStr_Ex1 sessions.
         * A clear comes instead of a bitmap when display is false.
         */
        public interface TVCSubtitleListener {
            void onTVCSubtitleComing(int[] bitmap, int width, int height);

            void onTVCSubtitleClear();
        }

        public interface TVCSubtitleChangedListener {
            void onTVCSubtitleChanged();
        }

        /**
         * path is a file path for a finished thumbnail, payload column 0 for the memory variant,
         * and null on cancel.
         */
        public interface ThumbListener {
            void onThumbEnd(CiplSessionItem item, String path);
        }

        public interface TVCServiceListener {
            void onTVCServiceChanging();

            void onTVCServiceChanged();
        }

        /**
         * onMRE_NoDiskSpace gets an empty string when the event had no payload. onCreateNewTSFile
         * and onTNFileSaveEnd are never called with an empty path.
         */
        public interface RecordTSTNListener {
            void onCreateNewTSFile(String tsPath);

            void onMRE_NoDiskSpace(String tsPath);

            void onMRE_OutOfFileLmt();

            void onMRE_FileFinished();

            void onTNFileSaveEnd(String tnFilePath);
        }

        public interface TVCParentalListener {
            void onTVCParentalBlock();
            void onTVCParentalPass();
        }

        public interface FilePlaybackEndListener {
            void onThumbPlaybackEnd();
        }

        /**
         * Receives the raw, unsplit CIPL_TVC_SignalInfo payload, the same string stored in
         * mStrExtraVersionInfo.
         */
        public interface TunerVersionUpdateListener {
            void onTunerVersionUpdate(String extraInfo);
        }

        public interface DSMCCMessageListener {
            void onDSMCCMessage(String message);
        }

        /**
         * version comes from row 0 and url from row 1 of the CIPL_SDK_VersionStr event blob.
         */
        public interface ServerInfoListener {
            void onApkInfoUpdate(String version, String url);
        }

        public interface CheckChannelInfoExistsListener {
            void onCheckChannelInfoExistsDone(String result);
        }

        public interface UploadChannelInfoListener {
            void onUploadChannelInfoDone(String result);
        }
    }
}
