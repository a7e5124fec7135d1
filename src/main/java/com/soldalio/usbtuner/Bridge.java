/*
 * Finds one USB tuner by vendor and product id, obtains permission, opens it and drives it through
 * vendor control transfers for tuning, lock, signal and PLP queries. It also streams
 * transport-stream data from bulk endpoint 0x82 on a background thread into a fixed pool of 100
 * direct buffers. Each buffer moves from an empty list into a USB request, then to a ready list,
 * then to the caller through ReadData. Calls must run in order: Init (which calls CheckDevice),
 * Tune, StartTSData, repeated ReadData, StopTSData, DeInit. The same buffer array is handed to the
 * native library, so the indexes ReadData returns refer to buffers that library also holds.
 */
package com.soldalio.usbtuner;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Bridge {
	/**
	 * Each pool buffer is 16 KiB, and every USB request is queued with exactly this length;
	 * SetReadSize rejects larger values.
	 */
	private static final int BUFFER_SIZE = 16*1024;
	/**
	 * Buffer identity matters: ReadData and getBufferIndex find a buffer by reference comparison
	 * against this array, and the index is what callers receive.
	 */
	private ByteBuffer[] m_DataBuffer;

	private UsbDeviceConnection mConnection = null;
	private UsbDevice mDevice = null;
	private UsbInterface mInterface = null;
	private UsbEndpoint mEP2 = null;

	/**
	 * When true, Tune allocates a 100 MiB capture array after a lock and ReadData copies every
	 * delivered buffer into it.
	 */
	private Boolean mIsRecordData = false; // For Dump TS Stream

	/**
	 * Holds one of the TYPE_ codes, set by Init through tunerTypeCiToHDIC; it decides the tune
	 * packet layout and whether PLP handling runs.
	 */
	private int mHDICTunerDemodType = 0; // DTMB
	/**
	 * Filled only by GetPlpsInfoFromTuner after a DVB-T2 lock; null means no PLP list was read.
	 */
	private int[] mArrPlps = null;

	private static final String ACTION_USB_PERMISSION = "com.soldalio.USB_PERMISSION";

	/**
	 * Caller-side type codes passed to Init; they use a different numbering from the TYPE_ codes
	 * sent to the device, e.g. DVB-T2 is 0 here but 5 as TYPE_DVBT2.
	 */
	public static final int TUNER_TYPE_ERROR = -1;
	public static final int TUNER_TYPE_ATSC = 3;
	public static final int TUNER_TYPE_DVBT  = 1;
	public static final int TUNER_TYPE_DVBT2 = 0;
	public static final int TUNER_TYPE_ISDBT = 2;
	
	/**
	 * These values are also positions in the GET_SYSTEM_SUPPORT payload, counted after its three
	 * header bytes.
	 */
	public static final int TYPE_DTMB = 0;
	public static final int TYPE_ATSC = 1;
	public static final int TYPE_QAMB = 2;
	public static final int TYPE_DVBC = 3;
	public static final int TYPE_DVBT = 4;
	public static final int TYPE_DVBT2 = 5;
	public static final int TYPE_ISDBT = 6;
	
	/**
	 * Sent as the sixth byte of the tune packet; Tune derives them from a bandwidth given in kHz.
	 */
	private static final int BAND_5M = 0;
	private static final int BAND_6M = 1;
	private static final int BAND_7M = 2;
	private static final int BAND_8M = 3;

	/**
	 * Maps request codes to names, used only to label log output in printCommandRes.
	 */
	public SparseArray<String> mCommandArray = new SparseArray<String>();
	
	private boolean mInitializing = false;

	private boolean mIsValidDevice = false;
	private boolean m_Attached = false;
	/**
	 * Handles the permission reply: it always sets bCheckPermission, which ends the polling loop
	 * in Init whatever the answer, and sets mIsValidDevice only when permission was granted.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					boolean granted = intent.getBooleanExtra(
									UsbManager.EXTRA_PERMISSION_GRANTED, false);
					if(granted) {
						mIsValidDevice = true;
					}
					bCheckPermission = true;
				}
			}
		}
	};

	/**
	 * The single shared instance returned by getBridge.
	 */
	private static Bridge m_Instance = new Bridge();
	/**
	 * CheckDeviceID accepts a device only when both ids match: vendor 1204 decimal and product
	 * 0x1004.
	 */
	private static final int DEVICE_VID = 1204;
	
	private static final int DEVICE_PID = 0x1004;
	/**
	 * -1 means no matching device; CheckDevice sets it to 1 on a match, and checkInit requires it
	 * to differ from -1.
	 */
	private static int m_TunerType = -1;//1: use HDIC    others: reserved
	
	/**
	 * Vendor request codes go in the bRequest field of control transfers; every transfer sends
	 * FIXED_VALUE as wValue and 0 as wIndex.
	 */
	private static final int CON_TS_RECV_ON = 0xAB;
	private static final int CON_TS_RECV_OFF = 0xAC;
	private static final int CON_DEVICE_STANDBY_ON = 0xAE;
	private static final int CON_DEVICE_STANDBY_OFF = 0xAD;
	
	private static final int GET_DEMO_LOCKRESULT =  0xEC;
	private static final int GET_FW_VERSION =  0xED;
	private static final int GET_PRIVATE_ID = 0xEE;
	private static final int GET_MFR_STR = 0xF1;
	
	private static final int SET_SIGNAL_BYFREQ = 0xFC;
	private static final int SET_SIGNAL_BYCH   =  0xFD;
	private static final int FIXED_VALUE = 0xFE;
	
	private static final int GET_FIELD_STRENGTH     = 0xEB;
	private static final int GET_SIGNAL_LOCKRESULT  =  0xEA;
	private static final int GET_SIGNAL_BER         = 0xE9;
	private static final int GET_SIGNAL_SNR         = 0xE8;

	/**
	 * 0x82 is endpoint 2 with the IN direction bit set; Init claims the interface that contains
	 * it.
	 */
	private static final int EP2_IN = 0x82;
	private static final int EP2_OUT = 0x02;
	
	/**
	 * Tune compares the first byte of the GET_SIGNAL_LOCKRESULT reply with FREQ_UNLOCK; any other
	 * value counts as locked.
	 */
	private static final int FREQ_UNLOCK = 0;
	private static final int FREQ_LOCKED = 1;

	private static final int SET_DVBT2_PLPID   = 0xBB; // 187
	private static final int GET_DVBT2_PLPNUM  = 0xBC; // 188
	private static final int GET_SYSTEM_SUPPORT   = 0xBD; // 189
	private static final int SET_MFR_ID_AUTH      = 0xBE; // 190
	private static final int GET_MFR_ID           = 0xBF; // 191	

	/**
	 * With the platform constants (out 0x00, in 0x80, vendor 0x40, control 0) these evaluate to
	 * 0x40 for writes and 0xC0 for reads.
	 */
	private static final int REQUEST_COMMAND_WRITE = UsbConstants.USB_DIR_OUT
			| UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_ENDPOINT_XFER_CONTROL;
	private static final int REQUEST_COMMAND_READ = UsbConstants.USB_DIR_IN
			| UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_ENDPOINT_XFER_CONTROL;
	
	/**
	 * 90 × 86,400 × 1,000 = 7,776,000,000 ms, which needs a long; it is compared only in one
	 * branch of checkTunerAuthorize.
	 */
	private final long TIMEBOMB = 90L * 86400 * 1000; // 90 days

	/**
	 * Cleared by Init just before the polling loop and set by mUsbReceiver once a permission reply
	 * arrives.
	 */
	private boolean bCheckPermission = false;
	/**
	 * Set by Tune and read by CheckLock and StartTSData; the dump thread idles in 10 ms sleeps
	 * while it is false.
	 */
	private boolean mLockState = false;

	/**
	 * Both lists are shared between the dump thread and the thread calling ReadData, so they are
	 * wrapped as synchronized lists. m_InUseBuffer is the buffer most recently handed to the
	 * caller.
	 */
	private List<ByteBuffer> m_EmptyList = Collections.synchronizedList(new LinkedList<ByteBuffer>());
	private List<ByteBuffer> m_ReadyList = Collections.synchronizedList(new LinkedList<ByteBuffer>());
	private ByteBuffer m_InUseBuffer = null;

	private TSDumpThread m_DumpThread = null;
	
	/**
	 * Byte counters that ReadData resets once more than a second has passed since the previous
	 * reset; the dump thread adds to nDataCount.
	 */
	private int nDataCount = 0;
	private int nReadDataCount = 0;
	private long lReadTick = System.currentTimeMillis();
	private long lReadTunerDataTick = System.currentTimeMillis();

	/**
	 * Capture state: the in-memory dump, the write offset into it and the target file, all set up
	 * by Tune and consumed by ReadData.
	 */
	private byte[] mDumpBuf = null;
	private int DumpOffset = 0;
	private File fileDump = null;
	private FileOutputStream fileWriter = null;

    private int m_enablePidFilter = 1;

	private static final String TAG = "Bridge";

	/**
	 * 100 buffers × 16 KiB = 1,638,400 bytes of direct memory, and the dump thread creates one
	 * UsbRequest per buffer.
	 */
	private static final int BUFFER_COUNT = 100; 

	static {
		System.loadLibrary("CiUSBTuner"); // Load Tuner Lib
	}

	/**
	 * Allocates the buffers as direct buffers, so the native library and UsbRequest.queue can use
	 * them.
	 */
	private Bridge() {
		m_DataBuffer = new ByteBuffer[BUFFER_COUNT];
		for (int i = 0; i < m_DataBuffer.length; i++)
		{
			m_DataBuffer[i] = ByteBuffer.allocateDirect(BUFFER_SIZE);

		}

		mCommandArray.put(GET_SIGNAL_SNR, "GET_SIGNAL_SNR");
		mCommandArray.put(GET_SIGNAL_BER, "GET_SIGNAL_BER");
		mCommandArray.put(GET_SIGNAL_LOCKRESULT, "GET_SIGNAL_LOCKRESULT");
		mCommandArray.put(GET_FIELD_STRENGTH, "GET_FIELD_STRENGTH");
		mCommandArray.put(GET_DEMO_LOCKRESULT, "GET_DEMO_LOCKRESULT");
		mCommandArray.put(GET_FW_VERSION, "GET_FW_VERSION");
		mCommandArray.put(GET_PRIVATE_ID, "GET_PRIVATE_ID");
		mCommandArray.put(GET_MFR_STR, "GET_MFR_STR");
		mCommandArray.put(SET_SIGNAL_BYFREQ, "SET_SIGNAL_BYFREQ");
		mCommandArray.put(SET_SIGNAL_BYCH, "SET_SIGNAL_BYCH");
		mCommandArray.put(CON_TS_RECV_ON, "CON_TS_RECV_ON");
		mCommandArray.put(CON_TS_RECV_OFF, "CON_TS_RECV_OFF");
		mCommandArray.put(CON_DEVICE_STANDBY_ON, "CON_DEVICE_STANDBY_ON");
		mCommandArray.put(CON_DEVICE_STANDBY_OFF, "CON_DEVICE_STANDBY_OFF");
		mCommandArray.put(SET_MFR_ID_AUTH, "SET_MFR_ID_AUTH");
		mCommandArray.put(GET_MFR_ID, "GET_MFR_ID");

		mCommandArray.put(SET_DVBT2_PLPID, "SET_DVBT2_PLPID");
		mCommandArray.put(GET_DVBT2_PLPNUM, "GET_DVBT2_PLPNUM");
		mCommandArray.put(GET_SYSTEM_SUPPORT, "GET_SYSTEM_SUPPORT");
	}

	public static Bridge getBridge() {
		return m_Instance;
	}
	
	public boolean isInitializing() {
		return mInitializing;
	}

	public boolean isValidDevice()
	{
		return mIsValidDevice;
	}
	public boolean IsAttached()
	{
		return m_Attached;
	}

	/**
	 * Operations that talk to the device need both flags; DeInit clears both, so calls made after
	 * it fail here.
	 */
	private boolean checkInit() {
		if (IsAttached() && m_TunerType != -1) {
			return true;
		} else {
			Log.e("Bridge", "Device not initialized!");
			return false;
		}
	}
	
	/**
	 * Converts a caller type to the device's system code; for example Init(..., 1) gives TYPE_DVBT
	 * (4). ATSC covers QAM-B as well, and Tune chooses between them from its var argument.
	 */
	private int tunerTypeCiToHDIC(int type) {
		switch(type) {
		case TUNER_TYPE_ATSC:
			/*ATSC and QAMB*/
			return TYPE_ATSC;
		case TUNER_TYPE_DVBT:
			return TYPE_DVBT;
		case TUNER_TYPE_DVBT2:
			return TYPE_DVBT2;
		case TUNER_TYPE_ISDBT:
			return TYPE_ISDBT;
		case TUNER_TYPE_ERROR:
		default:
			return -1;
		}
	}

//Check the attached device's vid and pid
private int CheckDeviceID(int vid, int pid) {
	// Returns 1 only when both ids match and -1 otherwise; the log line is written only when the
	// vendor id matches.
	int type = -1;
	if (vid == DEVICE_VID) {
		switch (pid) {
			case DEVICE_PID:
				type = 1;
				break;
			default:
			break;
		}
	
	Log.i("Bridge", "vid: " + vid + " pid:" + pid);
	}
	return type;
	
	}

public void SetDetach()
{
	// DeInit may return early when the device never initialized; m_Attached is still cleared
	// afterwards.
	Log.i(TAG,"SetDetach");
	DeInit();
	m_Attached = false;
}

public int CheckDevice(UsbManager manager) {
	// Return codes: 32767 when there is no manager during initialization, 0 during initialization
	// without scanning, 0 when a matching device is found, and -1 otherwise. The scan stops at the
	// first match, and m_TunerType ends at -1 when nothing matches.
	if(manager == null && mInitializing) {
		return 32767;
	}
	else if (mInitializing) {
		Log.i("Bridge", "Tuner is initializing... type: " + m_TunerType);
		return 0;
	}
	
	if (manager != null) {
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> iterator = deviceList.values().iterator();
		while (iterator.hasNext()) {
			UsbDevice device = iterator.next();
			if (null != device) {
				m_TunerType = CheckDeviceID(device.getVendorId(), device.getProductId());
				if (m_TunerType != -1) {
					mDevice = device;
					if(manager.hasPermission(device)) {
						mIsValidDevice = true;
					}
					else {
						mIsValidDevice = false;
					}
					return 0;
				}
			}
		}
	}

	return -1;

}

public int GetDeviceType() {
	return m_TunerType;
}

private String printVersion() {
	// Reads 4 version bytes and returns null unless exactly 4 arrive; the string is decoded with
	// the platform default charset.
	String strVersion = null;
	byte[] byBuf = new byte[4];
	int r = mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_FW_VERSION, FIXED_VALUE, 0, byBuf, byBuf.length, 0);
	if (r != byBuf.length) {
		Log.i(TAG, "VERSION get bytes: " + r);
		Log.w(TAG, "Tuner can not get version!");
		return strVersion;
	}

	for (int i = 0; i < byBuf.length; i++) {
		Log.i(TAG, "VERSION[" + i + "]: " + byBuf[i]);
	}
	strVersion = new String(byBuf);
	return strVersion;
}

private void getSystemSupport() {
	// The reply is read twice. The first read takes a 3-byte header {code, length, ~length}, the
	// second reads length bytes, and the payload starts at index 3. For example, a header {0xBD,
	// 10, ~10} gives a 10-byte read with seven entries at buf[3..9]. Each entry maps to TYPE_DTMB
	// through TYPE_ISDBT, and its top four bits flag 5/6/7/8 MHz support.
	byte[] head = new byte[3];
	mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_SYSTEM_SUPPORT, FIXED_VALUE, 0, head, head.length, 0);
	if (head[0] != (byte)GET_SYSTEM_SUPPORT || head[2] != (byte)~head[1]) {
		Log.i("Bridge", "[getSystemSupport] check error: " + Arrays.toString(head));
		return;
	}
	// The length is a signed byte, so a length above 127 reads as negative and is rejected here as
	// well.
	if (head[1] < 3) {
		Log.i("Bridge", "[getSystemSupport] length error: " + Arrays.toString(head));
		return;
	}
	
	byte[] buf = new byte[head[1]];	
	mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_SYSTEM_SUPPORT, FIXED_VALUE, 0, buf, buf.length, 0);
	Log.i("Bridge", "[getSystemSupport]: "+Arrays.toString(buf));
	
	// Payload entries past index 6 are logged with the name "undefine".
	final int STD_MAX = head[1] - 3;
	for (int std = 0; std < STD_MAX; std++) {
		String strMod = "undefine";
		boolean support = (buf[3 + std] & 0xff) != 0;
		
		switch (std) {
		case TYPE_DTMB:
			strMod = "DTMB";
			break;
		case TYPE_ATSC:
			strMod = "ATSC";
			break;
		case TYPE_QAMB:
			strMod = "QAMB";
			break;
		case TYPE_DVBC:
			strMod = "DVBC";
			break;
		case TYPE_DVBT:
			strMod = "DVBT";
			break;
		case TYPE_DVBT2:
			strMod = "DVBT2";
			break;
		case TYPE_ISDBT:
			strMod = "ISDBT";
			break;
		}
		
		if (support) {
			String strBands = "";
			if ((buf[3 + std] & 0x80) != 0) {
				strBands += " 5M";
			}
			if ((buf[3 + std] & 0x40) != 0) {
				strBands += " 6M";
			}
			if ((buf[3 + std] & 0x20) != 0) {
				strBands += " 7M";
			}
			if ((buf[3 + std] & 0x10) != 0) {
				strBands += " 8M";
			}
			Log.i("Bridge", String.format("%d(%s): %#x --- support %s", std, strMod, buf[3 + std], strBands));
		}
		else {
			Log.i("Bridge", String.format("%d(%s): %#x --- ", std, strMod, buf[3 + std]));
		}
	}
}

private void GetPlpsInfoFromTuner() {
	// Uses the same header-then-body framing as getSystemSupport, for DVB-T2 only. mArrPlps is
	// cleared first, so a failed read leaves it null. For example, a length of 5 yields two PLP
	// ids taken from buf[3] and buf[4].
	if (mHDICTunerDemodType != TYPE_DVBT2) {
		return;
	}
	mArrPlps = null;
	byte[] head = new byte[3];
	mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_DVBT2_PLPNUM, FIXED_VALUE, 0, head, head.length, 0);
	if (head[0] != (byte)GET_DVBT2_PLPNUM || head[2] != (byte)~head[1]) {
		Log.i("Bridge", "[GET_DVBT2_PLPNUM] check error: " + Arrays.toString(head));
		return;
	}

	int len = head[1];
	if (len < 3) {
		Log.i("Bridge", "[GET_DVBT2_PLPNUM] length error: " + Arrays.toString(head));
		return;
	}
	byte[] buf = new byte[len];
	mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_DVBT2_PLPNUM, FIXED_VALUE, 0, buf, buf.length, 0);
	Log.i("Bridge", "[GET_DVBT2_PLPNUM]: "+Arrays.toString(buf));

	int plpNum = len - 3;
	Log.i("Bridge", "plpNum is "+plpNum);		
	mArrPlps = new int[plpNum];

	for (int i = 0; i < plpNum; i++) {
		// Bytes are signed, so ids above 127 are stored as negative ints.
		mArrPlps[i] = buf[3 + i];
	}
	Log.i("Bridge", "[mArrPlps]: "+Arrays.toString(mArrPlps));
}

private void printCommandRes(int command, int nRead) {
	// Logging only: it reads nRead bytes for a command and discards them.
	byte[] buf = new byte[nRead];
	mConnection.controlTransfer(REQUEST_COMMAND_READ, command, FIXED_VALUE, 0, buf, buf.length, 0);
	Log.i("Bridge", String.format("command:%#x(%s) --- %s", command, mCommandArray.get(command), Arrays.toString(buf)));
}

// check authorized by tuner
private boolean checkTunerAuthorize(String tunerID, long lUpdateTime) {
	// A null id fails. Two fixed config values are accepted without any device exchange. Any other
	// id needs at least four characters: a fixed key string is written with SET_MFR_ID_AUTH, a
	// 22-byte GET_MFR_ID reply is read, and its last four bytes are checked against an XOR of the
	// reply, the key and the id.
	if(tunerID == null)
		return false;
	
	if(tunerID.equals("LeTV")) {
		return true;
	}
	else if(tunerID.equals("CiTest")) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Logs the APK build time next to the current time; past 90 days only an extra log line is
		// written, and this branch returns true either way.
		Log.i(TAG, "Test Version: "+ formatter.format(new Date(lUpdateTime)) + "-->" + formatter.format(new Date())); 
		if((new Date().getTime() - lUpdateTime) > TIMEBOMB) {
			Log.i(TAG, "TIMEBOMB failed!!");
		}
		return true;
	}
	else if(tunerID.length() < 4)
		return false;
	
	byte[] mask = new byte[4];
	// This getBytes overload keeps the low 8 bits of each of the first four characters.
	tunerID.getBytes(0, 4, mask, 0);
	byte[] xorID = "soldalioKEY".getBytes();
	mConnection.controlTransfer(REQUEST_COMMAND_WRITE, SET_MFR_ID_AUTH, FIXED_VALUE, 0, xorID, xorID.length, 0);
	// CheckSum[i] = key[i] ^ key[i+4] ^ mask[i] for i = 0..3, so the key must be at least 8 bytes
	// long.
	byte[] CheckSum = {(byte)(xorID[0]^xorID[4]^mask[0]),(byte)(xorID[1]^xorID[5]^mask[1]),
		(byte)(xorID[2]^xorID[6]^mask[2]),(byte)(xorID[3]^xorID[7]^mask[3])};

	
	byte[] idMFR = new byte[22];
	int r = mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_MFR_ID, FIXED_VALUE, 0, idMFR, idMFR.length, 0);
	// Only a full 22-byte reply can be verified; tail then holds bytes 18 to 21.
	if (r != idMFR.length) {
		Log.i(TAG, "GET_MFR_ID get bytes: " + r);
		Log.w(TAG, "Tuner can not be verified!");
		return false;
	}
	
	byte[] tail = new byte[4];
	System.arraycopy(idMFR, idMFR.length-4, tail, 0, 4);
	// verify[i] = idMFR[i] ^ idMFR[8+i] ^ idMFR[12+i] ^ CheckSum[i], and all four bytes must equal
	// tail[i].
	byte[] verify = {(byte)(idMFR[0]^idMFR[8]^idMFR[12]^CheckSum[0]),(byte)(idMFR[1]^idMFR[9]^idMFR[13]^CheckSum[1]),
		(byte)(idMFR[2]^idMFR[10]^idMFR[14]^CheckSum[2]),(byte)(idMFR[3]^idMFR[11]^idMFR[15]^CheckSum[3])};
	
	boolean status = true;
	for (int i = 0; i < verify.length; i++) {
		if(verify[i] != tail[i])
			status = false;
	}
	
	return status;
}


	private boolean checkTunerAuthorize()
	{
		boolean status = false;
		byte[] res = new byte[16];
		int r = mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_MFR_STR, FIXED_VALUE, 0, res, res.length, 0);
		if (r != res.length) {
			Log.i(TAG, "GET_MFR_STR get bytes: " + r);
			Log.w(TAG, "Tuner can not be verified!");
			return true;
		}
		for (int i = 0; i < res.length; i++) {
			Log.i(TAG, "MFR_STR[" + i + "]: " + res[i]);
		}
		// MFR_STR layout
		byte[] head = new byte[6];
		System.arraycopy(head, 0, res, 0, head.length);
		byte spare0 = res[6];
		byte[] record = new byte[3]; 
		System.arraycopy(record, 0, res, 7, record.length);
		byte spare1 = res[10];
		byte spare2 = res[11];
		byte TotalByte = res[12];
		byte spare3 = res[13];
		byte checksum = res[14];
		byte xor = res[15];
		byte chksum = 0;
		if (TotalByte <= 15) {
			for(int i=0;i<TotalByte;i++){
				chksum = (byte) (res[i] ^ chksum);
			}
			int verify = chksum ^ xor;
			Log.i(TAG, "verify: "+verify);
			Log.i(TAG, "cheksum: "+checksum);
			if ((byte)verify == checksum) {
				status = true;
			}
		}
		return status;
	}
	private String loadConfig(Context context) { // load key config

		// Reads the whole raw resource "bridgecf" into a string; it returns null when the resource
		// is absent or the read yields 0 bytes, and relies on available() reporting the full size.
		int resID = getRawID(context, "bridgecf");
		String Config = null;
		if (resID == 0)
			return Config;
		InputStream inStream = context.getResources().openRawResource(resID);
		byte[] reader = null;
		try {
			reader = new byte[inStream.available()];
			int len = inStream.read(reader);
			inStream.close();
			if(len == 0) {
				return Config;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Config = new String(reader);
		return Config;
	}
	
	private int getRawID(Context context, String name) {
		// getIdentifier returns 0 when no raw resource has this name, which loadConfig treats as
		// having no config.
		return context.getResources().getIdentifier(name, "raw",
				context.getPackageName());
	}
	
	private static long getApkUpdateTime(Context context){
        // Uses the timestamp of the classes.dex entry inside the installed APK as the build time;
        // it returns 0 when the APK cannot be opened.
        ZipFile zf=null;
        long time=0;
        try {
            ApplicationInfo ai= context.getApplicationInfo();
            zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            time=ze.getTime();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            try {
                if (zf!=null){
                    zf.close();
                    zf=null;
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return time;
    }

	public boolean Init(UsbManager manager, Context context, int ciType) {
		// Passes type 0, which tunerTypeCiToHDIC maps to TUNER_TYPE_DVBT2, so this overload
		// configures DVB-T2.
		return Init(manager, context, ciType, 0);
	}
	
	public boolean Init(UsbManager manager, Context context, int ciType, int type) {
		// Order: map the type, find the device, obtain permission, open it, find EP 0x82, run
		// diagnostic reads, authorize, initialize the native library, then start the dump thread.
		// Each failure after the open resets mInitializing so CheckDevice stops reporting that
		// initialization is in progress.
		mHDICTunerDemodType = tunerTypeCiToHDIC(type);
		Log.i("Bridge", String.format("Start Init Tuner --- mHDICTunerDemodType: %d (%d-DTMB, %d-ATSC, %d-QAMB, %d-DVBC, %d-DVBT, %d-DVBT2, %d-ISDBT)",
				mHDICTunerDemodType, TYPE_DTMB, TYPE_ATSC, TYPE_QAMB, TYPE_DVBC, TYPE_DVBT, TYPE_DVBT2, TYPE_ISDBT));
		if (CheckDevice(manager) == 0) {
			if(mDevice == null) {
				Log.i("Bridge", "Can not find device");
				return false;
			}
			if(!mIsValidDevice) {
				// Blocks the calling thread, polling every 100 ms until the receiver answers. The
				// receiver is registered without a handler, so it runs on the main thread, and
				// calling Init from that thread would never end the wait.
				PendingIntent permissionIntent = PendingIntent
						.getBroadcast(context, 0, new Intent(
								ACTION_USB_PERMISSION), 0);
				IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
				context.registerReceiver(mUsbReceiver, filter);
				manager.requestPermission(mDevice, permissionIntent);
				bCheckPermission = false;
				while(!bCheckPermission) {
					Log.i("Bridge", "wait for permission");
					try {
						Thread.sleep(100);
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
				context.unregisterReceiver(mUsbReceiver);
				
			}
			if(!mIsValidDevice) {
				Log.i("Bridge", "no permission");
				return false;
			}
			// While this is set, CheckDevice returns early and isInitializing reports true.
			mInitializing = true;		
			mConnection = manager.openDevice(mDevice);
		
			if (mConnection == null) {
				Log.i("Bridge", "Init Tuner failed!");
				mInitializing = false;
				return false;
			}			
				
			// Scans every endpoint of every interface; mEP2 becomes the IN endpoint 0x82, and
			// claimInterface with force set detaches any kernel driver from that interface.
			int countIntf = mDevice.getInterfaceCount();
			Log.i("Bridge", "countIntf: "+countIntf);
			for (int i = 0; i < countIntf; i++) {
				mInterface = mDevice.getInterface(i);
				Log.i("Bridge", "mInterface: "+mInterface);
				if(mInterface != null) {
					for (int k = 0; k < mInterface.getEndpointCount(); k++) {
						int EPAddress = mInterface.getEndpoint(k).getAddress();
						Log.i("Bridge", "EP Address: "+EPAddress);
						if(EPAddress == EP2_IN) {
							mEP2 = mInterface.getEndpoint(k);
							mConnection.claimInterface(mInterface, true);
							Log.i("Bridge", "EP2 BufferSize " + mEP2.getMaxPacketSize());
						}
						
					}
				} 
			}
			if(mInterface == null || mEP2 == null) {
				Log.i("Bridge", "Can not get EndPoint!");
				mConnection.close();
				mInitializing = false;
				return false;
			}
		
				// These reads only log the device's answers; none of them affects the result of
				// Init.
				printVersion();
				
				printCommandRes(GET_FW_VERSION, 4);
				printCommandRes(GET_SYSTEM_SUPPORT, 6);
				printCommandRes(GET_DVBT2_PLPNUM, 4);
				getSystemSupport();
						
				String tunerID = loadConfig(context);
					
				if(!checkTunerAuthorize(tunerID, getApkUpdateTime(context))) {
					Log.e("Bridge", "Checksum verification failed! Tuner is not authorized!!! tunerID: "+tunerID);
					mInitializing = false;
					return false;
				}
				
				// The native library gets the same buffer array that ReadData indexes. The dump
				// thread needs mConnection and mEP2, so it starts only after both are set, and it
				// then waits until StartTSData.
				NInitLibrary(this, m_DataBuffer);
				ClearPIDFilter();
				m_Attached = true;
				mInitializing = false;

				m_DumpThread = new TSDumpThread();
				m_DumpThread.start();
		
				Log.i("Bridge", "Init Tuner OK!");
			
		}
		else {
			return false;
		}
		return true;
	}
	
	public boolean DeInit() {
		// Stops the dump thread before closing the connection, because its loop blocks in
		// requestWait on that connection. When the device never initialized, the connection is
		// left open and false is returned.
		Log.i("Bridge", "DeInit");
		
		if(m_DumpThread != null)
		{
			m_DumpThread.ExitDump();
			m_DumpThread = null;
		}
		
		if(!checkInit())
			return false;
		
		if(mConnection != null) {
			mConnection.close();
		}
		mEP2 = null;
		mInterface = null;
		mConnection = null;
		NDeInitLibrary();
		mIsValidDevice = false;
		m_Attached = false;
		m_TunerType = -1;
		return true;
	}
	
	
	public boolean Tune(int freq, int bandW, int var) // KHz
	{
		Log.i("Bridge", String.format("[Tune] freq:%d, bandWidth:%d, var:%d", freq, bandW, var));
		
		if(!checkInit())
			return false;

		mLockState = false;
		
		int freqHz = freq * 1000;
		
		int system = mHDICTunerDemodType;
		byte[] data = new byte[6];
		int len = data.length;
				
		// For ATSC-type tuners, var 0 or 8 keeps ATSC and any other value selects QAM-B; DTMB
		// sends only the four frequency bytes, without system or bandwidth.
		if (system == TYPE_ATSC) {
			if (var == 0 || var == 8) {
				system = TYPE_ATSC;
			} else {
				system = TYPE_QAMB;
			}
		}
		else if(system == TYPE_DTMB) {
			len = 4;
		}
		
		int bandwidth;
		// Bandwidth is given in kHz; any value other than 5000, 6000, 7000 or 8000 falls back to 8
		// MHz.
		if (bandW == 8000) {
			bandwidth = BAND_8M;
		} else if (bandW == 7000) {
			bandwidth = BAND_7M;
		} else if (bandW == 6000) {
			bandwidth = BAND_6M;
		} else if (bandW == 5000) {
			bandwidth = BAND_5M;
		} else {
			bandwidth = BAND_8M; // Default
			Log.i("Bridge", "bandW use default: " + bandwidth);
		}
		
		data[0] = (byte)((freqHz >> 24) & 0xFF);	
		data[1] = (byte)((freqHz >> 16) & 0xFF);
		data[2] = (byte)((freqHz >> 8) & 0xFF);
		data[3] = (byte)(freqHz & 0xFF);
		data[4] = (byte)(system & 0xFF);
		data[5] = (byte)(bandwidth & 0xFF);
		
		Log.i("Bridge", "Tune: "+freq+"@"+bandW+"var: " + Arrays.toString(data));
		
		int lock_flag = 0, plp = 0;
		// For DVB-T2, var packs a flag in its top byte and the PLP id in its low byte. For
		// example, 0x01000003 gives lock_flag 1 and plp 3, which skips retuning, treats the signal
		// as locked and only selects PLP 3.
		if (mHDICTunerDemodType == TYPE_DVBT2 && var != 0) {
			lock_flag = var >> 24;
			plp = var & 0xff;
			Log.i("Bridge", String.format("[DVBT2] lock_flag: %d, plp: %d", lock_flag, plp));
		}
		
		if (lock_flag == 0) {
			mConnection.controlTransfer(REQUEST_COMMAND_WRITE, SET_SIGNAL_BYFREQ, FIXED_VALUE, 0, 
					data, len, 0);
			
			byte[] state = new byte[1];
			mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_SIGNAL_LOCKRESULT, FIXED_VALUE, 0, 
					state, state.length, 0);
			Log.i("Bridge", "Tune Status: "+freq+"@"+bandW+"=="+state[0]);							
			if (state[0] == FREQ_UNLOCK) {
				mLockState = false;
			} else {
				mLockState = true;				
			}
		}
		else {
			mLockState = true;
		}
		
		// After a DVB-T2 lock, the PLP list is refreshed, the requested PLP is selected and the
		// lock is read again; that second result is only logged.
		if (mHDICTunerDemodType == TYPE_DVBT2 && mLockState == true) {
			GetPlpsInfoFromTuner();
			byte[] plpId = new byte[1];
			plpId[0] = (byte) plp;
			mConnection.controlTransfer(REQUEST_COMMAND_WRITE, SET_DVBT2_PLPID, FIXED_VALUE, 0, 
					plpId, plpId.length, 0);        
			Log.i("Bridge", "set current plpId: "+plpId[0]);
			
			byte[] state2 = new byte[1];
			mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_SIGNAL_LOCKRESULT, FIXED_VALUE, 0, 
					state2, state2.length, 0);
			Log.i("Bridge", "after plpid set, Tune Status: "+freq+"@"+bandW+"=="+state2[0]);
		}
		
		if(mIsRecordData && mLockState) {
			mDumpBuf = new byte[1024 * 1024 * 100];
			fileDump = new File("/sdcard/dump.ts");		
		}
		return mLockState;
	}
	
	public long GetT2PlpNumbers(int[] plpArray) {
		// The caller's array must hold at least mArrPlps.length entries. A null array returns 0,
		// and a missing list reports one PLP with id 0.
		if (plpArray == null) {
			return 0;
		}
		if (mArrPlps == null) {
			plpArray[0] = 0;
			return 1;
		}
		
		int i, len = mArrPlps.length;
		for (i = 0; i < len; i++) {
			plpArray[i] = mArrPlps[i];
			Log.i("Bridge", String.format("plp info --- %d: %d", i, plpArray[i]));
		}
		Log.i("Bridge", "plp info --- num: "+len);
		
		return len;
	}
	
	public boolean CheckLock() {		
		return mLockState;		
	}
		
	private void ResetBufferState()
	{
	    m_EmptyList.clear();
	    m_ReadyList.clear();
	    m_InUseBuffer = null;

	    for (int i = 0; i < m_DataBuffer.length; i++)
		{
	        m_EmptyList.add(m_DataBuffer[i]);
		}
	}
	public boolean StartTSData() {
		// Requires a successful Tune lock. The device is told to start sending, then the waiting
		// dump thread is woken.
		Log.i("Bridge", "StartTSData");
		if(!checkInit())
			return false;
		
		if(!CheckLock()) {
			Log.i("Bridge", "Not locked");
			return false;
		}

		mConnection.controlTransfer(REQUEST_COMMAND_WRITE, CON_TS_RECV_ON, FIXED_VALUE, 0, 
				null, 0, 0);

		m_DumpThread.StartDump();
		return true;
	}
	
	public boolean StopTSData() {
		Log.i("Bridge", "StopTSData");

		// The thread is stopped before checkInit, so it halts even when the device is no longer
		// counted as attached.
		if(m_DumpThread != null)
			m_DumpThread.StopDump();

		if(!checkInit())
			return false;

		ClearPIDFilter();

		mConnection.controlTransfer(REQUEST_COMMAND_WRITE, CON_TS_RECV_OFF, FIXED_VALUE, 0, 
				null, 0, 0);
		
		return true;
	}

	public int ReadData() {
		// hand the previously read buffer back to the empty list
		if (m_InUseBuffer != null) {
			for (int i = 0; i < m_DataBuffer.length; i++) {
				if (m_InUseBuffer == m_DataBuffer[i]) {
					m_EmptyList.add(m_InUseBuffer);
					m_InUseBuffer = null;
					break;
				}
			}
			if (m_InUseBuffer != null) {
				m_InUseBuffer = null;
				return -1;
			}
		}

		if (m_ReadyList.size() != 0) {
			m_InUseBuffer = m_ReadyList.remove(0);
			for (int i = 0; i < m_DataBuffer.length; i++) {
				if (m_InUseBuffer == m_DataBuffer[i]) {
	    				// Counts array().length for each buffer, the full capacity rather than the
	    				// number of bytes the transfer received.
	    				int nRequestDataSize = m_InUseBuffer.array().length;
    					nReadDataCount += nRequestDataSize;
					long lTick = System.currentTimeMillis();
					if ((lTick - lReadTick) > 1000) {
						nReadDataCount = 0;
						nDataCount = 0;
						lReadTick = System.currentTimeMillis();
					}
					if (mIsRecordData) {
						// The capture grows while the next buffer fits strictly inside the 100 MiB
						// array. When it is full, the whole array is written once and fileDump is
						// cleared, so there is one file write per Tune.
						if (DumpOffset + nRequestDataSize < mDumpBuf.length) {
							System.arraycopy(m_InUseBuffer.array(), 0, mDumpBuf, DumpOffset, nRequestDataSize);
							DumpOffset += nRequestDataSize;
						}
						else {
							if(fileDump != null) {
								try {
									fileWriter = new FileOutputStream(fileDump);
									fileWriter.write(mDumpBuf);
									fileWriter.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								Log.i(TAG, "Dump TS to File: " + DumpOffset + "Bs");

								DumpOffset = 0;
								fileWriter = null;
								fileDump = null;
							}
						}
					}
		        	return i;
				}
			}
		}

		return -1;
	}

	public int GetSnr() {		
		// Returns the first byte of the 2-byte reply as a signed value.
		byte[] snr = new byte[2];
		mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_SIGNAL_SNR, FIXED_VALUE, 0, snr, snr.length, 0);
		return snr[0];
	}
	
	public int GetBer() {		
		// Combines three signed bytes as decimal pairs: {1, 2, 3} gives 1×10000 + 2×100 + 3 =
		// 10203.
		byte[] ber = new byte[3];
		mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_SIGNAL_BER, FIXED_VALUE, 0, ber, ber.length, 0);
		int nBER = ber[0]*10000 + ber[1]*100 + ber[2];
		return nBER;
	}
	
	private boolean GetBerErr() {		
		return (GetBer() > 80);
	}
	
	public int GetStrength() {		
		// Reads a 4-byte big-endian value and maps it to a level: above 40 gives 100, 31–40 gives
		// 80, 16–30 gives 60, 11–15 gives 40, 1–10 gives 20, and 0 or less gives -1. For example,
		// 25 maps to 60.
		byte[] strength = new byte[4];
		mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_FIELD_STRENGTH, FIXED_VALUE, 0, 
				strength, strength.length, 0);			
		
		int nStrength = ((strength[0]&0xFF)<<24)+((strength[1]&0xFF)<<16)+((strength[2]&0xFF)<<8)+(strength[3]&0xFF); /*different byte order*/
		int nLevel = -1;
		if (nStrength > 40) {
			nLevel = 100;
		}
		else if(nStrength > 30) {
			nLevel = 80;
		}
		else if(nStrength > 15) {
			nLevel = 60;
		}
		else if(nStrength > 10) {
			nLevel = 40;
		}
		else if(nStrength > 0) {
			nLevel = 20;
		}
		return nLevel;
	}
	
	public int GetSignalQuality() {
		return GetStrength();
	}

	public boolean SetPIDFilter(int[] pids) {
		if(!checkInit())
			return false;
		
		return true;
	}

    public int SetEnablePidFilter(int enablePidFilter) {
        m_enablePidFilter = enablePidFilter;
        return m_enablePidFilter;
    }

	private boolean ClearPIDFilter() {
		return true;

	}
	
	public String GetDriverVersion() {
		return printVersion();
	}

	private void CheckOEMId(byte[] data) {
	}

	public String getOEMId() {
		return mStrOEMId;
	}

	public String GetExtraData() {
		return "";
	}
	private String mStrOEMId = "HDIC DTMB";
	
	public void PowerOn() {
	}
	
	public void PowerOff() {
	
	}

	public int GetMaxBufferSize() {
		return BUFFER_SIZE;
	}

	public int SetReadSize(int nReadSize) {
		// Values above 16384 return -1 and leave mReadSize unchanged; any other value, including
		// zero or negative, is stored and returned.
		if (nReadSize > BUFFER_SIZE) {
            nReadSize = -1;
        } else {
			Log.i(TAG, "Set Read Data Size: " + nReadSize);
            mReadSize = nReadSize;
        }
		return nReadSize;
	}
	private int mReadSize = BUFFER_SIZE;
	/**
	 * Native entry points in the CiUSBTuner library loaded by the static block.
	 */
	private static native int NInitLibrary(Bridge self,
			 ByteBuffer[] pDataBuffer);

	private static native int NDeInitLibrary();

	/**
	 * The thread runs in three states. Stopped, it waits on m_StartDataSync. Streaming, it queues
	 * every empty buffer as a USB request and moves each completed one to the ready list. Exiting,
	 * it cancels and closes its requests. StopDump and ExitDump each wait up to 500 ms for the
	 * matching notify.
	 */
	class TSDumpThread extends Thread
	{
		private volatile boolean m_fExitDumpThread = false;
		private boolean m_fStopDump = true;
		private Object m_StartDataSync = new Object();
		private Object m_StopDataSync = new Object();
		private Object m_ThreadExitSync = new Object();
		/**
		 * After each buffer reset, the first completed buffer goes back to the empty list instead
		 * of the ready list.
		 */
		private boolean m_fDropFrame = false;
		private UsbRequest[] m_request;
		private long lTick = System.currentTimeMillis();


		public TSDumpThread() {

		}

		public void StartDump()
		{
			synchronized(m_StartDataSync)
			{
				m_fStopDump = false;
				m_StartDataSync.notify();
			}
		}
		public void ExitDump()
		{
			m_fExitDumpThread = true;
			if(m_fStopDump)
			{
				synchronized(m_StartDataSync)
				{
					m_StartDataSync.notify();
				}
			}
			else
			{
				StopDump();
			}
			synchronized (m_ThreadExitSync) {
				try {
					m_ThreadExitSync.wait(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		public void StopDump()
		{
			// Does nothing when already stopped; otherwise it sets the flag and waits up to 500 ms
			// for the streaming loop to notify m_StopDataSync.
			if(!m_fStopDump)
			{
				m_fStopDump = true;
				synchronized(m_StopDataSync)
				{
					try {
						m_StopDataSync.wait(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		private int getBufferIndex(ByteBuffer buffer) {
			// Matches by reference, so only the exact pool buffer objects are recognized.
			for (int i = 0; i < m_DataBuffer.length; i++) {
				if (buffer == m_DataBuffer[i]) {
					return i;
				}
			}

			Log.i("Bridge", "found error, cannot found bufferIndex");
			return -1;
		}
		@Override
		public void run() {

			// Counts requests queued but not yet completed; it carries over from one streaming run
			// to the next.
			int requestCount = 0;
			try {
				// Request i is tied to buffer i through its client data, so a completion from
				// requestWait leads back to its pool buffer.
				m_request = new UsbRequest[BUFFER_COUNT];
				for (int i = 0; i < m_request.length; i++){
					m_request[i] = new UsbRequest();
					m_request[i].initialize(mConnection, mEP2);
					m_request[i].setClientData(m_DataBuffer[i]);
				}
				while(!m_fExitDumpThread){
					synchronized(m_StartDataSync)
					{
						// The flag is tested under the same lock StartDump takes to set it, so a
						// start issued just before the wait is not lost.
						if (m_fStopDump && !m_fExitDumpThread) {
							m_StartDataSync.wait();
						}
					}
					// drain requests still pending from the previous run
					while (!m_fStopDump && requestCount!= 0 && !m_fExitDumpThread) {
						UsbRequest request = mConnection.requestWait();
						if (request != null) {
							if (getBufferIndex((ByteBuffer) request.getClientData()) != -1) {
								 requestCount--;
							}
						}
					}

					m_fDropFrame = true;
					ResetBufferState();
					Log.i("Bridge", "after ResetBufferState(), m_EmptyList.size(): "+m_EmptyList.size());
					while (!m_fStopDump && !m_fExitDumpThread) {
						if(!mLockState){
							Thread.sleep(10);
						} else {
							while (!m_fStopDump && !m_EmptyList.isEmpty()) {
								ByteBuffer requestData = m_EmptyList.remove(0);
								if(requestData == null) {
									break;
								}

								int bufferIndex = getBufferIndex(requestData);
								if (bufferIndex != -1) {
									m_request[bufferIndex].queue(requestData, BUFFER_SIZE);
									requestCount++;
								}
							}

							// With nothing queued, it sleeps 10 ms rather than blocking in
							// requestWait.
							if (requestCount == 0) {
									Thread.sleep(10);
							}
							else {
								// Handles exactly one completion per pass, then breaks out to
								// queue the buffers freed since.
								while (!m_fStopDump && !m_fExitDumpThread) {

									UsbRequest request = mConnection.requestWait();
									if (request != null) {
											Object buffer = request.getClientData();
											if (getBufferIndex((ByteBuffer) buffer) != -1) {
												requestCount--;
												// A completion seen after a stop joins neither list;
												// ResetBufferState restores it at the next start.
												if (m_fStopDump){
													break;
												}
												if(m_fDropFrame) {
													m_EmptyList.add((ByteBuffer) buffer);
													m_fDropFrame = false;
													break;
												}
												else {
													m_ReadyList.add((ByteBuffer) buffer);
													nDataCount += ((ByteBuffer) buffer).array().length;
												break;
											}
										}
									}
								}
							}
						}
					}
					synchronized (m_StopDataSync) {
						m_StopDataSync.notify();
					}

				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Runs after an exit or an interrupt: every request is cancelled, detached from its
			// buffer and closed before the exit notify.
			for (int i = 0; i < m_request.length; i++){
				m_request[i].cancel();
				m_request[i].setClientData(null);
				m_request[i].close();
			}

			synchronized (m_ThreadExitSync) {
				m_ThreadExitSync.notify();
			}
		}
	}	
}
