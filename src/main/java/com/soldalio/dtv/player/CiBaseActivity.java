/*
 * Base activity for the player screens: it binds to the shared data and session containers on
 * creation, registers with the application and acts as the listener for media-session callbacks.
 * Several callbacks only post messages to mHandlerMessage, so the service-update flow runs on the
 * thread that built the activity. That flow covers the progress dialog, a ten-second timeout, the
 * channel-database rebuild and the result dialog. Moves to and from the background are announced
 * by broadcast, paired through a static flag shared by every instance, so a stop in one screen
 * matches a resume in another. Exit, media start and stop, and signal notices also leave as
 * broadcasts rather than direct calls.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplSession;
import com.soldalio.usbtuner.Bridge;

import java.util.List;

public class CiBaseActivity extends Activity implements CiplContainer.CiplSessionItem.MediaPlaybackListener {

    /**
     * Holds the simple name of this base class, so log lines from subclasses share one tag; most
     * lines add getLocalClassName() or this to tell the screens apart.
     */
    private static String TAG = CiBaseActivity.class.getSimpleName();
    /**
     * Static, so shared by every instance: set when a stop finds the app no longer in the
     * foreground, and cleared by the next onResume of any instance, which then sends the resume
     * broadcast.
     */
    private static boolean mEnterBackground = false;
    /**
     * Static copy of the last isMemoryLost() result; only isMemoryLost() writes it.
     */
    private static boolean mMemoryLost = false;
    /**
     * Created on the first updating message and reused after that; it is dismissed on success, on
     * timeout and in onDestroy.
     */
    private ProgressDialog mUpdateProgressDlg = null;
    /**
     * The result dialog and its message view are built together on the first showTVUpdatedDialog
     * call; the view is kept so later calls only change its text.
     */
    private AlertDialog mAlertTVUpdatedDlg = null;
    private TextView mTVUpdatedMessage = null;
    /**
     * Set false when an update starts and true when it completes; the timeout message reads it to
     * decide whether the update failed.
     */
    private boolean mIsServiceUpdated = false;

    /**
     * Filled in onCreate from the shared containers and null until then; they are public, so code
     * outside this class can reach them.
     */
    public DataContainer mDataContainer = null;
    public Cipl mCiplMgr = null;
    public CiplSession mCiplSession = null;
    public CiplContainer mCiplContainer = null;

    /**
     * Broadcast action strings; this class sends enter background, resume from background, exit,
     * signal quality and service encryption, and the others are not sent here.
     */
    public static final String BROADACTION_PLAYCURRENTSERVICE = "com.soldalio.playcurrentservice";
    public static final String BROADACTION_ENTERBACKGROUND = "com.soldalio.enterbackground";
    public static final String BROADACTION_RESUMEFROMBACKGROUND = "com.soldalio.resumefrombackground";
    public static final String BROADACTION_EXIT = "com.soldalio.exitapp";
    public static final String BROADACTION_SHOW_VIDEO = "com.soldalio.action.showvideo";
    public static final String BROADACTION_SHOW_CHANNELLIST = "com.soldalio.action.showchannellist";
    public static final String BROADACTION_CHANNEL_UP = "com.soldalio.action.channelup";
    public static final String BROADACTION_CHANNEL_DOWN = "com.soldalio.action.channeldown";
    public static final String BROADACTION_CHANGE_CHANNEL = "com.soldalio.action.changechannel";
    public static final String BROADACTION_AUTO_SCAN = "com.soldalio.action.autoscan";
    public static final String BROADACTION_TURN_OFF_TV = "com.soldalio.action.TURN_OFF_TV";
    public final static String BROADACTION_NOTIFY_SIGNALQUALITY = "com.soldalio.notify.signalquality";
    public final static String BROADACTION_NOTIFY_SERVICE_ENCRYPT = "com.soldalio.notify.serviceencrypt";

    /**
     * Codes for mHandlerMessage: updating comes from onTVLockUpdating, updated from
     * onTVLockUpdated and onServiceResorting, timeout is posted by the updating case itself, and
     * the license check comes from onInitEnd.
     */
    private static final int PMSG_TVLIVING_UPDATING = 1;
    private static final int PMSG_TVLIVING_UPDATED = 2;
    private static final int PMSG_TVLIVING_UPDATE_TIMEOUT = 3;
    private static final int PMSG_TVLIVING_CHECK_LICENSE = 4;
    
    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * creates the activity; the callbacks below post here with zero delay to move their work onto
     * that thread.
     */
    private Handler mHandlerMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CSplitBlob serviceBlob;
            switch (msg.what) {
                case PMSG_TVLIVING_UPDATING:
                    // Reset first, so only an updated message that arrives after this point can
                    // turn the coming timeout into a no-op.
                    mIsServiceUpdated = false;
                    if (mUpdateProgressDlg == null) {
                        mUpdateProgressDlg = new ProgressDialog(CiBaseActivity.this);
                        mUpdateProgressDlg.setMessage(getResources().getString(R.string.str_services_updating));
                        // Not cancelable: the dialog stays up until success, timeout or onDestroy
                        // dismisses it.
                        mUpdateProgressDlg.setCancelable(false);
                    }
                    mUpdateProgressDlg.show();
                    Log.i(TAG, "send PMSG_TVLIVING_UPDATE_TIMEOUT, mIsServiceUpdated: " + mIsServiceUpdated);
                    // After 10 seconds (10 * 1000 ms) the timeout case runs. If no
                    // PMSG_TVLIVING_UPDATED has set the flag by then, it shows the failure dialog.
                    // The queued timeout is not removed on success, so it still fires and finds the
                    // flag already true; an earlier update's timeout is dropped here, so that it
                    // cannot end this update early.
                    mHandlerMessage.removeMessages(PMSG_TVLIVING_UPDATE_TIMEOUT);
                    mHandlerMessage.sendEmptyMessageDelayed(PMSG_TVLIVING_UPDATE_TIMEOUT, 10 * 1000);
                    break;
                case PMSG_TVLIVING_UPDATED:
                    mIsServiceUpdated = true;
                    // Drops any further queued updated messages, so an onTVLockUpdated and an
                    // onServiceResorting posted close together rebuild the list once rather than
                    // twice.
                    if (mHandlerMessage.hasMessages(PMSG_TVLIVING_UPDATED)) {
                        mHandlerMessage.removeMessages(PMSG_TVLIVING_UPDATED);
                    }
                    if (mUpdateProgressDlg != null) {
                    	mUpdateProgressDlg.dismiss();
                    }
                    // The order matters: the old channel database is dropped and the channel list
                    // reloaded, then the session is given the current cache path before storeScan
                    // runs.
                    mDataContainer.dropChDb();
                    mDataContainer.updateDataPctv(DataContainer.CH_LIST);
                    mCiplSession.setCachePath(mDataContainer.getTVCachePath());
                    mCiplSession.storeScan();
                    // The service table is only written to the log, as one block per row with one
                    // line per column item; a null blob skips the log but the success dialog is
                    // still shown.
                    serviceBlob = mCiplSession.show("service");
                    if (serviceBlob != null) {
                        int nChCnt = serviceBlob.getNumberRows();
                        Log.i(TAG, "service count is " + nChCnt);
                        for (int ch = 0; ch < nChCnt; ++ch) {
                            Log.i(TAG, "");
                            Log.i(TAG, "===============> ch: " + ch);
                            int nItemCnt = serviceBlob.getNumberCols(ch);
                            for (int i = 0; i < nItemCnt; ++i) {
                                Log.i(TAG, serviceBlob.getItem(ch, i));
                            }
                        }
                    }
                    showTVUpdatedDialog(true);
                    break;
                case PMSG_TVLIVING_UPDATE_TIMEOUT:
                    Log.i(TAG, "receive PMSG_TVLIVING_UPDATE_TIMEOUT, mIsServiceUpdated: " + mIsServiceUpdated);
                    // Failure path: no updated message has closed the progress dialog, so it is
                    // closed here before the failure text is shown.
                    if (!mIsServiceUpdated) {
                        Log.i(TAG, "service update is timeout");
                        if (mUpdateProgressDlg != null) {
                        	mUpdateProgressDlg.dismiss();
                        }
                        showTVUpdatedDialog(false);
                    }
                    break;
                case PMSG_TVLIVING_CHECK_LICENSE:
                    // Runs on the handler's thread, posted with zero delay by onInitEnd once the
                    // live tuner session has started successfully.
                    mCiplSession.execute("soldalio");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "==> onCreate(),   " + this);

        // Both containers come from static getters, with the default session name; the manager and
        // session fields are then taken from the session container.
        mDataContainer = DataContainer.getInstance(this);

        mCiplContainer = CiplContainer.getCiplContainerInstance(this,
                CiplContainer.mDefSessionStr);

        mCiplMgr = mCiplContainer.getCiplMgr();
        mCiplSession = mCiplContainer.getCiplSession();
        ((SysApplication) getApplication()).addActivity(this);
        if (mCiplContainer != null && mDataContainer != null) {
            CiplContainer.CiplSessionItem csItem = mCiplContainer.getSession(CiplContainer.mDefSessionStr);
            // The version listener is attached only when the configured tuner name equals
            // DataContainer's tuner-name constant, the default session exists and no host version
            // is stored in preferences yet.
            if (CustomerConfig.getTunerName().equals(DataContainer.mSianoTunerName) && csItem != null) {
                String strHostVersion = DataContainer.getSianoHostVersionInPref(this);
                if (strHostVersion.isEmpty()) {
                    csItem.setTunerVersionUpdateListener(mTunerVersionUpdateListener);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "==> onDestroy(),   " + getLocalClassName());
        ((SysApplication) getApplication()).removeActivity(this);
        // A service update still in progress ends with the activity: no timeout dialog follows.
        mHandlerMessage.removeMessages(PMSG_TVLIVING_UPDATE_TIMEOUT);
        // Closed before super.onDestroy so the dialog is not left attached to a window that is
        // going away.
        if (mUpdateProgressDlg != null) {
            mUpdateProgressDlg.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "==> onStop(),   " + getLocalClassName());
        // app enter background
        if (!isAppOnForeground()) {
            mEnterBackground = true;
            if (mCiplSession != null) {
                mCiplSession.storeScan();
            }
            Intent intent = new Intent(BROADACTION_ENTERBACKGROUND);
            sendBroadcast(intent);
            Log.i(TAG, "enter background, " + this.getLocalClassName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "==> onResume(),   " + this.getLocalClassName());
        // Consumes the static flag, so only the first activity to resume after a background stop
        // sends the resume broadcast.
        if (mEnterBackground) {
            mEnterBackground = false;
            Intent intent = new Intent(BROADACTION_RESUMEFROMBACKGROUND);
            sendBroadcast(intent);
            Log.i(TAG, "resume from background, " + this.getLocalClassName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "==> onPause(),   " + this.getLocalClassName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG,
                this.getLocalClassName()
                        + "=========================onConfigurationChanged!, orientation(PORTRAIT:1, LANDSCAPE:2): "
                        + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, this.getLocalClassName()
                + "=========================onWindowFocusChanged, hasFocus: "
                + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks for the running process whose name equals this package and treats it as foreground
     * when its importance is foreground or visible. A null list, no match or any other importance
     * returns false, and onStop then takes the app to be in the background.
     */
    protected boolean isAppOnForeground() {
        boolean onForeground = false;
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcessInfo = activityManager.getRunningAppProcesses();
        if (appProcessInfo == null) {
            Log.e(TAG, "appProcessInfo is null");
            return onForeground;
        }
        for (ActivityManager.RunningAppProcessInfo appPro : appProcessInfo) {
            if (appPro.processName.equals(packageName)) {
                // The process is running in the foreground. It is containing
                // activities that the user is currently interacting with
                Log.i(TAG, "appPro.importance: " + appPro.importance);
                if (appPro.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appPro.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    onForeground = true;
                    break;
                }
            }
        }
        return onForeground;
    }

    /**
     * Sends the pause command as a broadcast with a command extra; this activity does not check
     * whether any receiver acted on it.
     */
    protected void pauseMusic() {
        Intent intent = new Intent("com.android.music.musicservicecommand.pause");
        intent.putExtra("command", "pause");
        sendBroadcast(intent);
        Log.i(TAG, "send broadcast to pause other music");
    }

    /**
     * start the GA track
     */
    protected void sendTrackToGA() {
        Log.i(TAG, "sendTrackToGA");
        ((SysApplication) getApplication()).startGATrack();
    }
    
    /**
     * Memory counts as lost when the application reports that the main activity has not been
     * created; the result is also kept in the static field.
     */
    public boolean isMemoryLost() {
        boolean bMainActivityCreated = ((SysApplication) getApplication()).isMainActivityCreated();
        mMemoryLost = !bMainActivityCreated;
        Log.i(TAG, "mMemoryLost is " + mMemoryLost);
        return mMemoryLost;
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i(TAG, "OnTrimMemory, level: " + level);
        super.onTrimMemory(level);
    }

    /**
     * The question is cancelable, so back or an outside touch closes it like the decline button;
     * only confirm sends the exit broadcast.
     */
    public void showExitAppWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                CiBaseActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(R.string.str_dtv_exit_question);
        builder.setTitle(R.string.str_dtv_exit_title);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.str_dtv_exit_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        exitApplication();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.str_dtv_exit_decline,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // show the dialog
        mAlertDlg = builder.create();
        // Buttons exist only once the dialog is shown, so focus is set in onShow; with focus on
        // decline, a plain confirm key press keeps the app open.
        mAlertDlg.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                mAlertDlg.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
            }
        });
        mAlertDlg.show();
    }

    /**
     * Each call of showExitAppWindow replaces this reference with a new dialog.
     */
    private AlertDialog mAlertDlg = null;
    /**
     * Non-null while the license error dialog exists, which makes showIllegalUserDlg ignore repeat
     * calls; its OK handler sets it back to null.
     */
    AlertDialog mIllegalUsrDlg = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "=======CiBaseActivity========onKeyDown, keyCode:" + keyCode);

        switch (keyCode) {

            // The envelope key opens the exit question; every key, this one included, is still
            // passed on to the superclass.
            case KeyEvent.KEYCODE_ENVELOPE:

                showExitAppWindow();

                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * These listener callbacks do nothing here; a subclass can override them.
     */
    @Override
    public void onPlaybackEnd() {
    }
    
    @Override
    public void onVideoSizeChanged(int width, int height) {
    }
    
    @Override
    public void onInitEnd(String sessionName, int result) {
        Log.i(TAG, "CiBaseActivity::onInitEnd --- " + String.format("[%s] 0x%x", sessionName, result));
        // Only a zero result for the live tuner session starts tracking and queues the license
        // check; for example "[live] 0x0" goes ahead, while any other session or a non-zero result
        // is only logged.
        if (result ==  0
                && mCiplContainer.isLivingTuner(sessionName)) {
            // start the GA track
            sendTrackToGA();
            // check license
            mHandlerMessage.sendEmptyMessageDelayed(PMSG_TVLIVING_CHECK_LICENSE, 0);
        }
    }
   
    @Override
    public void onDeinitEnd(String sessionName, int result) {
        Log.i(TAG, String.format("onDeinitEnd --- [%s] 0x%x", sessionName ,result));
         // After the live tuner session closes, a USB tuner still marked attached on the bridge is
         // set detached, so the bridge state matches the closed session.
         if (mCiplContainer.isLivingTuner(sessionName)) {
            // update the usb tuner attach status
            if (CustomerConfig.USBTuner() && Bridge.getBridge().IsAttached()) {
                 Bridge.getBridge().SetDetach();
            }
        }
    }

    @Override
    public void onGetStreamingTime() {
    }

    @Override
    public void onSignalChanged(String sigStrength) {
    }

    @Override
    public void onExtraSignalStatusUpdate(String strStatus) {
    }
    
    @Override
    public void onSignalReport(String strength, String quality) {

    }
    
    @Override
    public void onTunerOperationTimeout() {
    }
    
    @Override
    public void onTVLockUpdating() {
        Log.i(TAG, "onTVLockUpdating: " + this);
        // Only posts a message, so the progress dialog and timeout are handled on the handler's
        // thread.
        mHandlerMessage.sendEmptyMessageDelayed(PMSG_TVLIVING_UPDATING, 0);
    }
    
    @Override
    public void onTVLockUpdated() {
        Log.i(TAG, "onTVLockUpdated: " + this);
        mHandlerMessage.sendEmptyMessageDelayed(PMSG_TVLIVING_UPDATED, 0);
    }
    
    @Override
    public void onServiceInfoUpdated() {
        Log.i(TAG, "onServiceInfoUpdated: " + this);
    }

    @Override
    public void onServiceUpdate() {
        Log.i(TAG, "onServiceUpdate: " + this);
    }

    @Override
    public void onServiceResorting() {
        Log.i(TAG, "onServiceResorting: " + this);
        // Resorting is handled as a completed update: it also rebuilds the channel list and shows
        // the success dialog.
        mHandlerMessage.sendEmptyMessageDelayed(PMSG_TVLIVING_UPDATED, 0);
    }

    @Override
    public void onBatteryStatusChanged(CBatteryStatus batteryStatus) {
        Log.i(TAG, "onBatteryStatusChanged(" + this + ") capacity: " + batteryStatus.getCapacity()
                + ", bCharging: " + batteryStatus.getCharging());
    }
    
    @Override
    public void onVideoInfoReady() {
        Log.i(TAG, "onVideoInfoReady" + this);
    }

    @Override
    public void onAudioInfoReady() {
        Log.i(TAG, "onAudioInfoReady" + this);
     }
    
    @Override
    public void onFirstVideoFrame() {
        Log.i(TAG, "onFirstVideoFrame" + this);
    }
    
    @Override
    public void onFirstAudioFrame() {
        Log.i(TAG, "onFirstAudioFrame" + this);
    }

    @Override
    public void onLicenseFailed(String sessionName, int error, String description) {
        // The error code and description are not shown; the user always sees the same resource
        // message, and no title is set on the dialog.
        showIllegalUserDlg("", DataContainer.getResString(this,
                R.string.str_license_errinfo2));

    }
    
    /**
     * show err string on screen; confirming it exits the app
     * 
     * @param title
     * @param info
     */
    public void showIllegalUserDlg(String title, String info) {
        if (mIllegalUsrDlg == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    CiBaseActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            builder.setMessage(info);
            String strOK = DataContainer.getResString(CiBaseActivity.this,
                    R.string.str_ok);
            // Not cancelable, so OK, which sends the exit broadcast, is the only way to close it.
            builder.setCancelable(false);
            builder.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    exitApplication();
                    dialog.dismiss();
                    mIllegalUsrDlg = null;
                }
            });

            // show the dialog
            mIllegalUsrDlg = builder.create();
            mIllegalUsrDlg.show();
        }

    }
 
    private void showTVUpdatedDialog(boolean bSuccess) {
        // Built once, on the first call, and reused; each call sets its own success or failure text.
        if (mAlertTVUpdatedDlg == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CiBaseActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            TextView tvMessage = new TextView(builder.getContext());
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvMessage.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            builder.setView(tvMessage);
            builder.setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    onTVUpdated();
                }
            });
            mAlertTVUpdatedDlg = builder.create();
            mTVUpdatedMessage = tvMessage;
        }
        String strMessage = "";
        // The same dialog shows either result, and its OK button calls onTVUpdated in both cases.
        if(bSuccess){
            strMessage += getResources().getString(R.string.str_services_updated);
        }else{
            strMessage += getResources().getString(R.string.str_services_update_failed);
        }
        mTVUpdatedMessage.setText(strMessage);
        mAlertTVUpdatedDlg.show();
        
        // The button is looked up only after show(), since it does not exist before; the null
        // check covers a dialog without a positive button.
        Button positiveBtn = mAlertTVUpdatedDlg.getButton(AlertDialog.BUTTON_POSITIVE);
        if(positiveBtn != null){
            positiveBtn.setTextColor(Color.rgb(51, 181, 229));
        }
    }
      
    /**
     * Called from the result dialog's OK after either outcome; it does nothing here, and a
     * subclass can override it.
     */
    public void onTVUpdated() {
    }
    
    /**
     * Forwards a reported tuner version to DataContainer with this activity as the context;
     * onCreate attaches it only under the conditions checked there.
     */
    CiplContainer.CiplSessionItem.TunerVersionUpdateListener mTunerVersionUpdateListener = new CiplContainer.CiplSessionItem.TunerVersionUpdateListener() {
        @Override
        public void onTunerVersionUpdate(String strTunerVersion) {
            if (mDataContainer != null) {
                mDataContainer.tunerVersionUpdated(CiBaseActivity.this,
                        strTunerVersion);
            }
        }
    };
    
    private PopupWindow mMaskPopup = null;
    /**
     * Replaces any current mask by dismissing the old popup first. A full-screen popup from
     * mask_popup is then shown at the top-left; since it is not focusable, key events still reach
     * the activity.
     */
    public void showPopup() {
        dismissPopup();
        RelativeLayout maskLayout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mask_popup, null);
        mMaskPopup = new PopupWindow(maskLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMaskPopup.setFocusable(false);
        mMaskPopup.showAtLocation(maskLayout, Gravity.NO_GRAVITY, 0, 0);
        
        // Padding is adjusted after the popup is shown, and update() then applies the change to
        // the showing window.
        DataContainer.adjustPopupWindowPadding(this, mMaskPopup);
        
        mMaskPopup.update();
    }
    
    public void dismissPopup() {
        if (mMaskPopup != null) {
            mMaskPopup.dismiss();
            mMaskPopup = null;
        }
    }
    
    /**
     * Start and stop are only announced by broadcast; this class does not act on them.
     */
    public void notifyMediaPlayStart() {
        Intent intent = new Intent("com.soldalio.mediaplay.start");
        sendBroadcast(intent);
    }

    public void notifyMediaPlayStop() {
        Intent intent = new Intent("com.soldalio.mediaplay.stop");
        sendBroadcast(intent);
    }

    /**
     * Does not finish this activity itself; closing is left to the receivers of the broadcast.
     */
    public void exitApplication() {
        Intent intent = new Intent(BROADACTION_EXIT);
        sendBroadcast(intent);
    }

    /**
     * The quality value travels as the int extra named quality.
     */
    public void notifyDTVSignalQuality(int quality) {
        Intent intent = new Intent(BROADACTION_NOTIFY_SIGNALQUALITY);
        intent.putExtra("quality", quality);
        sendBroadcast(intent);
    }

    public void notifyDTVServiceEncrypt() {
        Intent intent = new Intent(BROADACTION_NOTIFY_SERVICE_ENCRYPT);
        sendBroadcast(intent);
    }
}
