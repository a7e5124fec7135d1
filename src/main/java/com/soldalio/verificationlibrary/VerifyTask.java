/*
 * Runnable that verifies a registration code against a remote service: it waits one second, builds
 * a query URL from the owner's non-empty device-info fields plus the code, reads the JSON reply
 * and reports to the owner's verify listener. It reads three pieces of owner state: mDeviceInfo,
 * mUriVerify and mVerifyListener. Each run ends in exactly one listener call: failure -1 when no
 * device field is set, failure -3 for any error or rejected code, or success with the code.
 */
package com.soldalio.verificationlibrary;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// executed in thread
class VerifyTask implements Runnable {
    final String regCode;
    final CiVerificationLib owner;
    /**
     * The code is kept so that a successful run can hand it back through onVerifySuccess.
     */
    VerifyTask(CiVerificationLib owner_, String register_code_) {
        owner = owner_;
        regCode = register_code_;
    }

    @Override
    public void run() {

        boolean verifyPass = false;
        // sleep 1 second
        try {
            // An interrupt only ends the pause early; the task still goes on to verify.
            Thread.sleep(1000, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Fails with -1 only when all six identifiers are empty; a single non-empty field is
        // enough to proceed.
        if (owner.mDeviceInfo.oemId.length() <=0 &&
                owner.mDeviceInfo.dongleId.length() <= 0 &&
                owner.mDeviceInfo.deviceId.length() <= 0 &&
                owner.mDeviceInfo.serialNum.length() <=0 &&
                owner.mDeviceInfo.macAddr.length() <= 0 &&
                owner.mDeviceInfo.androidId.length() <= 0) {
            owner.mVerifyListener.onVerifyFailure(-1, "Invalid device info");
        } else {

            String request = owner.mUriVerify;
            // The version is appended straight after mUriVerify with no separator, so that URI
            // must already end where a query parameter can begin, such as after "?".
            request += "ver=" + 1 + "." + 1;
            if (owner.mDeviceInfo.oemId.length() > 0) {
                String oem = "";
                request += "&";
                // Device fields go through processLocalString before being appended, while
                // reg_code below is appended as given.
                oem = owner.processLocalString(owner.mDeviceInfo.oemId);
                request += "oem=" + oem;
            }
            if (owner.mDeviceInfo.dongleId.length() > 0) {
                String dongle = "";
                request += "&";
                dongle = owner.processLocalString(owner.mDeviceInfo.dongleId);
                request += "dongle=" + dongle;
            }
            if (owner.mDeviceInfo.deviceId.length() > 0) {
                String devId = "";
                request += "&";
                devId = owner.processLocalString(owner.mDeviceInfo.deviceId);
                request += "device_id=" + devId;
            }
            if (owner.mDeviceInfo.serialNum.length() > 0) {
                String serialNum = "";
                request += "&";
                serialNum = owner.processLocalString(owner.mDeviceInfo.serialNum);
                request += "serial_num=" + serialNum;
            }
            if (owner.mDeviceInfo.macAddr.length() > 0) {
                String macAddr = "";
                request += "&";
                macAddr = owner.processLocalString(owner.mDeviceInfo.macAddr);
                request += "mac_addr=" + macAddr;
            }
            if (owner.mDeviceInfo.androidId.length() > 0) {
                String androidId = "";
                request += "&";
                androidId = owner.processLocalString(owner.mDeviceInfo.androidId);
                request += "android_id=" + androidId;
            }
            request += "&";
            request += "reg_code=" + regCode;
            URL url = null;
            try {
                url = new URL(request);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection urlConnection = null;
            String errDesc = null;
            String errCode = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setChunkedStreamingMode(0);
                // getInputStream throws IOException for a failing request, which moves control to
                // the error-stream branch below.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                byte[] response = new byte[256];
                int ret;
                String respString = "";
                while(true) {
                    try {
                        // Reads 256-byte chunks until read returns -1 or 0. Each chunk is decoded
                        // on its own with the default charset and appended.
                        if ((ret = in.read(response)) > 0) {
                            String temp = new String(response, 0, ret);
                            respString += temp;
                        } else {
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                Log.d("VerificationLib", respString);
                try {
                    JSONObject json = new JSONObject(respString);
                    String result = json.getString("Res");
                    // Case-insensitive match, so "OK" or "0" passes. Any other value, for example
                    // "1", leaves verifyPass false without setting errCode or errDesc, and the
                    // failure text becomes "Reg code mismatched".
                    if (result.compareToIgnoreCase("ok") == 0 || result.compareToIgnoreCase("0") == 0) {
                        // register
                        verifyPass = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errDesc = "Unknown JSON error";
                    errCode = "-1";
                }
            } catch (IOException e) {
                // Only a single read of at most 256 bytes from the error stream is parsed for the
                // ErrString and ErrCode fields.
                InputStream in = new BufferedInputStream(urlConnection.getErrorStream());
                int ret = 0;
                byte[] response = new byte[256];
                try {
                    ret = in.read(response);
                } catch (IOException iox) {
                    iox.printStackTrace();
                    errDesc = "Unknown urlConnection error";
                    errCode = "-1";
                }
                if (ret > 0) {
                    Log.d("VerificationLib", new String(response, 0, ret));
                    try {
                        JSONObject json = new JSONObject(new String(response, 0, ret));
                        errDesc = json.getString("ErrString");
                        errCode = json.getString("ErrCode");
                        Log.d("VerificationLib", errCode);
                        Log.d("VerificationLib", errDesc);
                    } catch (JSONException je) {
                        je.printStackTrace();
                        try {
                            // If the error body is not that JSON, the description falls back to
                            // the HTTP status, for example "404 Not Found".
                            errDesc = urlConnection.getResponseCode() + "";
                            errDesc += " " + urlConnection.getResponseMessage();
                        } catch (IOException ioe) {
                            errDesc = "Unknown internal error";
                        }
                    }
                }
            } finally {
                // Runs on every path, so the connection is released whether the reply succeeded or
                // failed.
                urlConnection.disconnect();
            }

            if (verifyPass == false) {
                // Builds the text from whichever parts are set, each prefixed with a space.
                // errCode "5" with errDesc "bad" gives " 5 bad".
                String desc = "";
                if (errCode != null && errCode.length() > 0)
                    desc += " " + errCode;
                if (errDesc != null && errDesc.length() > 0)
                    desc += " " + errDesc;
                if (desc.length() == 0)
                    desc = "Reg code mismatched";
                owner.mVerifyListener.onVerifyFailure(-3, desc);
            } else {
                owner.mVerifyListener.onVerifySuccess(regCode);
            }
        }
    }
}
