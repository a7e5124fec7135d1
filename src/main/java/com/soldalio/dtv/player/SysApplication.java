/*
 * Keeps application-wide state for the player: its own stack of open activities, which callers can
 * unwind to MainActivity or close entirely before exiting the process. onCreate loads customer
 * settings and, depending on the tuner types they enable, registers one receiver for USB detach
 * and/or Wi-Fi network-state changes. When such a broadcast finds no ready tuner, the receiver
 * pops activities, notifying ChannelScanActivity and MainActivity, and stops at MainActivity. The
 * class also reads fields from /proc-style text files, sends a Google Analytics app view keyed by
 * a Wi-Fi MAC or BSSID, and holds a local-mode flag.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.soldalio.usbtuner.Bridge;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Stack;

public class SysApplication extends Application implements ComponentCallbacks2 {
    private final static String TAG = "SysApplication";
    /**
     * 所有Activity
     */
    private Stack<Activity> mStack = new Stack<Activity>();
    
    /**
     * Pushes on top of the stack; an activity already present is not pushed again, so each appears
     * at most once.
     */
    public void addActivity(Activity activity) {
        Log.d("TRACE", "AddActivity+" + activity.getLocalClassName());
        if (activity != null&&!mStack.contains(activity)) {
            try {
                mStack.push(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the given activity from anywhere in the stack while keeping the others in order.
     * Entries above it are popped into temp, it is dropped, then temp is pushed back. Example:
     * [A,B,C] removing B moves C to temp, pops B, restores C, giving [A,C].
     */
    public void removeActivity(Activity activity) {
        Log.d("TRACE", "RemoveActivity+" + activity.getLocalClassName());
        if (mStack.contains(activity)) {
            assert activity != null;
            Stack<Activity> temp = new Stack<Activity>();
            try {
                while (mStack.size() != 0) {
                    Activity popped = mStack.pop();
                    if (popped == activity) {
                        break;
                    }
                    temp.push(popped);
                }
                while (temp.size() != 0) {
                    Activity popped = temp.pop();
                    mStack.push(popped);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes activities from the top down until MainActivity, which is pushed back and left
     * running. If no MainActivity is found, every entry is finished and the stack ends empty.
     */
    public void backToMain() {
        try {
			while (mStack.size() != 0) {
			    Activity activity = mStack.pop();
			    if (ComUtility.getLocalClassName(activity)
			            .equals("MainActivity")) {
			        mStack.push(activity);
			        return;
			    } else {
			        activity.finish();
			    }
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Pops and finishes every activity, clearing MainActivity's cache first, and builds "<" plus
     * each class name and CRLF for the log. System.exit(0) in the finally block runs even after an
     * exception, and since it does not return, the final return is not reached normally.
     */
    public String exitWithString() {
        String strClosed = "<";
        try {
            while (mStack.size() != 0) {
                Activity activity = mStack.pop();
                strClosed += ComUtility.getLocalClassName(activity) + "\r\n";
                if (ComUtility.getLocalClassName(activity)
                        .equals("MainActivity")) {
                    ((MainActivity)activity).ClearCache();
                }
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.i(TAG, "push: " + strClosed);
            Log.i(TAG, "exit apk...");
            System.exit(0);
        }
        return strClosed + ">";
    }

    /**
     * One receiver serves both USB-detach and Wi-Fi state broadcasts; which ones arrive depends on
     * the registrations in onCreate.
     */
    private final BroadcastReceiver mUsbMsgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "receive action:" + action + " intent:" + intent.toURI());
            //is un-plugin
            boolean bNeedCheck = false;
            // A check is needed only when the action matches a tuner type enabled in
            // CustomerConfig.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)&& CustomerConfig.USBTuner())
                bNeedCheck = true;
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) && CustomerConfig.WifiTuner()) {
                //after connected the Wifi device, still need to check if the device's ip is correct
                bNeedCheck = true;
            }
            if (bNeedCheck == true) {
				try {
					boolean bDeviceReady = false;
					if (CustomerConfig.USBTuner()) {
					int iRet = -1;
					// Only a CheckDevice result of 0 counts as a ready USB tuner.
					iRet = Bridge.getBridge().CheckDevice(
					        (UsbManager) context
					                .getSystemService(Context.USB_SERVICE));
					if (iRet == 0) {
					bDeviceReady = true;
					}
					}
					if (CustomerConfig.WifiTuner() && !bDeviceReady){
                        // When both tuner types are enabled, the Wi-Fi check decides only while no
                        // USB tuner is ready.
                        bDeviceReady = checkWiFiTunerReady();
                    }
					// With a ready tuner the broadcast is ignored and no activity is closed.
					if (bDeviceReady == true)
					    return;
					// Unwinds like backToMain, but ChannelScanActivity and MainActivity are told
					// about the detach first. MainActivity is pushed back and kept, and every
					// other popped activity is finished.
					while (mStack.size() != 0) {
					    Activity activity = mStack.pop();
					    if (ComUtility.getLocalClassName(activity)
					            .equals("ChannelScanActivity")) {
					        ((ChannelScanActivity) activity)
					                .HandleTunerDetach();
					    }
					    if (ComUtility.getLocalClassName(activity)
					            .equals("MainActivity")) {
					        ((MainActivity) activity).HandleTunerDetach();
					        mStack.push(activity);
					        return;
					    }
					    activity.finish();
					}

				} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}


    };

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册广播接收器
        Log.i(TAG, "OnCreate --- " + this);
        // Settings must be loaded before USBTuner and WifiTuner are read, because the receiver
        // registrations below depend on them.
        CustomerConfig config = new CustomerConfig(this);
        config.loadCustomerSettings(this);
        if (CustomerConfig.USBTuner()) {
            IntentFilter usbDeviceDetached = new IntentFilter(
                    UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbMsgReceiver, usbDeviceDetached);
        }
        if (CustomerConfig.WifiTuner()) {
            IntentFilter networkStateChanged = new IntentFilter(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // The same receiver may be registered twice, once per filter, when both tuner types
            // are enabled.
            registerReceiver(mUsbMsgReceiver, networkStateChanged);
        }

        Log.i(TAG, "mac: " + getMacAddress());
    }

    @Override
    public void onLowMemory() {
        Log.i(TAG, "onLowMemory");
        super.onLowMemory();
        System.gc();
    }

    public boolean isMainActivityCreated(){
        // Scans from the top of the stack down and returns true at the first entry whose class
        // name is MainActivity.
        for (int i = mStack.size()-1; i >= 0; i--) {
            Activity activity = mStack.get(i);
            if (activity != null && ComUtility.getLocalClassName(activity)
                    .equals("MainActivity")){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text after the first ": " on the first line whose lower-cased form contains
     * strName, so strName must itself be lower case to match. Example: "Hardware\t: X" with
     * "hardware" gives "X". No match, or any exception, including a matching line with no ": ",
     * leaves "N/A".
     */
    public static String getCpuInfo(String strName) {
        String strCPU = "N/A";
        try (BufferedReader bfr = new BufferedReader(new FileReader(
                    "/proc/cpuinfo"))) {
            String strLine = null;

            strLine = bfr.readLine();
            while (strLine != null) {

                if (strLine.toLowerCase().indexOf(strName) >= 0) {
                    strCPU = strLine.split(":\\s")[1].trim();
                    break;
                }
                strLine = bfr.readLine();
            }
            bfr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strCPU;
    }

    /**
     * Same lookup as getCpuInfo, applied to any file given by path.
     */
    public static String getSysInfo(String fileName, String strName) {
        String strVal = "N/A";
        try (BufferedReader bfr = new BufferedReader(new FileReader(fileName))) {
            String strLine = null;

            strLine = bfr.readLine();
            while (strLine != null) {

                if (strLine.toLowerCase().indexOf(strName) >= 0) {
                    strVal = strLine.split(":\\s")[1].trim();
                    break;
                }
                strLine = bfr.readLine();
            }
            bfr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strVal;
    }

    /**
     * Sends one app-view hit using the package name as installer id and getMacAddress() as client
     * id. It returns early if the tracker cannot be created.
     */
    public void startGATrack() {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        Tracker tracker = ga.newTracker(R.xml.ci_tracker_cfg);

        if (tracker == null)
            return;
        // package name
        String strAiid = this.getPackageName();
        tracker.setAppInstallerId(strAiid);

        String strMac = getMacAddress();
        tracker.setClientId(strMac);

        String strScreenName;
        // Screen name is model_manufacturer_tunerName; non-empty extra data is appended directly
        // with no separator and also set as the hostname.
        strScreenName = Build.MODEL + "_" + Build.MANUFACTURER + "_"
                + CustomerConfig.getTunerName();
        String strExtraData = getExtraData();
        if (strExtraData.length() > 0) {
            strScreenName += strExtraData;
            Log.i(TAG, "ExtraData: " + strExtraData);
            tracker.setHostname(strExtraData);
        }
        tracker.setScreenName(strScreenName);
        Log.i(TAG, "screen name: " + strScreenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        Log.i(TAG, "send GAT ==>");
    }

    /**
     * Uses the BSSID in Wi-Fi tuner builds and the reported device MAC otherwise. Returns null
     * when there is no WifiManager or connection info.
     */
    private String getMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                Log.i(TAG, "BSSID: " + info.getBSSID());
                Log.i(TAG, "SSID: " + info.getSSID());
                Log.i(TAG, "MAC: " + info.getMacAddress());
                if (CustomerConfig.WifiTuner()){
                Log.i(TAG, "Is Wifi tuner, so use BSSID: " + info.getBSSID());
                return info.getBSSID();
            }
                return info.getMacAddress();
            }
        }
        return null;
    }

    /**
     * Extra data comes only from the USB bridge; other builds return "" so startGATrack skips it.
     */
    private String getExtraData() {
        if (CustomerConfig.USBTuner()) {
            return Bridge.getBridge().GetExtraData();
        }
        return "";
    }

    /**
     * Stored for callers through localMode() and setLocalMode(); nothing in this class reads it
     * otherwise.
     */
    private boolean mLocalMode = false;

    public boolean localMode() {
        return mLocalMode;
    }

    public void setLocalMode(boolean local) {
        mLocalMode = local;
    }

    /**
     * Returns true for every configuration except a Wi-Fi tuner named SianoMeronWiFi, so the
     * address check applies only to that tuner.
     */
    public boolean checkWiFiTunerReady() {
        if (CustomerConfig.WifiTuner() && CustomerConfig.getTunerName().equals("SianoMeronWiFi")) {
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Ready only on the tuner's WiFi, where the phone has the address 192.168.1.10.
            if (info == null)
                return false;
            // formatIpAddress turns the int address from WifiInfo into dotted-quad text so it can
            // be compared as a string.
            String ip = Formatter.formatIpAddress(info.getIpAddress());
            if (ip.contentEquals("192.168.1.10")) {
                // use it
                return true;
            }
            return false;
        }
        return true;
    }


}
