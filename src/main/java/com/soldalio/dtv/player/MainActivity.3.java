package com.soldalio.dtv.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.soldalio.usbtuner.Bridge;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends CiBaseActivity implements
        CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.ServerInfoListener,
        CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener,
        OpenfileDialog.DialogConfirmCallback{

    private String TAG = getClass().getSimpleName();
                  // Fragment current Index
    private int mCurrentPage= 0;
                  // control whether play video
    private boolean mIsResumePlaybackDirectly = false;
    private CheckBox mCbSelectAll = null;//全选/反选按钮
    private View mGalleryEditorInfoBtn = null;
    private View mGalleryEditorDeleteBtn = null;
    private TextView mTvSelectInfo = null;//显示已经选择的视频-数量
    private boolean mIsGridEditorEnabled=false;//控制长按视频item是否显示单个item上的checkbox
    private GalleryListAdapter mGalleryListAdapter = null;
    private boolean mIsRegisterReceiver=false;//控制mBReceiver的注册/解注册

    private boolean mIsAutoPlay=true;
    private boolean mIsFirstRun=true;
    private boolean mIsSplashWndShown=false; //启动画面只显示一次
    private CmdRecThread mCmdRecThread = null;

    public boolean mInOtherActivityFormCreate = false;
    private boolean mIsActivityRun=false;
    private boolean mLocalMode = false;
    //GalleryItem点击之后,跳转到播放界面,防止多次触发,而多次跳转
    private boolean mWillStartPlay = false;

    private void initCiplEngine() {
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(this);
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setServerInfoListener(this);
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setCheckChannelInfoExistsListener(this);
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setUploadChannelInfoListener(this);
    }

    private boolean openCMDReceiver() {
        boolean bRes = false;
        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiMan.isWifiEnabled()) {
            Log.i(TAG, "wifi enabled!");
            WifiInfo info = wifiMan.getConnectionInfo();
            if(info != null) {
                int ip = info.getIpAddress();
                String strIP = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "."
                        + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
                if (!strIP.isEmpty() && !strIP.equalsIgnoreCase("0.0.0.0")) {
                    Log.i(TAG, "ip: " + strIP);
                    // The thread is created only when a usable address exists, and the method
                    // returns true only in that case.
                    mCmdRecThread = new CmdRecThread(this);

                    mCmdRecThread.startThread();
                    bRes = true;
                }
            }
        }
        return bRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second launch that lands on top of an existing task is closed here, so only the
        // task-root instance ever runs the setup below.
        if (!isTaskRoot()) {
            finish();
        }else {
            int nDeviceStatus = Bridge.getBridge().CheckDevice(null);
            // This status aborts startup before any config copy, window setup or receiver
            // registration, so onDestroy finds mIsRegisterReceiver false and skips unregistering.
            if (nDeviceStatus == 32767) {
                Log.i(TAG, "tuner auto reset");
                finish();
                return;
            }

            String libPath = DataContainer.getConfigFileDir(this);
            try {
                DataContainer.copyRawFile(this, "avplayer", libPath + "avplayer.cfg");
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent intentMain = getIntent();
            // The same intent is read through intentMain and getIntent(); both return the
            // launching intent, so either can be used.
            mIsResumePlaybackDirectly = getIntent().getBooleanExtra("isResumePlaybackDirectly",
					false);
            Log.i(TAG, "[onResume] mIsResumePlaybackDirectly is " + mIsResumePlaybackDirectly);

            //为了适应工厂的定制，单独判断是否为工厂测试，其中的参数是工厂测试需要控制扫台的参数
            boolean isFactoryTest = intentMain.getBooleanExtra("isFactoryTest", false);
            Log.i(TAG, "isFactoryTest is " + isFactoryTest);
            // Factory-test scan parameters are passed through as raw strings, and any missing
            // extra reaches CustomerConfig as null.
            if (isFactoryTest) {
                String strStartFreq = intentMain.getStringExtra("startFreq");
                String strEndFreq = intentMain.getStringExtra("endFreq");
                String strBw = intentMain.getStringExtra("bw");
                String strDuration = intentMain.getStringExtra("duration");

                CustomerConfig.setFactoryTestingModeData(strStartFreq, strEndFreq, strBw,
                        strDuration);
            }
            // The theme has to be set before setContentView, or the layout is inflated with the
            // default theme.
            if (CustomerConfig.CarMode()){
                setTheme(R.style.ThemeNoDiplay );
            }
            // 0x400 is the platform's full-screen window flag. The title bar must be removed
            // before setContentView, because Android rejects window feature requests after content
            // is added.
            getWindow().setFlags(0x400, 0x400);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_main);

            mDataContainer.openRecoredFileDB();

            Log.i(TAG, "android.os.Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            Log.i(TAG, "android.os.Build.VERSION.RELEASE = " + Build.VERSION.RELEASE);
            Log.i(TAG, "package version: " + ComUtility.getPackageVersion(this));

            Point szScreen = new Point();
            getWindowManager().getDefaultDisplay().getSize(szScreen);//api >=13
            Log.i(TAG, "screen size: " + szScreen.x + " x " + szScreen.y);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            Log.i(TAG, "screen density: " + metric.density + ", densityDpi: " + metric.densityDpi);

            // The listeners are attached to the default session before checkVersionInfo, so
            // callbacks from that check already reach this activity.
            initCiplEngine();

            mCiplContainer.checkVersionInfo(CiplContainer.mDefSessionStr);

            if (CustomerConfig.USBTuner()) {
                Bridge.getBridge().PowerOn();
            }

            // Device status is read again after PowerOn, because powering the USB tuner can change
            // the result of the first check.
            nDeviceStatus = Bridge.getBridge().CheckDevice(null);
            Log.i(TAG, "Device Status: " + nDeviceStatus);

            if (!CustomerConfig.enableFactoryTestingMode() && !CustomerConfig.CarMode()) {
                // The welcome flow starts only on a first run with no scanned channels and no
                // preset. Setting mInOtherActivityFormCreate keeps the next onResume from starting
                // tuner init on top of it.
                if ((DataContainer.getScanedChannelCntFromPref(this) == 0) && !DataContainer.isUsePreset(this)
                        && nDeviceStatus != 32767) {
                    Log.i(TAG, "Start Welcome Activity");
                    mInOtherActivityFormCreate = true;
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(this, WelcomeActivity.class);
                    startActivity(intent);
                } else if (nDeviceStatus == 32767) {
                    Log.i(TAG, "Finish current Activity");
                    finish();
                }
            }
            //初始化界面
            initUI();

            //构建广播监听器
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction("com.soldalio.exitapp");
            filter.addAction("com.soldalio.enterbackground");
            filter.addAction("com.soldalio.resumefrombackground");
            filter.addAction("com.soldalio.playcurrentservice");
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction("com.soldalio.action.TURN_OFF_TV");
            //注册广播接收器，在onDestroy中解注册
            registerReceiver(mBReceiver, filter);
            mIsRegisterReceiver=true;
            //拷贝字体
            String installPath = getFilesDir().getAbsolutePath(); //动态字体的安装位置
            AssetManager assetManager = this.getAssets();
            common.copyAssetsFont(installPath, assetManager);

            boolean isPermissionGranted = PermissionManagerActivity.checkPermissions(this);
            // Verification setup runs only once permissions are already held; otherwise onResume
            // opens the permission screen.
            if (isPermissionGranted) {
                    initVerficationManager();
            }

            Log.d(TAG, "=========================after onCreate!");
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "=========================onDestroy!");
        if(mIsRegisterReceiver) {
            unregisterReceiver(mBReceiver);
        }
        //停止频道信息上传
        stopChannelInfoUpload();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "+++++++++++++++++++++++++onResume, mInOtherActivityFormCreate:" + mInOtherActivityFormCreate);
        Log.i(TAG, "Locale.getDefault: " + Locale.getDefault().toString());

        mLocalMode = ((SysApplication) getApplication()).localMode();
        // The tuner check runs before mIsActivityRun and the listeners are set, so returning to
        // the insert-tuner screen leaves this activity inactive.
        if (CustomerConfig.USBTuner() || CustomerConfig.WifiTuner()) {
            boolean tunerReady = false;
            if (CustomerConfig.USBTuner()) {
                UsbManager manager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
                Log.i(TAG, "search usb devices");
                int nCnt = 0;
                // The device list is only logged. Readiness comes from Bridge.CheckDevice
                // returning 0.
                for (UsbDevice device : manager.getDeviceList().values()) {
                    ++nCnt;
                    Log.i(TAG, String.format("device_%d --- vid: %#x(%d), pid: %#x(%d)",
                            nCnt,
                            device.getVendorId(), device.getVendorId(),
                            device.getProductId(), device.getProductId()));
                }
                Log.i(TAG, String.format("found %d usb device.", nCnt));
                if (Bridge.getBridge().CheckDevice((UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE)) == 0) {
                    //set usbtuner ready
                    tunerReady = true;
                }else {
                    tunerReady = false;
                }
            }
            // When both tuner kinds are configured, the Wi-Fi readiness result overrides the USB
            // result.
            if (CustomerConfig.WifiTuner()) {
                tunerReady = ((SysApplication) getApplication()).checkWiFiTunerReady();
            }
            // If no tuner is ready, local mode keeps the activity usable. A ready tuner always
            // clears local mode, both in the application and in this activity.
            if (!tunerReady) {
                if (!mLocalMode) {
                    startInsertTunerActivity();
                    return;
                }
            }else {
                ((SysApplication) getApplication()).setLocalMode(false);
                mLocalMode = false;
            }
        }
        mIsActivityRun = true;
        this.mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
        this.mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(this);
		 // While another activity started from onCreate is in front, or in local mode, no tuner
		 // init or channel loading is started.
		 if(!mInOtherActivityFormCreate && !mLocalMode) {
            if(!DataContainer.mHasOpenSDKDevices){
                // A negative index means no tuner was chosen, and nothing is started.
                int nIndex = common.decideTunerIndex(mCiplSession,mCiplContainer,this);
                if(nIndex>=0) {
                    common.startTunerInitActivity(this, Intent.FLAG_ACTIVITY_NO_USER_ACTION, nIndex);
                }
            }else {
                Log.i(TAG,"[onResume] mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_INIT_CHLIST, 0)");
                mHandler.sendEmptyMessageDelayed(2, 0);
                boolean isAutoScan = false;
                if (CustomerConfig.enableFactoryTestingMode()) {
                    isAutoScan = true;
                }

                // In car mode, the channel list is checked only on the first resume. Existing
                // channels auto-play once; an empty or null list forces a scan instead.
                if (mIsFirstRun && CustomerConfig.CarMode()) {
                    mIsFirstRun = false;
                    ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer.loadDataPctv(104);
                    if (channelLst != null) {
                        int nServiceCount = channelLst.size();
                        Log.i(TAG, "nServiceCount is " + nServiceCount);
                        if (nServiceCount > 0) {
                            if (mIsAutoPlay) {
                                playCurrentChannel();
                                mIsAutoPlay = false;
                            }
                        } else {
                            isAutoScan = true;
                        }
                    } else {
                        isAutoScan = true;
                    }
                }

                // Starting the scan returns early, so the parental-control, permission and splash
                // steps below wait for a later resume.
                if (isAutoScan) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(this, ChannelScanActivity.class);
                    startActivity(intent);
                    Log.i(TAG, "startActivity --- ChannelScanActivity");
                    return;
                }
            }
        }

        updateLocalModeUiState();
        if(mCurrentPage==2){
            showParentalCtrl(!CustomerConfig.disableParental() && (CiplContainer.getTunerType() == 2) ? true: false);
        }
        boolean isPermissionGranted = PermissionManagerActivity.checkPermissions(this);
        if(!isPermissionGranted){
            showPermissionManagerActivity();
        }
        // The splash window is shown on the first resume that gets this far, and never again for
        // this instance.
        if(!mIsSplashWndShown) {
            mIsSplashWndShown = true;
            showSplashWindow();
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i(TAG, "+++++++++++++++++++++++++onPause, mInOtherActivityFormCreate:" + mInOtherActivityFormCreate);
        mIsActivityRun=false;

        // These clears mirror the listener setup in onResume, so playback and program callbacks
        // never reach a paused activity.
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(null);
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(null);
        stopRecordLoaderWait();
        mCiplContainer.pauseLivingTuner("MainActivity-onPause");

        // A pending message 4 is dropped so it cannot run while paused.
        if(mHandler!=null && mHandler.hasMessages(4)) {
            mHandler.removeMessages(4);
        }
        // The flag covers only the first resume after onCreate. Clearing it lets later resumes run
        // the tuner init path.
        if (mInOtherActivityFormCreate) {
            mInOtherActivityFormCreate = false;
        }
    }

    private AbsListView.OnScrollListener mGridListScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            GalleryListAdapter adapter = (GalleryListAdapter) view.getAdapter();
            Log.i(TAG, "GalleryListAdapter --- onScroll, firstVisibleItem:"+firstVisibleItem+"     visibleItemCount :"+visibleItemCount+"     totalItemCount:"+totalItemCount );
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            GalleryListAdapter adapter = (GalleryListAdapter) view.getAdapter();
            Log.i(TAG, "GalleryListAdapter --- onScrollStateChanged :" + scrollState);
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Only the idle state is passed on to the adapter; fling and touch scrolling
                    // do nothing here.
                    adapter.scrollIdle(view);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }

        }

    };

    public View.OnClickListener doManualScanBtnlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each spinner must have a selection. getSelectedItem returns null on an empty
            // spinner, and toString would then throw.
            String strFreq = mSpFreq.getSelectedItem().toString();
            String strBW = mSpBW.getSelectedItem().toString();
            String strFrontend = mSpFrontend.getSelectedItem().toString();

            Log.i(TAG, "manual scan --- freq: " + strFreq + ", bw: " + strBW+", frontend: "+strFrontend);
            Intent intent = new Intent();
            intent.putExtra("isManualScan", true);
            intent.putExtra("frequency", strFreq);
            intent.putExtra("bandWidth", strBW);
            intent.putExtra("frontend", strFrontend);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(MainActivity.this, ChannelScanActivity.class);
            // Request code 0 identifies the manual-scan result.
            startActivityForResult(intent, 0);
        }
    };

    //下面是处理“手动扫描”按钮的监听器 、数据///start ///
    Spinner     mSpFreq     = null;
    Spinner     mSpBW       = null;
    Spinner     mSpFrontend = null;
    ArrayAdapter<String> mAdapterBW = null;
    ArrayAdapter<String> mAdapterFreq6MHz = null;
    ArrayAdapter<String> mAdapterFreq7MHz = null;
    ArrayAdapter<String> mAdapterFreq8MHz = null;

    public AdapterView.OnItemSelectedListener mSpBWItemSelectedListener = new  AdapterView.OnItemSelectedListener()   {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            String strSelectedBW = (String) mAdapterBW.getItem(arg2);
            Log.i(TAG, "[SpBW] selected item: " + strSelectedBW);

            // The frequency list is swapped to match the bandwidth. Any value other than 6, 7 or 8
            // leaves the current list in place.
            if (strSelectedBW.equalsIgnoreCase("6")) {
                mSpFreq.setAdapter(mAdapterFreq6MHz);
            } else if (strSelectedBW.equalsIgnoreCase("7")) {
                mSpFreq.setAdapter(mAdapterFreq7MHz);
            } else if (strSelectedBW.equalsIgnoreCase("8")) {
                mSpFreq.setAdapter(mAdapterFreq8MHz);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            Log.i(TAG, "[SpBW] onNothingSelected");
        }
    };
    //下面是处理“手动扫描”按钮的监听器 end///

    //GalleryItem mask 被点击,启动PlaybackActivity并指定需要播放的视频路径
    GalleryListAdapter.GridItemMaskClick mGridItemMaskClickListener = new GalleryListAdapter.GridItemMaskClick() {
        @Override
        public void onGridItemMaskClick(DataContainer.RecordFileInfo fileInfo) {
            // mWillStartPlay guards against repeated taps. The delayed reset clears it 500 ms
            // after the playback activity is started.
            if (fileInfo != null && !mWillStartPlay) {
                stopRecordLoaderWait();
                Log.i(TAG, "contents2 :" + fileInfo.filePath);
                Intent intent = new Intent();
                intent.putExtra("isLive", false);
                intent.putExtra("file_path", fileInfo.filePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(MainActivity.this, PlaybackActivity.class);
                startActivity(intent);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWillStartPlay = false;
                    }
                }, 500);
            }
        }
    };

    //长按视频封面,切换编辑模式
    GalleryListAdapter.GridItemLongClick mGridItemLongClickListener = new GalleryListAdapter.GridItemLongClick() {
        @Override
        public void onGridItemLongClick(AdapterView<?> adapterView, int position) {
            DataContainer.RecordFileInfo fileInfo = (DataContainer.RecordFileInfo) adapterView.getItemAtPosition(position);
            if (fileInfo != null) {
                // A long press on any real item toggles edit mode; a null item is ignored.
                enableGalleryEditorMode(!mIsGridEditorEnabled);
            }
        }
    };

    //单个视频Item中的checkbox状态变化,更新全选框、信息/删除按钮和已选数量
    GalleryListAdapter.GridItemCheckBoxChangedListener mGridItemCheckBoxChangedListener = new GalleryListAdapter.GridItemCheckBoxChangedListener() {
        @Override
        public void onGridItemCheckBoxChanged(CompoundButton buttonView, boolean isChecked) {
            int nCheckedCount = mGalleryListAdapter.getCheckedItemCount();
            int nAllItemCount = mGalleryListAdapter.getItemCount();
            Log.i(TAG, "All Item: " + nAllItemCount + ", checked: " + nCheckedCount);
            if (mCbSelectAll != null) {
                boolean isCbSelectAllChecked = mCbSelectAll.isChecked();
                // Select-all is kept in sync with the item checkboxes. It is only changed when its
                // state differs, to avoid extra click handling.
                if (nCheckedCount == nAllItemCount) {
                    if (!isCbSelectAllChecked) {
                        mCbSelectAll.setChecked(true);
                    }
                } else if (isCbSelectAllChecked) {
                    mCbSelectAll.setChecked(false);
                }
            }
            //当选中个数为1时,显示信息按钮
            if (mGalleryEditorInfoBtn != null) {
                // Info applies to exactly one file, so the button is visible only when one item is
                // checked.
                if (nCheckedCount == 1) {
                    mGalleryEditorInfoBtn.setVisibility(View.VISIBLE);
                } else {
                    mGalleryEditorInfoBtn.setVisibility(View.GONE);
                }
            }
            //当选中个数为0时,隐藏删除
            if (mGalleryEditorDeleteBtn != null) {
                if (nCheckedCount == 0) {
                    mGalleryEditorDeleteBtn.setVisibility(View.GONE);
                } else {
                    mGalleryEditorDeleteBtn.setVisibility(View.VISIBLE);
                }
            }
            if (mTvSelectInfo != null) {
                // The resource string must hold one integer placeholder for the checked count.
                String strSelectInfo = String.format(DataContainer.getResString(MainActivity.this,
                        R.string.str_files_selected), nCheckedCount);
                mTvSelectInfo.setText(strSelectInfo);
            }
        }
    };

    private RelativeLayout mGalleryEditorRelLayout = null;

    //编辑界面中全选按钮
    private View.OnClickListener mGalleryEditorBarCheckBoxClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The action follows the checkbox state after the click has already toggled it.
            if ( mCbSelectAll != null ) {
                boolean isCbSelectAllChecked = mCbSelectAll.isChecked();
                if (mGalleryListAdapter != null) {
                    if (isCbSelectAllChecked) {
                        mGalleryListAdapter.selectAllItem();
                    } else {
                        mGalleryListAdapter.unSelectAllItem();
                    }
                }
            }
        }
    };
    //查看视频信息和删除视频
    private View.OnClickListener mGalleryEditorBarClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ib_info:{
                        // Only the first checked item is shown, matching the rule that the info
                        // button appears only when exactly one item is checked.
                        DataContainer.RecordFileInfo fileInfo=mGalleryListAdapter.getFirstCheckedItemInfo();
                        if(fileInfo!=null){
                            showFileInfoDialog(fileInfo);
                        }
                    }
                    break;
                    case R.id.ib_delete:
                        if ( mGalleryListAdapter != null ){
                            ArrayList<DataContainer.RecordFileInfo> checkedFileInfoList=new ArrayList<DataContainer.RecordFileInfo>();
                            // The adapter fills the list passed in, and the dialog receives every
                            // checked file.
                            mGalleryListAdapter.getCheckedItems(checkedFileInfoList);
                            showDeleFilesDialog(checkedFileInfoList);
                        }
                        break;
                    default:
                        break;
                }
            }
    };

    AlertDialog mFileInfoDialog = null;
}
