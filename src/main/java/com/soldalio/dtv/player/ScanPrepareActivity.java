/*
 * Runs the screen where the user picks a scan country and then starts a channel scan, with a
 * file-path picker shown in place of the tuner controls when a file tuner is in use. onResume
 * checks DataContainer.mHasOpenSDKDevices and the saved region, then posts a message to mHandler.
 * PMSG_TVLIVING_PREPARE_DEV starts tuner initialisation, and PMSG_INIT_REGIONLIST loads channels
 * once per process. onInitEnd posts PMSG_INIT_REGIONLIST again after any init result, plus
 * PMSG_INIT_FAILED first when the result is non-zero. Country picks go through mCountryChoosePop,
 * are stored as the scan region in preferences, and update mChosenText.
 */
package com.soldalio.dtv.player;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ScanPrepareActivity extends CiBaseActivity implements OpenfileDialog.DialogConfirmCallback{
	private static final String TAG = "ScanPrepareActivity";
	private static final int PMSG_TVLIVING_PREPARE_DEV = 1;
	private static final int PMSG_INIT_REGIONLIST = 2;
	private static final int PMSG_INIT_FAILED =3;

	private RelativeLayout mBackBtn;
	private RelativeLayout mScanBtn;
	private RelativeLayout mSpinnerBtn;
	private TextView mChosenText;
	private TextView mTvFileInfo;
	private String mCurrentCountryName;
	private ArrayList<DataContainer.ScanRegionItem> mRegionList = new ArrayList<DataContainer.ScanRegionItem>();
	private ArrayList<DataContainer.ScanRegionItem> mCountryList = new ArrayList<DataContainer.ScanRegionItem>();
	private RegionChoosePop mRegionChoosePop;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * message is handled on the UI thread in the order it was posted.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case PMSG_TVLIVING_PREPARE_DEV:
				Log.i(TAG, "=================PMSG_TVLIVING_PREPARE_DEV done!");
				try {
					// A return of -1 means no tuner index was chosen; the failure is only logged
					// and the screen stays as it is.
					int deviceIndex = common.decideTunerIndex(mCiplSession, mCiplContainer, ScanPrepareActivity.this);
					if (deviceIndex == -1) {
						Log.e(TAG, "deviceIndex == -1");
					} else {
						common.startTunerInitActivity(ScanPrepareActivity.this, Intent.FLAG_ACTIVITY_NO_USER_ACTION, deviceIndex);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case PMSG_INIT_REGIONLIST:
				Log.i(TAG, "=================PMSG_INIT_REGIONLIST done!");
				// DataContainer.mHasOpenSDKDevices is static and is set before the load, so the
				// preset or restorescan path runs at most once until something clears the flag,
				// even if this message arrives again from onResume and onInitEnd.
				if (!DataContainer.mHasOpenSDKDevices) {
					DataContainer.mHasOpenSDKDevices = true;
					if(DataContainer.isUsePreset(ScanPrepareActivity.this)) {
						int countryID = DataContainer.getPresetCountry(ScanPrepareActivity.this);
						int regionID = DataContainer.getPresetRegion(ScanPrepareActivity.this);
						mCiplSession.execute("load preset "+countryID+" "+regionID);
					} else {
						// The cache path is handed to the session before the restorescan command
						// that reads from that same path.
						mCiplSession.setCachePath(mDataContainer.getTVCachePath());
						mCiplSession.execute("restorescan " + mDataContainer.getTVCachePath());

						String strType = DataContainer.getLivingChannelSortTypeInPref(ScanPrepareActivity.this);
						mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, strType);
					}
				}
				break;
			case PMSG_INIT_FAILED:
				{
					String sessionName = msg.getData().getString("session_name");
					// The toast appears only when the failed session is a living tuner and the
					// customer config enables the message; other failures are silent.
					Boolean isLiving = mCiplContainer.isLivingTuner(sessionName);
					boolean blShowMessage = CustomerConfig.showTunerInitialFailedMessageEnabled();
					if(isLiving&&blShowMessage) {
						String str = DataContainer.getResString(ScanPrepareActivity.this, R.string.str_tuner_device_init_failed);
						Toast.makeText(ScanPrepareActivity.this, str, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 // When memory is lost the activity finishes without inflating its layout, and onResume
		 // makes the same check, so the view fields are never touched in that state.
		 if (isMemoryLost()) {
			 Log.d(TAG, "=========================onCreate!, memory is lost, exit this activity");
			 finish();
		 } else {
			 Window window = getWindow();
			 window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
			 // requestWindowFeature has to come before setContentView, otherwise Android refuses
			 // the feature request.
			 requestWindowFeature(Window.FEATURE_NO_TITLE);

			 initCiplEngine(this);
			 setContentView(R.layout.scan_prepare_ex);
			 initUI();
		 }
	 }

	 @Override
	 protected void onUserLeaveHint() {
		 Log.d(TAG, "=========================onUserLeaveHint!");
	 }

	 @Override
	 protected void onResume() {
		 super.onResume();
		 if (!isMemoryLost()) {
			 mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
			 if(!DataContainer.mHasOpenSDKDevices)
				mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_PREPARE_DEV, 0);
			 else {
				 int tunerType = CiplContainer.getTunerType();
				 DataContainer.ScanRegionItem sr = mDataContainer.getScanRegionInPref(this);
				 // re-prepare the tuner when the saved region does not match the tuner type
				 if((tunerType == 1 && sr.type!=0) ||
						 (tunerType == 2 && sr.type !=1) ||
						 (tunerType == 3 && sr.type !=2) ||
						 (tunerType == 0 && sr.type !=3) ||
						 (tunerType == -1)) {
					 mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_PREPARE_DEV, 0);
				 }
				 else
					 mHandler.sendEmptyMessageDelayed(PMSG_INIT_REGIONLIST,0);
			 }
			 // Runs on every resume, so the country list is reloaded each time while the popup
			 // instance is reused.
			 createCountryChoosePop();
		 }
	 }

	 //Just load country list here
	private void createCountryChoosePop() {
		if(mCountryChoosePop ==null) {
			mCountryChoosePop = new RegionChoosePop(this);
		}

		mCountryList = mDataContainer.loadScanCountry();
		Log.i(TAG, "mCountryList count: "+mCountryList.size());
		// The same list object is kept in mCountryList, and mCountryChooseListener uses the
		// clicked position as an index into it.
		mCountryChoosePop.setRegionList(mCountryList);
		mCountryChoosePop.setOnItemListener(mCountryChooseListener);
	}

    private void initUI() {
		mBackBtn= (RelativeLayout) findViewById(R.id.back_btn);
		mScanBtn=(RelativeLayout) findViewById(R.id.scan_btn);
		mSpinnerBtn = (RelativeLayout) findViewById(R.id.spinner_btn);
		mChosenText = (TextView) findViewById(R.id.choose_tv);

		DataContainer.ScanRegionItem sr = mDataContainer.getScanRegionInPref(this);
		// The label shows the display name of the region saved in preferences, so it reflects the
		// last country chosen before the screen opened.
		mChosenText.setText(DataContainer.getResString(this, sr.displayNameId));

		if (mBackBtn != null) {
			mBackBtn.setOnClickListener(backBtnListener);
		}
		if (mScanBtn != null) {
			mScanBtn.setOnClickListener(scanBtnListener);
			// Focus starts on the scan button, and it goes back there after a country is picked.
			mScanBtn.requestFocus();
		}
		if(mSpinnerBtn != null) {
			mSpinnerBtn.setOnClickListener(spinnerBtnListener);
		}

		TextView tvFileSelect = (TextView)findViewById(R.id.tv_file_select);
		tvFileSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenfileDialog openfileDlg = OpenfileDialog.newInstance(DataContainer.getFileTunerPath(ScanPrepareActivity.this));
				openfileDlg.show(getFragmentManager(), "Openfile dialog");
			}
		});
		mTvFileInfo = (TextView)findViewById(R.id.tv_file_info);
		mTvFileInfo.setText(DataContainer.getFileTunerPath(this));
		// In file-tuner mode the tuner controls in layout1 are hidden and the file selection row
		// is shown instead.
		if(DataContainer.isUseFileTuner()) {
			LinearLayout llFileSelect = (LinearLayout)findViewById(R.id.layout_file_select);
			LinearLayout llTunerFunction = (LinearLayout)findViewById(R.id.layout1);
			llTunerFunction.setVisibility(View.GONE);
			llFileSelect.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onInitEnd(String sessionName, int result) {
		super.onInitEnd(sessionName, result);
		// A failure message is queued before the region-list message; with both at zero delay the
		// failure toast is handled first, and the channel load is still attempted.
		if (result != 0) {
			Message message = new Message();
			message.what = PMSG_INIT_FAILED;
			Bundle bundle = new Bundle();
			bundle.clear();
			bundle.putString("session_name", sessionName);
			message.setData(bundle);
			mHandler.sendMessageDelayed(message, 0);
		}
		mHandler.sendEmptyMessageDelayed(PMSG_INIT_REGIONLIST,0);
	}

	private void initCiplEngine(Context context) {
	 }
	private AdapterView.OnItemClickListener mCountryChooseListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(mCountryChoosePop.isShowing())
				mCountryChoosePop.dismiss();

			mScanBtn.requestFocus();

			// position indexes mCountryList, which must still be the list passed to the popup in
			// createCountryChoosePop.
			DataContainer.ScanRegionItem item = mCountryList.get(position);
			mCurrentCountryName = DataContainer.getResString(ScanPrepareActivity.this,item.displayNameId);
			// Only regionName is persisted; initUI later rebuilds the label from the saved
			// region's displayNameId.
			mDataContainer.setScanRegionInPref(ScanPrepareActivity.this,item.regionName);
			mChosenText.setText(mCurrentCountryName);
			// dropChDb runs on every selection, including picking the country that was already
			// chosen.
			mDataContainer.dropChDb();
		}
	};

 	private AdapterView.OnItemClickListener regionItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(mRegionChoosePop.isShowing())
				mRegionChoosePop.dismiss();
			DataContainer.ScanRegionItem item = mRegionList.get(position);
			mDataContainer.setScanRegionInPref(ScanPrepareActivity.this,item.regionName);
		}
	};

	/**
	 * Stays null until createCountryChoosePop runs in onResume; onKeyDown checks for null, while
	 * spinnerBtnListener assumes the popup already exists.
	 */
	private RegionChoosePop mCountryChoosePop= null;

	public View.OnClickListener backBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish(); // exit this activity
		}
	};

	public View.OnClickListener scanBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// The scan activity is started on top of this one, so finishing it returns here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(ScanPrepareActivity.this, ChannelScanActivity.class);
			startActivity(intent);
		}
	};

	public View.OnClickListener spinnerBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!mCountryChoosePop.isShowing()) {
				mCountryChoosePop.show();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		// While the popup is open, any key only closes it and returns false without passing the
		// event to the base class.
		if(mCountryChoosePop!=null && mCountryChoosePop.isShowing()) {
			mCountryChoosePop.dismiss();
			bRet = false;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	@Override
	public void
	onDialogConfirm(DialogFragment dialog, Bundle arg) {
		if (dialog instanceof OpenfileDialog) {
			// The dialog reports its selection under the "file path" key; when the value is null
			// the stored path and the label stay unchanged.
			String path = arg.getString("file path");
			if(path != null) {
				DataContainer.setFileTunerPath(this, path);
				// The label is read back from DataContainer rather than set from path, so it shows
				// whatever the setter stored.
				mTvFileInfo.setText(DataContainer.getFileTunerPath(this));
			}
		}
	}
}
