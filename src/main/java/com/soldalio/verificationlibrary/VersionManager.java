/*
 * Requests the latest app version from the server on a background thread. setParameters stores the
 * oem and app ids in a shared VersionCheckDataInfo. getVersionAynsc then starts a worker that
 * copies those ids and has prepareVersionCheckRequestData build a query string signed through the
 * container. The worker sends it as an HTTP GET through CiHttpLibrary and parses the JSON AppInfo
 * array. The outcome reaches the caller only through VersionManagerListener on the worker thread,
 * so setParameters has to run before the request is started.
 */
package com.soldalio.verificationlibrary;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager {
    private final String TAG = "Version Manager";
    /**
     * These values equal the InternalDefines codes of the same names, which is why the worker can
     * report InternalDefines codes and still describe them with this class's getErrorDescription.
     */
    public final static int SmsErrorCode_OK = 0;
    public final static int SmsErrorCode_Internal = -1;
    public final static int SmsErrorCode_ConnectionFailure = -2;
    public final static int SmsErrorCode_ServerReturnFailure = -3;
    public final static int SmsErrorCode_RegisterCodeVerificationFailure = -4;
    public final static int ErrorCode_Function_InputParameter = 0x80001000;

    /**
     * Handed to each CiHttpLibrary the worker creates.
     */
    Context mContext = null;
    CiVerificationContainer mContainer;

    /**
     * Sent as the ver parameter, e.g. "ver=1.0", and logged by the constructor.
     */
    private int mMajorVersion = 1;
    private int mMinorVersion = 0;
    /**
     * Holds the ids from setParameters; the worker reads it when it runs rather than when
     * getVersionAynsc is called, and never writes to it.
     */
    VersionCheckDataInfo mDataInfo = new VersionCheckDataInfo();

    /**
     * Base URI and endpoint path are passed separately to CiHttpLibrary.setURL.
     */
    private String mServerAddress = Server.mServerUri;
    private String mServerUriVersionCheck = "/v1/customer/appinfo";

    /**
     * handler must be a Context, because it is cast without a check; any other type throws
     * ClassCastException here.
     */
    public VersionManager(Object handler) {
        mContainer = CiVerificationContainer.getVerificationContainer();
        mContext = (Context) handler;

        Log.i(TAG, "Version: " + mMajorVersion + "." + mMinorVersion);
    }

    /**
     * Splits on ';' and then on ':', keeping only the second piece: "oemid:A1;appid:1" sets oemId
     * "A1" and appId "1". Keys are case-sensitive, and pieces without a colon or with an unknown
     * key are ignored. A value containing ':' is cut at it, and a repeated key keeps its last
     * value.
     */
    public void setParameters(String paras) {
        //Request: paras=oemid:<oemid>;appid:1
        String[] pairs = paras.split(";");
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i].split(":");
            if (pair.length > 1) {
                if (pair[0].equals("oemid")) {
                    mDataInfo.oemId = pair[1];
                } else if (pair[0].equals("appid")) {
                    mDataInfo.appId = pair[1];
                }
            }
        }

    }

    /**
     * Covers only the OK, internal and connection codes; ServerReturnFailure and any other value
     * give the empty string.
     */
    private String getErrorDescription(int errorCode) {
        String strDescription = "";
        switch (errorCode) {
            case SmsErrorCode_OK:
                strDescription = "No Error";
                break;
            case SmsErrorCode_Internal:
                strDescription = "Internal Error";
                break;
            case SmsErrorCode_ConnectionFailure:
                strDescription = "Connection Error";
                break;
        }
        return strDescription;
    }

    /**
     * Null or empty input yields "", which is why callers check the length first. Otherwise the
     * platform-charset bytes are Base64-encoded with the URL-safe alphabet ('-' and '_' in place
     * of '+' and '/'), keeping '=' padding and the encoder's trailing line break.
     */
    private String processLocalString(String strInput, boolean bAsciiBase64) {
        String strOut = "";

        if ((strInput == null) || (strInput.isEmpty())) {
            strOut = "";
        } else {
            if (bAsciiBase64) {
                strOut = Base64.encodeToString(strInput.getBytes(), Base64.URL_SAFE);
            } else {
                strOut = strInput;
            }
        }
        return strOut;
    }

    /**
     * Builds "ver=1.0", adds Base64 track, appId and loc parameters for non-empty fields, then sig
     * and time. For example, oemId "ab" and appId "1" give
     * "ver=1.0&track=YWI=&appId=MQ==&sig=...&time=..." once line breaks are stripped. It writes
     * time and signature back into dataInfo and returns null when the container produces no
     * signature.
     */
    private String prepareVersionCheckRequestData(VersionCheckDataInfo dataInfo) {
        String strRequestData = "ver=" + mMajorVersion + "." + mMinorVersion;

        if (dataInfo.oemId.length() > 0) {
            strRequestData += "&";
            String strValue = processLocalString(dataInfo.oemId, true);
            strRequestData += "track=" + strValue;
        }

        if (dataInfo.appId.length() > 0) {
            strRequestData += "&";
            String strValue = processLocalString(dataInfo.appId, true);
            strRequestData += "appId=" + strValue;
        }


        if (dataInfo.location.length() > 0) {
            strRequestData += "&";
            String strValue = processLocalString(dataInfo.location, true);
            strRequestData += "loc=" + strValue;
        }

        // Time is filled in as milliseconds since the epoch before the signature is generated, so
        // the signer receives dataInfo with the same time value that is later sent as time=.
        Calendar cal = new GregorianCalendar();
        dataInfo.time = "" + cal.getTime().getTime();

        byte[] sig = mContainer.generatVersionCheckSignature(dataInfo);
        if (sig == null) {
            strRequestData = null;
        } else {
            dataInfo.signature = Base64.encodeToString(sig, Base64.URL_SAFE);
            // sig and time are appended only when the encoded signature string is non-empty.
            if (dataInfo.signature.length() > 0) {
                strRequestData += "&";
                strRequestData += "sig=" + dataInfo.signature;

                strRequestData += "&";
                strRequestData += "time=" + dataInfo.time;
            }

            // Logged before the line breaks are removed, so the log shows the raw Base64 output.
            Log.i(TAG, "Request Data: " + strRequestData);

            // remove the line breaks added by the base64 encoder
            strRequestData = strRequestData.replaceAll("\n", "");
        }

        return strRequestData;
    }

    /**
     * A null listener returns ErrorCode_Function_InputParameter at once and starts nothing.
     * Otherwise a worker thread is started and SmsErrorCode_OK is returned immediately, before any
     * network work. The listener is then called from that worker thread, not the caller's.
     */
    public int getVersionAynsc(VersionManagerListener listener) {
        Log.i(TAG, "checkSmsRegisterStatusAsync ... in");
        int nReturn = SmsErrorCode_OK;
        if (listener == null) {
            nReturn = ErrorCode_Function_InputParameter;
            Log.e(TAG, "checkSmsRegisterStatusAsync ... Error Input parameter");
        } else {
            Thread thread = new Thread(new Runnable() {
                // this call's listener: each call answers its own
                final VersionManagerListener mListener = listener;

                public void run() {
                    Log.i(TAG, "checkSmsRegisterStatusAsync ... Thread Run");

                    final String NewLine = "\n";


                    // A fresh data object per request keeps the time and signature writes out of
                    // the shared mDataInfo; location is not copied, so no loc parameter is sent
                    // from here.
                    VersionCheckDataInfo dataInfo = new VersionCheckDataInfo();
                    dataInfo.oemId = mDataInfo.oemId;
                    dataInfo.appId = mDataInfo.appId;
                    String strRequestData = prepareVersionCheckRequestData(dataInfo);
                    // Null means the container gave no signature; this is reported as an internal
                    // error without contacting the server.
                    if (strRequestData == null) {
                        Log.i(TAG, "checVersionAsync ... request data failure");
                        mListener.onVersionCheckFinished(InternalDefines.ErrorCode_Internal,
                                getErrorDescription(InternalDefines.ErrorCode_Internal));
                    } else {
                        CiHttpLibrary httpLibrary = new CiHttpLibrary(mContext);
                        httpLibrary.setURL(mServerAddress, mServerUriVersionCheck);
                        httpLibrary.setRequestMethod("GET");
                        httpLibrary.setRequestData(strRequestData);
                        // Any non-zero result from connect is reported as a connection failure,
                        // and nothing is sent.
                        int nRet = httpLibrary.connect();
                        if (nRet != 0) {
                            Log.e(TAG, "Can't connect to server");
                            mListener.onVersionCheckFinished(InternalDefines.ErrorCode_ConnectionFailure,
                                    getErrorDescription(InternalDefines.ErrorCode_ConnectionFailure));
                        } else {
                            // The query string was given to setRequestData and is passed here as
                            // well; 0 means the exchange succeeded.
                            nRet = httpLibrary.sendRequest(strRequestData);
                            if (nRet == 0) {
                                // parse json string
                                httpLibrary.disconnect();
                                String strResult = "";
                                JSONObject json = httpLibrary.getJsonObject();
                                if (json != null) {
                                    try {
                                        // A missing AppInfo key, an empty array (getJSONObject(0)
                                        // throws) or an entry without Ver or Url raises
                                        // JSONException, which is reported as a connection
                                        // failure.
                                        JSONArray appInfos = json.getJSONArray("AppInfo");
                                        JSONObject firstAppInfo = appInfos.getJSONObject(0);
                                        if (firstAppInfo != null) {
                                            String ver = firstAppInfo.getString("Ver");
                                            String url = firstAppInfo.getString("Url");
                                        }
                                        // Each entry is re-parsed from its JSON text and
                                        // overwrites strResult, so only the last entry is
                                        // reported: entries with Ver 1.2, Url u1 and then Ver 1.3,
                                        // Url u2 yield "1.3", a newline, then "u2".
                                        for (int i = 0; i < appInfos.length(); i++) {
                                            String appInfoText = appInfos.getString(i);
                                            JSONObject appInfo = new JSONObject(appInfoText);
                                            if (appInfo != null) {
                                                String ver = appInfo.getString("Ver");
                                                String url = appInfo.getString("Url");
                                                strResult = ver + NewLine + url;
                                                Log.i(TAG, strResult);
                                            }
                                        }
                                        // On success, the second argument carries the version
                                        // string rather than an error description.
                                        mListener.onVersionCheckFinished(InternalDefines.ErrorCode_OK, strResult);

                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        mListener.onVersionCheckFinished(InternalDefines.ErrorCode_ConnectionFailure,
                                                getErrorDescription(InternalDefines.ErrorCode_ConnectionFailure));
                                    }
                                } else {
                                    mListener.onVersionCheckFinished(InternalDefines.ErrorCode_ConnectionFailure,
                                            getErrorDescription(InternalDefines.ErrorCode_ConnectionFailure));
                                }
                            } else {
                                // The library's own code and description are only logged; for a
                                // failed send, the listener always gets ConnectionFailure.
                                String strDescription = httpLibrary.getErrorDescription();
                                int nCode = httpLibrary.getErrorCode();
                                Log.e(TAG, "Error[" + nCode + "]: " + strDescription);

                                mListener.onVersionCheckFinished(InternalDefines.ErrorCode_ConnectionFailure,
                                        getErrorDescription(InternalDefines.ErrorCode_ConnectionFailure));
                            }
                        }
                    }

                }
            });
            thread.start();

            Log.i(TAG, "check version async ... out");
            nReturn = SmsErrorCode_OK;
        }

        return nReturn;
    }

    /**
     * Each finished path of the worker calls onVersionCheckFinished once with an InternalDefines
     * code. On success, strVersionString holds Ver and Url joined by a newline; otherwise it holds
     * the error description.
     */
    public interface VersionManagerListener {
        void onVersionCheckFinished(int iErrorCode, String strVersionString);
    }


}
