/*
 * Holds the library's shared constants: command name strings, DTV standard names, integer tuner
 * type codes and an app id. It also declares the callback through which a finished command's
 * outcome is reported as four strings.
 */
package com.soldalio.verificationlibrary;

/**
 * 该类主要用于定义一些常量
 * <p>
 * 命令字符串，DTV标准类型，调谐器类型等
 */
public class CiVerificationLibraryDefines {
    /**
     * 这个接口的实现需要传给调用命令的客户端
     * <p>
     * 当请求命令完成后，执行接口方法
     */
    public interface CommandListener {
        void onCommandFinished(String command, String code, String message, String result);
    }

    public static final String COMMAND_STRING_CHANNEL_INFO_EXISTS = "is_channel_info_exists";
    public static final String COMMAND_STRING_CHANNEL_INFO_UPLOAD = "upload_channel_info";

    // dtv standard
    public static final String DTV_STANDARD_DVBT = "dvb-t";
    public static final String DTV_STANDARD_DVBT2 = "dvb-t2";
    public static final String DTV_STANDARD_ISDBT = "isdb-t";
    public static final String DTV_STANDARD_ATSC = "atsc";
    public static final String DTV_STANDARD_DTMB = "dtmb";

    // tuner types
    public static final int TUNER_TYPE_UNKNOWN = -1;
    /**
     * Tuner types are ints, but SmsRequestDataInfo carries them as decimal strings, so unknown
     * travels as "-1".
     */
    public static final int TUNER_TYPE_INTERNAL = 0;
    public static final int TUNER_TYPE_USB = 1;
    public static final int TUNER_TYPE_WIFI = 2;

    /**
     * 定义app的id
     */
    public static final int APP_ID_SOLDALIO_DTV = 1;
}
