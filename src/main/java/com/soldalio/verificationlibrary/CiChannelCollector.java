/*
 * Sends broadcast channel scan details to an HTTP service on background threads, either to ask
 * about existing records or to upload new ones. Each public call first runs parseParameters, which
 * writes the semicolon-separated key=value input into instance fields. Those fields are then
 * copied into a new thread that builds a query string, sends it through CiHttpLibrary and reports
 * "0" or "-2" to CommandListener.onCommandFinished. The fields are shared by all calls on one
 * instance, and keys missing from a later input keep the values from earlier input.
 */
package com.soldalio.verificationlibrary;

import android.content.Context;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CiChannelCollector {
	private String TAG = "ChannelCollector";
	private Context mContext = null;

	//upload parameters
	private	String mCity = "";
	/**
	 * Set only by parseParameters; a key absent from a later parameter string leaves the earlier
	 * value in place.
	 */
	private	String mMD5 = "";
	private String mMD5Zip = "";
	private	String mFrequency = "";
	/**
	 * Optional upload file path; when non-empty, parseParameters requires the file to exist and
	 * mMD5Zip to be non-empty.
	 */
	private String mFile = "";
	/**
	 * Numeric code "1" to "5" derived from the standard name, or empty when the name is not
	 * recognised.
	 */
	private String mStandard = "";

	// server address
	private String mServerAddress = "https://channel-server.example:9090/lcservice";

	//server index
	private	String mServerUriCheckExists = "/v1/chinfo/chkfreq";
	/**
	 * Passed to setURL together with mServerAddress; checkExistsAsync uses the first path and
	 * uploadAsync the second.
	 */
	private	String mServerUriUpload = "/v1/chinfo/uplfreq";

	/**
	 * The argument must be an android Context, otherwise the cast throws ClassCastException.
	 */
	public CiChannelCollector(Object objContext) {
		mContext = (Context)objContext;
		
		Log.i(TAG, "Version: " + InternalDefines.ChannelCollectorMajorVersion + "."
				+ InternalDefines.ChannelCollectorMinorVersion);
	}

	/**
	 * Returns 0 once the worker thread starts. It returns ErrorCode_Function_InputParameter when
	 * parsing fails or when listener is null, and in that case nothing is sent even though the
	 * fields were overwritten. A null parameters string throws NullPointerException in split. The
	 * server outcome arrives only through the listener, on the worker thread.
	 */
	public int uploadAsync(String parameters, CiVerificationLibraryDefines.CommandListener listener) {
		int ret = InternalDefines.ErrorCode_Function_InputParameter;
		if (parseParameters(parameters)) {
			Log.i(TAG, "upload ... in");
			
			if (listener != null) {
				new Thread(new Runnable() {
					// this call's listener, and its parameters copied now so that a later call does not
					// change what this thread sends
					final CiVerificationLibraryDefines.CommandListener mListener = listener;
					final String mCity = CiChannelCollector.this.mCity, mMD5 = CiChannelCollector.this.mMD5,
							mMD5Zip = CiChannelCollector.this.mMD5Zip, mFrequency = CiChannelCollector.this.mFrequency,
							mFile = CiChannelCollector.this.mFile, mStandard = CiChannelCollector.this.mStandard;

					@Override
					public void run() {
						String strMethod = "upload_channel_info";
						String strRetErrCode = "-2";
						String strErrMsg = "";
						String strResult = "";
						String strData = "";

						// Builds for example ver=M.N&std=3&city=X&freq=Y&md5=A&md5_zip=B for
						// dvb-t2. Values are appended as given, with no URL encoding.
						strData = "ver=" + InternalDefines.ChannelCollectorMajorVersion + "."
								+ InternalDefines.ChannelCollectorMinorVersion;
						strData += "&";

						strData += "std=" + mStandard;
						strData += "&";

						strData += "city=" + mCity;
						strData += "&";

						strData += "freq=" + mFrequency;
						strData += "&";

						strData += "md5=" + mMD5;
						strData += "&";

						strData += "md5_zip=" + mMD5Zip;

						CiHttpLibrary aHttp = new CiHttpLibrary(mContext);

						aHttp.setURL(mServerAddress, mServerUriUpload);
						aHttp.setUploadFile(mFile);
						aHttp.setRequestData(strData);

						// connect to server
						boolean bConnectionSuccess = (aHttp.connect() == 0);

						// A failed connect reports -2 at once and skips the send.
						if (!bConnectionSuccess) {
							Log.e(TAG, "Can't connect to server");
							strErrMsg = InternalDefines.getErrorDescription(-2);
							strRetErrCode = String.format("%d", -2);
							mListener.onCommandFinished(strMethod, strRetErrCode, strErrMsg,
									strResult);
							return;
						}

						// upload to server and receive the response
						boolean bSuccess = (aHttp.sendRequest(strData) == 0);
						// The HTTP library's own code and text are only logged; the listener still
						// gets the generic -2 description.
						if (!bSuccess) {
							String strHttpError = aHttp.getErrorDescription();
							int iHttpErrCode = aHttp.getErrorCode();
							Log.e(TAG, "Error[" + iHttpErrCode + "]: " + strHttpError);
							strErrMsg = InternalDefines.getErrorDescription(-2);
							strRetErrCode = String.format("%d", -2);
						} else {
							// disconnect runs only on this success path, and the parsed JSON is
							// read after it.
							aHttp.disconnect();
							JSONObject aJsonObj = aHttp.getJsonObject();
							if (aJsonObj == null) {
								strErrMsg = InternalDefines.getErrorDescription(-2);
								strRetErrCode = String.format("%d", -2);
							} else {
								String strTmpErrCode = "";
								String strTmpErrMsg = "";
								// A missing ErrCode or ErrString raises JSONException, which is
								// reported as -2.
								try {
									strTmpErrCode = aJsonObj.getString("ErrCode");
									strTmpErrMsg = aJsonObj.getString("ErrString");
								} catch (JSONException e) {
									e.printStackTrace();
									strErrMsg = InternalDefines.getErrorDescription(-2);
									strRetErrCode = String.format("%d", -2);
									mListener.onCommandFinished(strMethod, strRetErrCode, strErrMsg,
											strResult);
									return;
								}

								// Success needs both ErrCode "0" and ErrString "OK"; strResult
								// stays empty in every case.
								if (strTmpErrCode.equals("0") && strTmpErrMsg.equals("OK")) {
									strRetErrCode = String.format("%d", 0);
									strErrMsg = InternalDefines.getErrorDescription(0);
								}else {
									strErrMsg = InternalDefines.getErrorDescription(-2);
									strRetErrCode = String.format("%d", -2);
								}
							}
						}
						mListener.onCommandFinished(strMethod, strRetErrCode, strErrMsg, strResult);
					}
				}).start();
				Log.i(TAG, "upload async ... out");
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Same return rules as uploadAsync. It sends a GET with no file or md5_zip, and the listener's
	 * result argument carries the answer.
	 */
	public int checkExistsAsync(String parameters, CiVerificationLibraryDefines.CommandListener listener) {
		int ret = InternalDefines.ErrorCode_Function_InputParameter;
		if (parseParameters(parameters)) {
			Log.i(TAG, "checkExists ... in");
			if (listener != null) {
				new Thread(new Runnable() {
					// copied now, as in uploadAsync
					final CiVerificationLibraryDefines.CommandListener mListener = listener;
					final String mCity = CiChannelCollector.this.mCity, mMD5 = CiChannelCollector.this.mMD5,
							mFrequency = CiChannelCollector.this.mFrequency, mStandard = CiChannelCollector.this.mStandard;

					@Override
					public void run() {
						String strMethod = "is_channel_info_exists";
						String strRetErrCode = "-2";
						String strErrMsg = "";
						String strResult = "";
						String strData = "";

						// Same query as uploadAsync without md5_zip, for example
						// ver=M.N&std=1&city=X&freq=Y&md5=A for dtmb.
						strData = "ver=" + InternalDefines.ChannelCollectorMajorVersion + "."
								+ InternalDefines.ChannelCollectorMinorVersion;
						strData += "&";

						strData += "std=" + mStandard;
						strData += "&";

						strData += "city=" +mCity;
						strData += "&";

						strData += "freq=" + mFrequency;
						strData += "&";

						strData += "md5=" + mMD5;

						CiHttpLibrary aHttp = new CiHttpLibrary(mContext);

						aHttp.setURL(mServerAddress, mServerUriCheckExists);
						aHttp.setRequestMethod("GET");
						aHttp.setRequestData(strData);

						// connect to server
						boolean bConnectionSuccess = (aHttp.connect() == 0);

						if (!bConnectionSuccess) {
							Log.e(TAG, "Can't connect to server");
							strErrMsg = InternalDefines.getErrorDescription(-2);
							strRetErrCode = String.format("%d", -2);
							mListener.onCommandFinished(strMethod, strRetErrCode, strErrMsg,
									strResult);
							return;
						}

						// send the request and receive the response
						boolean bSuccess = (aHttp.sendRequest(strData) == 0);
						if (!bSuccess) {
							String strHttpError = aHttp.getErrorDescription();
							int iHttpErrCode = aHttp.getErrorCode();
							Log.e(TAG, "Error[" + iHttpErrCode + "]: " + strHttpError);
							strErrMsg = InternalDefines.getErrorDescription(-2);
							strRetErrCode = String.format("%d", -2);
						} else {
							aHttp.disconnect();
							JSONObject aJsonObj = aHttp.getJsonObject();
							if (aJsonObj == null) {
								strErrMsg = InternalDefines.getErrorDescription(-2);
								strRetErrCode = String.format("%d", -2);
							} else {
								String strTmpErrCode = "";
								String strTmpErrMsg = "";
								String strTmpUpload = "";
								try {
									strTmpErrCode = aJsonObj.getString("ErrCode");
									strTmpErrMsg = aJsonObj.getString("ErrString");
									// Upload must be present too, but ErrString is read only to
									// confirm it exists; its text is not compared here.
									strTmpUpload = aJsonObj.getString("Upload");
								} catch (JSONException e) {
									e.printStackTrace();
									strErrMsg = InternalDefines.getErrorDescription(-2);
									strRetErrCode = String.format("%d", -2);
									mListener.onCommandFinished(strMethod, strRetErrCode, strErrMsg,
											strResult);
									return;
								}
								// strResult is the inverse of the Upload text: "true" gives
								// "false" and "false" gives "true". Any other Upload text, or an
								// ErrCode other than "0", yields -2 with an empty result.
								if (strTmpErrCode.equals("0") && strTmpUpload.equals("true")) {
									strRetErrCode = String.format("%d", 0);
									strErrMsg = InternalDefines.getErrorDescription(0);
									strResult = "false";
								} else if (strTmpErrCode.equals("0") && strTmpUpload.equals("false")){
									strRetErrCode = String.format("%d", 0);
									strErrMsg = InternalDefines.getErrorDescription(0);
									strResult = "true";
								} else {
									strErrMsg = InternalDefines.getErrorDescription(-2);
									strRetErrCode = String.format("%d", -2);
								}
							}
						}
						mListener.onCommandFinished(strMethod, strRetErrCode, strErrMsg, strResult);
					}
				}).start();
				Log.i(TAG, "check exists async ... out");
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Returns true only when the standard is known, md5 and frequency are set, and an optional
	 * file passes its checks. Fields already assigned stay assigned even when it returns false.
	 */
	private boolean parseParameters(String parameters) {
		boolean bRet = false;
		String strStandard = "";
		int i, iCount;
		// Pieces without a value, such as "city=" or "x", give a single element after split and
		// are skipped. A repeated key keeps its last value, and "md5=a=b" stores only "a".
		String[] pairs = parameters.split(";");
		iCount = pairs.length;
		for (i = 0; i < iCount; i++) {
			String[] pair = pairs[i].split("=");
			if (pair.length > 1) {
				if (pair[0].equals("city"))
					mCity = pair[1];
				else if (pair[0].equals("md5"))
					mMD5 = pair[1];
				else if (pair[0].equals("frequency"))
					mFrequency = pair[1];
				else if (pair[0].equals("standard"))
					strStandard = pair[1];
				else if (pair[0].equals("file"))
					mFile = pair[1];
				else if (pair[0].equals("md5_zip"))
					mMD5Zip = pair[1];
			}
		}

		// Matching is case-sensitive: "dvb-t2" gives "3", while "DVB-T2" leaves mStandard empty
		// and parsing fails.
		if (strStandard.equals("dtmb")) {
			mStandard = "1";
		} else if (strStandard.equals("dvb-t")) {
			mStandard = "2";
		} else if (strStandard.equals("dvb-t2")) {
			mStandard = "3";
		} else if (strStandard.equals("isdb-t")) {
			mStandard = "4";
		} else if (strStandard.equals("atsc")) {
			mStandard = "5";
		} else {
			mStandard = "";
		}


		// check parameters
		if (mStandard.isEmpty()) {
			return bRet;
		}

		// md5 and frequency are required, but either may still hold a value from an earlier call,
		// because neither is cleared here; city is not required.
		if (mMD5.isEmpty() || mFrequency.isEmpty()) {
			return bRet;
		}

		// A file is optional, but once given it must exist on disk and md5_zip must be supplied
		// with it.
		if (!mFile.isEmpty()) {
			File aFile = new File(mFile);
			if (!aFile.exists()) {
				Log.e(TAG, "File does not exists: " + aFile.getAbsolutePath());
				return bRet;
			}
			if (mMD5Zip == null || mMD5Zip.isEmpty()) {
				Log.e(TAG, "MD5 of zip file is not exists");
				return bRet;
			}
		}
		bRet = true;
		return	bRet;
	}

}
