/*
 * Gathers identifiers of the running device into public static string fields that other code reads
 * after init(Context) has run. Before that call every field except dongleId is empty, and
 * cpuSerial, time, token and location are not set here at all.
 */
package com.soldalio.licenseserverlibrary;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	public static String dongleId = "123-ABC-456-DEF";
	public static String deviceId = "";
	public static String serialNum = "";
	public static String macAddr = "";
	public static String androidId = "";
	public static String model = "";
	public static String cpuSerial = "";
	public static String time = "";
	public static String token = "";
	public static String location = "";

	static void init(Context context) {
		// 获取设备号
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device ID is stored as an empty string, so readers need no null check.
		deviceId = telMgr.getDeviceId();
		if (deviceId == null)
			deviceId = "";

		// 获取WiFi Mac
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// When no MAC address is reported, macAddr keeps whatever value it held before.
		if (wifiInfo.getMacAddress() != null) {
			macAddr = wifiInfo.getMacAddress();
			if (macAddr == null)
				macAddr = "";
		}

		// 获取序列号
		serialNum = Build.SERIAL != null ? Build.SERIAL : "";

		// 获取硬件型号
		model = Build.MODEL != null ? Build.MODEL : "";

		// 获取ANDROID_ID
		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId == null)
			androidId = "";
	}

}
