/*
 * Shows a progress screen while a tuner device is opened, then either restores channel data and
 * closes or shows a failure or no-license message with an exit button. onResume starts a single
 * worker thread that runs openDevice. That method may initialise the USB bridge, then opens the
 * source for the device index passed in the intent and waits for it. The init result arrives in
 * onInitEnd and is posted to mHandler, whose messages run on the main thread and make all view
 * changes. The static bActive flag is shared with common.startTunerInitActivity, which sets it
 * before launching this screen; only the success path here clears it.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldalio.cipl.CiplError;
import com.soldalio.usbtuner.Bridge;

/**
 * an activity tell user that Tuner is initialing!
 */
public class TunerInitialActivity extends CiBaseActivity {
	private String TAG = "TunerInitialActivity";
	private int mDeviceIndex = -1; //for tuner
	/**
	 * Set once in onResume and never cleared here, so the device is opened at most once per
	 * activity instance.
	 */
	private Thread mOpenDeviceThread = null;
	
	private static final int MSG_TUNER_INITIAL_END = 1;
	private static final int MSG_TUNER_NO_LICENSE = 2;
	
	private Button mButtonExit = null;
	private TextView mTextView = null;
	private ProgressBar mProgressBar = null;
	private LinearLayout mLayoutRoot = null;
	
	public static boolean bActive = false; 
	
	/**
	 * exit button listener, send a boradcast to exit app
	 */
	public View.OnClickListener exitButtonListener =
			new View.OnClickListener() {
		public void onClick(View v) {
			//back to exit
			Intent intent = new Intent("com.soldalio.exitapp");
			sendBroadcast(intent);
		}
	};
	
	private void initCiplEngine(Context context) {
		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TunerInitialActivity------>onCreate!");
		// Both window settings come before setContentView, because requestWindowFeature called
		// after content is set throws on Android.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuner_init);
		
		mButtonExit = (Button)findViewById(R.id.exit_button);
		mButtonExit.setOnClickListener(exitButtonListener);
		mTextView = (TextView)findViewById(R.id.device_initial);
		mProgressBar = (ProgressBar)findViewById(R.id.init_progress);
		
		mLayoutRoot = (LinearLayout)findViewById(R.id.tuner_init_container);
		initCiplEngine(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr)
				.setMediaPlaybackListener(this);
	}
	
	/**
	 * Runs on the worker thread from onResume, so it touches no views; every UI outcome goes
	 * through mHandler.
	 */
	private void openDevice() {
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			// mDeviceIndex stays -1 when the intent has no extras, but getInt yields 0 when extras
			// exist without the DeviceIndex key.
			mDeviceIndex = extras.getInt("DeviceIndex");
		}
		Context context = getApplicationContext();
		if (CustomerConfig.USBTuner()) {
			UsbManager um = (UsbManager)context.getSystemService(Context.USB_SERVICE);
			boolean bInit = Bridge.getBridge().Init(um, context, R.xml.ite_tuner_device_filter,
						CiplContainer.getTunerType());
			// The bridge init result is only logged; openSource is attempted whether or not it
			// succeeded.
			Log.i(TAG, "Bridge.getBridge().Init return " + bInit);
		}

		CiplError hr = mCiplSession.openSource("device",
				String.valueOf(mDeviceIndex));
		if (hr.failed()) {
			Log.e(TAG, "Cannot openSource: " + hr.errname());
			// A failed open shows the same failure screen as a failed init (arg1 0).
			mHandler.sendEmptyMessage(MSG_TUNER_INITIAL_END);
		} else {
			// Blocks this worker until the device source is ready, then pushes the optional
			// service filter and the locale's three-letter ISO 639-2 language code, such as eng
			// for English.
			mCiplSession.waitFor("device");
			if (CustomerConfig.Filter1080Service()) {
				mCiplSession.setValue("servicefilter", 1);
			}
			mCiplSession.setString("languagecode",
					getResources().getConfiguration().locale.getISO3Language());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mCiplContainer.getSession(CiplContainer.mDefSessionStr)
				.setMediaPlaybackListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mCiplContainer.getSession(CiplContainer.mDefSessionStr)
			.setMediaPlaybackListener(this);
				
		// The null check stops later resumes, for example after coming back from another screen,
		// from starting a second open thread.
		if (mOpenDeviceThread == null) {
			mOpenDeviceThread = new Thread(new Runnable() {	
				public void run() {
					try {
						openDevice();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mOpenDeviceThread.start();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes a first Back press so init can't be abandoned; held-key repeats fall through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) &&
				(event.getRepeatCount() == 0)){
			Log.d(TAG, "TunerInitialActivity------>back key clicked!");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onInitEnd(String sessionName, int result) {
		super.onInitEnd(sessionName, result);
		Log.i(TAG,"onInitEnd");
		// result code reported when the device has no license
		if (result == -2147483639) {
			Log.e(TAG, "no license for this device");
			// Like the other outcome, this goes through mHandler so views are changed on the main
			// thread, where the handler was created along with the activity.
			mHandler.sendEmptyMessageDelayed(MSG_TUNER_NO_LICENSE, 100);
		} else {
			// Success is carried in arg1: result 0 gives arg1 1, and the handler restores channels
			// and finishes; any other result, say 5, gives arg1 0 and the failure screen.
			Message msg = new Message();
			if (result == 0) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
			msg.what = MSG_TUNER_INITIAL_END;
			mHandler.sendMessageDelayed(msg, 100);
		}
	}
	
	/**
	 * the main handler, handle messages from other threads
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TUNER_INITIAL_END: {
				int nResult = msg.arg1;
				if (nResult == 1) {
					Log.i(TAG, "Tuner init successed!");	
					DataContainer.mHasOpenSDKDevices = true;
					
					// With a preset, the country and region ids form the command, so country 3 and
					// region 1 send load preset 3 1. Otherwise the cache path is set on the
					// session before restorescan reads from that same folder.
					if (DataContainer.isUsePreset(TunerInitialActivity.this)) {
						int countryID = DataContainer.getPresetCountry(TunerInitialActivity.this);
						int regionID = DataContainer.getPresetRegion(TunerInitialActivity.this);
						mCiplSession.execute("load preset " + 
								countryID + " " + regionID);
					} else {
						//restore last user scan
						//inform session restore scan data
						mCiplSession.setCachePath(mDataContainer.getTVCachePath());
						mCiplSession.execute("restorescan " + mDataContainer.getTVCachePath());
						Log.i(TAG, "restore scan from:" + mDataContainer.getTVCachePath());
						
						// The saved channel sort order from preferences is copied into the
						// container so both agree after the restore.
						String strType = DataContainer.getLivingChannelSortTypeInPref(TunerInitialActivity.this);
						//sync to ciplcontainer
						mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, strType);
					}
					
					
					// Clearing the flag lets common.startTunerInitActivity launch this screen
					// again later.
					bActive = false;
					TunerInitialActivity.this.finish();

				} else {
					Log.e(TAG, "Tuner init failed!!");
					// On failure the screen stays open: the progress bar goes, the text changes
					// and the exit button appears, which is the way out since Back is consumed.
					mLayoutRoot.setBackgroundColor(getResources()
							.getColor(R.color.general_page_background));
					if (null != mButtonExit) {
						mButtonExit.setVisibility(View.VISIBLE);
					}
					mTextView.setText(R.string.str_tuner_device_init_failed);
					mProgressBar.setVisibility(View.GONE);
				}
			}
			break;
			
			case MSG_TUNER_NO_LICENSE:
				// Same layout change as a failed init, with the no-license text.
				mLayoutRoot.setBackgroundColor(getResources()
						.getColor(R.color.general_page_background));
				if (null != mButtonExit) {
					mButtonExit.setVisibility(View.VISIBLE);
				}
				mTextView.setText(R.string.str_device_nolicense);
				mProgressBar.setVisibility(View.GONE);
				break;
			default:
			break;
			}
		}
	};
}
