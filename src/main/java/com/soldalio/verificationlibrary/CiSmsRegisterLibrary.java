/*
 * Registers a phone number with a remote SMS service. A caller fills the request fields through
 * the setters, then starts one of three asynchronous operations. Each operation runs on its own
 * new thread, builds a signed form-style request string, sends it with CiHttpLibrary and reports
 * through an SmsVerificationListener. One operation asks the server to send a code, one submits
 * the phone and code, and the status check replays the phone and code stored in
 * LocalSmsRegisterManager. A successful register or check keeps the server token and then starts
 * device registration through CiVerificationLib, whose result goes to whichever listener was set
 * last.
 */
package com.soldalio.verificationlibrary;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;


/**
 * Each instance keeps one set of request fields in mSmsRequestInfo, and the worker threads read
 * them when they run, so setters called after an async start can change what that request sends.
 */
public class CiSmsRegisterLibrary {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Of these, only the input-parameter value is returned by the code here, synchronously, when a
     * listener is null.
     */
    public static final int ErrorCode_Function_InputParameter = 0x80001000;
    public static final int ErrorCode_Function_MobilePhoneNumber = 0x80001001;
    public static final int ErrorCode_Function_SmsVerificationCode = 0x80001002;
    public static final int ErrorCode_Function_OemId = 0x80001003;
    public static final int ErrorCode_Function_SmsRequestCallback = 0x80001004;


    /**
     * Passed as the first argument of listener callbacks, and turned into text by
     * getErrorDescription.
     */
    public final static int SmsErrorCode_OK = 0;
    public final static int SmsErrorCode_Internal = -1;
    public final static int SmsErrorCode_ConnectionFailure = -2;
    public final static int SmsErrorCode_ServerReturnFailure = -3;
    public final static int SmsErrorCode_RegisterCodeVerificationFailure = -4;

    /**
     * Passed as the status argument of onStatus; UNKNOWN means the check reached no answer, as
     * after a connection or server failure.
     */
    public static final int SMS_REGISTER_STATUS_NOT_REGISTERED = -1;
    public static final int SMS_REGISTER_STATUS_EXPIRED = -3;
    public static final int SMS_REGISTER_STATUS_WRONG_REGISTER_DATA = -2;
    public static final int SMS_REGISTER_STATUS_DEVICE_REGISTER_FAILURE = -4;
    public static final int SMS_REGISTER_STATUS_OK = 0;
    public static final int SMS_REGISTER_STATUS_UNKNOWN = -50;

    private Context mContext = null;
    private CiHttpLibrary mHttpLib = null;
    private SmsRequestDataInfo mSmsRequestInfo = null;
    /**
     * Listener of the most recently started operation of any kind; device registration reports to
     * it, so a later call changes where an earlier operation's device result goes.
     */
    private SmsVerificationListener mCurrentListener = null;
    private SmsVerificationListener mSmsCheckStatusListener = null;
    private SmsVerificationListener mSmsRequestListener = null;
    private SmsVerificationListener mSmsRegisterListener = null;

    /**
     * Base address joined by setURL with a path for each request: the fetch path serves
     * requestSMSVerificationCodeAsync, and the register path serves both registration and the
     * status check.
     */
    private String mServerAddress = "https://sms.service.example:9090/lcservice";
    private String mServerUriFetchCode = "/v1/register/fetchsms";
    private String mServerUriRegister = "/v1/register/regphone";

    CiVerificationContainer mContainer = CiVerificationContainer.getVerificationContainer();
    LocalSmsRegisterManager mRegManager = null;
    private CiVerificationLib mRegisterDevice = null;
    /**
     * Token from the last successful register or status response, empty until then; it is written
     * on a worker thread and handed to device registration.
     */
    private String mToken = "";
    /**
     * Cleared by disableRegisterDevice, after which registerDevice returns 0 without registering.
     */
    private boolean mRegistDevice = true;

    /**
     * Stay -1 until the constructor reads them from the native container; they are sent as
     * ver=major.minor.
     */
    private int mMajorVersion = -1;
    private int mMinorVersion = -1;

    /**
     * The argument must be an Android Context, or the cast throws ClassCastException. The SMS
     * protocol version is read from the native container here.
     */
    public CiSmsRegisterLibrary(Object context) {

        mContext = (Context)context;
        mSmsRequestInfo = new SmsRequestDataInfo();
        mHttpLib = new CiHttpLibrary(mContext);
        mRegManager = new LocalSmsRegisterManager(mContext);
        mRegisterDevice = new CiVerificationLib(mContext);

        mMajorVersion = mContainer.getSmsMajorVersion();
        mMinorVersion = mContainer.getSmsMinorVersion();
        Log.i(TAG, "Version: " + mMajorVersion + "." + mMinorVersion);
    }

    /**
     * Affects only registerDevice calls made afterwards, and nothing on this instance sets the
     * flag back to true.
     */
    public boolean disableRegisterDevice(){
        mRegistDevice = false;
        return true;
    }

    /**
     * Null is stored as an empty string so the request builders' length checks skip the field; an
     * empty OEM id also makes registerDevice return -1.
     */
    public boolean setOemId(String id) {
        Log.i(TAG, "Set OEM Id");

        if (id != null) {
            mSmsRequestInfo.oemId = id;
        } else {
            mSmsRequestInfo.oemId = "";
        }

        return true;
    }

    /**
     * Null becomes an empty string, so no phone= field is sent.
     */
    public boolean setPhoneNumber(String number) {
        Log.i(TAG, "Set Phone Number");

        if (number != null) {
            mSmsRequestInfo.phoneNumber = number;
        } else {
            mSmsRequestInfo.phoneNumber = "";
        }

        return true;
    }

    public boolean setLocation(String location) {
        Log.i(TAG, "Set Location");

        if (location != null) {
            mSmsRequestInfo.location = location;
        } else {
            mSmsRequestInfo.location = "";
        }

        return true;
    }

    /**
     * Any negative type is stored as "-1", so -7 becomes "-1" while 3 becomes "3"; the value is
     * sent unencoded as tuner=.
     */
    public boolean setTunerType(int type) {
        Log.i(TAG, "Set Tuner Type: " + type);

        if (type < 0) {
            mSmsRequestInfo.tunerType = String.valueOf(-1);
        } else {
            mSmsRequestInfo.tunerType = String.valueOf(type);
        }

        return true;
    }

    /**
     * Null becomes an empty string, so no sms= field is sent.
     */
    public boolean setVerificationCode(String code) {
        Log.i(TAG, "Set Sms Code");

        if (code != null) {
            mSmsRequestInfo.smsCode = code;
        } else {
            mSmsRequestInfo.smsCode = "";
        }

        return true;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Returns at once, and the result arrives only through listener.onStatus on a worker thread,
     * never through onFinished. The synchronous return is SmsErrorCode_OK once the thread starts,
     * ErrorCode_Function_InputParameter for a null listener, or SMS_REGISTER_STATUS_NOT_REGISTERED
     * without a register manager.
     */
    public int checkSmsRegisterStatusAsync(SmsVerificationListener listener) {
        String FN = "[checkSmsRegisterStatusAsync] ";

        Log.i(TAG, FN + " -- In");

        if (listener == null) {
            Log.e(TAG, FN + " Error Input parameter");
            return ErrorCode_Function_InputParameter;
        }

        if (mRegManager == null) {
            Log.i(TAG, FN + " Register Manager Not Found");
            return SMS_REGISTER_STATUS_NOT_REGISTERED;
        }

        mSmsCheckStatusListener = listener;
        mCurrentListener = listener;

        // request data
        new Thread(new Runnable() {
            @Override
            public void run() {
                String FN = "[checkSmsRegisterStatusAsync.thread.run] ";

                Log.i(TAG, FN);

                // A missing record and a record saved as not registered both report NOT_REGISTERED
                // with error code OK, because this is a valid answer rather than a failure.
                if (!mRegManager.isExist()) {
                    Log.e(TAG, FN + " Register information does not exists");

                    mSmsCheckStatusListener.onStatus(SmsErrorCode_OK
                            , getErrorDescription(SmsErrorCode_OK)
                            , SMS_REGISTER_STATUS_NOT_REGISTERED
                            , "Not registered");
                } else if (!mRegManager.isRegistered()) {
                    Log.e(TAG, FN + " Register info exists, but not registered");

                    mSmsCheckStatusListener.onStatus(SmsErrorCode_OK
                            , getErrorDescription(SmsErrorCode_OK)
                            , SMS_REGISTER_STATUS_NOT_REGISTERED
                            , "Not registered");
                } else {
                    // connect to server to check register status
                    String phone = mRegManager.getPhoneNumber();
                    String code = mRegManager.getSmsCode();

                    // Stored data must be an 11-character phone and a 6-character code; a 10-digit
                    // phone or a 5-digit code gives WRONG_REGISTER_DATA without contacting the
                    // server.
                    if (phone.length() != 11
                            || code.length() != 6) {
                        Log.e(TAG, FN + " invalid register info");

                        mSmsCheckStatusListener.onStatus(SmsErrorCode_OK
                                , getErrorDescription(SmsErrorCode_OK)
                                , SMS_REGISTER_STATUS_WRONG_REGISTER_DATA
                                , "Wrong register data");

                        return;
                    }

                    // The phone and code come from the stored record, but the OEM id and tuner
                    // type still come from the setters.
                    SmsRequestDataInfo info = new SmsRequestDataInfo();
                    info.oemId = mSmsRequestInfo.oemId;
                    info.phoneNumber = phone;
                    info.smsCode = code;
                    info.tunerType = mSmsRequestInfo.tunerType;

                    String requestData = prepareSMSRegisterRequestData(info);
                    if (requestData == null) {
                        Log.e(TAG, FN + " request data failure");

                        mSmsCheckStatusListener.onStatus(SmsErrorCode_Internal
                                , getErrorDescription(SmsErrorCode_Internal)
                                , SMS_REGISTER_STATUS_UNKNOWN
                                , "Can't not check status");
                        return;
                    }

                    CiHttpLibrary http = new CiHttpLibrary(mContext);
                    http.setURL(mServerAddress, mServerUriRegister);

                    if (http.connect() != 0) {
                        Log.e(TAG, "Can't connect to server");

                        // ERROR_CODE: Can't connect to server
                        mSmsCheckStatusListener.onStatus(SmsErrorCode_ConnectionFailure
                                , getErrorDescription(SmsErrorCode_ConnectionFailure)
                                , SMS_REGISTER_STATUS_UNKNOWN
                                , "Can't not check status");
                        return;
                    }

                    int retValue = 0;
                    retValue = http.sendRequest(requestData);

                    if (retValue != 0) {
                        String errorDescription = http.getErrorDescription();
                        int errorCode = http.getErrorCode();
                        Log.e(TAG, FN + String.format("Error[%d]: %s", errorCode, errorDescription));

                        // A send result of exactly 0x80001000, while the local record says
                        // registered, is reported as OK from the local result; any other nonzero
                        // result reports ServerReturnFailure with the HTTP library's own
                        // description.
                        if (retValue == 0x80001000) {
                            if (mRegManager.isRegistered()) {
                                // already registered locally: report the local result
                                Log.i(TAG, FN + " Network error, return local register result");
                                mSmsCheckStatusListener.onStatus(SmsErrorCode_OK
                                            , getErrorDescription(SmsErrorCode_OK)
                                            , SMS_REGISTER_STATUS_OK
                                            , "Registered, but can't perform online check");
                            }
                        } else {
                            Log.i(TAG, FN + " Network error, and not registered");
                            mSmsCheckStatusListener.onStatus(SmsErrorCode_ServerReturnFailure
                                            , errorDescription
                                            , SMS_REGISTER_STATUS_UNKNOWN
                                            , "Can't not check status");
                        }

                        return;
                    }

                    // The token is read before disconnecting. The OK report is followed by device
                    // registration, which may send a second onStatus to mCurrentListener.
                    mToken = http.getToken();
                    http.disconnect();

                    Log.i(TAG, FN + " update status: Register OK");

                    mSmsCheckStatusListener.onStatus(SmsErrorCode_OK
                            , getErrorDescription(SmsErrorCode_OK)
                            , SMS_REGISTER_STATUS_OK
                            , "Already Registered");
                    registerDevice();
                }
            }
        }).start();

        Log.i(TAG, FN + " -- Out");
        return SmsErrorCode_OK;
    }

    /**
     * Sends the phone and code given to the setters to the register path. Each outcome calls
     * onFinished and then onStatus on the worker thread. The synchronous return is OK, or
     * ErrorCode_Function_InputParameter for a null listener.
     */
    public int registerByVerificationCodeAsync(SmsVerificationListener listener) {

        Log.i(TAG, "registerByVerificationCodeAsync ... in");

        if (listener == null) {
            return ErrorCode_Function_InputParameter;
        }

        mSmsRegisterListener = listener;
        mCurrentListener = listener;

        // request data
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fields are copied when the thread runs, not when this method is called.
                SmsRequestDataInfo info = new SmsRequestDataInfo();
                info.oemId = mSmsRequestInfo.oemId;
                info.tunerType = mSmsRequestInfo.tunerType;
                info.phoneNumber = mSmsRequestInfo.phoneNumber;
                info.smsCode = mSmsRequestInfo.smsCode;
                info.location = mSmsRequestInfo.location;

                String requestData = prepareSMSRegisterRequestData(info);
                if (requestData == null) {
                    mSmsRegisterListener.onFinished(SmsErrorCode_Internal, getErrorDescription(SmsErrorCode_Internal));
                    mSmsRegisterListener.onStatus(SmsErrorCode_Internal, getErrorDescription(SmsErrorCode_Internal), SMS_REGISTER_STATUS_NOT_REGISTERED, "Register Failure");
                    return;
                }

                CiHttpLibrary http = new CiHttpLibrary(mContext);
                http.setURL(mServerAddress, mServerUriRegister);

                // Connection and server failures overwrite the local record as not registered with
                // an empty phone and code, so a later status check reports NOT_REGISTERED; a null
                // request string leaves the record untouched.
                if (http.connect() != 0) {
                    Log.e(TAG, "Can't connect to server");

                    // ERROR_CODE: Can't connect to server
                    saveRegisterInfo(false, "", "");
                    mSmsRegisterListener.onFinished(SmsErrorCode_ConnectionFailure, getErrorDescription(SmsErrorCode_ConnectionFailure));
                    mSmsRegisterListener.onStatus(SmsErrorCode_ConnectionFailure, getErrorDescription(SmsErrorCode_ConnectionFailure), SMS_REGISTER_STATUS_NOT_REGISTERED, "Register Failure");
                    return;
                }

                int retValue = 0;
                retValue = http.sendRequest(requestData);

                if (retValue != 0) {
                    String errorDescription = http.getErrorDescription();
                    int errorCode = http.getErrorCode();
                    Log.e(TAG, "Error[" + errorCode + "]: " + errorDescription);

                    // ERROR: request data error
                    saveRegisterInfo(false, "", "");
                    mSmsRegisterListener.onFinished(SmsErrorCode_ServerReturnFailure, errorDescription);
                    mSmsRegisterListener.onStatus(SmsErrorCode_ServerReturnFailure, errorDescription, SMS_REGISTER_STATUS_NOT_REGISTERED, "Register Failure");
                    return;
                }

                // On success the token is kept, and the record is saved as registered with the
                // phone and code read again from mSmsRequestInfo rather than from info. Device
                // registration starts only after both callbacks.
                mToken = http.getToken();
                http.disconnect();

                // Save Status
                saveRegisterInfo(true
                        , mSmsRequestInfo.phoneNumber
                        , mSmsRequestInfo.smsCode);
                mSmsRegisterListener.onFinished(SmsErrorCode_OK, getErrorDescription(SmsErrorCode_OK));
                mSmsRegisterListener.onStatus(SmsErrorCode_OK, getErrorDescription(SmsErrorCode_OK), SMS_REGISTER_STATUS_OK, "Registered");

                // Register Device
                registerDevice();
            }
        }).start();

        Log.i(TAG, "registerByVerificationCodeAsync ... in");
        return SmsErrorCode_OK;
    }

    /**
     * Asks the fetch path to send a code to the phone. Only onFinished is called, with OK,
     * Internal, ConnectionFailure, or ServerReturnFailure and the server's description. Neither
     * the token nor the local record changes.
     */
    public int requestSMSVerificationCodeAsync(SmsVerificationListener listener) {

        Log.i(TAG, "requestSMSVerificationCodeAsync ... in");

        if (listener == null) {
            return ErrorCode_Function_InputParameter;
        }

        mSmsRequestListener = listener;
        mCurrentListener = listener;

        // request data
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the OEM id, phone and location are copied; this request sends no SMS code.
                SmsRequestDataInfo info = new SmsRequestDataInfo();
                info.oemId = mSmsRequestInfo.oemId;
                info.phoneNumber = mSmsRequestInfo.phoneNumber;
                info.location = mSmsRequestInfo.location;

                String requestData = prepareSMSVerificationCodeRequestData(info);
                if (requestData == null) {
                    mSmsRequestListener.onFinished(SmsErrorCode_Internal,
                                    getErrorDescription(SmsErrorCode_Internal));
                    return;
                }

                CiHttpLibrary http = new CiHttpLibrary(mContext);
                http.setURL(mServerAddress, mServerUriFetchCode);

                if (http.connect() != 0) {
                    Log.e(TAG, "Can't connect to server");

                    // ERROR_CODE: Can't connect to server
                    mSmsRequestListener.onFinished(SmsErrorCode_ConnectionFailure,
                                    getErrorDescription(SmsErrorCode_ConnectionFailure));
                    return;
                }

                int retValue = 0;
                retValue = http.sendRequest(requestData);

                if (retValue != 0) {
                    String errorDescription = http.getErrorDescription();
                    int errorCode = http.getErrorCode();
                    Log.e(TAG, "Error[" + errorCode + "]: " + errorDescription);
                    // ERROR: request data error
                    mSmsRequestListener.onFinished(SmsErrorCode_ServerReturnFailure,
                            errorDescription);
                    return;
                }

                http.disconnect();

                mSmsRequestListener.onFinished(SmsErrorCode_OK, getErrorDescription(SmsErrorCode_OK));
            }
        }).start();

        Log.i(TAG, "requestSMSVerificationCodeAsync ... out");
        return SmsErrorCode_OK;
    }

    /**
     * Returns 0 when disabled or after starting the async call, and -1 without a helper or OEM id.
     * On success the returned code is checked locally, and mCurrentListener gets either OK or
     * DEVICE_REGISTER_FAILURE; failure is only logged.
     */
    private int registerDevice() {
        int ret = 0;

        if (mRegistDevice == false) {
            Log.w(TAG, "do not need to register device");
            return ret;
        }

        if (mRegisterDevice == null) {
            return -1;
        }

        if (mSmsRequestInfo.oemId == null || mSmsRequestInfo.oemId.isEmpty()) {
            return -1;
        }

        // The OEM id and token must be handed over before registerDeviceAsync starts.
        mRegisterDevice.setOemId(mSmsRequestInfo.oemId);
        mRegisterDevice.setToken(mToken);

        mRegisterDevice.registerDeviceAsync(new CiVerificationLib.RegisterListener() {
            @Override
            public void onRegisterSuccess(String regCode) {

                Log.i(TAG, "Register Device Succeeded");
                if (mRegisterDevice.verifyRegCodeLocal(regCode) == 0) {
                    Log.i(TAG, "Check Register Code OK ...");
                    if (mCurrentListener != null) {
                        mCurrentListener.onStatus(SmsErrorCode_OK,
                                getErrorDescription(SmsErrorCode_OK),
                                SMS_REGISTER_STATUS_OK,
                                "Registered");
                    }
                } else {
                    Log.i(TAG, "Check Register Code Failure ...");
                    if (mCurrentListener != null) {
                        mCurrentListener.onStatus(SmsErrorCode_RegisterCodeVerificationFailure,
                                getErrorDescription(SmsErrorCode_RegisterCodeVerificationFailure),
                                SMS_REGISTER_STATUS_DEVICE_REGISTER_FAILURE,
                                "Device Registerer Failure");
                    }
                }
            }

            @Override
            public void onRegisterFailure(int errorCode, String errorDesc) {
                Log.i(TAG, "Register Device Failed");
            }
        });

        return ret;
    }

    /**
     * An IOException is printed and swallowed, and the method returns 0 in every case, so callers
     * report their result whether or not the save succeeded.
     */
    private int saveRegisterInfo(boolean bRegistered
                , String phone
                , String smsCode) {

        try {
            mRegManager.saveRegisterData(bRegistered, phone, smsCode);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Null or empty input gives "". Otherwise the default-charset bytes are Base64-encoded with
     * URL_SAFE, which uses '-' and '_' in place of '+' and '/'.
     */
    private String processLocalString(String input, boolean doBase64Encode) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        if (doBase64Encode) {
            return Base64.encodeToString(input.getBytes(), Base64.URL_SAFE);
        } else {
            return input;
        }
    }

    /**
     * Starts with ver=major.minor, then adds track_id, phone, tuner, sms and loc in that order,
     * each only when non-empty and all but tuner Base64-encoded. For example, version 1.2 with
     * only tuner "3" gives "ver=1.2&tuner=3" before the signature part. Each checked field of info
     * must be non-null, or length() throws.
     */
    private String prepareSMSRegisterRequestData(SmsRequestDataInfo info) {

        String requestData = "";

        // Add version
        requestData += "ver=" + mMajorVersion + "." + mMinorVersion;

        // Add OEM Id
        if (info.oemId.length() > 0) {
            requestData += "&";
            String httpString = processLocalString(info.oemId, true);
            requestData += "track_id=" + httpString;
        }

        // Add Phone Number
        if (info.phoneNumber.length() > 0) {
            requestData += "&";
            String httpString = processLocalString(info.phoneNumber, true);
            requestData += "phone=" + httpString;
        }

        // Add Tuner Type
        if (info.tunerType.length() > 0) {
            requestData += "&";
            requestData += "tuner=" + info.tunerType;
        }

        // Add Sms Verification Code
        if (info.smsCode.length() > 0) {
            requestData += "&";
            String httpString = processLocalString(info.smsCode, true);
            requestData += "sms=" + httpString;
        }

        // Add Location
        if (info.location.length() > 0) {
            requestData += "&";
            String httpString = processLocalString(info.location, true);
            requestData += "loc=" + httpString;
        }

        // Add time
        Calendar cal = new GregorianCalendar();
        // The time is stored in info before the signature call, so generateSmsSignature receives
        // it, and the same millisecond value is sent as time=.
        info.time = "" + cal.getTime().getTime();


        // Generate Signature
        byte[] sig = mContainer.generateSmsSignature(info);
        if (sig == null) {
            requestData = null;
        } else {
            // sig and time are appended together only when the encoded signature is non-empty. A
            // null signature makes the whole request null instead, which callers report as
            // SmsErrorCode_Internal.
            info.signature = Base64.encodeToString(sig, Base64.URL_SAFE);

            if (info.signature.length() > 0) {
                requestData += "&";
                requestData += "sig=" + info.signature;
                requestData += "&";
                requestData += "time=" + info.time;
            }

            // the request carries the SMS code, so only its size is logged
            Log.i(TAG, "Request Data length: " + requestData.length());
        }

        return requestData;
    }

    /**
     * Same layout and signing as the register request, but without sms=; used for the fetch path.
     */
    private String prepareSMSVerificationCodeRequestData(SmsRequestDataInfo info) {

        String requestData = "";

        // Add version
        requestData += "ver=" + mMajorVersion + "." + mMinorVersion;

        // Add OEM Id (track_id)
        if (info.oemId.length() > 0) {
            requestData += "&";
            String httpString = processLocalString(info.oemId, true);
            requestData += "track_id=" + httpString;
        }

        // Add Phone Number
        if (info.phoneNumber.length() > 0) {
            requestData += "&";
            String httpString = processLocalString(info.phoneNumber, true);
            requestData += "phone=" + httpString;
        }

        // Add Tuner Type
        if (info.tunerType.length() > 0) {
            requestData += "&";
            requestData += "tuner=" + info.tunerType;
        }

        // Add Location
        if (info.location.length() > 0) {
            requestData += "&";
            String httpString = processLocalString(info.location, true);
            requestData += "loc=" + httpString;
        }

        // add time;
        Calendar cal = new GregorianCalendar();
        info.time = "" + cal.getTime().getTime();


        // Generate Signature
        byte[] sig = mContainer.generateSmsSignature(info);
        if (sig == null) {
            requestData = null;
        } else {
            info.signature = Base64.encodeToString(sig, Base64.URL_SAFE);

            if (info.signature.length() > 0) {
                requestData += "&";
                requestData += "sig=" + info.signature;
                requestData += "&";
                requestData += "time=" + info.time;
            }

            // This request carries no SMS code and is logged whole.
            Log.i(TAG, "#Request Data: " + requestData);
        }

        return requestData;
    }

    /**
     * Codes outside the four listed, including SmsErrorCode_ServerReturnFailure, map to ""; the
     * server-failure paths pass the HTTP library's description instead.
     */
    private String getErrorDescription(int errorCode) {
        String desc = "";

        switch (errorCode) {
            case SmsErrorCode_OK:
                desc = "No Error";
                break;
            case SmsErrorCode_Internal:
                desc = "Internal Error";
                break;
            case SmsErrorCode_ConnectionFailure:
                desc = "Connection Error";
                break;
            case SmsErrorCode_RegisterCodeVerificationFailure:
                desc = "Register Code Verification Failed in Local";
                break;
            default:
                desc = "";
                break;
        }

        return desc;
    }

    /**
     * onFinished ends a fetch or register operation. onStatus carries an error code, its text, a
     * SMS_REGISTER_STATUS value and a message. Both run on worker threads, so UI work must be
     * moved to the main thread.
     */
    public interface SmsVerificationListener  {
        void onFinished(int errorCode, String errorDescription);

        void onStatus(int statusCode
                , String errorDescription
                , int status
                , String message);
    }
}
