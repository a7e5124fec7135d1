package com.soldalio.dtv.player;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.soldalio.cipl.CiplError;
import com.soldalio.usbtuner.Bridge;
import java.util.ArrayList;

/**
 * PCTV main activity
 */
public class MainActivity extends CiBaseActivity implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener, CiplContainer.CiplSessionItem.ServerInfoListener,
        CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback {
    private ChannelListAdapter mChannelListAdapter;
    private ListView mChannelListView;
    private LinearLayout mDeviceInfo;
    private ImageView mDeviceInfoBtnBg;
    private TextView mEpgBtn;
    private View mEpgBtnLayout;
    private View mLiveBtnLayout;
    private LinearLayout mMyFavorite;
    private LinearLayout mParentalCtrl;
    private ImageView mParentalCtrlBtnBg;
    private TextView mParentalText;
    private View mRecordBtnLayout;
    private LinearLayout mRestoreDefault;
    private LinearLayout mScanChannels;
    private LinearLayout mSortChannels;
    private ImageView mSortChannelsBtnBg;
    private TextView mSortText;
    private UpdataCurrentEnvInfo mUpdata;
    private String TAG = getClass().getSimpleName();
	/**
	 * tab id
	 */
	private int mCurrentId = R.id.tab_sort;
    /**
     * current page
     */
    private int mCurrentPage = 0;
    public enum PASSWORD_ERROR {
        /**
         * indicate password is right
         */
        PASSWORD_OK,
        /**
         * indicate password is wrong
         */
        PASSWORD_WRONG,
        /**
         * indicate password is not confirm
         */
        PASSWORD_NOT_CONFIRM,
        /**
         * indicate password is empty
         */
        PASSWORD_EMPTY,
        /**
         * indicate password is blocked
         */
        PASSWORD_BLOCKED;
    };
    /**
     * check if in reset password
     */
    private boolean mInResetPSW = false;
    /**
     * thread for opening device
     */
    private Thread mOpenDeviceThread = null;
    /**
     * check if need to exit activity
     */
    private boolean mIsExitApp = false;
    /**
     * check if gallery editor mode enable
     */
    private boolean mIsGridEditorEnabled = false;
    private ListView mLVGalleryFileList = null;
    private boolean mIsActivityRun = false;
    /**
     * local mode flag
     */
    private boolean mLocalMode = false;
    /**
     * instance for region choose pop
     */
    private RegionChoosePop mCountryChoosePop = null;
    /**
     * reset password button
     */
    private LinearLayout mBtnResetPSW = null;
    /**
     * draglistview
     */
    private DraggableListView mDraglistView = null;

    private Toast mToast = null;

    @Override
    public void doUpdataFinished(ArrayList<DataContainer.ChannelInfo> chList) {
        // Clearing the reference first means a null or failed list still releases the finished
        // updater before anything else runs.
        mUpdata = null;
        Log.i(TAG, "==============> SDK channel info start");
        DataContainer.ChannelInfo sdkChInfo = null;
        // The logging loop runs before the null check below, so a null chList throws here rather
        // than being skipped.
        for (int idx = 0; idx < chList.size(); idx++) {
            sdkChInfo = chList.get(idx);
            Log.i(TAG, "lcn: " + sdkChInfo.channelLcn + ", " + sdkChInfo.channelName);
        }
        Log.i(TAG, "==============> SDK channel info end");

		// Results are applied only while the activity is running and the update returned at least
		// one channel; an empty list leaves the stored list untouched.
		if (mIsActivityRun && chList != null && chList.size() > 0) {
            ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer
                    .loadDataPctv(104);
            if (channelLst != null) {
                DataContainer.ChannelInfo dst = null;
                DataContainer.ChannelInfo src = null;
                // Every stored channel is compared against every update entry, so the cost is the
                // product of the two sizes; for example 200 stored channels and 200 updates make
                // 40,000 comparisons.
                for (int i = 0; i < channelLst.size(); i++) {
                    dst = channelLst.get(i);
                    for (int j = 0; j < chList.size(); j++) {
                        src = chList.get(j);
                        // Channels are matched on chLstConstInfo, not on position or LCN, so the
                        // LCN itself may be overwritten by the update.
                        if (dst.chLstConstInfo.equals(src.chLstConstInfo)) {
                            // Entries are edited in place inside the list returned by
                            // loadDataPctv, and no copy is made or saved back here.
                            dst.channelName = src.channelName;
                            dst.evnStartTime = src.evnStartTime;
                            dst.envEndTime = src.envEndTime;
                            dst.currentEvn = src.currentEvn;
                            dst.channelLcn = src.channelLcn;
                        }
                    }
                }
                // Only page 0 shows the channel list adapter, so on other pages the refresh is
                // skipped.
                if (mCurrentPage == 0 && mChannelListAdapter != null) {
                    mChannelListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "=========================onKeyDown, keyCode:" + keyCode);

        switch (keyCode) {
           case KeyEvent.KEYCODE_BACK:
               // Only the first press is handled, so a held back key does not stack dismiss,
               // editor-exit and exit-dialog actions.
               if (event.getRepeatCount() == 0) {
				   if (mCountryChoosePop != null && mCountryChoosePop.isShowing()) {
						mCountryChoosePop.dismiss();
				   } else if (mIsGridEditorEnabled) {
						enableGalleryEditorMode(false);
				   } else {
                        showExitAppWindow();
						// Returning true consumes the key so the activity is not finished before
						// the exit dialog answers.
						return true;
				   }
                   // After dismissing the popup or leaving editor mode, false is returned so
                   // super.onKeyDown is skipped and the back key does nothing more.
                   return false;
               }
               break;
           case KeyEvent.KEYCODE_DPAD_UP:
               // Page 2 has no matching case, so up on that page only reaches super.onKeyDown.
               switch (mCurrentPage) {
                   case 0: {
                        mLiveBtnLayout.requestFocus();
                   }
                   break;
                   case 1: {
                        mRecordBtnLayout.requestFocus();
                   }
                    break;
                   case 3: {
                       mEpgBtnLayout.requestFocus();
                   }
                    break;
               }
               break;
           case KeyEvent.KEYCODE_DPAD_DOWN:
               switch (mCurrentPage) {
                   default:
                       break;
               }
               break;
           case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (mChannelListView.isFocused()) {
                    int first = mChannelListView.getFirstVisiblePosition();
                    int last = mChannelListView.getLastVisiblePosition();
                    // This is the visible span minus one; with first 10 and last 17 it gives 7.
                    int itemPerPage = last - first;
                    int listCount = mChannelListView.getCount();

                    // Page up lands one span back plus one row; with first 10 and span 7, pos is
                    // 4, and it is clamped at 0 near the top.
                    int pos = first - itemPerPage + 1;
                    if (pos < 0) {
                        pos = 0;
                    }
                    mChannelListView.setSelection(pos);
                    Log.i(TAG, String.format("[pageUp] first: %d, last:%d, itemPerPage:%d, "
                            + "listCount:%d, pos:%d", first, last, itemPerPage, listCount, pos));
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (mChannelListView.isFocused()) {
                    int last = mChannelListView.getLastVisiblePosition();
                    // Page down selects the last visible row, so the next page starts with that
                    // row.
                    mChannelListView.setSelection(last);
                    Log.i(TAG, String.format("[pageDn] last:%d", last));
                }
            }
            break;
            // This key only logs focus state for debugging and then falls through to
            // super.onKeyDown.
            case KeyEvent.KEYCODE_EQUALS: {
				DataContainer.printViewFocusStatus(mSortChannels);
				DataContainer.printViewFocusStatus(mScanChannels);
				DataContainer.printViewFocusStatus(mParentalCtrl);
				DataContainer.printViewFocusStatus(mRestoreDefault);
				DataContainer.printViewFocusStatus(mMyFavorite);
				DataContainer.printViewFocusStatus(mDeviceInfo);

				/* check this tabs ui item */
				DataContainer
						.printViewFocusStatus(mSortChannelsBtnBg);
				DataContainer
						.printViewFocusStatus(mSortText);
				DataContainer
						.printViewFocusStatus(mParentalCtrlBtnBg);
				DataContainer
						.printViewFocusStatus(mParentalText);
				DataContainer
						.printViewFocusStatus(findViewById(R.id.btn_restore_default_setting));

                if (mDraglistView != null) {
                    Log.i(TAG, String.format("[%s] --- isFocusable: %b, isFocusableInTouchMode: %b, isFocused: %b",
                            "mDraglistView", mDraglistView.isFocusable(), mDraglistView.isFocusableInTouchMode(), mDraglistView.isFocused()));
                }else {
                    Log.i(TAG, "mDraglistView is null");
                }

                View rootView = getWindow().getDecorView();
                View focusView = rootView.findFocus();
                // findFocus can return null when nothing in the window holds focus, and this line
                // then throws.
                int focusId = focusView.getId();
                String strEntryName = null;
                if (focusId!=View.NO_ID) {
                    try {
                        // Views built in code have ids with no resource entry, which throws
                        // NotFoundException, so the tag is logged instead.
                        strEntryName = getResources().getResourceEntryName(focusId);
                        if (strEntryName.equalsIgnoreCase("iv_mask")) {
                            Log.i(TAG, "current focus viewtag: "+ focusView.getTag());
                        }else
                        {
                            Log.i(TAG, "current focus view: "+ strEntryName);
                        }
                    } catch (Resources.NotFoundException  e) {
                        Log.i(TAG, "current focus view tag: "+ focusView.getTag());
                    }
                    if (focusId == R.id.gvContent) {
                        Log.i(TAG, "gvContent tag is "+ rootView.findViewById(R.id.gvContent).getTag());
                    }
                }else
                {
                    Log.i(TAG, "current focus view id not define");
    }

                int selectItem = mLVGalleryFileList.getSelectedItemPosition();
                Log.i(TAG, "listview select pos: "+selectItem);

                GridView gv;
                int count = mLVGalleryFileList.getCount();
                for (int i=0; i<count;i++) {
                    // The grids are looked up by the ids 1000 plus the row index, so that id
                    // scheme must stay in step with the gallery list count; a missing grid throws
                    // on getTag.
                    gv = (GridView)rootView.findViewById(1000+i);
                    Log.i(TAG, "gridview: "+gv.getTag()+", select pos: "+gv.getSelectedItemPosition());
                }
            }
            break;
            default:
                break;
		}
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "=========================onUserLeaveHint!");
    }
    /**
     * show short toast
     */
    private void showtoastShort(String info) {
        // One Toast is reused so repeated messages replace each other rather than queueing.
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setText(info);
        mToast.show();
    }

	/**
	 * exit app
	 */
	private void exitApp() {
        // This flag is set first so openDevice, including a call running on mOpenDeviceThread,
        // stops before opening a source.
        mIsExitApp = true;
		Log.i(TAG, "enter exitApp");

        // The USB tuner is powered off before the device thread is awaited and the session torn
        // down.
        if (CustomerConfig.USBTuner()) {
            Bridge.getBridge().PowerOff();
        }

        // restore factory setting if need
        if (CustomerConfig.enableFactoryTestingMode()) {
            restoreDefaultSetting();
        }

        if (mOpenDeviceThread != null) {
			try {
                // join waits with no timeout, so exit blocks until the open-device thread returns.
                mOpenDeviceThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }

		String retStr = ((SysApplication) getApplication()).exitWithString();
		Log.i(TAG, "retStr: " + retStr);

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(getPackageName());
        this.finish();
        // The process is killed right after finish, so lifecycle callbacks after this point cannot
        // be relied on.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * open source of device
     */
    public void openDevice() {
    	// Nothing is opened once exit has begun or when there is no session.
    	if (mIsExitApp || (mCiplSession == null)) {
    		return;
    	}
        // When the session origin is "living", a source is already open and this method does
        // nothing.
        if (mCiplSession.getString("origin").equalsIgnoreCase("living")) {
            return;
        }
        int  devIndex = -1;

        int tunerType = CiplContainer.getTunerType();
        DataContainer.ScanRegionItem scanRegion = mDataContainer.getScanRegionInPref(this);
        // Tuner types 1, 2, 3 and 0 match region types 0, 1, 2 and 3. On a mismatch, or when the
        // tuner type is -1, the tuner type is reset from the saved region. A region type outside 0
        // to 3 leaves it unchanged.
        if ((tunerType == 1 && scanRegion.type != 0)
                || (tunerType == 2 && scanRegion.type != 1)
                || (tunerType == 3 && scanRegion.type != 2)
                || (tunerType == 0 && scanRegion.type != 3)
                || tunerType == -1) {
            if (scanRegion.type == 0) {
                CiplContainer.setTunerType(1);
            }
            if (scanRegion.type == 1) {
                CiplContainer.setTunerType(2);
            }
            if (scanRegion.type == 2) {
                CiplContainer.setTunerType(3);
            }
            if (scanRegion.type == 3) {
                CiplContainer.setTunerType(0);
            }
        }
                	
        devIndex = CiplContainer.getDeviceIndex(this,mCiplMgr);
		if (devIndex == -1) {
			Log.e(TAG, "deviceIndex == -1");
		} else if (!mIsExitApp) {
			CiplError result = mCiplSession.openSource("device",
					String.valueOf(devIndex));
			if (result.failed()) {
				Log.e(TAG, "Cannot openSource: " + result.errname()
						+ ", source : " + "device");
			} else {
				// The service filter and language are set only after waitFor returns for the
				// device source.
				mCiplSession.waitFor("device");
				if (CustomerConfig.Filter1080Service()) {
					mCiplSession.setValue("servicefilter", 1);
				}

				// The ISO 639-2 three-letter code of the current locale is passed, for example
				// "eng" rather than "en".
				mCiplSession.setString("languagecode", getResources()
						.getConfiguration().locale.getISO3Language());

				Log.e(TAG, "openSource: deviceIndex:"+String.valueOf(devIndex));
			}
		}
	}
    
    private void startInsertTunerActivity(){
        if (CustomerConfig.ShowInsertTunerActivity()){
			if (CustomerConfig.USBTuner() || CustomerConfig.WifiTuner()) {
	            Intent iTuner = new Intent(this, InsertTunerActivity.class);
	            startActivity(iTuner);
	        }
        }
    }

	/**
	 * play living channel
	 */
	private void playCurrentChannel() {
		int curPos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
		Log.i(TAG, "[playCurrentChannel] curPos is "+curPos);
		Intent intentPlay = new Intent();
		intentPlay.putExtra("isLive", true);
		intentPlay.putExtra("servicePosition", curPos);
		intentPlay.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intentPlay.setClass(MainActivity.this, PlaybackActivity.class);
		startActivity(intentPlay);
	}

	/**
	 * wake up screen
	 */
    private void wakeupScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is acquired and released at once; ACQUIRE_CAUSES_WAKEUP turns the screen on,
        // and nothing keeps it on.
        PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLock");
        mWakelock.acquire();
        mWakelock.release();
    }

    /**
     * unlock screen
     */
    private void unlockScreen() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock mKeyguardLock = keyguardManager.newKeyguardLock("Lock");
        // The keyguard lock is held only in a local variable, and this method never re-enables it.
        mKeyguardLock.disableKeyguard();

    }

    /**
     * dialog instance for parental control
     */
    private AlertDialog mDlgMsg = null;
    /**
     * show prompt dialog after change password
     * @param isOk true if change password is ok, else false
     * @param err invalid reasons
     */
    private void promptChangePasswordResult(boolean isOk, PASSWORD_ERROR err) {
		int stringId = R.string.tips_password_changed_ok;
		// err is read only on failure, so a null err is fine when isOk is true but throws when it
		// is false.
		if (!isOk) {
            if (err.equals(PASSWORD_ERROR.PASSWORD_WRONG)) {
				stringId = R.string.tips_parental_psw_cur_incor;
            }else if (err.equals(PASSWORD_ERROR.PASSWORD_NOT_CONFIRM)) {
				stringId = R.string.tips_parental_psw_confirm_err;
            }else if (err.equals(PASSWORD_ERROR.PASSWORD_EMPTY)) {
				stringId = R.string.tips_parental_psw_new_empty;
            }else if (err.equals(PASSWORD_ERROR.PASSWORD_BLOCKED)) {
				stringId = R.string.tips_parental_psw_incor;
            } else {
				stringId = R.string.tips_password_changed_fail;
            }
        }else {
			// A successful change ends reset mode, so the cancel handler below will not reopen the
			// reset flow.
			mInResetPSW = false;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(stringId);
        // set callback when dialog is canceled
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The null check lets the cancel handler run only once for the current dialog.
                if (mDlgMsg != null) {
					mDlgMsg = null;
                    showDetails(mCurrentId);
					// While still in reset mode, for example after a wrong password, the reset
					// button is clicked again so the user can retry.
					if (mInResetPSW && mBtnResetPSW != null) {
						mBtnResetPSW.performClick();
					}
                }
            }
        });
        // An older dialog is only dropped, not dismissed, so it can stay on screen, and its cancel
        // handler then finds mDlgMsg pointing to the new dialog.
        if (mDlgMsg != null) {
			mDlgMsg = null;
        }
        mDlgMsg = builder.create();
        mDlgMsg.setCanceledOnTouchOutside(true);
		mDlgMsg.show();
    }

    /**
     * show parental control
     * @param isShow true if need to show,else false
     */
	private void showParentalCtrl(boolean isShow) {
		Log.i(TAG, "[showParentalCtrl] isShow " + isShow);
		if (!isShow) {
			mParentalCtrl.setVisibility(View.GONE);
			// A hidden tab cannot stay selected, so selection moves to the device tab.
			if (mCurrentId == R.id.tab_parental) {
				mCurrentId = R.id.tab_device;
			}
        }else {
			mParentalCtrl.setVisibility(View.VISIBLE);
		}
	}

	/**
     * sort channel layout if show
     * @param isShow true if need to show
     */
    private void showCHSort(boolean isShow) {
		Log.i(TAG, "[showCHSort] isShow " + isShow);
		// showCHSort and showAbout only hide views. Passing true does not make the view visible
		// again.
		if (!isShow) {
			mSortChannels.setVisibility(View.GONE);
			// With the sort tab hidden, selection moves to the scan tab.
			if (mCurrentId == R.id.tab_sort) {
				mCurrentId = R.id.tab_scan;
			}
        }
    }

    /**
     * check if show about layout
     * @param isShow true if need to show
     */
    private void showAbout(boolean isShow) {
		Log.i(TAG, "[showAbout] isShow " + isShow);
		if (!isShow) {
			mDeviceInfo.setVisibility(View.GONE);
			// With the about tab hidden, selection falls back to the sort tab, which may itself be
			// hidden.
			if (mCurrentId == R.id.tab_device) {
				mCurrentId = R.id.tab_sort;
			}
        }
    }

    /**
     * check if restore default setting layout if show
     * @param isShow true if need to show,else false
     */
    private void showTabRestore(boolean isShow) {
		Log.i(TAG, "[showTabRestore] isShow " + isShow);
		int visibility = isShow ? View.VISIBLE : View.GONE;
		mRestoreDefault.setVisibility(visibility);
		if (!isShow&&mCurrentId == R.id.tab_restore) {
			mCurrentId = R.id.tab_device;
        }
    }
    
    /**
     * modify the button event, restore the default setting
     */
    private void showRestoreAlertDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        String appName = getString(R.string.app_name);
        String prodName = ComUtility.TagFormat.from(getString(R.string.str_restore_default_info))
                                    .with("app_name", appName).format();
        builder.setMessage(prodName);
        builder.setTitle(R.string.str_restore_default);
        String strRestore = DataContainer.getResString(this, R.string.str_restore);
        String strCancel = DataContainer.getResString(this, R.string.str_cancel);
        // The dialog cannot be dismissed by back or by touching outside; it closes only through
        // one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(strRestore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                restoreDefaultSetting();
            }
        });
        builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * restore default setting, include favorite data, pctv list, preference setting all are default
     */
    private void restoreDefaultSetting() {
        if (mDataContainer != null) {
            // Live tuning is paused before the settings and scan data are reset under it.
            mCiplContainer.pauseLivingTuner("MainActivity-restoreDefaultSetting");
            mDataContainer.restoreDefaultSetting(this);
            // The scan is restored from the cache path after the preferences are reset.
            mCiplSession.execute("restorescan " + mDataContainer.getTVCachePath());
            // The sort type is read back after the reset, so the default sort is used.
            String strType = DataContainer.getLivingChannelSortTypeInPref(this);
            mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, strType);

            if (CustomerConfig.EnableFavorite()) {
                common.resetFavorite(getApplicationContext());
            }
            // Page 2 holds the settings tabs, so only that page needs its detail pane rebuilt.
            if (mCurrentPage == 2) {
                showDetails(mCurrentId);
            }
            showCurPage(mCurrentPage);
			changeEPGBtnStatus();
        }
    }

    /**
     * show reset video decoder dialog
     */
    private void showResetVideoDecoderDlg() {
        // This runs only when both auto soft-decoder switching and the decoder option are turned
        // on.
        if (!CustomerConfig.AutoSwitchToSoftDecoder() || !CustomerConfig.ShowVideoDecoderOption()) {
            return;
        }

        // A clean exit from the last playback means there was no decoder failure to report.
        boolean bPlaybackExitSuccess = mDataContainer.getPlaybackActiviyExitStatus(this);
        if (bPlaybackExitSuccess) {
            return;
        }

        int mode = mDataContainer.getVideoCodecMode(this);
        // The prompt appears only when the decoder mode is not 0, and choosing confirm sets it to
        // 0.
        if (mode != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(DataContainer.getResString(this, R.string.str_decoder_errinfo));
            builder.setTitle(R.string.str_decoder_errtitle);
            String strConfirm = DataContainer.getResString(this, R.string.str_decoder_confirm);
            String strIgnore = DataContainer.getResString(this, R.string.str_decoder_ignore);
            builder.setCancelable(false);
            builder.setPositiveButton(strConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mDataContainer.setVideoCodecMode(MainActivity.this, 0);
                }
            });
			builder.setNegativeButton(strIgnore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
            }
        });
            AlertDialog alert = builder.create();
            alert.show();
            // The status is set as soon as the dialog is shown, so the prompt appears once for
            // each failed playback, whichever button is chosen.
            mDataContainer.setPlaybackActiviyExitStatus(this, true);
        }
    }
    
    private void changeEPGBtnStatus(){
		ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer
				.loadDataPctv(104);
		// loadDataPctv must not return null here, unlike in doUpdataFinished. The EPG button works
		// only when there are channels and local mode is off.
		if (channelLst.size() > 0 && !mLocalMode) {
			mEpgBtn.setTextColor(getResources().getColor(
					R.color.menu_tab_text_normal));
			mEpgBtnLayout.setEnabled(true);
		} else {
			mEpgBtn.setTextColor(getResources().getColor(
					R.color.menu_tab_text_disable));
			mEpgBtnLayout.setEnabled(false);
		}
	}

	/**
	 * Update UI state when local mode.
	 */
	private void updateLocalModeUiState() {
		if (((SysApplication) getApplication()).localMode()) {
			mLiveBtnLayout.setVisibility(View.GONE);
			mEpgBtnLayout.setVisibility(View.GONE);
            // In local mode the live page is hidden, so page 1 is shown unless the settings page
            // is already open.
            if (mCurrentPage != 2) {
				showCurPage(1);
            }
			mScanChannels.setVisibility(View.GONE);
			mParentalCtrl.setVisibility(View.GONE);
			mDeviceInfo.setVisibility(View.GONE);
			// The device tab is selected even though the view for it was just hidden.
			mCurrentId = R.id.tab_device;
            if (mDeviceInfoBtnBg != null) {
				mDeviceInfoBtnBg.setVisibility(View.VISIBLE);
            }
        } else {
			mLiveBtnLayout.setVisibility(View.VISIBLE);
			mEpgBtnLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Show splash window.
     */
    private void showSplashWindow() {
        if (CustomerConfig.ShowSplashWindow()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(MainActivity.this, SplashActivity.class);
            startActivity(intent);
        }
    }

	/**
	 * Show permission manager activity.
	 */
	private void showPermissionManagerActivity() {
		boolean isPermissionGranted = PermissionManagerActivity
				.checkPermissions(this);
		if (!isPermissionGranted) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(MainActivity.this, PermissionManagerActivity.class);
			// Request code 1 is used so the permission result can be told apart in
			// onActivityResult.
			startActivityForResult(intent, 1);
		}
	}
}
