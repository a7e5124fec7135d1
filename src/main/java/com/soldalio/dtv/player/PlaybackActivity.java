package com.soldalio.dtv.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplSession;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen playback of a live channel (extras isLive true and servicePosition, a position in
 * the channel list) or of a recorded file (isLive false and file_path). The video goes to the
 * SurfaceView; PlaybackControl is the control popup over it.
 */
public class PlaybackActivity extends CiBaseActivity implements SurfaceHolder.Callback,
        CiplContainer.CiplSessionItem.MPLSubtitleListener,
        CiplContainer.CiplSessionItem.TVCSubtitleListener,
        CiplContainer.CiplSessionItem.TVCParentalListener {

    private static final String TAG = PlaybackActivity.class.getSimpleName();

    /**
     * Ids of the messages mHandler receives, one per kind of engine event.
     */
    private static final int PMSG_SIGNAL_LEVEL = 1;
    private static final int PMSG_SIGNAL_STATUS = 2;
    private static final int PMSG_TUNER_BATTERY = 3;
    private static final int PMSG_PLAYBACK_END = 4;
    private static final int PMSG_SUBTITLE_TEXT = 5;
    private static final int PMSG_SUBTITLE_BITMAP = 6;
    private static final int PMSG_PARENTAL = 7;

    // setup menu text for video codec modes 0 (software), 1 and 2 (hardware)
    private static final int[] DECODER_TEXT = {
            R.string.str_decoder_sw,
            R.string.str_decoder_hw1,
            R.string.str_decoder_hw2,
    };

    private PlaybackControl mPlaybackCtrl = null;
    private ServiceInformationPop mServiceInfoPop = null;
    /**
     * The live session (sessionA) or, for a file, the record session, which exists only between
     * createRecordSession in onCreate and destoryRecordSession in onDestroy.
     */
    private CiplSession mSession = null;
    /**
     * Listener item for the same session as mSession; listeners are attached only while the
     * activity is resumed.
     */
    private CiplContainer.CiplSessionItem mSessionItem = null;
    private boolean mIsLive = true;
    /**
     * File playback only: true from a pause press to the next press.
     */
    private boolean mIsPaused = false;

    // live only: the channel list and the position played in it
    private ArrayList<DataContainer.ChannelInfo> mChannelList = null;
    private ChannelListAdapter mChannelAdapter = null;
    private DataContainer.ChannelInfo mChannel = null;
    /**
     * Position in mChannelList of the channel playing; kept when the list is reloaded.
     */
    private int mPos = 0;

    /**
     * Engine events arrive on the engine's thread; they are handed to the main thread here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PMSG_SIGNAL_LEVEL:
                    mPlaybackCtrl.setLivingSignal(msg.arg1);
                    break;
                case PMSG_SIGNAL_STATUS:
                    ((TextView) findViewById(R.id.signal_status_text)).setText((String) msg.obj);
                    break;
                case PMSG_TUNER_BATTERY:
                    mPlaybackCtrl.setBatteryDisplay((CBatteryStatus) msg.obj, DataContainer.DISPLAY_TUNER_BATTERY);
                    break;
                case PMSG_PLAYBACK_END:
                    finish();
                    break;
                case PMSG_SUBTITLE_TEXT:
                    ((TextView) findViewById(R.id.subtitle_mpl)).setText((String) msg.obj);
                    break;
                case PMSG_SUBTITLE_BITMAP:
                    // A null bitmap clears the subtitle.
                    ImageView iv = (ImageView) findViewById(R.id.subtitle_tvc);
                    iv.setImageBitmap((Bitmap) msg.obj);
                    iv.setVisibility(msg.obj == null ? View.GONE : View.VISIBLE);
                    break;
                case PMSG_PARENTAL:
                    // arg1 is a View visibility, VISIBLE or GONE.
                    findViewById(R.id.osd_parental_blocked).setVisibility(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before the content is set.
        setContentView(R.layout.playback);
        ((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);

        Intent intent = getIntent();
        // An intent without isLive plays live.
        mIsLive = intent.getBooleanExtra("isLive", true);
        String filePath = intent.getStringExtra("file_path");
        Log.i(TAG, "onCreate, isLive: " + mIsLive + ", file: " + filePath);

        // PlaybackControl looks the file session up in its constructor, so it is created first.
        mSession = mIsLive ? mCiplSession : mCiplContainer.createRecordSession();
        // The session item follows the same live or file choice as mSession.
        mSessionItem = mCiplContainer.getSession(mIsLive ? CiplContainer.mDefSessionStr : CiplContainer.mSessionStr_Ex1);
        mPlaybackCtrl = new PlaybackControl(this, mIsLive);
        // Live, initControls loads the channel list that playChannel below plays from.
        initControls();

        // Set back to true in onDestroy; MainActivity offers the software decoder if it stays false.
        mDataContainer.setPlaybackActiviyExitStatus(this, false);
        // The decoder mode is set before a service is selected or a file opened.
        mSession.setValue("videocodecmode", mDataContainer.getVideoCodecMode(this));
        // PlaybackControl keeps the mute state in preferences only.
        mPlaybackCtrl.setMute(mPlaybackCtrl.getMuteStatus(), false);
        if (mIsLive) {
            // A position outside the list plays the first channel.
            playChannel(intent.getIntExtra("servicePosition", 0));
        } else if (mSession.openSource("file", "\"" + filePath + "\"").failed()) {
            Log.e(TAG, "cannot open " + filePath);
            // The return also skips posting the control popup.
            finish();
            return;
        } else {
            // Playback starts running, with mIsPaused false, so the button shows pause.
            mSession.play();
            mPlaybackCtrl.setChannelInfo(new File(filePath).getName(), null);
            mPlaybackCtrl.setImageButtonResource(PlaybackControl.C_BUTTON_REC_PLAY_PAUSE, R.drawable.btn_pause);
            mPlaybackCtrl.resetLocSbProgress();
        }

        // The popup takes its window token from this activity, so it is shown once the window is
        // attached.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mPlaybackCtrl.show();
            }
        });
    }

    /**
     * Started again with FLAG_ACTIVITY_REORDER_TO_FRONT: play what the new intent asks for.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // recreate() goes through onDestroy and onCreate, so a file session is closed before the
        // next one is made.
        recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so the listeners are attached only while resumed.
        mSessionItem.setMediaPlaybackListener(this);
        mSessionItem.setMPLSubtitleListener(this);
        mSessionItem.setTVCSubtitleListener(this);
        mSessionItem.setTVCParentalListener(this);
        // ACTION_BATTERY_CHANGED is sticky and is delivered at once on register, so the host
        // battery shows without waiting for a change.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Remote channel commands are taken only during live playback.
        if (mIsLive) {
            IntentFilter filter = new IntentFilter(BROADACTION_SHOW_CHANNELLIST);
            filter.addAction(BROADACTION_CHANNEL_UP);
            filter.addAction(BROADACTION_CHANNEL_DOWN);
            filter.addAction(BROADACTION_CHANGE_CHANNEL);
            registerReceiver(mCmdReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSessionItem.setMediaPlaybackListener(null);
        mSessionItem.setMPLSubtitleListener(null);
        mSessionItem.setTVCSubtitleListener(null);
        mSessionItem.setTVCParentalListener(null);
        // Undoes the registrations of onResume one for one; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(mBatteryReceiver);
        if (mIsLive) {
            unregisterReceiver(mCmdReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Popups go before the window does.
        mPlaybackCtrl.dismiss();
        if (mServiceInfoPop != null) {
            mServiceInfoPop.dismiss();
        }
        // The live session stays open; MainActivity selects its service again when it resumes.
        if (!mIsLive) {
            // Stop, close the source, then destroy the record session made in onCreate.
            mSession.stop();
            mSession.closeSource();
            mCiplContainer.destoryRecordSession();
        }
        mDataContainer.setPlaybackActiviyExitStatus(this, true);
        super.onDestroy();
    }

    /**
     * Wires the buttons PlaybackControl leaves to its activity. A null listener hides the view:
     * display mode, recording, subtitle, audio track and audio channel have no engine command here.
     */
    private void initControls() {
        mPlaybackCtrl.setViewClickListener(PlaybackControl.C_BUTTON_RETURN, mClickListener);
        mPlaybackCtrl.setViewClickListener(PlaybackControl.C_DISPLAY_CONTAINER, null);
        mPlaybackCtrl.setViewClickListener(PlaybackControl.C_TEXT_SETUP_SUBTITLE, null);
        mPlaybackCtrl.setViewClickListener(PlaybackControl.C_TEXT_SETUP_MTS, null);
        mPlaybackCtrl.setViewClickListener(PlaybackControl.C_TEXT_SETUP_ACHS, null);
        // The battery choice shows only live, and only when the configuration has a tuner battery
        // status.
        boolean bBattery = mIsLive && CustomerConfig.HasTunerBatterStatus();
        boolean bDecoder = CustomerConfig.ShowVideoDecoderOption();
        mPlaybackCtrl.setViewClickListener(PlaybackControl.C_TEXT_SETUP_BATTERY, bBattery ? mClickListener : null);
        mPlaybackCtrl.setViewClickListener(PlaybackControl.C_TEXT_SETUP_VDC_OPT, bDecoder ? mClickListener : null);
        if (!bBattery && !bDecoder) {
            // nothing left in the setup menu
            mPlaybackCtrl.setViewClickListener(PlaybackControl.C_BUTTON_POPMENU, null);
        }
        updateSetupText();

        if (!mIsLive) {
            mPlaybackCtrl.setViewClickListener(PlaybackControl.C_BUTTON_REC_PLAY_PAUSE, mClickListener);
            // File playback needs only the play and pause button; the rest is live only.
            return;
        }
        // The recording controls have no use live.
        mPlaybackCtrl.setViewClickListener(PlaybackControl.C_REC_CONTAINER, null);
        mPlaybackCtrl.setViewClickListener(PlaybackControl.C_BUTTON_CHANNEL_INFO, mClickListener);
        if (CustomerConfig.EnableFavorite()) {
            mPlaybackCtrl.setViewClickListener(PlaybackControl.C_LAYOUT_FAVORITE_ICON_CONTAINER, mClickListener);
        }

        // Loaded here, so playChannel in onCreate has a list to play from.
        mChannelList = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
        mChannelAdapter = new ChannelListAdapter(this, mDataContainer,
                R.layout.channel_list_item, ChannelListAdapter.CLA_PLAYBACK);
        mChannelAdapter.setChannelList(mChannelList);
        ListView lv = (ListView) mPlaybackCtrl.findViewFromId(PlaybackControl.LIVE_LIST_ID);
        lv.setAdapter(mChannelAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Restarts the hide timer, so the bar stays while the list is in use.
                mPlaybackCtrl.startDelayHideControlBar();
                playChannel(position);
            }
        });
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any press restarts the hide timer.
            mPlaybackCtrl.startDelayHideControlBar();
            switch (v.getId()) {
                case PlaybackControl.C_BUTTON_RETURN:
                    finish();
                    break;
                case PlaybackControl.C_BUTTON_REC_PLAY_PAUSE:
                    // The button shows what a press does next.
                    if (mIsPaused) {
                        mSession.resume();
                    } else {
                        mSession.pause();
                    }
                    mIsPaused = !mIsPaused;
                    mPlaybackCtrl.setImageButtonResource(PlaybackControl.C_BUTTON_REC_PLAY_PAUSE,
                            mIsPaused ? R.drawable.btn_play : R.drawable.btn_pause);
                    break;
                case PlaybackControl.C_BUTTON_CHANNEL_INFO:
                    showServiceInfo();
                    break;
                case PlaybackControl.C_LAYOUT_FAVORITE_ICON_CONTAINER:
                    // The favorite flag is stored under the channel url, not the list position.
                    String strUrl = mDataContainer.getChannelUrl(mPos);
                    common.saveFavoriteFlag(PlaybackActivity.this, strUrl,
                            !common.isFavoriteChannel(PlaybackActivity.this, strUrl));
                    updateFavoriteIcon();
                    break;
                case PlaybackControl.C_TEXT_SETUP_BATTERY:
                    // Toggles between the tuner and host battery; the choice is stored and shown
                    // at once.
                    int nBattery = mDataContainer.getBatteryDisplay(PlaybackActivity.this) == DataContainer.DISPLAY_TUNER_BATTERY
                            ? DataContainer.DISPLAY_HOST_BATTERY : DataContainer.DISPLAY_TUNER_BATTERY;
                    mDataContainer.setBatteryDisplay(PlaybackActivity.this, nBattery);
                    mPlaybackCtrl.switchBatteryDisplay(nBattery);
                    updateSetupText();
                    break;
                case PlaybackControl.C_TEXT_SETUP_VDC_OPT:
                    // Cycles 0, 1, 2, 0: mode 2 gives (2 + 1) % 3 = 0. The new mode is stored and
                    // sent to the playing session at once.
                    int nMode = (mDataContainer.getVideoCodecMode(PlaybackActivity.this) + 1) % DECODER_TEXT.length;
                    mDataContainer.setVideoCodecMode(PlaybackActivity.this, nMode);
                    mSession.setValue("videocodecmode", nMode);
                    updateSetupText();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * CiBaseActivity rebuilt the channel list after a service update: list and play from the new
     * one.
     */
    @Override
    public void onTVUpdated() {
        super.onTVUpdated();
        mChannelList = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
        mChannelAdapter.setChannelList(mChannelList);
        mChannelAdapter.notifyDataSetChanged();
        // Plays the same position again; playChannel falls back to 0 when the new list is shorter.
        playChannel(mPos);
    }

    /**
     * The setup menu items show the current choice.
     */
    private void updateSetupText() {
        ((TextView) mPlaybackCtrl.findViewFromId(PlaybackControl.C_TEXT_SETUP_BATTERY)).setText(
                mDataContainer.getBatteryDisplay(this) == DataContainer.DISPLAY_TUNER_BATTERY
                        ? R.string.str_battery_tuner : R.string.str_battery_host);
        ((TextView) mPlaybackCtrl.findViewFromId(PlaybackControl.C_TEXT_SETUP_VDC_OPT)).setText(
                DECODER_TEXT[mDataContainer.getVideoCodecMode(this) % DECODER_TEXT.length]);
    }

    /**
     * Plays the channel at pos in the channel list; a position outside the list plays the first
     * channel.
     */
    private void playChannel(int pos) {
        // With no channels, nothing is selected and mPos and mChannel keep their values.
        if (mChannelList == null || mChannelList.isEmpty()) {
            Log.e(TAG, "no channel to play");
            return;
        }
        if (pos < 0 || pos >= mChannelList.size()) {
            pos = 0;
        }
        mPos = pos;
        mChannel = mChannelList.get(pos);
        // The service id comes from mDataContainer's list at the same position.
        int id = mDataContainer.getChannelIdFromPctvListByPos(pos);
        Log.i(TAG, "play channel " + pos + " (service " + id + ")");
        mSession.select("service", id);
        // PlaybackControl.showChannelList selects the row of this channel.
        mDataContainer.setCurPlayedChanID(id);

        // now and next, one line each
        String strInfo = "";
        for (ServiceInformationPop.EventInfo info : getEventInfo(id)) {
            // An event that was not found has an empty start and is left out. Times need 19
            // characters; substring(11, 19) keeps HH:mm:ss.
            if (!info.strStartTime.equals("")) {
                strInfo += info.strStartTime.substring(11, 19) + " - " + info.strEndTime.substring(11, 19)
                        + "  " + info.strEvent + "\n";
            }
        }
        // trim drops the last newline; the text is empty when no event was found.
        mPlaybackCtrl.setChannelInfo(mChannel.channelName, strInfo.trim());
        updateFavoriteIcon();
    }

    /**
     * Present and following event of a service: the present one is row 0 of "show programpresent",
     * the following one the row after it in "show program" (all events in time order). Each row has
     * the title in column 0 and start and end ("yyyy/MM/dd HH:mm:ss") in columns 2 and 3. A missing
     * event gives an empty EventInfo.
     */
    private ServiceInformationPop.EventInfo[] getEventInfo(int id) {
        ServiceInformationPop.EventInfo[] infos = {
                new ServiceInformationPop.EventInfo(), new ServiceInformationPop.EventInfo() };
        CSplitBlob sbPresent = mSession.show("programpresent " + id);
        CSplitBlob sbAll = mSession.show("program " + id);
        // Without a present event, the following one is not looked for.
        if (sbPresent != null) {
            setEventInfo(infos[0], sbPresent, 0);
            // i + 1 < rows keeps the row after a match in range, so a present event in the last
            // row has no following one; with several matches the last wins.
            for (int i = 0; sbAll != null && i + 1 < sbAll.getNumberRows(); i++) {
                if (sbAll.getRow(i).equals(sbPresent.getRow(0))) {
                    setEventInfo(infos[1], sbAll, i + 1);
                }
            }
        }
        return infos;
    }

    private static void setEventInfo(ServiceInformationPop.EventInfo info, CSplitBlob sb, int row) {
        info.strEvent = sb.getItem(row, 0);
        info.strStartTime = sb.getItem(row, 2);
        info.strEndTime = sb.getItem(row, 3);
    }

    private void updateFavoriteIcon() {
        boolean bFavorite = common.isFavoriteChannel(this, mDataContainer.getChannelUrl(mPos));
        mPlaybackCtrl.setViewBackground(PlaybackControl.C_IMAGE_VIEW_FAVORITE_ICON,
                bFavorite ? R.drawable.favorite_checked : R.drawable.favorite_unchecked);
    }

    /**
     * Shows what the engine gives for the playing channel; the other values stay "not available".
     */
    private void showServiceInfo() {
        // No channel has been played yet, so there is nothing to show.
        if (mChannel == null) {
            return;
        }
        // Made once and reused for later presses.
        if (mServiceInfoPop == null) {
            mServiceInfoPop = new ServiceInformationPop(this);
            mServiceInfoPop.setAnimation();
        }
        // Read again at every show, so the popup has the events of now.
        ServiceInformationPop.EventInfo[] infos = getEventInfo(mChannel.channelId);
        mServiceInfoPop.clearAllInfo();
        mServiceInfoPop.updateServiceName(mChannel.channelName);
        mServiceInfoPop.updateCurrentEventInfo(infos[0]);
        mServiceInfoPop.updateNextEventInfo(infos[1]);
        mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.CH_NO, mChannel.channelLcn);
        mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.FREQUENCY, mChannel.channelHz);
        mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.ENCRYPT, mDataContainer.getChannelCAType(mChannel));
        mServiceInfoPop.show();
    }

    /**
     * Called by PlaybackControl for a fling. In live mode a mostly horizontal fling plays the next
     * (to the left) or previous (to the right) channel, wrapping round the list.
     */
    public boolean onFling2SwitchChannel(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // |velocityX| must exceed |velocityY|; a tie switches nothing.
        if (!mIsLive || Math.abs(velocityX) <= Math.abs(velocityY)) {
            return false;
        }
        // A fling to the left has a negative velocityX and plays the next channel.
        return switchChannel(velocityX < 0);
    }

    /**
     * Plays the next or previous channel, wrapping round the list; false when there is none.
     */
    private boolean switchChannel(boolean bNext) {
        int nCount = (mChannelList == null) ? 0 : mChannelList.size();
        if (nCount == 0) {
            return false;
        }
        // Adding nCount - 1 steps back without going below 0: with 5 channels, previous from 0
        // gives (0 + 4) % 5 = 4 and next from 4 gives 0.
        playChannel((mPos + (bNext ? 1 : nCount - 1)) % nCount);
        return true;
    }

    /**
     * Called by PlaybackControl after each seek; the progress poll reads the new position itself.
     */
    public void setDurationCallback() {
    }

    public void showSignalStatus() {
        findViewById(R.id.signal_status_container).setVisibility(View.VISIBLE);
    }

    public void hideSignalStatus() {
        findViewById(R.id.signal_status_container).setVisibility(View.GONE);
    }

    public boolean isSignalStatusShowing() {
        return findViewById(R.id.signal_status_container).getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release while the bar is hidden shows it; other touches get the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP && !mPlaybackCtrl.isShowing()) {
            mPlaybackCtrl.show();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MENU:
                // These keys only open the bar; once it shows, they get the default handling.
                if (!mPlaybackCtrl.isShowing()) {
                    mPlaybackCtrl.show();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The engine gets the surface only between created and destroyed, and loses it before the
        // surface goes.
        mSession.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSession.setSurface(null);
    }

    /**
     * Host battery; the tuner battery comes from the engine (onBatteryStatusChanged).
     */
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            CBatteryStatus batteryStatus = new CBatteryStatus();
            // Level as percent, truncated: level 45 of scale 50 gives 90.
            batteryStatus.setCapacity(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
            // A full battery shows as charging too.
            batteryStatus.setCharging(status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL);
            mPlaybackCtrl.setBatteryDisplay(batteryStatus, DataContainer.DISPLAY_HOST_BATTERY);
        }
    };

    /**
     * Live only: the remote commands CmdRecThread relays. CHANGE_CHANNEL without servicePosition
     * changes nothing.
     */
    private BroadcastReceiver mCmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "receive " + action);
            if (BROADACTION_SHOW_CHANNELLIST.equals(action)) {
                mPlaybackCtrl.showChannelList();
            } else if (BROADACTION_CHANNEL_UP.equals(action)) {
                switchChannel(true);
            } else if (BROADACTION_CHANNEL_DOWN.equals(action)) {
                switchChannel(false);
            } else if (BROADACTION_CHANGE_CHANNEL.equals(action) && intent.hasExtra("servicePosition")) {
                // A position outside the list plays the first channel.
                playChannel(intent.getIntExtra("servicePosition", mPos));
            }
        }
    };

    @Override
    public void onSignalChanged(String sigStrength) {
        super.onSignalChanged(sigStrength);
        // sigStrength must be an integer in decimal; parseInt throws otherwise.
        mHandler.obtainMessage(PMSG_SIGNAL_LEVEL, Integer.parseInt(sigStrength), 0).sendToTarget();
    }

    /**
     * Only the first "||" part is shown in the signal statistics window, one value a line.
     */
    @Override
    public void onExtraSignalStatusUpdate(String strStatus) {
        super.onExtraSignalStatusUpdate(strStatus);
        // For example, "a;b||c" shows "a" and "b" on two lines.
        mHandler.obtainMessage(PMSG_SIGNAL_STATUS, strStatus.split("\\|\\|")[0].replace(";", "\n")).sendToTarget();
    }

    @Override
    public void onBatteryStatusChanged(CBatteryStatus batteryStatus) {
        super.onBatteryStatusChanged(batteryStatus);
        mHandler.obtainMessage(PMSG_TUNER_BATTERY, batteryStatus).sendToTarget();
    }

    @Override
    public void onPlaybackEnd() {
        super.onPlaybackEnd();
        mHandler.sendEmptyMessage(PMSG_PLAYBACK_END);
    }

    @Override
    public void onMPLSubtitleComing(String data) {
        mHandler.obtainMessage(PMSG_SUBTITLE_TEXT, CSplitBlob.unescapeString(data, (char) 0x1a)).sendToTarget();
    }

    @Override
    public void onTVCSubtitleComing(int[] bitmap, int width, int height) {
        // bitmap must hold at least width * height pixels, row by row; the Bitmap is made on the
        // engine's thread, and only it is posted.
        mHandler.obtainMessage(PMSG_SUBTITLE_BITMAP,
                Bitmap.createBitmap(bitmap, width, height, Bitmap.Config.ARGB_8888)).sendToTarget();
    }

    @Override
    public void onTVCSubtitleClear() {
        mHandler.obtainMessage(PMSG_SUBTITLE_BITMAP, null).sendToTarget();
    }

    @Override
    public void onTVCParentalBlock() {
        // The visibility goes as arg1 and is set as it is on the blocked notice.
        mHandler.obtainMessage(PMSG_PARENTAL, View.VISIBLE, 0).sendToTarget();
    }

    @Override
    public void onTVCParentalPass() {
        mHandler.obtainMessage(PMSG_PARENTAL, View.GONE, 0).sendToTarget();
    }
}
