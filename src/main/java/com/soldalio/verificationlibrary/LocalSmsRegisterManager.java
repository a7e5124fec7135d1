/*
 * Keeps an SMS registration state (registered flag, SMS code, phone number) in memory and mirrors
 * it to a small key=value text file in the app's data directory. The constructor and isExist
 * reload from the file into the same fields. saveRegisterData updates the fields first and then
 * rewrites the whole file, so the getters reflect the latest load or save.
 */
package com.soldalio.verificationlibrary;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class LocalSmsRegisterManager {
    private final String TAG = this.getClass().getSimpleName();

    private Context mContext;
    private String mFilePathName;
    private boolean mIsRegistered = false;
    private String mSmsCode = "";
    private String mPhoneNumber = "";

    // constructor
    LocalSmsRegisterManager(Context context) {
        // With a null context no path is set and nothing is loaded, leaving the defaults: not
        // registered, with an empty code and phone.
        if (context != null) {
            mContext = context;

            // The file has a fixed name in the app's private data directory, so every instance
            // within one app reads and writes the same file.
            mFilePathName = mContext.getApplicationInfo().dataDir + "/verification_lib_sms.data";

            loadRegisterData();
        }
    }

    /**
     * Reloads the file on each call and returns false only when it cannot be opened; otherwise it
     * returns true, even for an empty file, and updates the fields as a side effect.
     */
    public boolean isExist() {
        return loadRegisterData();
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    public String getSmsCode() {
        return mSmsCode;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Fields are not reset before reading, so a key absent from the file leaves in place the value
     * from an earlier load or save.
     */
    private boolean loadRegisterData() {
        boolean result = true;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(mFilePathName));
        } catch (FileNotFoundException e) {
            return false;
        }

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so an indented '#' line is also treated as a comment.
                if (line.startsWith("#")) {
                    continue;
                }

                StringTokenizer token = new StringTokenizer(line, "=");
                // Exactly two non-empty pieces are needed. "code=", as written for an unregistered
                // state, yields one token and is skipped, which keeps the previous code; a value
                // containing '=' yields three tokens and is skipped too.
                if (token.countTokens() == 2) {
                    String strType = token.nextToken().trim();
                    String strValue = token.nextToken().trim();

                    if (strType.compareToIgnoreCase("code") == 0) {
                        mSmsCode = strValue;
                    } else if (strType.compareToIgnoreCase("result") == 0) {
                        // Any result value other than "yes" (in any case), such as "no", marks the
                        // state unregistered.
                        mIsRegistered = strValue.compareToIgnoreCase("yes") == 0;
                    } else if (strType.compareTo("phone") == 0) {
                        mPhoneNumber = strValue;
                    }
                }
            }
        } catch (IOException e) {
            // stop reading, keep what has been loaded so far
        }

        return result;
    }

    /**
     * When bRegister is false, the given phone and code are dropped and both fields are cleared.
     */
    public void saveRegisterData(boolean bRegister, String strPhoneNumber, String strSmsCode) throws IOException {
        mIsRegistered = bRegister;
        if (mIsRegistered) {
            mSmsCode = strSmsCode;
            mPhoneNumber = strPhoneNumber;
        } else {
            mSmsCode = "";
            mPhoneNumber = "";
        }

        // Missing parent directories and the file are created before opening; FileOutputStream
        // without append truncates, so the three lines written below replace the previous content.
        File file = new File(mFilePathName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        Log.d(TAG, "Path " + file.getAbsolutePath());
        // Failures while writing are printed and swallowed, so only errors from creating or
        // opening the file reach the caller as IOException; the in-memory fields are already
        // updated either way.
        try {
            StringBuilder sb = new StringBuilder();
            // Writes lines in the format loadRegisterData reads back, e.g. "result=yes",
            // "code=1234", "phone=555"; when unregistered, the empty code and phone are written as
            // bare "code=" and "phone=" lines.
            sb.append("result=" + (mIsRegistered ? "yes" : "no") + "\n");
            sb.append("code=" + mSmsCode + "\n");
            sb.append("phone=" + mPhoneNumber + "\n");
            Log.w(TAG, "result=" + (mIsRegistered ? "yes" : "no"));
            fos.write(sb.toString().getBytes());

            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
