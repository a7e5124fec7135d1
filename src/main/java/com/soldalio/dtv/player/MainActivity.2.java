package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.soldalio.cipl.CiplSession;
import com.soldalio.usbtuner.Bridge;
import java.util.ArrayList;

public class MainActivity extends CiBaseActivity implements
		CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
		UpdataCurrentEnvInfo.UpdataEnvInfoListener,
		CiplContainer.CiplSessionItem.ServerInfoListener,
		CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
		CiplContainer.CiplSessionItem.UploadChannelInfoListener,
		OpenfileDialog.DialogConfirmCallback {
	/**
	 * The tag uses the runtime class name, so a subclass logs under its own name.
	 */
	private String TAG = this.getClass().getSimpleName();

	private ChannelListAdapter mChannelListAdapter;

	private UpdataCurrentEnvInfo mUpdata;

	private ArrayList<DataContainer.RecordFileInfo> mRecordList = new ArrayList<DataContainer.RecordFileInfo>();

	/**
	 * mCurrentPage 0, 1 and 2 are the pages chosen by showCurPage. 1 is the record page and 2 is
	 * the settings page.
	 */
	private int mCurrentId = R.id.tab_sort;
	private int mCurrentPage = 0;

	private boolean mInMute = false;
	/**
	 * This holds the mute value from before ringing, so it can be restored when the call ends.
	 */
	private int mMuteBeforeRing = 0;

	private boolean mIsResumePlaybackDirectly = false;
	private boolean mWillStartPlay = false;

	AdapterView.OnItemLongClickListener mRecordLongListListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The size check skips long-presses whose position is no longer in the current record
			// list.
			if (mRecordList != null && mRecordList.size() > position) {

				final DataContainer.RecordFileInfo content = mRecordList.get(position);
				final String tsPath = content.filePath;
				final int tsIndex = position;

				final String strDelete = DataContainer.getResString(
						MainActivity.this, R.string.str_delete);
				// Records without a description are named by their 1-based position. For example,
				// position 2 shows as the recording string followed by "3".
				final String strRecord = (content.description == null || content.description
						.length() == 0) ? (DataContainer.getResString(
						MainActivity.this, R.string.str_recording) + " ")
						+ (tsIndex + 1)
						: content.description;
				final String strOK = DataContainer.getResString(
						MainActivity.this, R.string.str_ok);
				final String strCancel = DataContainer.getResString(
						MainActivity.this, R.string.str_cancel);
				final String msg = strDelete + " \"" + strRecord + " \"";

				new AlertDialog.Builder(MainActivity.this,
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(strDelete)
						.setIcon(android.R.drawable.ic_delete)
						.setMessage(msg + "?")
						.setNegativeButton(strCancel, null)
						.setPositiveButton(strOK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ProgressDialog pd = new ProgressDialog(
										MainActivity.this,
										AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								pd.setTitle(strDelete);
								pd.setMessage(msg);
								pd.setIndeterminate(true);
								// The progress dialog cannot be cancelled, so it stays up until
								// the delete task dismisses it through mDeletePdialog.
								pd.setCancelable(false);
								pd.setOnCancelListener(null);
								mDeletePdialog = pd;
								mDeletePdialog.show();
								mDeleteRecordThread = new DeleteRecordThread(
										MainActivity.this, tsPath, tsIndex);
								mDeleteRecordThread
										.execute(new Void[] {});
							}
						}).create().show();
			}
			// Returning true consumes the long-press even when the position is out of range, so no
			// click follows it.
			return true;
		}

	};

	private DeleteRecordThread mDeleteRecordThread = null;

	private ProgressDialog mDeletePdialog = null;

	public View.OnClickListener recordBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pressing the button for the page already shown does nothing.
			if (mCurrentPage != 1) {
				mCurrentPage = 1;
				showCurPage(mCurrentPage);
			}
		}
	};

	public View.OnClickListener epgBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(MainActivity.this, EpgActivityEx.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	};

	public View.OnClickListener settingBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The visibility of each settings tab is recomputed from customer config each time the
			// settings page opens. Parental control also needs tuner type 2.
			if (mCurrentPage != 2) {
				boolean isCHSortShow = !CustomerConfig.disableCHSort() ? true
						: false;
				showCHSort(isCHSortShow);
				boolean isParentalShow = !(CustomerConfig.disableParental())
						&& (CiplContainer.getTunerType() == 2) ? true
						: false;
				showParentalCtrl(isParentalShow);
				boolean isAboutShow = !CustomerConfig.disableAboutInfo() ? true
						: false;
				showAbout(isAboutShow);
				boolean isShowRestore = CustomerConfig.ShowRestoreInTabPage() ? true
						: false;
				showTabRestore(isShowRestore);
				mCurrentPage = 2;
				showDetails(mCurrentId);
				showCurPage(mCurrentPage);
				// Focus moves to the first visible settings tab. An id of 0 means no tab is
				// visible, and focus is left unchanged.
				int id = findFirstVisableSettingTabViewId();
				if (id != 0) {
					findViewById(id).requestFocus();
				}
			}
		}
	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // device prepared
				Log.i(TAG, "=================PMSG_TVLIVING_PREPARE_DEV done!");
				try {
					openDevice();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2: // channel list initialized
				Log.i(TAG, "=================PMSG_TVLIVING_INIT_CHLIST done!");
				// The preset or restored scan is loaded only once per process, on the first
				// channel-list init. Later init messages only refresh the UI and reselect the
				// service.
				if (DataContainer.mHasOpenSDKDevices == false) {
					DataContainer.mHasOpenSDKDevices = true;

					if (DataContainer.isUsePreset(MainActivity.this)) {
						int countryID = DataContainer
								.getPresetCountry(MainActivity.this);
						int regionID = DataContainer
								.getPresetRegion(MainActivity.this);
						mCiplSession.execute("load preset " + countryID + " "
								+ regionID);
					} else {
						// The cache path is set before restorescan runs, and the same path is
						// passed to the command. The sort type from preferences is applied after
						// the channels are restored.
						mCiplSession.setCachePath(mDataContainer
								.getTVCachePath());

						mCiplSession.execute("restorescan "
								+ mDataContainer.getTVCachePath());

						Log.i(TAG, "restore scan from:"
								+ mDataContainer.getTVCachePath());

						String strType = DataContainer
								.getLivingChannelSortTypeInPref(MainActivity.this);

						mCiplContainer.setChannelSortType(
								CiplContainer.mDefSessionStr, strType);
					}
				}
				changeEPGBtnStatus();

				if (mChannelListAdapter != null) {
					mChannelListAdapter.notifyDataSetInvalidated();
				}
				// Posting with a delay of 0 queues the list load and the page redraw after this
				// message finishes. They run after the session has been set up above.
				mHandler.sendEmptyMessageDelayed(4, 0);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						showCurPage(mCurrentPage);
					}
				}, 0);

				// select current service
				if (mCiplSession != null) {
					int index = mDataContainer.getCurrChID();
					int count = mDataContainer.loadDataPctv(104).size();
					// A stored channel id outside 0..count-1 falls back to the first service. For
					// example, id 7 with 5 services selects 0. With no services, count - 1 is -1,
					// so the index becomes 0.
					if (index < 0 || index > count - 1) {
						index = 0;
					}
					if (mCiplSession.select("service", index).failed()) {
						Log.e(TAG, "select " + index + " found error");
					} else {
						// The played channel is updated only after the select succeeds, so a
						// failed select leaves the previous value in place.
						mDataContainer.setCurPlayedChanID(index);
						Log.i(TAG, "select " + index + " succeed, "
								+ "service count is " + count);
					}
				}
				
				if (CustomerConfig.dummyTestEnabled()) {
					Toast.makeText(MainActivity.this,
							"Warning: this is a dummy test version!", Toast.LENGTH_LONG).show();
				}
				
				// Playback resumes directly only once. The flag is cleared so that a later
				// channel-list init shows the decoder reset dialog instead.
				if (mIsResumePlaybackDirectly) {
					playCurrentChannel();
					mIsResumePlaybackDirectly = false;
				} else {
					// try to restore video decoder
					showResetVideoDecoderDlg();
				}
				break;
			case 4: // channel list load
				mDataContainer.updateChanListId(mDataContainer
						.loadDataPctv(104));
				// The environment updater is created and started only once. Later channel-list
				// loads just refresh the channel ids.
				if (mUpdata == null) {
					mUpdata = new UpdataCurrentEnvInfo(MainActivity.this);
					mUpdata.setListener(MainActivity.this);
					mUpdata.execute();
				}
				break;

			case 5: // record file load
				mRecordList = mDataContainer.updateRecordFilePctv();
				break;

			case 6: // play record
				// Any queued play-record messages are dropped so one request opens at most one
				// playback activity. mWillStartPlay is cleared even when no record is attached.
				removeMessages(6);
				if (msg.obj != null) {
					DataContainer.RecordFileInfo content = (DataContainer.RecordFileInfo) msg.obj;
					Intent intent = new Intent();
					intent.putExtra("isLive", false);
					intent.putExtra("file_path", content.filePath);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(MainActivity.this, PlaybackActivity.class);
					startActivity(intent);
				}
				mWillStartPlay = false;
				break;

			case 7: // thumbnail: open source
				String tsfilePath = (String) msg.obj;
				pmsg_tn_opensource(tsfilePath);
				break;

			case 8: // thumbnail: init ended
				pmsg_tn_initended();
				break;

			case 9: // thumbnail: TVC service changed
				pmsg_tn_tvc_service_changed();
				break;

			case 10: // thumbnail: data received
				String tnMemory = (String) msg.obj;
				pmsg_tn_get_thumbnail_from_sdk(tnMemory);
				break;

			case 11: // thumbnail: finished
				notifyTNTask();
				Log.i(TAG,
						Thread.currentThread().getName()
								+ "------>PMSG_TN_FINISHED");
				break;

			case 12: // thumbnail: time out
				pmsg_tn_time_out();
				break;

			// The updated service info is stored to the cache path before listeners are told about
			// the program update.
			case 13: // service info updated
				Log.d(TAG, "MainActivity:PGD_ServiceInfoUpdated");
				mCiplSession.setCachePath(mDataContainer.getTVCachePath());
				mCiplSession.storeScan();
				onProgramUpdate();
				break;

			case 14: // tuner initialization failed
				Bundle bundle = msg.getData();
				String sessionName = bundle
						.getString("session_name");
				Boolean isLiving = mCiplContainer
						.isLivingTuner(sessionName);
				boolean blShowMessage = CustomerConfig.showTunerInitialFailedMessageEnabled();
				// The toast appears only for the living tuner's session, and only if the customer
				// config enables it.
				if (isLiving && blShowMessage) {
					Toast.makeText(
							MainActivity.this,
							DataContainer.getResString(MainActivity.this,
									R.string.str_tuner_device_init_failed),
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private boolean mTVCServiceChanged = false;
	public boolean mIsThumbnaiStarted = false;
	private String mTSFilePath = null;
	private ImageLoader.ThumbnailTask mTNTask = null;
	private CiplSession mGTNSession = null;

	private CiplContainer.CiplSessionItem.MediaPlaybackListener mTNInitEndListener = new CiplContainer.CiplSessionItem.MediaPlaybackListener() {
		@Override
		public void onDeinitEnd(String sessionName, int result) {
		}

		@Override
		public void onExtraSignalStatusUpdate(String strStatus) {
		}

		@Override
		public void onSignalReport(String strength, String quality) {
		}

		@Override
		public void onInitEnd(String sessionName, int result) {
			Log.i(TAG, "mTNInitEndListener-->onInitEnd(), result: "
					+ String.format("[%s] 0x%x", sessionName, result));

			if (mHandler != null) {
				// Result 0 means thumbnail init succeeded. Any other code is handled like a
				// thumbnail timeout.
				if (0 == result) {
					mHandler.sendEmptyMessage(8);
				} else {
					mHandler.sendEmptyMessageDelayed(12, 0);
				}
			} else {
				Log.i(TAG, "mTNInitEndListener-->onInitEnd()-->mHandler==null");
			}
		}

		@Override
		public void onPlaybackEnd() {
		}

		@Override
		public void onGetStreamingTime() {
		}

		@Override
		public void onVideoSizeChanged(int width, int height) {
		}

		@Override
		public void onSignalChanged(String strLevel) {
		}

		@Override
		public void onTunerOperationTimeout() {
		}

		@Override
		public void onTVLockUpdating() {
		}

		@Override
		public void onTVLockUpdated() {
		}

		@Override
		public void onServiceInfoUpdated() {
		}

		@Override
		public void onServiceUpdate() {
		}

		@Override
		public void onServiceResorting() {
		}

		@Override
		public void onVideoInfoReady() {
		}

		@Override
		public void onAudioInfoReady() {
		}

		@Override
		public void onBatteryStatusChanged(CBatteryStatus batteryStatus) {
		}

		@Override
		public void onFirstVideoFrame() {
		}

		@Override
		public void onFirstAudioFrame() {
		}

		@Override
		public void onLicenseFailed(String provider, int error,
				String class_name) {
		}
	};

	private CiplContainer.CiplSessionItem.TVCServiceListener mTNTVCServiceListener = new CiplContainer.CiplSessionItem.TVCServiceListener() {
		@Override
		public void onTVCServiceChanging() {
		}

		@Override
		public void onTVCServiceChanged() {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(9);
			}
		}
	};

	private CiplContainer.CiplSessionItem.ThumbListener mThumbnailListener = new CiplContainer.CiplSessionItem.ThumbListener() {
		@Override
		public void onThumbEnd(CiplContainer.CiplSessionItem session, String thumbnailData) {
			Log.i(TAG, "receive callback onThumbEnd");
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 10;
				msg.obj = thumbnailData;
				mHandler.sendMessageDelayed(msg, 0);
			} else {
				Log.i(TAG, "mThumbnailListener-->onThumbEnd()-->mHandler==null");
			}
		}
	};

	private CiplContainer.CiplSessionItem.FilePlaybackEndListener mTNPlaybackEndListener = new CiplContainer.CiplSessionItem.FilePlaybackEndListener() {
		@Override
		public void onThumbPlaybackEnd() {
			Log.i(TAG, "onThumbPlaybackEnd!!!!!!!");
			// The end of thumbnail playback is handled through the same path as a timeout.
			mHandler.sendEmptyMessageDelayed(12, 0);
		}
	};

	private int updataCnt = 0;
	private FavoriteChannelListAdapter mFavoriteChannelAdapter = null;
	private LinearLayout mBtnResetPSW = null;
	private Toast mToast = null;

	BroadcastReceiver mBReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "receive action:" + action + " intent:" + intent.toURI());
			// Screen-on and resume both power the USB tuner back on. Screen-off and background
			// close the living tuner unless background playback is enabled, then power the tuner
			// off.
			if (action.equals("android.intent.action.SCREEN_ON")
					|| action.equals("com.soldalio.resumefrombackground")) {
				if (CustomerConfig.USBTuner()) {
					// Bridge power calls happen only when the USB tuner is configured.
					Bridge.getBridge().PowerOn();
				}
			} else if (action.equals("android.intent.action.SCREEN_OFF")
					|| action.equals("com.soldalio.enterbackground")) {
				if (mCiplContainer != null && !CustomerConfig.enableBackgroundPlayback()) {
					mCiplContainer.closeLivingTuner("MainActivity-onReceive");
				}
				if (CustomerConfig.USBTuner()) {
					Bridge.getBridge().PowerOff();
				}
			} else if (action.equals("com.soldalio.exitapp")) {
				Log.i(TAG, "receive BROADACTION_EXIT, context:" + context);
				exitApp();
			} else if (action.equals("com.soldalio.playcurrentservice")) {
				Log.i(TAG, "receive BROADACTION_PLAYCURRENTSERVICE, context:"
						+ context);
				playCurrentChannel();
			} else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				String phoneNumber = intent
						.getStringExtra("incoming_number");
				TelephonyManager teleManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int state = teleManager.getCallState();
				Log.i(TAG,
						"receive TelephonyManager.ACTION_PHONE_STATE_CHANGED, state: "
								+ state
								+ ", "
								+ "phoneNumber: "
								+ phoneNumber);
				switch (state) {
				// When the call ends, restore the saved mute value, but only if this receiver
				// muted the audio during ringing.
				case TelephonyManager.CALL_STATE_IDLE:
					Log.i(TAG, "CALL_STATE_IDLE --- " + phoneNumber);
					if (mInMute) {
						mCiplSession.setValue("mute", mMuteBeforeRing);
					}
					mInMute = false;
					break;
				// On the first ringing event, save the current mute value and then force mute on.
				// mInMute keeps repeated ringing broadcasts from overwriting the saved value with
				// the forced 1.
				case TelephonyManager.CALL_STATE_RINGING:
					Log.i(TAG, "CALL_STATE_RINGING --- " + phoneNumber);
					if (!mInMute) {
						if (mCiplSession != null) {
							mMuteBeforeRing = mCiplSession
									.getValue("mute");
						}
						mCiplSession.setValue("mute", 1);
					}
					mInMute = true;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i(TAG, "CALL_STATE_OFFHOOK --- " + phoneNumber);
					break;
				default:
					break;

				}
			} else if (action.equals("com.soldalio.action.TURN_OFF_TV")) {
				Log.i(TAG, "receive BROADACTION_TURN_OFF_TV, context:"
						+ context);
				exitApp();

			}

		}
	};

	private AlertDialog mDlgMsg = null;
	private CustomViewPager mScanPager = null;
	private View mDetailView = null;
	private ImageView mCursorImageView = null;
	private int mOffset = 0;
	private int mRollOnePageOffset = 0;
	private int mCurrentSelectedIndex = 0;
	Spinner mSpFreq = null;
	Spinner mSpBW = null;
	Spinner mSpFrontend = null;
	final ArrayList<TextView> mScanTabViews = new ArrayList<TextView>();
	ArrayAdapter<String> mAdapterBW = null;
	ArrayAdapter<String> mAdapterFreq6MHz = null;
	ArrayAdapter<String> mAdapterFreq7MHz = null;
	ArrayAdapter<String> mAdapterFreq8MHz = null;

	public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Only pages 0 and 1 move the cursor. Case 0 falls through into case 1, but the check
		// there needs the previous index to be 0, so a move from 1 to 0 keeps the backward slide
		// set by case 0.
		public void onPageSelected(int arg0) {
			Log.i(TAG, "onPageSelected --- arg0: " + arg0);
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (mCurrentSelectedIndex == 1) {
					animation = new TranslateAnimation(mRollOnePageOffset, 0, 0,
							0);
				}
			case 1:
				if (mCurrentSelectedIndex == 0) {
					animation = new TranslateAnimation(0, mRollOnePageOffset, 0,
							0);
				}
				break;
			}
			// Record the new page before animating, so the next selection measures its direction
			// from this page.
			mCurrentSelectedIndex = arg0;
			if (animation != null) {
				// FillAfter keeps the cursor at the end offset after the 300 ms slide. Without it
				// the cursor would jump back to its start position.
				animation.setFillAfter(true);
				animation.setDuration(300);
				mCursorImageView.startAnimation(animation);
			}
		}
	};
}
