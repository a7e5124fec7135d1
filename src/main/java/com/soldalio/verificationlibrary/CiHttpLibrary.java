package com.soldalio.verificationlibrary;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTPS exchange with a server: setURL and the request settings, connect, sendRequest, then
 * read the answer, which stays buffered after disconnect. Server certificates are checked with the
 * platform's default trust.
 */
public class CiHttpLibrary {
    /**
     * Parts are separated by this string, so it must not occur in a field value or in the uploaded
     * file.
     */
    private static final String BOUNDARY = "CiHttpLibraryBoundary";

    private String mUrl = null;
    private String mMethod = "POST";
    private String mRequestData = "";
    private String mUploadFile = "";
    private HttpURLConnection mConnection = null;
    private String mResponse = null;
    /**
     * Only setError writes these, so after a successful call they still hold the last failure.
     */
    private int mErrorCode = InternalDefines.ErrorCode_OK;
    private String mErrorDescription = "";

    public CiHttpLibrary(Context context) {
    }

    public void setURL(String serverAddress, String uri) {
        mUrl = serverAddress + uri;
    }

    /**
     * "GET" sends the request data as the query; anything else is a POST.
     */
    public void setRequestMethod(String method) {
        mMethod = method;
    }

    public void setRequestData(String data) {
        mRequestData = data;
    }

    /**
     * With a file the POST becomes multipart/form-data: the request fields plus the file as "file".
     */
    public void setUploadFile(String path) {
        mUploadFile = path;
    }

    /**
     * Returns 0, ErrorCode_Function_InputParameter for a missing or malformed URL, or
     * ErrorCode_ConnectionFailure.
     */
    public int connect() {
        String url = mUrl;
        boolean get = "GET".equals(mMethod);
        // A null mUrl ends in MalformedURLException, with or without a query.
        if (get && mRequestData != null && mRequestData.length() > 0) {
            url += "?" + mRequestData;
        }
        try {
            mConnection = (HttpURLConnection) new URL(url).openConnection();
            mConnection.setRequestMethod(get ? "GET" : "POST");
            if (!get) {
                mConnection.setDoOutput(true);
                // The upload file is read here, so setUploadFile must come before connect. The
                // Content-Type has to match what sendRequest writes.
                mConnection.setRequestProperty("Content-Type", mUploadFile.length() > 0
                        ? "multipart/form-data; boundary=" + BOUNDARY : "application/x-www-form-urlencoded");
            }
            // Method and headers can no longer be changed after this call.
            mConnection.connect();
        } catch (MalformedURLException e) {
            return setError(InternalDefines.ErrorCode_Function_InputParameter, e.toString());
        } catch (IOException e) {
            return setError(InternalDefines.ErrorCode_ConnectionFailure, e.toString());
        }
        return InternalDefines.ErrorCode_OK;
    }

    /**
     * Sends data as the POST body (a GET has sent it in connect) and buffers the answer. Returns 0
     * for a 2xx answer, ErrorCode_ServerReturnFailure for another status (error code = the status,
     * description = the answer's ErrString), ErrorCode_ConnectionFailure, or
     * ErrorCode_Function_InputParameter when not connected or data is null.
     */
    public int sendRequest(String data) {
        // For a GET, data is never sent; only the null check applies to it.
        if (mConnection == null || data == null) {
            return setError(InternalDefines.ErrorCode_Function_InputParameter, "Not connected or no data");
        }
        try {
            // Only a POST has output enabled, in connect.
            if (mConnection.getDoOutput()) {
                OutputStream out = mConnection.getOutputStream();
                if (mUploadFile.length() > 0) {
                    writeMultipart(out, data);
                } else {
                    out.write(data.getBytes("UTF-8"));
                }
                out.close();
            }
            int status = mConnection.getResponseCode();
            // Examples: 200 and 204 pass, while 302 and 404 fail. A response code of -1 (no valid
            // HTTP answer) gives 0 here and fails too.
            boolean ok = status / 100 == 2;
            InputStream in = ok ? mConnection.getInputStream() : mConnection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getErrorStream can be null, for example when the error answer has no body; the
            // response then becomes "".
            if (in != null) {
                copy(in, body);
            }
            // Kept after disconnect so getJsonObject and getToken still work. The next request
            // replaces it.
            mResponse = body.toString("UTF-8");
            if (!ok) {
                JSONObject json = getJsonObject();
                String desc = (json != null) ? json.optString("ErrString") : "";
                if (desc.length() == 0) {
                    // Example: "404 Not Found".
                    desc = status + " " + mConnection.getResponseMessage();
                }
                disconnect();
                // Returns ErrorCode_ServerReturnFailure but stores the HTTP status as the error
                // code.
                return setError(InternalDefines.ErrorCode_ServerReturnFailure, status, desc);
            }
        } catch (IOException e) {
            // This catch also covers a missing upload file, which is then reported as a connection
            // failure.
            disconnect();
            return setError(InternalDefines.ErrorCode_ConnectionFailure, e.toString());
        }
        return InternalDefines.ErrorCode_OK;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    /**
     * The last answer as JSON, or null when there is none or it is not JSON.
     */
    public JSONObject getJsonObject() {
        try {
            return (mResponse != null) ? new JSONObject(mResponse) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The "Token" of the last answer, or "".
     */
    public String getToken() {
        JSONObject json = getJsonObject();
        return (json != null) ? json.optString("Token") : "";
    }

    public void disconnect() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /**
     * The same value is both returned and stored as the error code.
     */
    private int setError(int ret, String description) {
        return setError(ret, ret, description);
    }

    private int setError(int ret, int code, String description) {
        mErrorCode = code;
        mErrorDescription = description;
        return ret;
    }

    private void writeMultipart(OutputStream out, String data) throws IOException {
        String head = "";
        // Fields without '=' are dropped; for example, "a=1&b" sends only a. Values are sent as
        // they stand, not URL-decoded, and split at the first '='.
        for (String field : data.split("&")) {
            String[] kv = field.split("=", 2);
            if (kv.length == 2) {
                head += "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + kv[0]
                        + "\"\r\n\r\n" + kv[1] + "\r\n";
            }
        }
        File file = new File(mUploadFile);
        head += "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/zip\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // The leading CRLF ends the file content before the closing delimiter.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream. It never returns 0 for a non-empty buffer, so the loop
        // only ends there.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
