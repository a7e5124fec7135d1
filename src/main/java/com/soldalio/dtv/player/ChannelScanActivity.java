/*
 * Runs a TV channel scan on the default tuner session, shows its progress, and saves the found
 * channels. onCreate picks one of three first steps: a manual scan, a tuner switch, or a normal
 * start. Each is posted to mHandler, which builds and executes a "startscan" command. The session
 * reports back through onScanProgress, onSignalReport and onExtraSignalStatusUpdate, which only
 * post messages, so all screen updates happen in handleMessage. mScanState decides whether the
 * stop, return, detach and pause paths stop the scan before saving, and mIsTunerSwitching carries
 * a tuner switch across onPause and onResume so the scan restarts.
 */
package com.soldalio.dtv.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;

import java.util.ArrayList;

/**
 * Registered as the session's scan progress listener when a scan starts, and removed again by the
 * done and return paths so later reports no longer reach this screen.
 */
public class ChannelScanActivity extends CiBaseActivity implements
        CiplContainer.CiplSessionItem.ChannelScanProgressListener {
    private static final String TAG = "ChannelScanActivity";

    private RelativeLayout mBackBtn;
    private RelativeLayout mStopBtn;
    private RelativeLayout mScanRepBtn;
    private RelativeLayout mDoneBtn;
    private LinearLayout mBtn_layout1;
    private LinearLayout mBtn_layout2;
    private TextView mTitleInfoText;
    private TextView mScanInfo1Text;
    private TextView mScanInfo2Text;
    private TextView mResultInfo1Text;
    private TextView mResultInfo2Text;
    private TextView mTvSignalInfo;
    private LinearLayout mLLSignalInfo;
    private ImageView mIvScanProgress;
    private LinearLayout mLayout3;

    /**
     * Passed to doScanChannelFinish, where the value only chooses which log line is written.
     */
    private static final int FINISH_NORMAL = 0;
    private static final int FINISH_STOP = 1;

    // set scan state
    private static final int SCAN_STOP = 0;
    /**
     * SCAN_START is set once a start command has been issued, and SCAN_DOING on the first progress
     * report. The stop, return and detach paths call stopScan only in these two states, then move
     * to SCAN_FINISH.
     */
    private static final int SCAN_START = 1;
    private static final int SCAN_DOING = 2;
    private static final int SCAN_FINISH = 3;
    /**
     * Distinct frequencies reported during the current scan, kept as decimal strings, one entry
     * per value. The list is cleared whenever a scan finishes.
     */
    private ArrayList<String> mScanFreqList = new ArrayList<String>();
    private ProgressBar mProgress;
    private int mScanState = SCAN_STOP;

    // Various private events.
    public final static int PMSG_SCAN_START = 1;
    /**
     * Codes for mHandler. The session callbacks post these instead of touching views, so view
     * changes run on the thread that created the activity.
     */
    public final static int PMSG_SCAN_PROGRESS = 2;
    public final static int PMSG_SCAN_FINISH = 3;
    public final static int PMSG_SCAN_REPEAT = 4;
    public final static int PMSG_SCAN_REMOVE_WAKE_LOCK = 5;
    public final static int PMSG_SCAN_SWITCH_TUNER = 6;
    public final static int PMSG_MANUAL_SCAN = 7; // manual scan
    public final static int PMSG_SIGNAL_REPORT = 8;
    public final static int PMSG_SIGNAL_STATUS = 9;

    /**
     * Loaded in onCreate and used as the value text for any signal field that has no reading.
     */
    private String mStrNotAvailable;

    /**
     * Separator placed between fields in the single-line signal texts.
     */
    private static final String mStrInterval = "   ";
    private ComUtility mComUtility = new ComUtility();
    /**
     * Filled from the intent extras in onCreate only when isManualScan is true. Otherwise it keeps
     * its empty strings and is never parsed.
     */
    private ManualScanInfo mManualScanInfo = new ManualScanInfo();
    private boolean mIsManualScan = false;
    /**
     * Chooses which of updateSignalReport and updateSignalStatus may write mTvSignalInfo; the
     * other returns without changing it. It is flipped by tapping the signal info area.
     */
    private boolean mIsShowSignalDetailReport = false;

    
    // tuner switching flag
    private boolean mIsTunerSwitching = false;
    // click return button.
    public android.view.View.OnClickListener backBtnListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // doReturn stops a running scan and saves the channel list before the screen closes.
            doReturn();
            finish();
        }
    };

    // click stop button.
    public android.view.View.OnClickListener stopBtnListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onClickStopButton();
        }
    };

    // click done button.
    public android.view.View.OnClickListener doneBtnListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Leaves either for playback or for the main screen, depending on the channel count
            // and the mode.
            onClickDoneButton();
        }
    };
    
    // click rescan button.
    public android.view.View.OnClickListener rescanBtnListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Restores the live tuner before posting PMSG_SCAN_START. The views are then put back
            // into the running layout, with the first button row shown, so that onPause treats the
            // new scan as running.
            mCiplContainer.restoreLivingTuner("ChannelScanActivity-onClickRescanBtn");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(PMSG_SCAN_START);
            }

            if (mTitleInfoText != null) {
                mTitleInfoText
                        .setText(DataContainer.getResString(ChannelScanActivity.this,
                                R.string.str_scaning_tv_chan));
            }

            if (mResultInfo1Text != null && mResultInfo2Text != null) {
                mResultInfo1Text.setVisibility(View.VISIBLE);
                mResultInfo1Text.setText("");
                mResultInfo2Text.setText("");
            }
            if (mBtn_layout1 != null) {
                mBtn_layout1.setVisibility(View.VISIBLE);
            }
            if (mBtn_layout2 != null) {
                mBtn_layout2.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Values in MHz as typed for a manual scan. strFrontend is turned into a tuner type by
     * getTunerTypeByString in doManualScan.
     */
    public static class ManualScanInfo {
        String strFreq = "";
        String strBW = "";
        String strFrontend = "";
    }

    // Handler
    private Handler mHandler = new Handler() {
        // Runs each posted step on the handler's thread. The start, tuner switch and manual scan
        // steps talk to the session, and the rest only update the screen.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PMSG_SCAN_START: {
                // Drops any other queued start, so a burst of start posts (for example from
                // onResume and doManualScan together) sends one command.
                removeMessages(PMSG_SCAN_START);
                // Without a session nothing is executed and mScanState is left as it was.
                if (null != mCiplSession) {
                    // clear signal status information.
                    updateSignalReport("", "");
                    updateSignalStatus("");

                    // reset record channel.
                    mDataContainer.setCurPlayedChanID(-1);

                    {
                        // The listener is set before the command is executed, so the first
                        // progress report already reaches onScanProgress.
                        mCiplContainer.getSession(CiplContainer.mDefSessionStr)
                                .setScanProgressListener(ChannelScanActivity.this);

                        // use manual scan frequency if the scan is manual
                        if (mIsManualScan) {
                            // Unit of manual scan info is MHz; a VHF frequency has decimals
                            int nFreqInKHz = (int) Math.round(Double.valueOf(mManualScanInfo.strFreq) * 1000);
                            // For example, "177.5" MHz rounds to 177500 kHz and a bandwidth of "7"
                            // becomes 7000 kHz. The bandwidth goes through Integer.valueOf, so it
                            // must be a whole number, or a NumberFormatException is thrown.
                            int nBandInKHz = Integer.valueOf(mManualScanInfo.strBW) * 1000;

                            // start and end freqs are set to the same value for manual scan.
                            String strCommand = "startscan " + nFreqInKHz + " " + nFreqInKHz
                                    + " " + nBandInKHz;

                            Log.i(TAG, "[ManualScan] called: " + strCommand);
                            mCiplSession.execute(strCommand);
                        } else {
                            {
                               
                                // The selected region range is only logged when it has exactly
                                // three values. It does not feed any of the commands below.
                                int[] freqInfo = mDataContainer.getSelectedRegionFrequency();
                               
                                if (freqInfo.length == 3) {
                                    
                                    Log.d(TAG, "startKhz:" + freqInfo[0] + "," + "endKhz:"
                                            + freqInfo[1] + "," + "bandwidthKhz:" + freqInfo[2]);
                                }
                               
                            }
                        	//do scan
                           DataContainer.ScanRegionItem sr = mDataContainer.getScanRegionInPref(ChannelScanActivity.this);
                            
                           // Both stay "0" unless a country and region are resolved below, and are
                           // then sent as they are in the region command.
                           String ctyId = "0";
						   String rgnId = "0";
                           // A region of type 2 bypasses the country and region lookup. It scans
                           // either the file tuner path or a fixed command built from the three
                           // named constants.
                           if (sr.type == 2) {
                              if (DataContainer.isUseFileTuner()) {
                                  mCiplSession.execute("startscan file "
                                          + DataContainer.getFileTunerPath(ChannelScanActivity.this));
                              } else {
                                  String strCommand = null;
                                  int TV_TYPE_USA_CABLE = 2, TV_SYS_NTSC_MN = 69, TV_BANDWIDTH_6M = 6000000;
                                  strCommand = "startscan " + TV_TYPE_USA_CABLE + " " + TV_SYS_NTSC_MN + " " + TV_BANDWIDTH_6M;
                                  mCiplSession.execute(strCommand);
                              }
                            
                           } else {
                                // A regionId of -1 means none is stored. The country table is
                                // searched for a row whose column 1 equals countryId, and the
                                // first region row of that country supplies the id. Both cells are
                                // parsed with Integer.parseInt, so a non-numeric cell throws.
                                if (sr.regionId == -1) {
                                    CSplitBlob spCountry = mCiplSession.show("country");
                                    for (int i = 0; i < spCountry.getNumberRows(); i++) {
                                        String strCountryCode = spCountry.getItem(i, 1);
                                        int iCountryCode = Integer.parseInt(strCountryCode);
                                        if (iCountryCode == sr.countryId) {
                                            Log.i(TAG, "found country: " + spCountry.getItem(i, 0));
                                            CSplitBlob spRegion = mCiplSession.show("region",
                                                    Integer.toString(sr.countryId));
                                            if (spRegion == null) {
                                                Log.d(TAG, "Error get region info");
                                            } else {
                                                sr.regionId = Integer.parseInt(spRegion.getItem(0,
                                                        1));
                                                ctyId = Integer.toString(sr.countryId);
                                            	rgnId = Integer.toString(sr.regionId);
                                            }
                                            // Stops after the first matching country, whether or
                                            // not its region lookup worked.
                                            break;
                                        }
                                    }
                                } else {
                                    ctyId = Integer.toString(sr.countryId);
                                	rgnId = Integer.toString(sr.regionId);
                                }
                                
                                int flagId = sr.flagId;
                               
                            // The file tuner takes precedence over both the factory range and the
                            // region command.
                            if (DataContainer.isUseFileTuner()) {
                                String scanFileCommand = "startscan file "
                                        + DataContainer.getFileTunerPath(ChannelScanActivity.this);
                                mCiplSession.execute(scanFileCommand);
                                Log.i(TAG, "execute: " + scanFileCommand);
                            } else {
                                    
                                if (CustomerConfig.enableFactoryTestingMode()) {
                                   CustomerConfig.FactoryTestingModeData data = CustomerConfig
                                     .getFactoryTestingModeData();
                                   
                                   if (data != null) {
                                       
                                       // Factory testing mode scans the fixed start, end and
                                       // bandwidth from the customer config, in that order,
                                       // instead of the region.
                                       int nFreqStart = data.nStartFreq;
                                       int nFreqEnd = data.nEndFreq;
                                       int nBand = data.nBandWidth;
                                       
                                       mCiplSession.execute("startscan " + nFreqStart + " " + nFreqEnd + " " + nBand);
                                   }
                                
                                } else {
                                	Log.i(TAG, "startscan region " + ctyId + " " + rgnId);
                                    mCiplSession.execute("startscan region " + ctyId + " " + rgnId);
                                }
                              }
                           }
                        }

                        // Set right after the command, so stop and return call stopScan even
                        // before the first progress report arrives.
                        mScanState = SCAN_START;

                        DataContainer.setPresetCH(ChannelScanActivity.this, false,
                                0, 0);
                    }

                }

            }
                break;
            case PMSG_SCAN_PROGRESS: {
                Log.d(TAG, "PMSG_SCAN_PROGRESS");
                // A report that comes after the stop or the end keeps the finished state.
                if (mScanState != SCAN_FINISH) {
                    mScanState = SCAN_DOING;
                }

                // The keys must match the ones onScanProgress puts into the bundle. A missing key
                // reads as 0 or false.
                int scanProgress = msg.getData().getInt("curPercent");
                int freqHz = msg.getData().getInt("nCurFrequencyHz");
                int channelsFound = msg.getData().getInt("channelsFound");
                boolean bLocked = msg.getData().getBoolean("bLocked");

                updateScanScreenAndFreqList(scanProgress, freqHz, bLocked,
                        channelsFound);
            }
                break;
            case PMSG_SCAN_FINISH: {
                Log.d(TAG, "PMSG_SCAN_FINISH");

                /* finish scan */
                doScanChannelFinish(FINISH_NORMAL);
            }
                break;
            case PMSG_SIGNAL_REPORT: {
                updateSignalReport(msg.getData().getString("strength"), msg.getData().getString(
                        "quality"));
            }
                break;
            case PMSG_SIGNAL_STATUS: {
                String strSignalStatus = (String) (msg.obj);
                // Only the text before the first "||" is shown. split always returns at least one
                // element here, so the check passes for any non-null status.
                String[] strArray = strSignalStatus.split("\\|\\|");
                if (strArray.length > 0) {
                    updateSignalStatus(strArray[0]);
                }
            }
                break;
            case PMSG_SCAN_SWITCH_TUNER: {
                // Set first, so the onPause caused by the tuner init activity does not stop the
                // scan, and the next onResume posts PMSG_SCAN_START.
                mIsTunerSwitching = true;
                
                // close the device and reopen
                int tunerType = CiplContainer.getTunerType();
                DataContainer.ScanRegionItem sr = mDataContainer.getScanRegionInPref(ChannelScanActivity.this);

                // The tuner type is rewritten only when it disagrees with the stored region type,
                // or is -1. Region types 0, 1, 2 and 3 map to tuner types 1, 2, 3 and 0. A region
                // type outside 0..3 leaves the type unchanged.
                if ((tunerType == 1 && sr.type != 0)
                        || (tunerType == 2 && sr.type != 1)
                        || (tunerType == 3 && sr.type != 2)
                        || (tunerType == 0 && sr.type != 3)
                        || tunerType == -1) { /* bad value */
                    if (sr.type == 0) {
                        CiplContainer.setTunerType(1);
                    }
                    if (sr.type == 1) {
                        CiplContainer.setTunerType(2);
                    }
                    if (sr.type == 2) {
                        CiplContainer.setTunerType(3);
                    }
                    if (sr.type == 3) {
                        CiplContainer.setTunerType(0);
                    }
                }

                // The current source is closed before the device index is looked up and the tuner
                // init activity reopens the device.
                mCiplSession.closeSource();
                // reopen the device
                int deviceIndex = CiplContainer.getDeviceIndex(ChannelScanActivity.this, mCiplMgr);
                // On -1 the handler returns with the source closed and mIsTunerSwitching still
                // true. The next onResume then posts a scan start.
                if (deviceIndex == -1) {
                    Log.e(TAG, "deviceIndex == -1");
                    return;
                }
                // The scan itself is restarted from onResume when this activity comes back to the
                // front.
                common.startTunerInitActivity(ChannelScanActivity.this,
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION, deviceIndex);
            }
                break;
            
            case PMSG_MANUAL_SCAN: {
                Log.i(TAG, "PMSG_MANUAL_SCAN");
                // Switches the tuner if the manual frontend needs it, then posts the scan start.
                doManualScan();
            }
                break;
            }
        }
    };

    private void initCiplEngine() {
    }

    protected void onUserLeaveHint() {
        Log.d(TAG, "=========================onUserLeaveHint!");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before the memory-lost check, so the early finish still
        // leaves a registration for onDestroy to remove.
        super.onCreate(savedInstanceState);
        mStrNotAvailable = DataContainer.getResString(this, R.string.str_not_available);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("com.soldalio.enterbackground");
        intentFilter.addAction("com.soldalio.resumefrombackground");
        registerReceiver(mBReceiver, intentFilter);

        // When the base class reports lost memory, the activity finishes before any layout or
        // tuner work, and no scan is posted.
        if(isMemoryLost() == true) {
            Log.d(TAG, "=========================onCreate!"+", memory is lost, exit this activity");
            finish();
            return;
            
        }

        // full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initCiplEngine();
        // requestWindowFeature must be called before setContentView, and initUI needs the inflated
        // layout for findViewById.
        setContentView(R.layout.scan_start_ex);
        initUI();

        Intent intent = getIntent();
        // Without the extra this is false, and the intent's frequency, bandwidth and frontend are
        // ignored.
        mIsManualScan = intent.getBooleanExtra("isManualScan", false);
        if (mIsManualScan) {
            mManualScanInfo.strFreq = intent.getStringExtra("frequency");
            mManualScanInfo.strBW = intent.getStringExtra("bandWidth");
            mManualScanInfo.strFrontend = intent.getStringExtra("frontend");
            
            Log.i(TAG, "enter manual scan ==========> ");
            Log.i(TAG, "frequency: " + mManualScanInfo.strFreq);
            Log.i(TAG, "bandWidth: " + mManualScanInfo.strBW);
            Log.i(TAG, "frontend: " + mManualScanInfo.strFrontend);
            
            if (mHandler != null) {
                // Posting with no delay runs the manual scan after onCreate has returned, instead
                // of inside it.
                mHandler.sendEmptyMessageDelayed(PMSG_MANUAL_SCAN, 0);
            }
        } else {

            int tunerType = CiplContainer.getTunerType();
            DataContainer.ScanRegionItem sr = mDataContainer.getScanRegionInPref(ChannelScanActivity.this);

            // The same mismatch test as in PMSG_SCAN_SWITCH_TUNER: a tuner that does not fit the
            // stored region type is switched before any scan starts.
            if ((tunerType == 1 && sr.type != 0)
                    || (tunerType == 2 && sr.type != 1)
                    || (tunerType == 3 && sr.type != 2)
                    || (tunerType == 0 && sr.type != 3)
                    || tunerType == -1) { // Bad value.

                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(PMSG_SCAN_SWITCH_TUNER, 0);
                }
            } else { // do the scan normally
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(PMSG_SCAN_START, 0);
                }
            }
       }
    }

    protected void onResume() {
        super.onResume();
        if(isMemoryLost() != true) {
            // always setup the listener
            mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
            mCiplContainer.restoreLivingTuner("ChannelScanActivity-onResume");
            // Keeps the screen bright while the scan screen is shown, paired with
            // setWakeLockBrightOff in onPause.
            mComUtility.setWakeLockBrightOn(this);            
            if(mIsTunerSwitching == true) {
                // Restarts the scan once the tuner init activity returns after a tuner switch, and
                // clears the flag so a later resume does not restart it again.
                mHandler.sendEmptyMessageDelayed(PMSG_SCAN_START, 0);
                mIsTunerSwitching = false;
            }
            
        }
    }

    protected void onPause() {
        super.onPause();
        if(isMemoryLost() != true) {
            mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(null);
            // The first button row is visible only while a scan is shown as running. Leaving the
            // screen at that point stops the scan and saves the results, unless the pause comes
            // from the tuner switch, or the screen is finishing (Back and the return button have
            // stopped and saved already).
            int iVisibility = mBtn_layout1.getVisibility(); 
            Log.i(TAG, "mBtn_layout1 Visibility is " + iVisibility);        
            if (iVisibility == View.VISIBLE) {
                if (mIsTunerSwitching == false && !isFinishing()) {
                    onClickStopButton();
                }
            }
            // Releases what onResume took, even when no scan was running.
            mComUtility.setWakeLockBrightOff();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult--- requestCode: " + requestCode + ", resultCode: "
                + resultCode);
        // Any result that carries data restarts the scan, whatever the request or result code,
        // clearing the earlier results.
        if (data != null) {
            // restart scan to clear the previous results
            mHandler.sendEmptyMessageDelayed(PMSG_SCAN_START, 0);
        }
    }

    public void onSignalReport(String strength, String quality) {
        // Strength and quality travel as strings in the bundle, and PMSG_SIGNAL_REPORT writes them
        // into the signal line.
        Message msg = mHandler.obtainMessage();
        msg.what = PMSG_SIGNAL_REPORT;

        Bundle b = new Bundle();
        b.putString("strength", strength);
        b.putString("quality", quality);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    public void onExtraSignalStatusUpdate(String strStatus) {
        // Null statuses are dropped here, so the handler's split never sees null.
        if (strStatus != null) {
            Log.i(TAG, "strStatus: " + strStatus);
            Message message = new Message();
            message.what = PMSG_SIGNAL_STATUS;
            message.obj = strStatus;
            mHandler.sendMessage(message);
        }
    }

    /****
     * Stops a running scan and saves the channel list.
     */
    public void HandleTunerDetach() {
    	// The scan is stopped only if it is running, but the channel list is saved in every state.
    	// The screen is not updated here.
    	if( mScanState  ==  SCAN_START || SCAN_DOING == mScanState){
			if( null != mCiplSession){
				mCiplSession.stopScan();				
			}
			mScanState = SCAN_FINISH;
		}
        doSaveChannelList();    
    }

    private void initUI() {
        mBackBtn = (RelativeLayout) findViewById(R.id.back_btn);
        mStopBtn = (RelativeLayout) findViewById(R.id.stop_btn);
        mScanRepBtn = (RelativeLayout) findViewById(R.id.scan_rep_btn);
        mDoneBtn = (RelativeLayout) findViewById(R.id.done_btn);
        mBtn_layout1 = (LinearLayout) findViewById(R.id.btn_layout1);
        mBtn_layout2 = (LinearLayout) findViewById(R.id.btn_layout2);
        mTitleInfoText = (TextView) findViewById(R.id.tv_title_info);
        mScanInfo1Text = (TextView) findViewById(R.id.tv_scan_info1);
        mScanInfo2Text = (TextView) findViewById(R.id.tv_scan_info2);
        mResultInfo1Text = (TextView) findViewById(R.id.tv_result_info1);
        mResultInfo2Text = (TextView) findViewById(R.id.tv_result_info2);
        mTvSignalInfo = (TextView) findViewById(R.id.tv_signal_info);
        mLLSignalInfo = (LinearLayout) findViewById(R.id.ll_signal_info);
        if (mLLSignalInfo != null) {
            mLLSignalInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The new choice shows on the next signal or progress update, and the current
                    // text stays until then.
                    mIsShowSignalDetailReport = !mIsShowSignalDetailReport;
                }
            });
        }

        mIvScanProgress = (ImageView) findViewById(R.id.iv_scan_progress);
        if (mIvScanProgress != null) {
            mIvScanProgress.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // toggle the "only show frequency" flag.
                    boolean bOnlyShowFreqFlag = mDataContainer
                            .getOnlyShowFreqFlag(ChannelScanActivity.this);
                    // Flips the stored "only show frequency" preference each time the progress
                    // image is tapped.
                    mDataContainer.setOnlyShowFreqFlag(ChannelScanActivity.this, !bOnlyShowFreqFlag);
                }
            });
        }

        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(backBtnListener);
        }
        if (mStopBtn != null) {
            mStopBtn.setOnClickListener(stopBtnListener);
        }
        if (mScanRepBtn != null) {
            mScanRepBtn.setOnClickListener(rescanBtnListener);
        }
        if (mDoneBtn != null) {
            mDoneBtn.setOnClickListener(doneBtnListener);
            // The done button takes focus, so remote or key navigation starts on it.
            mDoneBtn.requestFocus();
        }

        if (mProgress != null) {
            mProgress.setMax(100);
            mProgress.setFocusable(false);
        }
    }

    public void onClickStopButton() {
        Log.i(TAG, "click stop button, mScanState is " + mScanState + ", mCiplSession is "
                + mCiplSession);
        // stopScan is sent only while a scan is running. Pressing stop again after the end still
        // runs the finish screen below.
        if(mScanState == SCAN_START || (SCAN_DOING == mScanState)){
        	if( null != mCiplSession){
        		mCiplSession.stopScan();			
        	}
        	mScanState = SCAN_STOP;
        }

        // A queued progress report would otherwise arrive in SCAN_FINISH and take the finish
        // branch of updateScanScreenAndFreqList, saving a second time.
        if (mHandler != null && mHandler.hasMessages(PMSG_SCAN_PROGRESS)) {
            mHandler.removeMessages(PMSG_SCAN_PROGRESS);
        }
        mScanState = SCAN_FINISH;
        doScanChannelFinish(FINISH_STOP);
    }

    private void onClickDoneButton() {
        if(mCiplContainer != null) {
            // Detached first so no scan report arrives while the screen is being left.
            mCiplContainer.getSession(CiplContainer.mDefSessionStr).setScanProgressListener(null);
        }
        int nServiceCount = mCiplSession.getValue("nservice");
        // With at least one service, factory testing and car modes go straight to live playback of
        // position 0. Every other case returns to the main screen.
        if (nServiceCount > 0
                && (CustomerConfig.enableFactoryTestingMode() || CustomerConfig.CarMode())) {
            Intent intent = new Intent();
            intent.putExtra("isLive", true);
            intent.putExtra("servicePosition", 0);
            // REORDER_TO_FRONT brings an existing playback screen forward instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(this, PlaybackActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(this, MainActivity.class);
            startActivity(intent);

            Intent resultIntent = new Intent();
            resultIntent.putExtra("scan_channel_count",
                    mCiplSession.getValue("nservice"));

            // Set before finish so the caller receives the service count as "scan_channel_count".
            setResult(RESULT_OK, resultIntent);
            // Back on the main screen: the screens opened on the way here (welcome, scan
            // preparation) are closed too.
            ((SysApplication) getApplication()).backToMain();
            finish();
        }
    }

    /**
     * update signal report on screen.
     */
    private void updateSignalReport(String strength, String quality) {
        // Empty strings mean no reading. For example, strength "80" and quality "" give "<strength
        // label>: 80%   <quality label>: <not available>". The "%%" adds a literal percent sign.
        String strStrength = DataContainer.getResString(this, R.string.str_signalinfo_strength);
        String strQuality = DataContainer.getResString(this, R.string.str_signalinfo_quality);
        // While the detail view is chosen, this method leaves the text unchanged.
        if (!mIsShowSignalDetailReport) {
            String displayInfo = "";
            if (strength.isEmpty() && quality.isEmpty()) {
                displayInfo = displayInfo + String.format("%s: %s", strStrength, mStrNotAvailable);
                displayInfo = displayInfo + mStrInterval;
                displayInfo = displayInfo + String.format("%s: %s", strQuality, mStrNotAvailable);
                mTvSignalInfo.setText(displayInfo);
            } else {
                if (strength.isEmpty()) {
                    displayInfo = displayInfo + String.format("%s: %s", strStrength, mStrNotAvailable);
                } else {
                    displayInfo = displayInfo + String.format("%s: %s%%", strStrength, strength);
                }
                displayInfo = displayInfo + mStrInterval;
                if (quality.isEmpty()) {
                    displayInfo = displayInfo + String.format("%s: %s", strQuality, mStrNotAvailable);
                } else {
                    displayInfo = displayInfo + String.format("%s: %s%%", strQuality, quality);
                }
                mTvSignalInfo.setText(displayInfo);
            }
        }
    }

    /**
     * update signal status on screen.
     */
    private void updateSignalStatus(String signalStatus) {
        // Shows inband power, reception quality and SNR, each looked up by key with
        // DataContainer.parseString among the ";"-separated parts. Any key it returns null for is
        // shown as not available.
        String strInbandPower = DataContainer.getResString(this,
                R.string.str_signalinfo_inbandPower);
        String strReceptionQuality = DataContainer.getResString(this,
                R.string.str_signalinfo_receptionQuality);
        String strSNR = DataContainer.getResString(this, R.string.str_signalinfo_SNR);
        if (mIsShowSignalDetailReport) {
            String displayInfo = "";
            // An empty status, as sent at scan start and on every progress report, shows all three
            // fields as not available.
            if (signalStatus == null || signalStatus.isEmpty()) {
                displayInfo = displayInfo
                        + String.format("%s: %s", strInbandPower, mStrNotAvailable);
                displayInfo = displayInfo + mStrInterval;
                displayInfo = displayInfo
                        + String.format("%s: %s", strReceptionQuality, mStrNotAvailable);
                displayInfo = displayInfo + mStrInterval;
                displayInfo = displayInfo + String.format("%s: %s", strSNR, mStrNotAvailable);
                mTvSignalInfo.setText(displayInfo);
            } else {
                String[] strArray = signalStatus.split(";");
                if (strArray.length > 0) {
                    // get the values
                    String strValue = DataContainer.parseString(strArray, "IBP");
                    if (strValue == null) {
                        strValue = mStrNotAvailable;
                    }
                    displayInfo = displayInfo + String.format("%s: %s", strInbandPower, strValue);
                    displayInfo = displayInfo + mStrInterval;

                    strValue = DataContainer.parseString(strArray, "RQ");
                    if (strValue == null) {
                        strValue = mStrNotAvailable;
                    }
                    displayInfo = displayInfo
                            + String.format("%s: %s", strReceptionQuality, strValue);
                    displayInfo = displayInfo + mStrInterval;

                    strValue = DataContainer.parseString(strArray, "SNR");
                    if (strValue == null) {
                        strValue = mStrNotAvailable;
                    }
                    displayInfo = displayInfo + String.format("%s: %s", strSNR, strValue);

                    mTvSignalInfo.setText(displayInfo);
                }
            }
        }
    }

    /**
     * update scan screen.
     */
    private void updateScanScreenAndFreqList(int nProgress, int nCurFrequencyHz, boolean bLocked,
            int nChannelsFound) {
        // Called for each progress report. The signal line is reset first because the readings
        // belong to the frequency tuned before.
        CiLogUtil.i(String.format(
                "progress: %d, freqHz: %d, bLocked: %b, channelsFound: %d", nProgress,
                nCurFrequencyHz, bLocked, nChannelsFound));

        // clear signal status information.
        updateSignalReport("", "");
        updateSignalStatus("");

        // The handler sets SCAN_DOING for each report unless the scan has finished. A report that
        // arrives after the finish takes the second branch instead.
        if (mScanState == SCAN_DOING) {
            int iResId = 0;
            // Maps 0..100 percent onto an offset of 0..36 from scan_progress_00, using integer
            // math. For example, 50% gives 50 * 36 / 100 = 18. The guard skips negative or
            // out-of-range offsets instead of picking a wrong drawable. This relies on the
            // scan_progress drawable ids being consecutive.
            int iPer = nProgress * 36 / 100;
            if (nProgress >= 0 && iPer >= 0 && iPer < 37) {
                iResId = R.drawable.scan_progress_00 + iPer;
                mIvScanProgress.setImageDrawable(getResources().getDrawable(iResId));
            }
            // The region type decides whether the reported value is logged and shown as a channel
            // number or as a frequency.
            DataContainer.ScanRegionItem sr = mDataContainer.getScanRegionInPref(ChannelScanActivity.this);
            if (mScanFreqList != null) {
                int nIndex = 0;
                String strFreq = String.valueOf(nCurFrequencyHz);
                // Linear search. The value is appended only when no equal string is already in the
                // list, so repeated reports of one frequency add one entry.
                do {
                    if (nIndex >= mScanFreqList.size()) {
                        break;
                    }
                    if (mScanFreqList.get(nIndex).equals(strFreq)) {
                        break;
                    }
                    nIndex++;
                } while (true);
                if (nIndex == mScanFreqList.size()) {
                    mScanFreqList.add(strFreq);
                }
                if (sr.type == 2) {
                	Log.d(TAG,"Channel No: " + nCurFrequencyHz);
                } else {
                	Log.d(TAG,"freqHz : " + nCurFrequencyHz);
                }
            }

            // For example, a reported value of 474000 gives 474.0, shown with the "MHz" label.
            double nCurFrequencyMHz = nCurFrequencyHz / 1000.0;
            if (mScanInfo1Text != null && mScanInfo2Text != null) {
                String strScanInfo1 = "";
                String strScanInfo2 = "";

                // In channel-number mode, type 2 shows the reported value itself. Other types look
                // it up with getChByFrequency, and a null lookup leaves both texts empty.
                if (mDataContainer.isShowChannelNoDuringScan(this)) {
                    String strChId;
                    if (sr.type == 2) {
                        strChId = String.valueOf(nCurFrequencyHz);
                    } else {
                        strChId = mDataContainer.getChByFrequency(nCurFrequencyHz);
                    }
                    if (strChId != null) {
                        strScanInfo1 = "CH " + strChId;
                        strScanInfo2 = "";
                    }
                } else {
                    strScanInfo1 = String.valueOf(nCurFrequencyMHz);
                    strScanInfo2 = "MHz";
                }

                mScanInfo1Text.setText(strScanInfo1);
                mScanInfo2Text.setText(strScanInfo2);
                int txtColor = DataContainer.getResColor(this, R.color.general_text_color);
                // A locked frequency is drawn in the button text color, and an unlocked one in the
                // normal text color.
                if (bLocked) {
                    txtColor = DataContainer.getResColor(this, R.color.general_btn_text_normal);
                }

                mScanInfo1Text.setTextColor(txtColor);
                mScanInfo2Text.setTextColor(txtColor);
            }
            if (mResultInfo1Text != null && mResultInfo2Text != null) {
                mResultInfo1Text.setText(nChannelsFound + "");
                mResultInfo2Text.setText(DataContainer.getResString(this,
                        R.string.str_channels_found));
            }
        } else if (mScanState == SCAN_FINISH) {
            // A late report after the finish saves the list again and shows the finished layout
            // once more.
            doSaveChannelList();

            if (mScanFreqList != null) {
                mScanFreqList.clear();
            }

            int chCount = mCiplSession.getValue("nservice");

            if (mTitleInfoText != null) {
                mTitleInfoText.setText(DataContainer.getResString(ChannelScanActivity.this,
                        R.string.text10));
            }
            if (mBtn_layout1 != null) {
                mBtn_layout1.setVisibility(View.GONE);
            }

            if (mLayout3 != null) {
                mLayout3.setVisibility(View.VISIBLE);
            }

            if (mBtn_layout2 != null) {
                mBtn_layout2.setVisibility(View.VISIBLE);
            }
            // With no channels and neither a USB nor a Wifi tuner, the result texts are cleared.
            if (chCount == 0 && !CustomerConfig.USBTuner() && !CustomerConfig.WifiTuner()) {
                mResultInfo1Text.setText("");
                mResultInfo2Text.setText("");
            }

            // In factory testing or car mode, a scan that found services leaves for playback at
            // once.
            if (CustomerConfig.enableFactoryTestingMode() || CustomerConfig.CarMode()) {
                int nServiceCount = mCiplSession.getValue("nservice");
                if (nServiceCount > 0) {
                    onClickDoneButton();
                }
            }

        }
    }

    private void doSaveChannelList() {
        if (mCiplSession != null) {
            String cachePath = mDataContainer.getTVCachePath();
            // The cache path is set before storeScan, on every save.
            mCiplSession.setCachePath(cachePath);

            CiplError ce = mCiplSession.storeScan();

            // The channel database is dropped and the channel list reloaded only when storeScan
            // succeeds. The count saved to preferences is the session's "nservice" value.
            if (CiplError.CI_SOK == ce) {
                int cnt = mCiplSession.getValue("nservice");
                mDataContainer.dropChDb();
                mDataContainer.updateDataPctv(DataContainer.CH_LIST);
                DataContainer.setScanedChannelCntToPref(this, cnt);
            }
            // An EPG update is requested even when storing failed.
            mDataContainer.setUpdateEPG(true);
        }
    }

    /**
     * update screen when scan finished.
     */
    private void doScanChannelFinish(int howFinished) {
        mTvSignalInfo.setText("");
        // This path is shared by the normal end and the stop button. It saves the list, shows the
        // count and swaps the button rows.
        mScanState = SCAN_FINISH;
        if (mStopBtn != null) {
            mStopBtn.setEnabled(true);
        }
        int maxPercent = 0;

        if (mProgress != null) {
            maxPercent = mProgress.getMax();
        }

        switch (howFinished) {
        case FINISH_NORMAL:
            Log.d(TAG, "======== finish normal =======");
            break;
        case FINISH_STOP:
            Log.d(TAG, "======== finish stop =======");
            break;
        default:
            break;
        }

        // Saves before reading "nservice", so the count shown below is the one just stored.
        doSaveChannelList();
        if (mScanFreqList != null) {
            mScanFreqList.clear();
        }

        int chCount = mCiplSession.getValue("nservice");

        if (mTitleInfoText != null) {
            mTitleInfoText.setText(DataContainer.getResString(ChannelScanActivity.this,
                    R.string.text10));
        }

        if (mScanInfo1Text != null && mScanInfo2Text != null) {
            mScanInfo1Text.setTextColor(DataContainer.getResColor(ChannelScanActivity.this,
                    R.color.general_text_color));
            mScanInfo1Text.setText("" + chCount);
            mScanInfo2Text.setTextColor(DataContainer.getResColor(ChannelScanActivity.this,
                    R.color.general_text_color));
            mScanInfo2Text.setText(DataContainer.getResString(ChannelScanActivity.this,
                    R.string.str_channels_found));
        }

        if (mIvScanProgress != null) {
            // Shows the last progress image, offset 36 in the mapping used during the scan,
            // whatever percent was last reached.
            mIvScanProgress.setImageDrawable(getResources().getDrawable(R.drawable.scan_progress_36));
        }
        if (mResultInfo1Text != null && mResultInfo2Text != null) {
            mResultInfo1Text.setVisibility(View.GONE);
            // With no channels and neither a USB nor a Wifi tuner, a hint to check the signal
            // replaces the result text.
            if (chCount == 0 && !CustomerConfig.USBTuner() && !CustomerConfig.WifiTuner()) {
                mResultInfo2Text.setText(DataContainer.getResString(ChannelScanActivity.this,
                        R.string.str_signal_check));
            } else {
                mResultInfo2Text.setText("");
            }
        }

        if (mBtn_layout1 != null) {
            mBtn_layout1.setVisibility(View.GONE);
        }
        if (mBtn_layout2 != null) {
            mBtn_layout2.setVisibility(View.VISIBLE);
        }

        // The same automatic hand-off as in the late-report branch: with services in factory
        // testing or car mode, it goes straight to the done step.
        if (CustomerConfig.enableFactoryTestingMode() || CustomerConfig.CarMode()) {
            int nServiceCount = mCiplSession.getValue("nservice");
            if (nServiceCount > 0) {
                onClickDoneButton();
            }
        }
    }

    @Override
    public void onScanProgress(boolean finished, int percent, int freqHz,
            boolean locked, int channelsFound) {
        // Only posts a message. The finished flag wins over the other values, which are not sent
        // in that case.
        if (finished) {
            mHandler.sendEmptyMessage(PMSG_SCAN_FINISH);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = PMSG_SCAN_PROGRESS;

            Bundle b = new Bundle();
            // These keys are read back by PMSG_SCAN_PROGRESS in handleMessage.
            b.putInt("curPercent", percent);
            b.putInt("nCurFrequencyHz", freqHz);
            b.putInt("channelsFound", channelsFound);
            b.putBoolean("bLocked", locked);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * onDestroy.
     */
    public void onDestroy() {
        // Pairs with the registration in onCreate, which runs before any early finish.
        unregisterReceiver(mBReceiver);
        super.onDestroy();
    }

    /**
     * onkeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event (repeat count 0) stops and saves, and holding the key does not
        // repeat it. The key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && 0 == event.getRepeatCount()) {
            doReturn();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * recall when scan return button click,save channel list.
     */
    private void doReturn() {
        // Stops a running scan. In any state the progress listener is removed and the list is
        // saved, as the Back key and return button both need before the screen closes.
        if (mScanState == SCAN_START || (SCAN_DOING == mScanState)) {
            if (null != mCiplSession) {
                mCiplSession.stopScan();
            }
            mScanState = SCAN_FINISH;
        }

        if (mHandler != null && mHandler.hasMessages(PMSG_SCAN_PROGRESS)) {
            mHandler.removeMessages(PMSG_SCAN_PROGRESS);
        }
        // Neither a queued end of the stopped scan nor a later report reaches the leaving
        // activity, whose finish screen would start playback in factory or car mode.
        mHandler.removeMessages(PMSG_SCAN_FINISH);
        // Detached so the stopped scan cannot post new reports to this screen.
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setScanProgressListener(null);
        doSaveChannelList();
    }

    /**
     * Do manual-scan.
     */
    private void doManualScan() {
        Log.i(TAG, "doManualScan");
        // Does nothing unless the screen was opened for a manual scan.
        if (mIsManualScan) {
            int nTunerType = mCiplContainer
                    .getTunerTypeByString(mManualScanInfo.strFrontend);
            int nCurTunerType = CiplContainer.getTunerType();

            // The source is reopened only when the manual frontend needs a different tuner type.
            // Otherwise the scan starts on the current source.
            if (nTunerType != nCurTunerType) {
                // reopen the source
                CiplContainer.setTunerType(nTunerType);

                // close the device and reopen
                mCiplSession.closeSource();
                // reopen the device
                int deviceIndex = CiplContainer.getDeviceIndex(this, mCiplMgr);
                // On -1 the method returns with the source closed and without posting a scan
                // start.
                if (deviceIndex == -1) {
                    Log.e(TAG, "[ManualScan] deviceIndex == -1");
                    return;
                }

                CiplError hr = mCiplSession.openSource("device",
                        String.valueOf(deviceIndex));
                // A failed open is logged with its error name, and no scan is posted.
                if (hr.failed()) {
                    Log.e(TAG, "[ManualScan] Cannot openSource: "
                            + hr.errname() + ", source : device");
                    return;
                }

                // Waits on the session for the device opened above before the start command is
                // posted.
                mCiplSession.waitFor("device");

                if (CustomerConfig.Filter1080Service()) {

                    // Sets the session's service filter to 1 when the customer config enables
                    // Filter1080Service.
                    mCiplSession.setValue("servicefilter", 1);
                }
            }
            // The start step runs through the handler, sharing the manual frequency branch of
            // PMSG_SCAN_START.
            mHandler.sendEmptyMessageDelayed(PMSG_SCAN_START, 0);
        }
    }

    /**
     * Registered in onCreate for screen on and off and two application broadcasts, and removed in
     * onDestroy. onReceive logs each action with its context.
     */
    BroadcastReceiver mBReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            Log.i(TAG, "[ChannelScanActivity] receive action:" + strAction + " context:"
                    + context);
            if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
            } else if (strAction.equals("com.soldalio.resumefrombackground")) {
            } else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
            } else if (strAction.equals("com.soldalio.enterbackground")) {
            }
        }
    };

}
