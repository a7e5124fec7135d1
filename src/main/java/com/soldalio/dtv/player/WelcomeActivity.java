/*
 * Welcome screen where Done closes only this screen, Next opens the scan preparation screen, and
 * Back broadcasts the app-exit action. onCreate finishes early without building the layout when
 * isMemoryLost reports true. Every onResume finishes the screen if the application is in local
 * mode.
 */
package com.soldalio.dtv.player;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * welcome activity, let user go on to scan preparation or close it
 */
public class WelcomeActivity extends CiBaseActivity {
	private final static String TAG = "WelocmeActivity";

	private Button mDoneBtn;
	private Button mNextBtn;

	public View.OnClickListener doneBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			WelcomeActivity.this.finish();
		}
	};

	public View.OnClickListener nextBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// This flag keeps onUserLeaveHint from being called on this screen when Next moves to
			// scan preparation.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(WelcomeActivity.this, ScanPrepareActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Finishing before setContentView and returning means initUI never looks up views that
		// were never inflated.
		if (isMemoryLost()) {
			Log.d(TAG, "=========================onCreate!, "
					+ "memory is lost, exit this activity");
			finish();
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		initUI();

		Log.i(TAG, "+++++++++++++++++++++++++onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// check if need to switch to local play
		SysApplication app = (SysApplication) getApplication();
		// Checked on each resume, so switching to local mode while this screen is in the back
		// stack closes it on return.
		if (app.localMode()) {
			finish();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		Log.d(TAG, "=========================onUserLeaveHint!");
	}

	private void initUI() {
		mDoneBtn = (Button) findViewById(R.id.done_btn);
		mNextBtn = (Button) findViewById(R.id.next_btn);
		// The null checks let a layout without either button still load.
		if (mDoneBtn != null) {
			mDoneBtn.setOnClickListener(doneBtnListener);
		}
		
		if (mNextBtn != null) {
			mNextBtn.setOnClickListener(nextBtnListener);
			// Key navigation starts on Next.
			mNextBtn.requestFocus();
		}
		// The app_name tag inside the welcome string is replaced by the application name before
		// display.
		String strWelcome = ComUtility.TagFormat
				.from(getString(R.string.str_welcome))
				.with("app_name", getString(R.string.app_name)).format();
		((TextView) findViewById(R.id.welcome_info)).setText(strWelcome);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike Done, which closes only this screen, Back sends the app-exit broadcast.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// back to exit
			Intent intent = new Intent("com.soldalio.exitapp");
			sendBroadcast(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
