/*
 * Waiting screen shown until a tuner is available. It polls every 500 ms for a USB or WiFi tuner,
 * depending on CustomerConfig, and relaunches the app's launch activity once one is ready. Polling
 * runs only between onResume and onPause, driven by a single handler message that reschedules
 * itself. When local file mode is enabled, touching its text switches the application to local
 * mode and closes the screen, and Back is handed to SysApplication.exitWithString.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalio.usbtuner.Bridge;

import java.util.HashMap;
import java.util.Iterator;

public class InsertTunerActivity extends CiBaseActivity
{
    private static final String TAG = "TunerActivity";

    /**
     * The only message the handler acts on; it is always posted with a 500 ms delay.
     */
    private final int MSG_CHECK_DEVICE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With neither tuner kind configured there is nothing to wait for, so the activity closes
        // before any layout is set.
        if( false == CustomerConfig.USBTuner() && false == CustomerConfig.WifiTuner())
        {
        	finish();
        	return;
        }
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
        // requestWindowFeature has to come before setContentView, and the order here keeps that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // USB takes precedence, so when both kinds are configured the USB layout is shown.
        if( CustomerConfig.USBTuner() )
        	setContentView(R.layout.insert_tuner);
        else if( CustomerConfig.WifiTuner() )
        {
        	setContentView(R.layout.connect_wifi_tuner);
        	TextView remindText = (TextView)this.findViewById(R.id.remind_text);
        	remindText.setOnClickListener(new OnClickListener() {
        		@Override
				public void onClick(View v) {
        			InsertTunerActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        		}
        	});
        }
        
        // local_mode_layout and local_mode_text must exist in whichever layout was set, or
        // findViewById returns null here.
        if (CustomerConfig.enableLocalFileMode()) 
        {
			LinearLayout layout = (LinearLayout)this.findViewById(R.id.local_mode_layout);
			layout.setVisibility(View.VISIBLE);
			TextView tv = (TextView)this.findViewById(R.id.local_mode_text);
			tv.setOnTouchListener(mLocalModeTxtListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        switch (keyCode)
        {
        // Back is consumed here and handed to the application instead of just finishing this
        // activity.
        case KeyEvent.KEYCODE_BACK:
        {
            ((SysApplication) getApplication()).exitWithString();
            ret = true;
        }
        break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Starts polling; onPause removes any pending check, so no check runs while the screen is
        // hidden.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_DEVICE, 500);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mHandler.removeMessages(MSG_CHECK_DEVICE);
    }

    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            switch (what)
            {
            case MSG_CHECK_DEVICE:
            {
                // Drops any duplicate pending check, so after rescheduling at most one stays
                // queued.
                mHandler.removeMessages(MSG_CHECK_DEVICE);
                boolean tunerReady = false;
                if( CustomerConfig.USBTuner() )
                {
                	UsbManager usbmanager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
	    			// The enumeration only logs each device's ids and permission state; readiness
	    			// is decided by CheckDevice alone.
	    			HashMap<String, UsbDevice> devlist = usbmanager.getDeviceList();
	    			Iterator<UsbDevice> itr = devlist.values().iterator();
					while (itr.hasNext())
    				{
						UsbDevice usbdev = itr.next();
						if (usbdev != null)
						{
							Log.i(TAG,
								String.format("vendorId: %d, productId:%d, hasPermission:%b",
									usbdev.getVendorId(),
									usbdev.getProductId(),
									usbmanager.hasPermission(usbdev)));
						}
    				}

                    // A return of 0 counts as ready; any other value keeps polling.
                    if(0 == Bridge.getBridge().CheckDevice(usbmanager))
                            tunerReady = true;
                }
                // When both tuner kinds are enabled, the WiFi tuner is checked only while no USB
                // tuner is ready.
                if( CustomerConfig.WifiTuner() && !tunerReady)


                	tunerReady = ((SysApplication)getApplication()).checkWiFiTunerReady();
                if (tunerReady)
                {
                    // restart application.
                    Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_DEVICE, 500);
                break;
            }
            default:
            {
                super.handleMessage(msg);
                break;
            }
            }
        }
    };
    
	/**
	 * Acts on any touch event, including the first down, and returns false so the event is not
	 * consumed.
	 */
	public OnTouchListener mLocalModeTxtListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			((SysApplication)getApplication()).setLocalMode(true);
			InsertTunerActivity.this.finish();
			return false;
		}
	};
}
