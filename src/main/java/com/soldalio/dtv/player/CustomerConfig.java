/*
 * Holds one process-wide set of player options in static fields and fills them from plain-text
 * lines of the form Key=value. loadCustomerSettings reads up to three sources in turn and passes
 * each to loadSettings: a packaged asset named ccf, then cicfg in the directory chosen by
 * getLibraryPath, then cicfg under /sdcard. loadSettings matches every line against a chain of key
 * names and updates the matching field. The static getters expose the values, and a few of them
 * derive their answer instead of returning the field as stored. Factory testing data comes from a
 * separate file or from setFactoryTestingModeData and is kept in a nested holder class.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * All state is static, so every instance and every caller shares one configuration. An instance is
 * only needed to call the two load methods, and any value read before loading is the field default
 * below.
 */
public class CustomerConfig {

  private final static String TAG = "CustomerConfig";

  private static boolean mDummyTest = false;
  private static boolean mShowSignalStatusWindow = false;
  private static boolean mShowTunerInitialFailedMessage = false;
  private static boolean mDisableRecordButton = false;
  private static boolean mShowExtraAboutInfo = false;
  private static String mDefaultRegion = "";
  private static String mTunerName = "Soldalio File Tuner";
  private static boolean mDisableGallery = false;
  /**
   * Index read from AudioStreamType; getAudioStreamType maps it to the stream number it hands out.
   */
  private static int mAudioStreamType = 0;
  private static boolean mDisableSubtitle = false;
  /**
   * Null means no Countries restriction was read, and the load log prints all in that case.
   * Otherwise it holds the list from the last Countries line whose value was not all.
   */
  private static ArrayList<String> mCountryList = null;
  private static boolean mSpecialScreenOff = false;
  /**
   * Selects one of the directories in getLibraryPath. It is read from LibPath before the second
   * config source is looked up, so a value set in the asset changes where that cicfg file is
   * searched for.
   */
  private static int mLibPathIndex = 0;
  private static boolean mShowSubtitleSetting = true;
  private static int mDisplayMode = 0;
  private static boolean mShowNoSignalWindow = false;
  private static boolean mFileTunerMode = false;
  private static boolean mEnableChannelInfo = false;
  private static boolean mEnableFactoryTestingMode = false;
  private static int mStandard = 0;
  private static boolean mUseLcnDisplayForATSC = false;
  private static boolean mEnableManualScan = false;
  private static boolean mShowSplashWindow = false;
  private static boolean mShowVideoDecoderOption = false;
  private static boolean mUSBTuner = false;
  private static boolean mWifiTuner = false;
  private static boolean mMixedDVBT2Mode = false;
  private static boolean mIsRecordToMP4 = false;
  /**
   * 0 means not yet resolved; DefaultVideoDecoderMode replaces it with 1 or 2 on its first call.
   */
  private static int mDefaultVideoDecoderMode = 0;
  private static boolean mDisableParental = false;
  private static boolean mDisableCHSort = false;
  private static boolean mDisableAudioTrack = false;
  private static boolean mDisableAboutInfo = false;
  private static boolean mDisableNowBtn = false;
  private static boolean mEnableBackgroundPlayback = false;
  private static boolean mDisableRecordForISDBT = false;
  private static boolean mLocalFileMode = false;
  private static boolean mTunerBattery = false;
  /**
   * Only DISPLAY_HOST_BATTERY or DISPLAY_TUNER_BATTERY are ever kept, and the tuner value survives
   * a load only when TunerBattery is enabled.
   */
  private static int mDisplayBattery = DataContainer.DISPLAY_HOST_BATTERY;
  private static boolean mShowSignalView = true;
  private static boolean mFilter1080 = false;
  private static boolean mEnableGinga = false;
  private static boolean mHideRecordDirectory = false;
  private static boolean mShowRestoreInTabPage = false;
  private static boolean mUseNewSortChannelPage = false;
  private static boolean mEnableFavorite = false;
  private static boolean mShowInsertTunerActivity = true;
  private static boolean mAutoSwitchToSoftDecoder = false;
  private static boolean mChannelListAlignParentLeft = false;
  private static boolean mShowSettingButton = true;
  private static boolean mCarMode = false;
  private static int mLCNFormat = 0;


  /**
   * Null until factory data is read from file or set; it is reset to null again when parsing
   * fails.
   */
  private static FactoryTestingModeData mFactoryTestingModeData = null;

  public static boolean dummyTestEnabled() {
    return mDummyTest;
  }

  public static boolean signalStatusWindowDisplayEnabled() {
    return mShowSignalStatusWindow;
  }

  public static boolean showTunerInitialFailedMessageEnabled() {
    return mShowTunerInitialFailedMessage;
  }

  public static boolean disableRecordButton() {
    return mDisableRecordButton;
  }

  public static boolean showExtraAboutInfo() {
    return mShowExtraAboutInfo;
  }

  public static String getDefaultRegion() {
    return mDefaultRegion;
  }

  public static String getTunerName() {
    return mTunerName;
  }

  public static boolean USBTuner() {
    return mUSBTuner;
  }

  public static boolean WifiTuner() {
    return mWifiTuner;
  }

  public static boolean MixedDVBT2Mode() {
    return mMixedDVBT2Mode;
  }

  public static boolean HasTunerBatterStatus() {
    return mTunerBattery;
  }

  public static int DispWhichBatteryStatus() {
    return mDisplayBattery;
  }

  public static boolean Filter1080Service() {
    return mFilter1080;
  }

  public static boolean disableGallery() {
    return mDisableGallery;
  }

  /**
   * Translates the stored index: 0 gives AudioManager.STREAM_MUSIC and 1 gives the raw stream
   * number 11. Any other value falls through to the STREAM_MUSIC default set on the first line.
   */
  public static int getAudioStreamType() {
    int result = AudioManager.STREAM_MUSIC;
    switch (mAudioStreamType) {
      case 0:
        result = AudioManager.STREAM_MUSIC;
        break;

      case 1:
        result = 11;
        break;

      default:
        break;
    }

    return result;
  }

  public static boolean disableSubtitle() {
    return mDisableSubtitle;
  }

  /**
   * Returns the stored list itself rather than a copy, so a caller that modifies it changes the
   * shared configuration.
   */
  public static ArrayList<String> getCountryList() {
    return mCountryList;
  }

  /**
   * Builds a directory path from mLibPathIndex. Indices 0, 2 and 3 are fixed system paths, 1 and
   * 64 are derived from the app's own paths, and any other index keeps the /system/lib/ctv/
   * default. loadCustomerSettings also uses the result as the folder of the second config file.
   */
  public static String getLibraryPath(Context context) {
    String result = "/system/lib/ctv/";
    switch (mLibPathIndex) {
      case 0:
        result = "/system/lib/ctv/";
        break;

      case 1: {
        // Takes the parent of the app files directory. For /a/b/files the last slash is at index
        // 4, so the prefix is /a/b/ and the result is /a/b/lib/.
        String filesDir = context.getFilesDir().getAbsolutePath();
        int nPos = filesDir.lastIndexOf('/');
        result = filesDir.substring(0, nPos + 1) + "lib/";
      }
        break;

      case 2:
        result = "/system/lib/dtv/";
        break;

      case 3:
        result = "/system/lib/";
        break;
      case 64: {
        // Applies the same cut to the package code path: /x/y/base.apk keeps /x/y/ and yields
        // /x/y/lib/arm64/.
        String filesDir = context.getPackageCodePath();
        int nPos = filesDir.lastIndexOf('/');
        result = filesDir.substring(0, nPos + 1) + "lib/arm64/";
      }
        break;
    }

    return result;
  }

  public static boolean specialScreenOff() {
    return mSpecialScreenOff;
  }

  public static boolean showSubtitleSetting() {
    return mShowSubtitleSetting;
  }

  public static boolean enableFileTuner() {
    return mFileTunerMode;
  }

  public static int getDiplayMode() {
    return mDisplayMode;
  }

  public static boolean enableNoSignalWindow() {
    return mShowNoSignalWindow;
  }

  public static boolean enableChannelInfo() {
    return mEnableChannelInfo;
  }

  public static boolean enableFactoryTestingMode() {
    return mEnableFactoryTestingMode;
  }

  public static int getStandard() {
    return mStandard;
  }

  public static boolean useLcnDisplayForATSC() {
    return mUseLcnDisplayForATSC;
  }

  public static boolean enableManualScan() {
    return mEnableManualScan;
  }

  public static boolean ShowSplashWindow() {
    return mShowSplashWindow;
  }

  public static boolean ShowVideoDecoderOption() {
    return mShowVideoDecoderOption;
  }

  public static boolean IsRecordToMP4() {
    return mIsRecordToMP4;
  }

  /**
   * Resolves auto on the first call and writes the answer back into the field, so later calls
   * return 1 or 2 directly. A DefaultVideoDecoderMode line loaded after that first call replaces
   * the resolved value.
   */
  public static int DefaultVideoDecoderMode() {
    if (mDefaultVideoDecoderMode == 0) {
      // 0: auto(default), 1: hardware, 2: software
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        mDefaultVideoDecoderMode = 1;
      else
        mDefaultVideoDecoderMode = 2;
    }

    return mDefaultVideoDecoderMode;
  }

  public static boolean disableParental() {
    return mDisableParental;
  }

  public static boolean disableCHSort() {
    return mDisableCHSort;
  }

  public static boolean disableAudioTrack() {
    return mDisableAudioTrack;
  }

  public static boolean disableAboutInfo() {
    return mDisableAboutInfo;
  }

  public static boolean disableNowBtn() {
    return mDisableNowBtn;
  }

  public static boolean enableBackgroundPlayback() {
    return mEnableBackgroundPlayback;
  }

  public static boolean disableRecordForISDBT() {
    return mDisableRecordForISDBT;
  }

  public static boolean enableLocalFileMode() {
    return mLocalFileMode;
  }

  public static boolean ShowSignalView() {
    return mShowSignalView;
  }

  public static boolean isGingaEnable() {
    return mEnableGinga;
  }

  public static boolean HideRecordDirectory() {
    return mHideRecordDirectory;
  }

  public static boolean ShowRestoreInTabPage() {
    return mShowRestoreInTabPage;
  }

  public static boolean UseNewSortChannelPage() {
    return mUseNewSortChannelPage;
  }

  public static boolean EnableFavorite() {
    return mEnableFavorite;
  }

  public static boolean ShowInsertTunerActivity() {
    return mShowInsertTunerActivity;
  }

  public static boolean AutoSwitchToSoftDecoder() {
    return mAutoSwitchToSoftDecoder;
  }

  public static boolean ChannelListAlignParentLeft() {
    return mChannelListAlignParentLeft;
  }

  public static boolean ShowSettingButton() {
    return mShowSettingButton;
  }

  public static boolean CarMode() {
    return mCarMode;
  }

  public static int getLCNFormat() {
    return mLCNFormat;
  }

  /**
   * Reads the stream line by line and applies each Key=value line to the static fields; the
   * context is checked for null but not otherwise used. Fields not named in the stream keep their
   * current values, so repeated calls layer sources on top of each other. Numbers and strings are
   * replaced by the latest line. Apart from TunerMode and the factory testing check, a flag is
   * only ever moved away from its default, so a later source cannot switch it back.
   */
  public void loadSettings(Context context, InputStream isConfigFile) {
    if (context != null && isConfigFile != null) {
      int nPos;
      BufferedReader br = null;
      String strSignalStatus = "SignalStatus";
      String strShowTunerInitialFailedMessage = "TunerInitialFailedMessage";
      String strDisableRecordButton = "DisableRecordButton";
      String strExtraAboutInfo = "ExtraAboutInfo";
      String strDefaultRegion = "DefaultRegion";
      String strTunerName = "TunerName";
      String strDisableGallery = "DisableGallery";
      String strAudioStreamType = "AudioStreamType";
      String strDisableSubtitle = "DisableSubtitle";
      String strCountryList = "Countries";
      String strLibPath = "LibPath";
      String strSpecialScreenOff = "SpecialScreenOff";
      String strShowSubtitleSetting = "ShowSubtitleSetting";
      String strDisplayMode = "DisplayMode";
      String strShowNoSignal = "ShowNoSignal";
      String strFileTuner = "FileTuner";
      String strEnableChannelInfo = "EnableChannelInfo";
      String strEnableFactoryTestingMode = "EnableFactoryTestingMode";
      String strStandard = "Standard";
      String strUseLcnDisplayForATSC = "UseLcnDisplayForATSC";
      String strEnableManualScan = "EnableManualScan";
      String strShowSplashWindow = "ShowSplashWindow";
      String strShowVideoDecoderOption = "ShowVideoDecoderOption";
      String strTunerMode = "TunerMode";
      String strMixedDVBT2Mode = "MixedDVBT2Mode";
      String strIsRecordToMP4 = "IsRecordToMP4";
      String strDefaultVideoDecoderMode = "DefaultVideoDecoderMode";
      String strDisableParental = "DisableParental";
      String strDisableCHSort = "DisableCHSort";
      String strDisableAudioTrack = "DisableAudioTrack";
      String strDisableAboutInfo = "DisableAboutInfo";
      String strDisableNowBtn = "DisableNowBtn";
      String strBackgroundPlayback = "BackgroundPlayback";
      String strDisableRecordForISDBT = "DisableRecordForISDBT";
      String strLocalFileMode = "LocalFileMode";
      String strTunerBattery = "TunerBattery";
      String strDisplayBattery = "DisplayBattery";
      String strShowSignalView = "ShowSignalView";
      String strFilter1080 = "Filter1080";
      String strEnableGinga = "EnableGinga";
      String strHideRecordDirectory = "HideRecordDirectory";
      String strShowRestoreInTabPage = "ShowRestoreInTabPage";
      String strUseNewSortChannelPage = "UseNewSortChannelPage";
      String strEnableFavorite = "EnableFavorite";
      String strShowInsertTunerActivity = "ShowInsertTunerActivity";
      String strAutoSwitchToSoftDecoder = "AutoSwitchToSoftDecoder";
      String strChannelListAlignParentLeft = "ChannelListAlignParentLeft";
      String strShowSettingButton = "ShowSettingButton";
      String strCarMode = "CarMode";
      String strLCNFormat = "LCNFormat";
      try {
        // Decodes with the platform default charset. The reader wraps the caller's stream and is
        // closed at the end of this method.
        br = new BufferedReader(new InputStreamReader(isConfigFile));
        String strLine;
        String strTmp;
        while ((strLine = br.readLine()) != null) {
          try {
          // Skips blank and one-character lines; the length check also guarantees that the
          // two-character prefix read below exists.
          if (strLine.equals("") || strLine.length() < 2) {
            continue;
          }

          strTmp = strLine.substring(0, 2);
          // Lines starting with !> are comments.
          if (strTmp.equals("!>")) {
            continue;
          }

          // nPos is the index just past the first '='. With no '=' indexOf gives -1, nPos becomes
          // 0 and the line is ignored. For AudioStreamType=1 the '=' sits at index 15, so nPos is
          // 16 and the value is 1. The value text is not trimmed.
          nPos = (strLine.indexOf("=")) + 1;
          if (nPos <= 0) {
            continue;
          }

          // Keys are matched with indexOf over the whole line, value included, and the first
          // branch that matches wins. The order of this chain therefore decides the outcome when a
          // line holds more than one key name. Yes-type values also use indexOf, so any value
          // containing yes turns the flag on.
          if (strLine.indexOf(strSignalStatus) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mShowSignalStatusWindow = true;
            }
          } else if (strLine.indexOf(strShowTunerInitialFailedMessage) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mShowTunerInitialFailedMessage = true;
            }
          } else if (strLine.indexOf(strDisableRecordButton) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mDisableRecordButton = true;
            }
          } else if (strLine.indexOf(strExtraAboutInfo) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mShowExtraAboutInfo = true;
            }
          } else if (strLine.indexOf(strDefaultRegion) >= 0) {
            strTmp = strLine.substring(nPos);
            // The value auto keeps whatever region is already held, either the field default or a
            // value set by an earlier source.
            if (strTmp != null && !strTmp.equals("auto")) {
              mDefaultRegion = strTmp;
            }
          } else if (strLine.indexOf(strTunerName) >= 0) {
            // The whole text after the first '=' becomes the name, including any further '=' signs
            // or trailing spaces.
            strTmp = strLine.substring(nPos);
            if (strTmp != null) {
              mTunerName = strTmp;
            }
          } else if (strLine.indexOf(strDisableGallery) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mDisableGallery = true;
            }
          } else if (strLine.indexOf(strAudioStreamType) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null) {
              // Integer.valueOf throws NumberFormatException on text such as a 1 followed by a
              // space. The per-line catch then leaves the field unchanged and reading goes on with
              // the next line.
              mAudioStreamType = Integer.valueOf(strTmp);
            }
          } else if (strLine.indexOf(strDisableSubtitle) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mDisableSubtitle = true;
            }
          } else if (strLine.indexOf(strCountryList) >= 0) {
            strTmp = strLine.substring(nPos);
            // The value all leaves any earlier list in place. Any other value replaces it: for
            // example, DE,FR becomes a new list [DE, FR].
            if (strTmp != null && !strTmp.equals("all")) {
              String[] strList = strTmp.split(",");
              int nCount = strList.length;
              if (nCount > 0) {
                // split returns at least one element, so every value other than all creates a new
                // list.
                mCountryList = new ArrayList<String>();
              }

              for (int i = 0; i < nCount; i++) {
                mCountryList.add(strList[i]);
              }
            }
          } else if (strLine.indexOf(strLibPath) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null) {
              // Stored here but applied only the next time getLibraryPath is called.
              mLibPathIndex = Integer.valueOf(strTmp);
            }
          } else if (strLine.indexOf(strSpecialScreenOff) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mSpecialScreenOff = true;
            }
          } else if (strLine.indexOf(strShowSubtitleSetting) >= 0) {
            strTmp = strLine.substring(nPos);
            // This flag starts true and can only be cleared, by a value containing no.
            if (strTmp != null && strTmp.indexOf("no") >= 0) {
              mShowSubtitleSetting = false;
            }
          } else if (strLine.indexOf(strDisplayMode) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null) {
              mDisplayMode = Integer.valueOf(strTmp);
            }
          } else if (strLine.indexOf(strShowNoSignal) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mShowNoSignalWindow = true;
            }
          } else if (strLine.indexOf(strFileTuner) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mFileTunerMode = true;
            }
          } else if (strLine.indexOf(strEnableChannelInfo) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mEnableChannelInfo = true;
            }
          } else if (strLine.indexOf(strEnableFactoryTestingMode) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mEnableFactoryTestingMode = true;
              // The flag is set before the call because loadFactoryTestingModeData does nothing
              // unless it is already true. If that method returns false or throws IOException, the
              // flag is dropped again.
              try {
                if (!loadFactoryTestingModeData()) {
                  mEnableFactoryTestingMode = false;
                }
              } catch (IOException e) {
                mEnableFactoryTestingMode = false;
              }
            }
          } else if (strLine.indexOf(strStandard) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null) {
              mStandard = Integer.valueOf(strTmp);
            }
          } else if (strLine.indexOf(strUseLcnDisplayForATSC) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mUseLcnDisplayForATSC = true;
            }
          } else if (strLine.indexOf(strEnableManualScan) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mEnableManualScan = true;
            }
          } else if (strLine.indexOf(strShowSplashWindow) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mShowSplashWindow = true;
            }
          } else if (strLine.indexOf(strShowVideoDecoderOption) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mShowVideoDecoderOption = true;
            }
          } else if (strLine.indexOf(strTunerMode) >= 0) {
            // 0: device tuner(default), 1: USB tuner, 2: Wifi tuner
            strTmp = strLine.substring(nPos);
            if (strTmp != null) {
              // 1 sets only mUSBTuner and 2 sets only mWifiTuner, leaving the other flag as an
              // earlier source left it; any other number clears both. A bad number throws on the
              // first parse, so neither flag changes.
              if (Integer.valueOf(strTmp) == 1) {
                mUSBTuner = true;
              } else if (Integer.valueOf(strTmp) == 2) {
                mWifiTuner = true;
              } else {
                mUSBTuner = false;
                mWifiTuner = false;
              }
            }
          } else if (strLine.indexOf(strMixedDVBT2Mode) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mMixedDVBT2Mode = true;
            }
          } else if (strLine.indexOf(strIsRecordToMP4) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null && strTmp.indexOf("yes") >= 0) {
              mIsRecordToMP4 = true;
            }
          } else if (strLine.indexOf(strDefaultVideoDecoderMode) >= 0) {
            // 0: auto(default), 1: hardware, 2: software
            strTmp = strLine.substring(nPos);
            if (strTmp != null) {
              // Stored as given; a 0 here is resolved later by DefaultVideoDecoderMode.
              mDefaultVideoDecoderMode = Integer.valueOf(strTmp);
            }
          } else if (strLine.indexOf(strDisableParental) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mDisableParental = true;
            }
          } else if (strLine.indexOf(strDisableCHSort) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mDisableCHSort = true;
            }
          } else if (strLine.indexOf(strDisableAudioTrack) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mDisableAudioTrack = true;
            }
          } else if (strLine.indexOf(strDisableAboutInfo) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mDisableAboutInfo = true;
            }
          } else if (strLine.indexOf(strDisableNowBtn) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mDisableNowBtn = true;
            }
          } else if (strLine.indexOf(strBackgroundPlayback) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mEnableBackgroundPlayback = true;
            }
          } else if (strLine.indexOf(strDisableRecordForISDBT) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mDisableRecordForISDBT = true;
            }
          } else if (strLine.indexOf(strLocalFileMode) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mLocalFileMode = true;
            }
          } else if (strLine.indexOf(strTunerBattery) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mTunerBattery = true;
            }
          } else if (strLine.indexOf(strDisplayBattery) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null) {
              // Any number other than DISPLAY_TUNER_BATTERY, out-of-range values included, falls
              // back to DISPLAY_HOST_BATTERY.
              mDisplayBattery = Integer.valueOf(strTmp);
              // 1: systemBattery (default)  2: tunerBattery
              if (DataContainer.DISPLAY_TUNER_BATTERY != mDisplayBattery) {
                mDisplayBattery = DataContainer.DISPLAY_HOST_BATTERY;
              }
            }
          } else if (strLine.indexOf(strShowSignalView) >= 0) {
            strTmp = strLine.substring(nPos);
            // ShowSignalView, ShowInsertTunerActivity and ShowSettingButton all start true and,
            // like ShowSubtitleSetting, are only cleared by a value containing no.
            if (strTmp.indexOf("no") >= 0) {
              mShowSignalView = false;
            }
          } else if (strLine.indexOf(strFilter1080) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mFilter1080 = true;
            }
          } else if (strLine.indexOf(strEnableGinga) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mEnableGinga = true;
            }
          } else if (strLine.indexOf(strHideRecordDirectory) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mHideRecordDirectory = true;
            }
          } else if (strLine.indexOf(strShowRestoreInTabPage) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mShowRestoreInTabPage = true;
            }
          } else if (strLine.indexOf(strUseNewSortChannelPage) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mUseNewSortChannelPage = true;
            }
          } else if (strLine.indexOf(strEnableFavorite) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mEnableFavorite = true;
            }
          } else if (strLine.indexOf(strShowInsertTunerActivity) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("no") >= 0) {
              mShowInsertTunerActivity = false;
            }
          } else if (strLine.indexOf(strAutoSwitchToSoftDecoder) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mAutoSwitchToSoftDecoder = true;
            }
          } else if (strLine.indexOf(strChannelListAlignParentLeft) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mChannelListAlignParentLeft = true;
            }
          } else if (strLine.indexOf(strShowSettingButton) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("no") >= 0) {
              mShowSettingButton = false;
            }
          } else if (strLine.indexOf(strCarMode) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp.indexOf("yes") >= 0) {
              mCarMode = true;
            }
          } else if (strLine.indexOf(strLCNFormat) >= 0) {
            strTmp = strLine.substring(nPos);
            if (strTmp != null) {
              mLCNFormat = Integer.valueOf(strTmp);
            }
          }
          } catch (NumberFormatException e) {
            // a value that is no number: only its own line is skipped
            e.printStackTrace();
          }
        }

        // Runs after the whole stream, so the relative order of the TunerBattery and
        // DisplayBattery lines does not matter, and it sees mTunerBattery as left by earlier
        // sources too. An IOException while reading jumps past this check.
        if (!mTunerBattery) {
          mDisplayBattery = DataContainer.DISPLAY_HOST_BATTERY;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      // Logs most fields after every call, including calls where reading stopped on an error.
      Log.i(TAG, "Load setting =======================>");
      Log.i(TAG, "mShowSignalStatusWindow: " + mShowSignalStatusWindow);
      Log.i(TAG, "mShowTunerInitialFailedMessage: " + mShowTunerInitialFailedMessage);
      Log.i(TAG, "mDisableRecordButton: " + mDisableRecordButton);
      Log.i(TAG, "mShowExtraAboutInfo: " + mShowExtraAboutInfo);
      Log.i(TAG, "mDefaultRegion: " + mDefaultRegion);
      Log.i(TAG, "mTunerName: " + mTunerName);
      Log.i(TAG, "mDisableGallery: " + mDisableGallery);
      Log.i(TAG, "mAudioStreamType: " + mAudioStreamType);
      Log.i(TAG, "mDisableSubtitle: " + mDisableSubtitle);
      if (mCountryList != null) {
        Log.i(TAG, "mCountryList: " + mCountryList);
      } else {
        Log.i(TAG, "mCountryList: all");
      }
      Log.i(TAG, "mSpecialScreenOff: " + mSpecialScreenOff);
      Log.i(TAG, "mLibPathIndex: " + mLibPathIndex);
      Log.i(TAG, "mShowSubtitleSetting: " + mShowSubtitleSetting);
      Log.i(TAG, "mDisplayMode: " + mDisplayMode);
      Log.i(TAG, "mShowNoSignalWindow: " + mShowNoSignalWindow);
      Log.i(TAG, "mChannelInfo: " + mEnableChannelInfo);
      Log.i(TAG, "mEnableFactoryTestingMode: " + mEnableFactoryTestingMode);
      Log.i(TAG, "mTunerBattery: " + mTunerBattery);
      Log.i(TAG, "mDisplayBattery: " + mDisplayBattery);
      Log.i(TAG, "mFilter1080: " + mFilter1080);
      Log.i(TAG, "Enable Ginga: " + mEnableGinga);
      Log.i(TAG, "HideRecordDirectory: " + mHideRecordDirectory);
      Log.i(TAG, "ShowRestoreInTabPage: " + mShowRestoreInTabPage);
      Log.i(TAG, "UseNewSortChannelPage: " + mUseNewSortChannelPage);
      Log.i(TAG, "EnableFavorite: " + mEnableFavorite);
      Log.i(TAG, "ShowInsertTunerActivity: " + mShowInsertTunerActivity);
      Log.i(TAG, "AutoSwitchToSoftDecoder: " + mAutoSwitchToSoftDecoder);
      Log.i(TAG, "ChannelListAlignParentLeft: " + mChannelListAlignParentLeft);
      Log.i(TAG, "ShowSettingButton: " + mShowSettingButton);
      Log.i(TAG, "CarMode: " + mCarMode);
      Log.i(TAG, "LCNFormat: " + mLCNFormat);
      Log.i(TAG, "Load setting <=======================");

      // Closing the reader also closes the caller's stream.
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Reads only the first line of /sdcard/ci_ft.cfg and returns true when that line yields a
   * complete FactoryTestingModeData. It does nothing and returns false unless
   * mEnableFactoryTestingMode is already true. It throws IOException only when opening or reading
   * the file fails, and loadSettings treats that as a failure.
   */
  private boolean loadFactoryTestingModeData() throws IOException {
    boolean result = false;

    if (mEnableFactoryTestingMode) {
      File dataFile = new File("/sdcard/ci_ft.cfg");
      if (dataFile.exists() && dataFile.isFile()) {
        FileInputStream in = new FileInputStream(dataFile);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String strLine;
        try {
          strLine = br.readLine();
        } finally {
          br.close(); // closes in as well
        }
        // An empty file gives a null line; the earlier data is then kept and the method returns
        // false.
        if (strLine != null) {
          mFactoryTestingModeData = null; // no data from an earlier load stands for this line
          String[] data = strLine.split(",");
          // Exactly four comma-separated fields are required. Any other count leaves the data null
          // and the result false.
          if (data.length == 4) {
            // Each value is fetched by its name from the field array through
            // DataContainer.parseString. A null result leaves the start or end frequency at 0 and
            // gives band width and duration the defaults below.
            String strFreqStart = DataContainer.parseString(data, "FreqStart");
            String strFreqEnd = DataContainer.parseString(data, "FreqEnd");
            String strBand = DataContainer.parseString(data, "BandWidth");
            String strDuration = DataContainer.parseString(data, "Duration");

            mFactoryTestingModeData = new FactoryTestingModeData();
            try {
              if (strFreqStart != null) {
                mFactoryTestingModeData.nStartFreq = Integer.valueOf(strFreqStart);
              }

              if (strFreqEnd != null) {
                mFactoryTestingModeData.nEndFreq = Integer.valueOf(strFreqEnd);
              }

              if (strBand != null) {
                mFactoryTestingModeData.nBandWidth = Integer.valueOf(strBand);
              } else {
                mFactoryTestingModeData.nBandWidth = 8000; // default band width
                                                           // to 8M.
              }

              if (strDuration != null) {
                mFactoryTestingModeData.nDuration = Integer.valueOf(strDuration);
              } else {
                mFactoryTestingModeData.nDuration = 15000; // every frequency
                                                           // play
                // 15s by default.
              }
            } catch (NumberFormatException e) {
              // One unparsable number discards the whole record, so no partly filled data
              // survives.
              mFactoryTestingModeData = null;
            }
          }

          if (mFactoryTestingModeData != null) {
            Log.i(TAG, "Start Freqency: " + mFactoryTestingModeData.nStartFreq);
            Log.i(TAG, "End Freqency: " + mFactoryTestingModeData.nEndFreq);
            Log.i(TAG, "BandWidth: " + mFactoryTestingModeData.nBandWidth);
            Log.i(TAG, "Duration: " + mFactoryTestingModeData.nDuration);
            // True only when the holder survived parsing.
            result = true;
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns null when no valid factory data has been loaded or set. The holder is shared, not
   * copied.
   */
  public static FactoryTestingModeData getFactoryTestingModeData() {
    return mFactoryTestingModeData;
  }

  /**
   * Sets factory data from strings and turns factory testing on when every given value parses. The
   * existing holder is reused, so a null start or end keeps the previous frequency (0 for a fresh
   * holder), while a null band width or duration resets it to its default. If any non-null value
   * fails to parse, the holder becomes null and mEnableFactoryTestingMode keeps its earlier value.
   */
  public static void setFactoryTestingModeData(String strStartFreqInKHz, String strEndFreqInKHz,
      String strBwInKHz, String strPlayDurationInMs) {

    if (mFactoryTestingModeData == null) {
      mFactoryTestingModeData = new FactoryTestingModeData();
    }

    try {
      if (strStartFreqInKHz != null) {
        mFactoryTestingModeData.nStartFreq = Integer.valueOf(strStartFreqInKHz);
      }

      if (strEndFreqInKHz != null) {
        mFactoryTestingModeData.nEndFreq = Integer.valueOf(strEndFreqInKHz);
      }

      if (strBwInKHz != null) {
        mFactoryTestingModeData.nBandWidth = Integer.valueOf(strBwInKHz);
      } else {
        mFactoryTestingModeData.nBandWidth = 8000; // default band width to 8M.
      }

      if (strPlayDurationInMs != null) {
        mFactoryTestingModeData.nDuration = Integer.valueOf(strPlayDurationInMs);
      } else {
        mFactoryTestingModeData.nDuration = 15000; // every frequency play 15s
                                                   // by default.
      }

      Log.i(TAG, "========= factory testing =========");
      Log.i(TAG, "start freq: " + mFactoryTestingModeData.nStartFreq + " kHz");
      Log.i(TAG, "end freq: " + mFactoryTestingModeData.nEndFreq + " kHz");
      Log.i(TAG, "bandWidth: " + mFactoryTestingModeData.nBandWidth + " kHz");
      Log.i(TAG, "play duration: " + mFactoryTestingModeData.nDuration + " ms");
      Log.i(TAG, "===================================");
      // Reached only when every value parsed, because a NumberFormatException jumps straight to
      // the catch.
      mEnableFactoryTestingMode = true;

    } catch (NumberFormatException e) {
      mFactoryTestingModeData = null;
    }
  }

  /**
   * Plain holder handed out by reference through getFactoryTestingModeData, so a caller's changes
   * to it are seen by every later reader. Frequencies and band width are logged in kHz and
   * duration in ms.
   */
  public static class FactoryTestingModeData {
    public int nStartFreq;
    public int nEndFreq;
    public int nBandWidth;
    public int nDuration;
  }

  /**
   * Loads the three sources in a fixed order: asset ccf, then cicfg in the library directory, then
   * /sdcard/cicfg. Each loadSettings call only overlays what it finds, so a later source wins for
   * numbers and strings. The folder of the second file depends on any LibPath value the asset set.
   * A missing or unreadable source is skipped and the next one still loads.
   */
  public void loadCustomerSettings(Context context) {
    InputStream isInternalCfg = null;
    try {
      // The asset is opened before the null check below, so this step needs a non-null context.
      isInternalCfg = context.getResources().getAssets().open("ccf");
      loadSettings(context, isInternalCfg);
      isInternalCfg.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (context != null) {
      // load external configure
      String strExternalCfg = getLibraryPath(context);
      File fExternalCfg = new File(strExternalCfg, "cicfg");
      InputStream isExternalCfg = null;
      // The file is read only if it exists. Open failures are printed and close failures are
      // ignored; neither stops the sdcard source from loading.
      if (fExternalCfg != null && fExternalCfg.exists()) {
        Log.i(TAG, "found external configure ---");

        try {
          isExternalCfg = new FileInputStream(fExternalCfg);
          loadSettings(context, isExternalCfg);
          isExternalCfg.close();
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
        }
      }

      // load external configure in sdcard
      String strExternalCfgInSdcard = "/sdcard/";
      File fExternalCfgInSdcard = new File(strExternalCfgInSdcard, "cicfg");
      InputStream isExternalCfgInSdcard = null;
      if (fExternalCfgInSdcard != null && fExternalCfgInSdcard.exists()) {
        Log.i(TAG, "found external configure in sdcard ---");
        // Shown each time this method finds the sdcard file, so the user sees that the override
        // file is in effect.
        Toast.makeText(context, "found external configure in sdcard", Toast.LENGTH_LONG).show();

        try {
          isExternalCfgInSdcard = new FileInputStream(fExternalCfgInSdcard);
          loadSettings(context, isExternalCfgInSdcard);
          isExternalCfgInSdcard.close();
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Does nothing; settings are loaded only by calling loadCustomerSettings or loadSettings
   * afterwards.
   */
  CustomerConfig(Context context) {
  }
}
