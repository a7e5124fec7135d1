package com.soldalio.dtv.player;

import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;
import com.soldalio.usbtuner.Bridge;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MainActivity extends CiBaseActivity implements
		CiplContainer.CiplSessionItem.ProgramInfoUpdateListener, UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.ServerInfoListener, CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback{

	private String TAG = this.getClass().getSimpleName();

    //data member
	private int mCurrentPage = 0;
    private ListView mLVGalleryFileList = null;

    //upload channel info threads
    private Thread mCheckChannelInfoThread = null;
    private Thread mUploadChannelInfoThread = null;
    private String mChannelInfoParameters = "";
    private String mCheckChannelInfoResult = "";
    private String mUploadChannelInfoResult = "";
    private boolean mStopChannelInfoUpload = false;

	/**
	 * override onActivityResult for upload channel info
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "onActivityResult--- requestCode: " + requestCode
				+ ", resultCode: " + resultCode);
		// Request code 0 is the channel scan result. Any running upload is stopped first, so an
		// old loop does not keep sending files from the previous channel set. Only a scan that
		// found at least one channel (count > 0; -1 when the extra is missing) resets to the live
		// page and uploads again.
		if (requestCode == 0) {
			// scan for obtaining new channel number
			stopChannelInfoUpload();
			if (data != null) {
				int scan_channel_count = data.getIntExtra(
						"scan_channel_count", -1);
				Log.i(TAG, "scan_channel_count: " + scan_channel_count);
				if (scan_channel_count > 0) {
                    mCurrentPage = 0;
                    showCurPage(mCurrentPage);
                    uploadChannelData();
				}
			}

		}
        // Request code 1 re-runs verification manager setup. It is independent of code 0.
        if (requestCode == 1) {
            initVerficationManager();
        }
	}

    /**
     * Sets the stop flag that the upload loop checks after each file, clears any pending results,
     * and wakes both waiter threads. It waits at most 1 s for each one to end. Calling it when no
     * upload runs is harmless.
     */
    private void stopChannelInfoUpload() {
        mStopChannelInfoUpload = true;
        mCheckChannelInfoResult = "";
        mUploadChannelInfoResult = "";
        if (mCheckChannelInfoThread != null) {
            if (mCheckChannelInfoThread.isAlive()) {
                mCheckChannelInfoThread.interrupt();

                try {
                    mCheckChannelInfoThread.join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mCheckChannelInfoThread = null;
        }

        if (mUploadChannelInfoThread != null) {
            if (mUploadChannelInfoThread.isAlive()) {
                mUploadChannelInfoThread.interrupt();

                try {
                    mUploadChannelInfoThread.join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mUploadChannelInfoThread = null;
        }
    }

    @Override
    public void onCheckChannelInfoExistsDone(String result) {
        // The result is stored before the interrupt, so the joined caller sees it once join
        // returns. If the callback comes before the waiter thread is created, the waiter is not
        // interrupted and the caller waits the full sleep, but the stored result is still read.
        mCheckChannelInfoResult = result;
        Thread waitThread = mCheckChannelInfoThread;
        if (waitThread != null && waitThread.isAlive()) {
            waitThread.interrupt();
        }
    }

    @Override
    public void onUploadChannelInfoDone(String result) {
        // Same handshake as the check callback: store the result first, then wake the waiter
        // thread so uploadChannelInfo stops blocking.
        mUploadChannelInfoResult = result;
        Thread waitThread = mUploadChannelInfoThread;
        if (waitThread != null && waitThread.isAlive()) {
            waitThread.interrupt();
        }
    }

    /**
     * Asks for a check, then blocks the calling thread until onCheckChannelInfoExistsDone
     * interrupts the waiter thread, or for at most 10 s, when the waiter sleep ends. Must not run
     * on the UI thread. Returns true only for "true", false only for "false", and true for an
     * empty or any other result, including a timeout, so an unanswered check counts as already
     * uploaded and the upload is skipped.
     */
    private boolean checkChannelInfoExists() {
        if (mCiplMgr != null) {
            mCiplMgr.isChannelInfoUploaded("", mChannelInfoParameters);
            // block and waiting for result
            mCheckChannelInfoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException ite) {
                    }
                }
            });
            mCheckChannelInfoThread.start();
            try {
                mCheckChannelInfoThread.join(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The result is read and then reset to "", so a late callback from this request can
            // leave a value that the next check reads as its own answer.
            mCheckChannelInfoThread = null;
            Log.i(TAG, "check channel info exist: " + mCheckChannelInfoResult);
            String result = mCheckChannelInfoResult;
            mCheckChannelInfoResult = "";
            // check result
            if (result.equals("true")) {
                return true;
            } else if (result.equals("false")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Blocks like checkChannelInfoExists for up to 20 s. True only when the result is "0", so a
     * timeout (empty result) gives false. When mCiplMgr is null, true is returned without
     * uploading. The return value is currently ignored by the caller.
     */
    private boolean uploadChannelInfo() {
        if (mCiplMgr != null) {
            mCiplMgr.uploadChannelInfo("", mChannelInfoParameters);
            // block and waiting for result
            mUploadChannelInfoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException ite) {
                    }
                }
            });
            mUploadChannelInfoThread.start();
            try {
                mUploadChannelInfoThread.join(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mUploadChannelInfoThread = null;
            Log.i(TAG, "upload channel info result: " + mUploadChannelInfoResult);
            String result = mUploadChannelInfoResult;
            mUploadChannelInfoResult = "";
            // check result
            if (result.equals("0")) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs on its own thread because checkChannelInfoExists and uploadChannelInfo block for up to
     * tens of seconds per file. Clearing the stop flag first lets a new run start after
     * stopChannelInfoUpload.
     */
    private void uploadChannelData() {
        mStopChannelInfoUpload = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String DTV_STANDARD_DTMB = "dtmb";
                String standard = "";
                String cache_path = mDataContainer.getTVCachePath();
                // Every tuner type falls to default, so the standard is always "dtmb".
                switch (CiplContainer.getTunerType()) {
                    default:
                        standard = DTV_STANDARD_DTMB;
                        break;
                }
                // first, upload all epg zip
                HashMap<String, File> epgFiles = ComUtility.zipEPGCache(cache_path + "EPG/", cache_path + "TMP/");
                if (null != epgFiles && epgFiles.size() > 0 && mCiplMgr != null) {
                    Set<String> keys = epgFiles.keySet();
                    // The map keys are md5 values of the zips. keys.toArray() is rebuilt on each
                    // pass, and the order follows HashMap iteration order.
                    for (int i = 0; i < keys.size(); i++) {
                        // upload one by one
                        String md5 = (String) keys.toArray()[i];
                        File epg = epgFiles.get(md5);
                        String fileName = epg.getName();
                        // The frequency comes from the zip file name. For example, "474000.zip"
                        // gives "474000".
                        String frequency = fileName.replace(".zip", "");
                        if (frequency.equals("0")) {
                            frequency = "1"; // zip file name has frequency 0, convert it to 1
                        }

                        // The first pass sends an empty file path with only the md5, to ask
                        // whether this content already exists. A real path and md5_zip are sent
                        // only when the check says "false".
                        mChannelInfoParameters = String.format("file=%s;frequency=%s;" +
                                "standard=%s;md5=%s;", "", frequency, standard, md5);
                        if (!checkChannelInfoExists()) {
                            // real upload
                            String md5_zip = FileMD5Utility.getFileMD5(epg);
                            mChannelInfoParameters = String.format("file=%s;frequency=%s;" +
                                    "standard=%s;md5=%s;md5_zip=%s", epg.getAbsolutePath(),
                                    frequency, standard, md5, md5_zip);
                            uploadChannelInfo();
                        }

                        // Checked only after a file's check and upload, so a stop request takes
                        // effect at most one file later.
                        if (mStopChannelInfoUpload) {
                            break;
                        }
                    }
                }
            }
        }).start();
    }
    /**
     * Order sets the priority used by findFirstVisableSettingTabViewId.
     */
    private static int[] SETTINGTAB_LIST = new int[] {
        R.id.tab_sort,
        R.id.tab_scan,
        R.id.tab_parental,
        R.id.tab_restore,
        R.id.tab_favorite,
        R.id.tab_device,
    };
    //layouts
	private FrameLayout mDetailsLayout;
	private LinearLayout mScanChannels;
	private LinearLayout mParentalCtrl;
	private LinearLayout mMyFavorite;
	private LinearLayout mDeviceInfo;
	private LinearLayout mRestoreDefault;
	private LinearLayout mSortChannels;
    private GridView mRecordGridView;
	//live list + epg
	private RelativeLayout mPageLiveList;
	//record
	private RelativeLayout mPageRecord;
	//setting
	private RelativeLayout mPageSetting;
	//bottom tab
	private View mLiveBtnLayout;
	private View mRecordBtnLayout;
	private View mEpgBtnLayout;
	private View mSettingBtnLayout;
	//bottom tab icon
	private ImageView mLiveBtnIcon;
	private ImageView mRecordBtnIcon;
	private ImageView mEpgBtnIcon;
	private ImageView mSettingBtnIcon;
	//bottom tab text
	private TextView mLiveBtn;
	private TextView mRecordBtn;
	private TextView mEpgBtn;
	private TextView mSettingBtn;

    private TextView mSortText;
    private TextView mScanText;
    private TextView mParentalText;
    private TextView mMyFavoriteText;
    private TextView mRestoreDefaultText;
    private TextView mDeviceText;
    private TextView mTitleText;
    private ImageView mSortChannelsBtnBg;
    private ImageView mScanChannelsBtnBg;
    private ImageView mParentalCtrlBtnBg;
    private ImageView mMyFavoriteBtnBg;
    private ImageView mRestoreDefaultBtnBg;
    private ImageView mDeviceInfoBtnBg;
	private ListView mChannelListView;

	public View.OnClickListener sortChannelsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurrentId = R.id.tab_sort;
			showDetails(mCurrentId);
		}
	};

	public View.OnClickListener scanChannelsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurrentId = R.id.tab_scan;
            showDetails(mCurrentId);
		}
	};

	private View.OnClickListener myFavoriteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurrentId = R.id.tab_favorite;
			showDetails(mCurrentId);
		}
	};

	public View.OnClickListener parentalCtrlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurrentId = R.id.tab_parental;
			showDetails(mCurrentId);
		}
	};

	public View.OnClickListener deviceInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurrentId = R.id.tab_device;
            showDetails(mCurrentId);
		}
	};
	public View.OnClickListener restoreDefaultListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurrentId = R.id.tab_restore;
			showDetails(mCurrentId);
		}
	};

    // page 0: live list
    public View.OnClickListener liveBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switching happens only when the page changes, so pressing the current tab again does
			// not redraw it.
			if (mCurrentPage != 0) {
				mCurrentPage = 0;
				showCurPage(mCurrentPage);
			}
		}
	};

    public View.OnFocusChangeListener tabFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// no extra handling on focus change
		}
	};

    // page 1: record
    public View.OnClickListener recordBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCurrentPage != 1) {
				mCurrentPage = 1;
				showCurPage(mCurrentPage);
			}
		}
	};

	private CiplSession mGTNSession = null;
    private FavoriteChannelListAdapter mFavoriteChannelAdapter = null;

	public void HandleTunerDetach() {

		ClearCache();

		// Bitwise OR evaluates both config calls. The insert-tuner screen opens only for USB or
		// WiFi tuner builds.
		if ( CustomerConfig.USBTuner()
			| CustomerConfig.WifiTuner()) {

			if ( CustomerConfig.USBTuner()
				&& Bridge.getBridge().IsAttached()) {
				Bridge.getBridge().SetDetach();
			}

			startInsertTunerActivity();
		}
	}

	public void ClearCache() {

		if (mGTNSession != null) {
			try {
                // Removes pending handler messages 7 to 12 before the GTN session is closed, so
                // none of them run against a closed session.
                for(int handler = 7; handler <= 12 ; ++handler) {
                    if ( mHandler.hasMessages(handler) ) {
						mHandler.removeMessages(handler);
					}
                }
                closeGTNSession();
			} catch (Exception e) {
			} finally {
				// The destroy call is in finally, so the container drops the session even when
				// removing messages or closing throws. Any exception is swallowed.
				try {
					mCiplContainer.destoryGTNSession();
					mGTNSession = null;
				} catch (Exception e) {
					// Do nothing
				}
			}
        }

		if (mCiplSession != null) {

			// Runs the channel store only once per opened SDK device set, because the flag is
			// cleared before storing.
			if (DataContainer.mHasOpenSDKDevices) {

				DataContainer.mHasOpenSDKDevices = false;
				mCiplSession.setCachePath(mDataContainer.getTVCachePath());
				CiplError ce = CiplError.CI_SOK;
				// If storeScan fails, the channel database is left as it was and is not dropped.
				ce = mCiplSession.storeScan();
				if (CiplError.CI_SOK == ce && mDataContainer != null) {
					ArrayList<DataContainer.ChannelInfo> chList = mDataContainer.loadDataPctv(104);
					mDataContainer.updateChanListId(chList);
					// The database is dropped only after the list is loaded, so the rows are
					// rebuilt from chList in list order.
					mDataContainer.dropChDb();
					for (int i = 0; i < chList.size(); i++) {
						DataContainer.ChannelInfo chItem = chList.get(i);
						mDataContainer.addCh2Db(
								chItem.channelName, chItem.channelId,
								chItem.chLstConstInfo, chItem.channelHz,
								chItem.channelLcn);
					}
				}
			}

			// The tuner is paused before the source is closed.
			mCiplContainer.pauseLivingTuner("MainActivity-ClearCache");
			mCiplSession.closeSource();
		}

        DataContainer.closeRecordFileDB();
	}

    private void initUI() {
		mLiveBtnLayout = findViewById(R.id.rl_btn_live_tv);
		mRecordBtnLayout = findViewById(R.id.rl_btn_record);
		mEpgBtnLayout = findViewById(R.id.rl_btn_epg);
		mSettingBtnLayout = findViewById(R.id.rl_btn_setting);

		mLiveBtnIcon = (ImageView) findViewById(R.id.ic_btn_live_tv);
		mRecordBtnIcon = (ImageView) findViewById(R.id.ic_btn_record);
		mEpgBtnIcon = (ImageView) findViewById(R.id.ic_btn_epg);
		mSettingBtnIcon = (ImageView) findViewById(R.id.ic_btn_setting);

		mLiveBtn = (TextView) findViewById(R.id.btn_live_tv);
		mRecordBtn = (TextView) findViewById(R.id.btn_record);
		mEpgBtn = (TextView) findViewById(R.id.btn_epg);
		mSettingBtn = (TextView) findViewById(R.id.btn_setting);

		mSortChannels = (LinearLayout) findViewById(R.id.tab_sort);
		mScanChannels = (LinearLayout) findViewById(R.id.tab_scan);
		mParentalCtrl = (LinearLayout) findViewById(R.id.tab_parental);
		mMyFavorite = (LinearLayout) findViewById(R.id.tab_favorite);
		mDeviceInfo = (LinearLayout) findViewById(R.id.tab_device);
		mRestoreDefault = (LinearLayout) findViewById(R.id.tab_restore);

		mPageSetting = (RelativeLayout) findViewById(R.id.page_setting);
		mPageLiveList = (RelativeLayout) findViewById(R.id.page_live_tv);
		mPageRecord = (RelativeLayout) findViewById(R.id.page_record);

        mSortChannelsBtnBg = (ImageView) findViewById(R.id.sort_bg);
        mScanChannelsBtnBg = (ImageView) findViewById(R.id.scan_bg);
        mParentalCtrlBtnBg = (ImageView) findViewById(R.id.parental_bg);
        mDeviceInfoBtnBg = (ImageView) findViewById(R.id.device_bg);
        mMyFavoriteBtnBg = (ImageView) findViewById(R.id.favorite_bg);
        mRestoreDefaultBtnBg = (ImageView) findViewById(R.id.restore_bg);
		mDetailsLayout = (FrameLayout) findViewById(R.id.details);
        mSortText = (TextView) findViewById(R.id.sort_tv);
        mScanText = (TextView) findViewById(R.id.scan_tv);
        mParentalText = (TextView) findViewById(R.id.parental_tv);
        mDeviceText = (TextView) findViewById(R.id.device_tv);
        mRestoreDefaultText = (TextView) findViewById(R.id.restore_tv);
        mMyFavoriteText = (TextView) findViewById(R.id.favorite_tv);
        mTitleText = (TextView) findViewById(R.id.title);
        mChannelListView = (ListView) findViewById(R.id.channellist);
		mRecordGridView = (GridView) findViewById(R.id.grid_content);
        mLVGalleryFileList = (ListView) findViewById(R.id.lv_gridlist);
        mLVGalleryFileList.setDividerHeight(0);
        mLVGalleryFileList.setItemsCanFocus(true);

		if (mSortChannels != null) {
			mSortChannels.setOnClickListener(sortChannelsListener);
		}
		if (mScanChannels != null) {
			mScanChannels.setOnClickListener(scanChannelsListener);
		}
		if (mParentalCtrl != null) {
			mParentalCtrl.setOnClickListener(parentalCtrlListener);
		}

        if (mMyFavorite != null) {
            if (!CustomerConfig.EnableFavorite()) {
                mMyFavorite.setVisibility(View.GONE);
            }

            mMyFavorite.setOnClickListener(myFavoriteListener);
        }

		if (mDeviceInfo != null) {
			mDeviceInfo.setOnClickListener(deviceInfoListener);
		}
		if (mRestoreDefault != null) {
			mRestoreDefault.setOnClickListener(restoreDefaultListener);
		}
		//init setting tab ui
        if (mSortChannelsBtnBg != null) {
            mSortChannelsBtnBg.setVisibility(View.VISIBLE);
        }
        if (mSortText != null) {
            mSortText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mScanText != null) {
            mScanText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mParentalText != null) {
            mParentalText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mMyFavoriteText != null) {
            mMyFavoriteText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mDeviceText != null) {
            mDeviceText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mRestoreDefaultText != null) {
            mRestoreDefaultText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mTitleText != null) {
            mTitleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

		if (mLiveBtnLayout != null) {
			mLiveBtnLayout.setOnClickListener(liveBtnListener);
            mLiveBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
		}
		if (mRecordBtnLayout != null) {
			mRecordBtnLayout.setOnClickListener(recordBtnListener);
            mRecordBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
		}
		if (mEpgBtnLayout != null) {
			mEpgBtnLayout.setOnClickListener(epgBtnListener);
            mEpgBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
		}
		if (mSettingBtnLayout != null) {
			mSettingBtnLayout.setOnClickListener(settingBtnListener);
            mSettingBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
		}
        // With the gallery turned off, weight 0 and margin 0 shrink the record tab. This assumes
        // mRecordBtnLayout was found and sits in a LinearLayout.
        if (CustomerConfig.disableGallery()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecordBtnLayout
                    .getLayoutParams();
            params.weight = 0;
            params.rightMargin = 0;
            mRecordBtnLayout.setLayoutParams(params);
        }
    }

    /**
     * reset all setting tab views to the not activated state.
     */
    private void resetSettingTabStatus(){
        mSortChannels.setActivated(false);
        mScanChannels.setActivated(false);
        mParentalCtrl.setActivated(false);
        mDeviceInfo.setActivated(false);
        mRestoreDefault.setActivated(false);
        mMyFavorite.setActivated(false);
    }
    /**
     * Returns the first SETTINGTAB_LIST id whose view is VISIBLE (the favorite tab can be GONE),
     * or 0 when none is. Each id must exist in the layout.
     */
    private int findFirstVisableSettingTabViewId(){
        for (int i = 0; i < SETTINGTAB_LIST.length; i++) {
            View v = findViewById(SETTINGTAB_LIST[i]);
            if(v.getVisibility()==View.VISIBLE){
                Log.i(TAG, "first visable setting tab is "+
                    getResources().getResourceEntryName(SETTINGTAB_LIST[i]));
                return SETTINGTAB_LIST[i];
            }
        }
        return 0;
    }

    private void showFavoritePage() {
        // A new favorite page is added to mDetailsLayout on each call. The adapter is kept and
        // given a freshly loaded channel list.
        View favoritePage = View.inflate(this, R.layout.favorite_setting_page, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mDetailsLayout.addView(favoritePage, lp);
        if (mFavoriteChannelAdapter == null) {
            mFavoriteChannelAdapter = new FavoriteChannelListAdapter(this);
        }
        ArrayList<DataContainer.ChannelInfo> channelList = mDataContainer.loadDataPctv(104);
        mFavoriteChannelAdapter.setChannelList(channelList);
        ListView favoriteList = (ListView) favoritePage.findViewById(R.id.channel_list);
        favoriteList.setAdapter(mFavoriteChannelAdapter);
        favoriteList.setOnItemClickListener(onFavoriteItemClick);

        RadioGroup radioGroup = (RadioGroup) favoritePage.findViewById(R.id.radio_group);
        if (radioGroup != null) {
            // A stored flag of 0 selects "show all", and any other value selects "show favorite".
            // The listener is attached after check(), so setting the first state does not change
            // the adapter.
            if (0 == DataContainer.getFavoritePageDisplayFlag(this)) {
                radioGroup.check(R.id.radio_show_all);
            } else {
                radioGroup.check(R.id.radio_show_favorite);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio_show_all) {
                        mFavoriteChannelAdapter.setShowingFlag(true);
                    } else if (checkedId == R.id.radio_show_favorite) {
                        mFavoriteChannelAdapter.setShowingFlag(false);
                    }
                }
            });
        }
    }

}
