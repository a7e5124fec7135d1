/*
 * Registers the device with the licence server and checks register codes. registerDeviceAsync
 * builds a signed request from mDeviceInfo on a worker thread, sends it through CiHttpLibrary, and
 * passes the result to a RegisterListener. verifyRegCodeLocal asks the container to check a code
 * against the same mDeviceInfo. verifyRegCodeAsync hands this object to a VerifyTask thread, which
 * reads the package fields. setOemId, setToken, request building and a successful registration all
 * write into the one shared mDeviceInfo.
 */
package com.soldalio.verificationlibrary;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

/**
 * Registers this device with the licence server and checks register codes: online through
 * VerifyTask, locally through the native library.
 */
public class CiVerificationLib {
    private final String TAG = "VerificationLib";

    private Context mContext = null;
    private CiVerificationContainer mContainer = CiVerificationContainer.getVerificationContainer();
    private String mServerUriRegister = "/v1/register/regdevice";

    // read by VerifyTask
    DeviceInfo mDeviceInfo = new DeviceInfo();
    /**
     * Built once, from Server.mServerUri, when the object is created, and ends in a question mark.
     */
    String mUriVerify = Server.mServerUri + "/v1/register/verify?";
    /**
     * Replaced on each verifyRegCodeAsync call, so it holds only the most recent listener.
     */
    VerifyListener mVerifyListener = null;

    public CiVerificationLib(Context context) {
        mContext = context;
    }

    public boolean setOemId(String id) {
        // Null becomes "" because field() calls length() on every value and would throw on null.
        mDeviceInfo.oemId = (id != null) ? id : "";
        return true;
    }

    public boolean setToken(String token) {
        mDeviceInfo.token = (token != null) ? token : "";
        return true;
    }

    /**
     * Returns at once; the register code or the failure arrives on the listener from a background
     * thread. A null listener gives ErrorCode_Function_InputParameter and starts nothing.
     */
    public int registerDeviceAsync(final RegisterListener listener) {
        if (listener == null) {
            return InternalDefines.ErrorCode_Function_InputParameter;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request is built on the worker thread. A null result means no signature
                // could be made, so ErrorCode_Internal is reported and no connection is opened.
                String requestData = prepareRegisterRequestData();
                if (requestData == null) {
                    listener.onRegisterFailure(InternalDefines.ErrorCode_Internal,
                            InternalDefines.getErrorDescription(InternalDefines.ErrorCode_Internal));
                    return;
                }
                CiHttpLibrary http = new CiHttpLibrary(mContext);
                http.setURL(Server.mServerUri, mServerUriRegister);
                int ret = http.connect();
                if (ret == 0) {
                    ret = http.sendRequest(requestData);
                }
                // The listener gets ret, which comes from connect or sendRequest. The log shows
                // getErrorCode(), which for a non-2xx answer is the HTTP status, not ret.
                if (ret != 0) {
                    Log.e(TAG, "Error[" + http.getErrorCode() + "]: " + http.getErrorDescription());
                    listener.onRegisterFailure(ret, http.getErrorDescription());
                    return;
                }
                // The answer is already buffered in the HTTP object, so closing the connection
                // before getJsonObject loses nothing.
                http.disconnect();
                JSONObject json = http.getJsonObject();
                String regCode = (json != null) ? json.optString("RegCode") : "";
                // A 2xx answer that is not JSON or has no RegCode still counts as
                // ErrorCode_ServerReturnFailure. On success, the code is stored in mDeviceInfo
                // before the listener runs.
                if (regCode.length() > 0) {
                    mDeviceInfo.regCode = regCode;
                    listener.onRegisterSuccess(regCode);
                } else {
                    listener.onRegisterFailure(InternalDefines.ErrorCode_ServerReturnFailure,
                            InternalDefines.getErrorDescription(InternalDefines.ErrorCode_ServerReturnFailure));
                }
            }
        }).start();
        // Only means the thread was started; the outcome comes later on the listener.
        return InternalDefines.ErrorCode_OK;
    }

    /**
     * 0 when the native library accepts regCode for this device.
     */
    public int verifyRegCodeLocal(String regCode) {
        return mContainer.verifyRegisterCode(mDeviceInfo, regCode);
    }

    /**
     * Checks regCode with the licence server on a background thread (VerifyTask); the result
     * arrives on the listener from that thread.
     */
    public void verifyRegCodeAsync(String regCode, VerifyListener listener) {
        mVerifyListener = listener;
        new Thread(new VerifyTask(this, regCode)).start();
    }

    /**
     * Base64 URL_SAFE without line breaks, for a URL; null or empty input gives "".
     */
    String processLocalString(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        return Base64.encodeToString(input.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Fills the device fields, time and signature; returns null when no signature can be made.
     */
    private String prepareRegisterRequestData() {
        DeviceInfo info = mDeviceInfo;
        // Each null becomes "" so that field() can take it.
        info.serialNum = (Build.SERIAL != null) ? Build.SERIAL : "";
        info.model = (Build.MODEL != null) ? Build.MODEL : "";
        if (mContext != null) {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            info.androidId = (androidId != null) ? androidId : "";
        }
        byte[] cpu = mContainer.getCPUInfo();
        // The CPU bytes are decoded with the default charset and trimmed of surrounding
        // whitespace.
        info.cpuSerial = (cpu != null) ? new String(cpu).trim() : "";
        // Set before generateSignature receives info.
        info.time = "" + System.currentTimeMillis();

        byte[] sig = mContainer.generateSignature(info);
        if (sig == null) {
            return null;
        }
        // sig and time are appended directly, not through field(), so both always appear.
        info.signature = Base64.encodeToString(sig, Base64.URL_SAFE | Base64.NO_WRAP);

        // Fields with an empty value are dropped. dongleId, deviceId and macAddr are not set here
        // and keep whatever mDeviceInfo already holds. For example, with only serialNum "AB" set,
        // the result is "ver=M.m&serial_num=QUI=&sig=…&time=…".
        return "ver=" + mContainer.getDeviceRegisterMajorVersion() + "." + mContainer.getDeviceRegisterMinorVersion()
                + field("oem", info.oemId) + field("dongle", info.dongleId) + field("device_id", info.deviceId)
                + field("serial_num", info.serialNum) + field("mac_addr", info.macAddr)
                + field("android_id", info.androidId) + field("model", info.model) + field("cpu", info.cpuSerial)
                + field("token", info.token) + "&sig=" + info.signature + "&time=" + info.time;
    }

    /**
     * value must not be null. Each kept value goes out as URL-safe Base64.
     */
    private String field(String key, String value) {
        return (value.length() > 0) ? "&" + key + "=" + processLocalString(value) : "";
    }

    public interface RegisterListener {
        void onRegisterSuccess(String regCode);

        void onRegisterFailure(int errorCode, String errorDesc);
    }

    public interface VerifyListener {
        void onVerifySuccess(String regCode);

        void onVerifyFailure(int errorCode, String errorDesc);
    }
}
