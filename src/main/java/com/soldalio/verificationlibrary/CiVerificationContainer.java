/*
 * Loads a native library when the class is first initialized, and forwards verification,
 * signature, CPU-info and version calls to it unchanged. One shared instance is created on the
 * first getVerificationContainer call and returned on later calls.
 */
package com.soldalio.verificationlibrary;

public class CiVerificationContainer {

    static {
        // If the library cannot load, class initialization fails with an error, so no instance can
        // be created.
        System.loadLibrary("civerification");
    }

    private static CiVerificationContainer mContainer = null;

    public static CiVerificationContainer getVerificationContainer() {
        if (mContainer == null) {
            mContainer = new CiVerificationContainer();
        }

        return mContainer;
    }

    /**
     * Selector passed to the native version functions: 0 asks for the device-registration version
     * and 1 for the SMS-registration version.
     */
    public int VERSION_TYPE_DEVICE_REGISTER = 0;
    public int VERSION_TYPE_SMS_REGISTER = 1;

    // ************************** [ Native Function ] *************************
    private native int verifyRegCode(DeviceInfo info, String regCode);
    private native byte[] genSignature(DeviceInfo info);
    private native byte[] getCpuInfo();
    private native byte[] genSmsSignature(SmsRequestDataInfo info);
    private native int getMajorVersion(int versionType);
    private native int getMinorVersion(int versionType);
    private native byte[] genVersionCheckSignature(VersionCheckDataInfo info);
    // ************************** [ Native Function ] *************************

    public int verifyRegisterCode(DeviceInfo info, String regCode) {
        return verifyRegCode(info, regCode);
    }

    public byte[] generateSignature(DeviceInfo info) {
        return genSignature(info);
    }

    public byte[] getCPUInfo() {
        return getCpuInfo();
    }

    public byte[] generateSmsSignature(SmsRequestDataInfo info) {
        return genSmsSignature(info);
    }

    public int getSmsMajorVersion() {
        return getMajorVersion(VERSION_TYPE_SMS_REGISTER);
    }

    public int getSmsMinorVersion() {
        return getMinorVersion(VERSION_TYPE_SMS_REGISTER);
    }

    public int getDeviceRegisterMajorVersion() {
        return getMajorVersion(VERSION_TYPE_DEVICE_REGISTER);
    }

    public int getDeviceRegisterMinorVersion() {
        return getMinorVersion(VERSION_TYPE_DEVICE_REGISTER);
    }

    public byte[] generatVersionCheckSignature(VersionCheckDataInfo info) {
        return genVersionCheckSignature(info);
    }
}
