/*
 * Holds internal constants: register and collector version numbers, integer error codes, and a
 * lookup from an error code to a short English description.
 */
package com.soldalio.verificationlibrary;

/**
 * 该类定义一些内部常量数据
 * <p>
 * 服务器注册码版本，app 版本，错误码定义，错误描述定义等
 */
public class InternalDefines {
    // register version
    public final static int mDeviceRegisterVersionMajor = 1;
    public final static int mDeviceRegisterVersionMinor = 1;

    // version
    public static String ChannelCollectorMajorVersion = "1";
    public static String ChannelCollectorMinorVersion = "0";

    // error code and description
    public final static int ErrorCode_OK = 0;
    public final static int ErrorCode_Internal = -1;
    public final static int ErrorCode_ConnectionFailure = -2;
    public final static int ErrorCode_ServerReturnFailure = -3;
    public final static int ErrorCode_RegisterCodeVerificationFailure = -4;
    public final static int ErrorCode_Function_InputParameter = 0x80001000;

    /**
     * Maps only codes 0 to -3 to text; RegisterCodeVerificationFailure,
     * ErrorCode_Function_InputParameter and any other value return the empty string.
     */
    public static String getErrorDescription(int errorCode) {
        String strDescription = "";
        switch (errorCode) {
            case ErrorCode_OK:
                strDescription = "No Error";
                break;
            case ErrorCode_Internal:
                strDescription = "Internal Error";
                break;
            case ErrorCode_ConnectionFailure:
                strDescription = "Connection Error";
                break;
            case ErrorCode_ServerReturnFailure:
                strDescription = "Server Return Failure";
                break;
        }
        return strDescription;
    }
}
