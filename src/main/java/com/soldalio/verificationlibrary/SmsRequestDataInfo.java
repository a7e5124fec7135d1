/*
 * Mutable set of string fields for an SMS request; reset returns every field to its initial value,
 * so one instance can be reused.
 */
package com.soldalio.verificationlibrary;

public class SmsRequestDataInfo {
    public String oemId = "";
    public String phoneNumber = "";
    public String signature = "";
    public String time = "";
    public String smsCode = "";
    public String location = "";

    /**
     * Tuner type is kept as a decimal string starting at "-1" for TUNER_TYPE_UNKNOWN; reset
     * restores this value, not an empty string.
     */
    public String tunerType = String.valueOf(CiVerificationLibraryDefines.TUNER_TYPE_UNKNOWN);

    public void reset() {
        this.oemId = "";
        this.phoneNumber = "";
        this.signature = "";
        this.time = "";
        this.smsCode = "";
        this.location = "";
        this.tunerType = String.valueOf(CiVerificationLibraryDefines.TUNER_TYPE_UNKNOWN);
    }

}
