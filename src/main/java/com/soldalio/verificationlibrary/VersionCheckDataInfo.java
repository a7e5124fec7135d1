/*
 * Carries the fields of a version check request: VersionManager fills oemId and appId,
 * prepareVersionCheckRequestData writes time and signature into it, and reset empties all five
 * strings.
 */
package com.soldalio.verificationlibrary;

public class VersionCheckDataInfo {
    public String oemId = "";
    public String appId = "";
    public String signature = "";
    public String time = "";
    public String location = "";

    public void reset() {
        this.oemId = "";
        this.appId = "";
        this.signature = "";
        this.time = "";
        this.location = "";
    }

}
