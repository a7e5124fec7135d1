/*
 * Builds a full-screen popup of playback controls that sits over either a live TV channel or a
 * local file being played. The layout is inflated once in the constructor and its views are cached
 * in fields. A GestureDetector routes touches: a tap dismisses the popup, a vertical scroll sets
 * the volume relative to the level at touch-down, and a fling goes to the activity. One Handler
 * runs two timers. One hides the popup 10 seconds after the last interaction, and interactions
 * restart it. The other polls the session every 200 ms for file position and duration. Volume goes
 * through AudioManager, while mute is written to the session and to a preference.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;

/**
 * Several paths cast mContext to PlaybackActivity without checking, such as initControlView
 * reading the screen size, so the context passed in must be that activity.
 */
public class PlaybackControl {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Codes handled by mHandler. FADE_OUT and HIDE_CONTROL_BAR both just dismiss the popup, while
     * SHOW_PROGRESS reposts itself to keep polling.
     */
    public static final int FADE_OUT = 1;
    public static final int SHOW_PROGRESS = 2;
    public static final int HIDE_CONTROL_BAR = 3;
    /**
     * Delay in milliseconds before startDelayHideControlBar's message hides the popup.
     */
    private static final int sDefaultTimeout = 10000;

    //////TV Window////
    public static final int LIVE_SIGNAL_IMG_LAYOUT = R.id.rl_tc_signal;
    /**
     * These ids are public so the activity can reach views in the inflated layout through
     * findViewFromId and the setter helpers below.
     */
    public static final int LIVE_SIGNAL_IMG = R.id.img_tc_signal;
    public static final int BATTERY_TEXT = R.id.text_battery;
    public static final int BATTERY_IMG = R.id.img_battery;
    public static final int C_BATTERY_TEXT_TUNER = R.id.text_battery_tuner;
    public static final int C_BATTERY_IMG_TUNER = R.id.img_battery_tuner;

    public static final int C_BUTTON_SCAN_LAYOUT = R.id.scan_inbar_layout;

    public static final int C_BUTTON_SOUND = R.id.btn_tc_sound;
    public static final int C_BUTTON_REC_PLAY_PAUSE = R.id.btn_tc_rec_play_pause;
    public static final int C_BUTTON_CHANNEL_INFO = R.id.btn_tc_chan_info;
    public static final int C_BUTTON_POPMENU = R.id.btn_tc_pop_menu;
    public static final int C_BUTTON_DISP = R.id.btn_tc_disp;

    public static final int C_BUTTON_RETURN = R.id.btn_tc_return;

    public static final int C_TEXT_CHAN_TITLE = R.id.text_tc_chan_title;
    public static final int C_TEXT_CHAN_INFO = R.id.text_tc_chan_info;

    public static final int C_TEXT_SETUP_SUBTITLE = R.id.text_ctrl_setup_subtitle;
    public static final int C_TEXT_SETUP_MTS = R.id.text_ctrl_setup_mts;
    public static final int C_TEXT_SETUP_BATTERY = R.id.text_ctrl_setup_battery;
    public static final int C_TEXT_SETUP_ACHS = R.id.text_ctrl_setup_achs;
    public static final int C_TEXT_SETUP_VDC_OPT = R.id.text_ctrl_setup_hw_decoder;

    public static final int C_CTRL_BAR = R.id.layout_ctrl_bar;
    public static final int C_TOP_CONTAINER = R.id.top_container;
    public static final int C_CTRL_CONTAINER = R.id.ctrlbar_container;
    public static final int C_CTRL_SETUP_CONTAINER = R.id.ctrl_setup_container;
    public static final int C_REC_CONTAINER = R.id.rec_layout;
    public static final int C_LAYOUT_FAVORITE_ICON_CONTAINER = R.id.favorite_icon_container;
    public static final int C_IMAGE_VIEW_FAVORITE_ICON = R.id.favorite_icon;
    public static final int C_LAYOUT_CHANNEL_INFO = R.id.chan_info_layout;

    public static final int C_SETTING_BUTTON_LAYOUT = R.id.subtitle_layout;

    public static final int C_DISPLAY_CONTAINER = R.id.disp_layout;
    public static final int C_SUBTITLE_CONTAINER = R.id.subtitle_container;

    public static final int C_VOLUME_CONTAINER = R.id.volume_layout;
    public static final int C_SB_SOUND_PROG = R.id.pb_sb_sound_progress;

    ////List Window////
    public static final int LIVE_LIST_BAR = R.id.list_ctrl_bar;
    public static final int LIVE_LIST_CONTAINED_CHILD = R.id.list_ctrl_container_ex;
    public static final int LIVE_LIST_ID = R.id.list_ctrl_channels;

    ////Playback Window////
    public static final int LOC_BOTTOM_CONTAINER = R.id.pb_bottom_container;
    public static final int LOC_SB_PROGRESS = R.id.pb_sb_progress;
    public static final int LOC_TEXT_SB_PROG = R.id.text_pb_time_prog;
    public static final int LOC_TEXT_SB_DURATION = R.id.text_pb_time_duration;
    /**
     * Holds the same id as C_REC_CONTAINER, so both names reach the same view.
     */
    public static final int LOC_BUTTON_REC = R.id.rec_layout;

    /**
     * Indexed by signal level 0 to 4 in setLivingSignal; any value outside that range shows entry
     * 2.
     */
    private static int[] LIVE_SIG={
                R.drawable.ic_sig0,
                R.drawable.ic_sig1,
                R.drawable.ic_sig2,
                R.drawable.ic_sig3,
                R.drawable.ic_sig4,
    };

    /**
     * Indexed by capacity / 10, so 57 percent gives entry 5 and 100 percent gives entry 10; the 11
     * entries cover 0 to 100.
     */
    private static int[] BATTERY_PIC=
    {
            R.drawable.battery0,//0 - 9
            R.drawable.battery1,//10 - 19
            R.drawable.battery2,//20 - 29
            R.drawable.battery3,//30 - 39
            R.drawable.battery4,//40 - 49
            R.drawable.battery5,//50 - 59
            R.drawable.battery6,//60 - 69
            R.drawable.battery7,//70 - 79
            R.drawable.battery8,//80 - 89
            R.drawable.battery9,//90 - 99
            R.drawable.battery10,//100
    };
    /**
     * Used in place of BATTERY_PIC, with the same capacity / 10 index, when the status reports
     * charging.
     */
    private static int[] BATTERY_CHARGING_PIC=
    {
            R.drawable.battery_charging_0,//0 - 9
            R.drawable.battery_charging_1,//10 - 19
            R.drawable.battery_charging_2,//20 - 29
            R.drawable.battery_charging_3,//30 - 39
            R.drawable.battery_charging_4,//40 - 49
            R.drawable.battery_charging_5,//50 - 59
            R.drawable.battery_charging_6,//60 - 69
            R.drawable.battery_charging_7,//70 - 79
            R.drawable.battery_charging_8,//80 - 89
            R.drawable.battery_charging_9,//90 - 99
            R.drawable.battery_charging_10,//100
    };

    /**
     * Written to the session's "mute" key and the mute preference; getMuteStatus treats only
     * VM_MUTE as muted, so any other stored value reads as unmuted.
     */
    private static int VM_NO_MUTE = 0;
    private static int VM_MUTE    = 1;

    /**
     * The local seek bar runs from 0 to LOCAL_SEEK_MAX and maps linearly onto 0 to the file
     * duration; one D-pad step of 100 moves a tenth of the file.
     */
    public static int LOCAL_SEEK_MAX  = 1000;
    public static int LOCAL_SEEK_STEP = 100;

    private Context mContext;
    private Cipl mCiplMgr;
    /**
     * Holds the "position", "duration" and "mute" values. initCiplEngine picks it by mode, and it
     * stays null if the lookup returns no item, so most users check it first.
     */
    private CiplSession mCiplSession;
    private CiplContainer mCiplContainer;
    private AudioManager mAudioManager;

    private RelativeLayout mRootLayout;
    private PopupWindow mPopupWindow;

    ////Live TV control
    private TextView mTxChanTitle = null;
    private TextView mTxChanInfo = null;
    private ImageView mLiveSignal = null;
    private TextView mBatteryText = null;
    private ImageView mBatteryImg = null;
    private TextView mBatteryTunerText = null;
    private ImageView mBatteryTunerImg = null;

    ////Playback control
    private RelativeLayout mLocalBottomLayout = null;
    private LinearLayout mCtrlLayout = null;
    private TextView mLocalSbProgress = null;
    private TextView mLocalSbduration = null;
    private SeekBar mLocalSeekBar = null;

    private Button mBtnSound = null;
    private SeekBar mSbSound = null;

    private ImageButton mBtnRecPlay = null;

    private Button mBtnChannelInfo = null;

    private RelativeLayout mTopBar = null;
    private ImageButton mListBtnBar = null;
    private RelativeLayout mListContainedLayout = null;
    private ListView mListChannel = null;
    /**
     * Always equals mIsLiving; it gates every channel-list view operation.
     */
    private boolean mListEnabled = false;

    private ImageButton mBtnSetup = null;
    private RelativeLayout mSetupPopContainer = null;
    private TextView mTxSetupMts = null;
    private TextView mTxSetupSubtitle = null;

    private RelativeLayout mRecLayout = null;
    private RelativeLayout mChannelInfoLayout = null;
    private RelativeLayout mVolumeLayout = null;
    private RelativeLayout mDisplayLayout = null;
    private RelativeLayout mSubtitleLayout = null;

    private LinearLayout mCtrlBar = null;
    private RelativeLayout mFavoriteIconContainer = null;

    /**
     * A third of the screen height in pixels; a vertical drag of this length changes the volume by
     * the full maxVolume range.
     */
    private int mMaxVolumeMoveDistance = 0;
    private boolean mIsLiving = false;

    private GestureDetector mGestureDetector = null;
    /**
     * Passes only ACTION_DOWN events to onKeyDown and returns false for key-up, so key-up events
     * continue to the view's own handling.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.i(TAG, "onKey -- keyCode1: " + keyCode + ", event: " + event);
            boolean bRes = false;
            // onKeyDown always returns false, so the focused view and the framework still handle
            // the key after this listener.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                bRes = onKeyDown(v, keyCode, event);
            }
            return bRes;
        }
    };

    /**
     * The root layout's touch listener forwards every event here.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Any single tap, including one on empty space, closes the whole popup.
            Log.i(TAG,"PlaybackControl+++++++++++++++++++onSingleTapUp+" +e.getAction());
            PlaybackControl.this.dismiss();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Vertical drags adjust volume; see processGestureScroll.
            return PlaybackControl.this.processGestureScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are passed to the activity's channel-switch handling only when the context is
            // a PlaybackActivity; otherwise they are not consumed.
            if (mContext != null && mContext instanceof PlaybackActivity) {
                return ((PlaybackActivity) mContext).onFling2SwitchChannel(e1, e2, velocityX, velocityY);
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes the touch listener report ACTION_DOWN as consumed, so the
            // root view keeps getting the rest of the gesture for scroll and fling. The call also
            // records the touch-down volume.
            return PlaybackControl.this.processGestureDown(e);
        }

    } ;

    /**
     * Created with no Looper argument, so it binds to the thread that builds this object; the
     * constructor must run on the UI thread because the messages touch views.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case FADE_OUT:
                    PlaybackControl.this.dismiss();
                    break;

                // In live mode mLocalSeekBar is null, so the refresh changes nothing, but the loop
                // still reposts while the popup is showing.
                case SHOW_PROGRESS:
                    setLocSbProgress();
                    // The loop ends by itself while the user drags the bar or after the popup
                    // closes; dismiss also removes any pending message.
                    if (!isLocSbHolded && mPopupWindow.isShowing()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 200);
                    }
                    break;
                case HIDE_CONTROL_BAR:
                    PlaybackControl.this.dismiss();
                    break;
            }
        }
    };

    /**
     * Last progress reported by the local seek bar, on the 0 to 1000 scale. It is updated for
     * drags and also for the programmatic setProgress in setLocSbProgress, which is how D-pad
     * steps follow playback.
     */
    private int lastPosition = 0;
    /**
     * Duration in milliseconds, cached at drag start or step time and reset to 0 after each seek,
     * so every new seek reads it again.
     */
    private int fileDuration = 0;
    /**
     * True from drag start until seekLocalfile; it stops the polling loop from moving the thumb
     * under the user's finger.
     */
    private boolean isLocSbHolded = false;

    /**
     * Seek bar changes are only previewed while dragging; the actual seek is issued once, on
     * release.
     */
    SeekBar.OnSeekBarChangeListener mLocalSeekbarListener
            = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "LocSbStart");
            // Keeps the popup open for the whole drag; onStopTrackingTouch restarts the timer.
            stopDelayHideControlBar();
            isLocSbHolded = true;
            // The duration is cached here so onProgressChanged can show times without asking the
            // session on every move.
            if (mCiplMgr != null && mCiplSession != null) {
                if (mCiplSession.getValue("duration") != null) {
                    fileDuration = mCiplSession.getValue("duration");
                    Log.i(TAG, "Duration -- " + fileDuration);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // This runs for every change, including programmatic ones, so lastPosition always
            // matches the thumb.
            lastPosition = progress;
            if(fromUser && fileDuration > 0)
            {
                // Multiplies in long to avoid int overflow on long files. For example, progress
                // 250 with a duration of 120000 ms gives 30000 ms elapsed and 90000 remaining,
                // shown as "00:30" and "-01:30".
                int elapsedMs = (int) (progress * (long)fileDuration / 1000L);
                int remainingMs = fileDuration - elapsedMs;
                updateLocalProgressTime(elapsedMs, remainingMs);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "LocSbStop");
            startDelayHideControlBar();
            // Converts the 0 to 1000 progress to milliseconds. If no duration was cached,
            // fileDuration is 0 and the target becomes position 0.
            long newPosition = (long) fileDuration * lastPosition/1000;
            seekLocalfile(newPosition);
        }
    };

    /**
     * Toggles mute using the preference as the current state, saves the new state, then redraws
     * the button and bar.
     */
    private View.OnClickListener mMuteSoundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startDelayHideControlBar();
            // The preference, not the session, is the source of truth for whether sound is muted.
            boolean bMute = getMuteStatus();
            setMute(!bMute, true);
            updateVolume();
        }
    };

    /**
     * Listener for the volume bar. Touching it unmutes, and any progress change sets the stream
     * volume.
     */
    private SeekBar.OnSeekBarChangeListener mSoundSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            stopDelayHideControlBar();
            // Grabbing the bar always unmutes and saves that choice, so the drag immediately
            // produces sound.
            setMute(false, true);
            updateVolume();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            startDelayHideControlBar();
            // When muted, updateVolume sets progress to 0. This check keeps that display change
            // from setting the stream volume to 0.
            boolean bMute = getMuteStatus();
            if(!bMute) {
                // Snaps the bar to the volume AudioManager actually applied. When updateVolume
                // sets the bar to the current volume, setAudioVolume finds no difference and
                // writes nothing.
                mCurrentVolume = setAudioVolume(seekBar.getProgress());
                mSbSound.setProgress(mCurrentVolume);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private boolean mIsListShowed = false;
    /**
     * Opens the side channel list; showChannelList does nothing when the list is disabled.
     */
    View.OnClickListener mListBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showChannelList();
        }
    };

    /**
     * Toggles the setup menu between VISIBLE and GONE; a container in any other state, such as
     * INVISIBLE, is left as is.
     */
    View.OnClickListener mSetupBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startDelayHideControlBar();
            if(mSetupPopContainer != null)
            {
                // Each tap restarts the hide timer first, so the popup stays up while the menu is
                // used.
                if(mSetupPopContainer.getVisibility() == View.VISIBLE)
                {
                    mSetupPopContainer.setVisibility(View.GONE);
                }
                else if(mSetupPopContainer.getVisibility() == View.GONE)
                {
                    mSetupPopContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Counts taps on the signal icon. Five in a row open the signal statistics, and dismiss resets
     * the count.
     */
    int mSignalClickCount = 0;



    /**
     * For example, taps 1 to 4 only count; tap 5 opens statistics and resets to 0; the next tap
     * finds them showing, hides them and resets again.
     */
    View.OnClickListener mSignalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           if(!isSignalStatusDisplayEnabled()) return;
            startDelayHideControlBar();

            mSignalClickCount += 1;
            Log.i(TAG, "Signal Clicked: " + mSignalClickCount);

            // A tap while statistics are showing always hides them, whatever the count.
            if(isSignalStatisticsShowing()) {
                hideSignalStatistics();
                mSignalClickCount = 0;
            } else if(mSignalClickCount == 5) {
                showSignalStatistics();
                mSignalClickCount = 0;
            }
        }
    };

//////////////////Volume Control///////////////

    private int maxVolume = 0;
    /**
     * Last stream volume read from AudioManager; it is re-read before most uses rather than
     * trusted.
     */
    private int mCurrentVolume = 0;
    /**
     * Stream volume when the current touch began; scroll changes are applied to this base, not
     * accumulated step by step.
     */
    private int mTouchDownVolume = 0;

    /**
     * Builds the full-screen control popup for live TV (isLiving true) or local file playback. In
     * live mode the channel list is enabled through mListEnabled, which takes the same value as
     * isLiving.
     */
    public PlaybackControl(Context context, boolean isLiving) {

        mContext = context;
        mIsLiving = isLiving;
        // Tying the list to live mode means mListChannel, assigned only in the live branch, exists
        // whenever list code runs.
        mListEnabled = mIsLiving;
        LayoutInflater inflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so all views exist before initControlView looks them up.
        mRootLayout = (RelativeLayout)inflater.inflate(R.layout.playback_ctrl, null);
        initControlView();

        // The last argument makes the popup focusable, so it receives key events and the key
        // listeners below get D-pad input.
        mPopupWindow = new PopupWindow(mRootLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        View v = mRootLayout.findViewById(R.id.pb_ctrl_container);
        Log.i(TAG, "mRootLayout: " + mRootLayout + ", v: " + v);
        // Key events that reach the container go through the same onKeyDown as the buttons.
        v.setOnKeyListener(keyListener);

        // Relies on initControlView having set mListBtnBar in live mode or mBtnRecPlay in file
        // mode.
        selectFocusButton();

        // The touch listener returns the detector's result, so the view consumes only gestures the
        // detector handled.
        mGestureDetector = new GestureDetector(mGestureListener);
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               return mGestureDetector.onTouchEvent(event);
            }
        });

        // Runs after the views exist because it ends with updateVolume, which draws on mBtnSound
        // and mSbSound.
        initCiplEngine();
        
        DataContainer dc = DataContainer.getInstance(mContext);
        // The host battery is the default. The tuner battery can be chosen only in live mode when
        // the config reports tuner battery support, and then the saved preference decides.
        int nBattDisp = DataContainer.DISPLAY_HOST_BATTERY;
        if(dc != null){
            if(mIsLiving && CustomerConfig.HasTunerBatterStatus())
                nBattDisp = dc.getBatteryDisplay(mContext);

            switchBatteryDisplay(nBattDisp);
        }
        // Tuner battery views are filled in even when hidden, so switching displays later already
        // shows current values.
        if(mCiplContainer!=null){
            CBatteryStatus tunerBattery = mCiplContainer.getTunerBatteryStatus();
            Log.d(TAG,"Init tuner battery status, capacity: "
                    + tunerBattery.getCapacity() + ", charging: " + tunerBattery.getCharging());
            setBatteryDisplay(tunerBattery, DataContainer.DISPLAY_TUNER_BATTERY);
        }
    }

    /**
     * Attaches to the shared container and picks the session by mode: the default session for live
     * TV, the extra session for file playback.
     */
    private void initCiplEngine() {
        mCiplContainer = CiplContainer.getCiplContainerInstance(null, CiplContainer.mDefSessionStr);
        mCiplMgr = mCiplContainer.getCiplMgr();
        CiplContainer.CiplSessionItem csItem = null;
        // If getSession returns null, mCiplSession stays null and session reads and mute writes
        // are skipped.
        if (mIsLiving) {
            csItem = mCiplContainer.getSession(CiplContainer.mDefSessionStr);
        } else {
            csItem = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex1);
        }
        if (csItem != null) {
            mCiplSession = csItem.ciplSession;
        }
        updateVolume();
    }

    /**
     * Sets the initial D-pad focus: the list button in live mode, the record/play button
     * otherwise. The request results are only logged.
     */
    private void selectFocusButton() {
        boolean bFocus, bFocusTouch, bOK;
        if (mIsLiving) {
            bFocus = mListBtnBar.isFocusable();
            bFocusTouch = mListBtnBar.isFocusableInTouchMode();
            bOK = mListBtnBar.requestFocus();
            Log.i(TAG, "<mListBtnBar> bFocus: " + bFocus + ", bFocusTouch: " + bFocusTouch + ", request focus -- bOK: " + bOK);
        } else {
            bFocus = mBtnRecPlay.isFocusable();
            bFocusTouch = mBtnRecPlay.isFocusableInTouchMode();
            bOK = mBtnRecPlay.requestFocus();
            Log.i(TAG, "<mBtnRecPlay> bFocus: " + bFocus + ", bFocusTouch: " + bFocusTouch + ", request focus -- bOK: " + bOK);
        }
    }

    /**
     * Looks up and wires every view, then splits into live and file layouts; afterwards,
     * mode-specific fields are null in the other mode.
     */
    private void initControlView() {
        mTxChanTitle = (TextView)findViewFromId(C_TEXT_CHAN_TITLE);
        mTxChanInfo = (TextView)findViewFromId(C_TEXT_CHAN_INFO);

        // mBtnSound must be set before the updateVolume call below, which changes its background.
        mBtnSound		= (Button)findViewFromId(C_BUTTON_SOUND);
        mBtnSound.setOnClickListener(mMuteSoundListener);

        mSbSound		= (SeekBar)findViewFromId(C_SB_SOUND_PROG);
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        // The stream type comes from CustomerConfig, and the volume bar uses the same scale as
        // that stream, from 0 to its maximum.
        maxVolume = mAudioManager.getStreamMaxVolume(CustomerConfig.getAudioStreamType());
        mSbSound.setMax(maxVolume);
        // Called before the bar's listener is attached, so this first setProgress does not run the
        // listener and write the volume.
        updateVolume();

        Log.i(TAG, "maxVolume: " + maxVolume + ", curVolume: " + mCurrentVolume);

        // Casts mContext to PlaybackActivity to read the display size.
        Point point = new Point();
        ((PlaybackActivity)mContext).getWindowManager().getDefaultDisplay().getSize(point);
        // For example, a 1080-pixel-tall display gives 360 pixels as the drag length for a full
        // volume sweep.
        mMaxVolumeMoveDistance = point.y / 3;
        Log.i(TAG, "mMaxVolumeMoveDistance: " + mMaxVolumeMoveDistance);

        // Attached only after the initial updateVolume, for the reason given there.
        mSbSound.setOnSeekBarChangeListener(mSoundSeekbarListener);

        mBtnRecPlay		= (ImageButton)findViewFromId(C_BUTTON_REC_PLAY_PAUSE);
        mBtnRecPlay.setOnKeyListener(keyListener);
        mBtnChannelInfo	= (Button)findViewFromId(C_BUTTON_CHANNEL_INFO);

        ImageButton bnDisp		= (ImageButton)findViewFromId(C_BUTTON_DISP);
        bnDisp.setOnKeyListener(keyListener);
        View bnReturn			= findViewFromId(C_BUTTON_RETURN);
        bnReturn.setOnKeyListener(keyListener);
        mBtnSetup		= (ImageButton)findViewFromId(C_BUTTON_POPMENU);
        mBtnSetup.setOnClickListener(mSetupBtnListener);
        mBtnSetup.setOnKeyListener(keyListener);

        mSetupPopContainer 	= (RelativeLayout)findViewFromId(C_CTRL_SETUP_CONTAINER);
        mTopBar 			= (RelativeLayout)findViewFromId(C_TOP_CONTAINER);
        mCtrlLayout			= (LinearLayout)findViewFromId(C_CTRL_CONTAINER);
        mLocalBottomLayout	= (RelativeLayout)findViewFromId(LOC_BOTTOM_CONTAINER);
        mRecLayout 			= (RelativeLayout)findViewFromId(C_REC_CONTAINER);
        mChannelInfoLayout 	= (RelativeLayout)findViewFromId(C_LAYOUT_CHANNEL_INFO);
        mDisplayLayout 		= (RelativeLayout)findViewFromId(C_DISPLAY_CONTAINER);
        mSubtitleLayout 		= (RelativeLayout)findViewFromId(C_SUBTITLE_CONTAINER);
        mVolumeLayout		= (RelativeLayout)findViewFromId(C_VOLUME_CONTAINER);
        mCtrlBar			= (LinearLayout)findViewFromId(C_CTRL_BAR);
        mFavoriteIconContainer = (RelativeLayout)findViewFromId(C_LAYOUT_FAVORITE_ICON_CONTAINER);

        mBatteryText		= (TextView)findViewFromId(BATTERY_TEXT);
        mBatteryImg			= (ImageView)findViewFromId(BATTERY_IMG);
        mBatteryTunerText	= (TextView)findViewFromId(C_BATTERY_TEXT_TUNER);
        mBatteryTunerImg	= (ImageView)findViewFromId(C_BATTERY_IMG_TUNER);

        // Hidden by default; only the live branch below may show it, when the config enables it
        // and the tuner type is 0 or 1.
        mChannelInfoLayout.setVisibility(View.INVISIBLE);
        if(!CustomerConfig.EnableFavorite()) {
            mFavoriteIconContainer.setVisibility(View.INVISIBLE);
        }

        // In live mode, the signal icon and channel list are set up, the file progress bar is
        // removed, and the control bar is re-anchored.
        if(mIsLiving) {
            mLiveSignal	= (ImageView)findViewFromId(LIVE_SIGNAL_IMG);
            RelativeLayout rlSignal = (RelativeLayout)findViewFromId(LIVE_SIGNAL_IMG_LAYOUT);
            // The click listener is attached even when the config leaves the signal view at its
            // layout default.
            if(CustomerConfig.ShowSignalView()){
                rlSignal.setVisibility(View.VISIBLE);
            }
            rlSignal.setOnClickListener(mSignalClickListener);
            // The file position bar is unused in live mode, so the control row takes its place
            // just above bottom_margin.
            mLocalBottomLayout.setVisibility(View.GONE);
            // updateViewLayout replaces the row's layout params entirely, so any rules from the
            // XML are dropped in favor of these two.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ABOVE, R.id.bottom_margin);
            mRootLayout.updateViewLayout(mCtrlLayout, lp);
            mListChannel 	= (ListView)findViewFromId(LIVE_LIST_ID);
            mListChannel.setOnKeyListener(keyListener);
            mListChannel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "[ListChannel] hasFocus:" + hasFocus);
                }
            });
            if (CustomerConfig.enableChannelInfo()) {
                if(CiplContainer.getTunerType() == 0
                        || CiplContainer.getTunerType() == 1)
                    mChannelInfoLayout.setVisibility(View.VISIBLE);
            }
            if(!CustomerConfig.EnableFavorite()) {
                mFavoriteIconContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            // In file mode, the progress bar and its two time labels are set up.
            mLocalSbProgress	= (TextView)findViewFromId(LOC_TEXT_SB_PROG);
            mLocalSbduration	= (TextView)findViewFromId(LOC_TEXT_SB_DURATION);
            mLocalSeekBar		= (SeekBar)findViewFromId(LOC_SB_PROGRESS);
            mLocalSeekBar.setOnSeekBarChangeListener(mLocalSeekbarListener);
            // Fixes the 0 to 1000 scale that every progress-to-milliseconds conversion in this
            // class assumes.
            mLocalSeekBar.setMax(LOCAL_SEEK_MAX);
            mLocalSeekBar.setOnKeyListener(keyListener);

            mBtnRecPlay.setImageResource(R.drawable.btn_play);
            DataContainer dc = DataContainer.getInstance(mContext);
            if(dc != null) {
                // When the app's package name contains this substring, the file seek bar starts
                // disabled; setLocProgressBarEnable can change it later.
                if(DataContainer.getPackageName(mContext).contains("bcm")) {
                    mLocalSeekBar.setEnabled(false);
                }
            }
            // In file mode the favorite icon is always hidden, regardless of config.
            mFavoriteIconContainer.setVisibility(View.INVISIBLE);
        }

        // mListChannel is assigned only in the live branch above; this block works only because
        // mListEnabled equals mIsLiving.
        if(mListEnabled) {
            // The container stays visible so the list button inside it can show, while the list
            // itself stays hidden until showChannelList.
            mListContainedLayout		= (RelativeLayout)findViewFromId(LIVE_LIST_CONTAINED_CHILD);
            mListContainedLayout.setVisibility(View.VISIBLE);
            // Collapsed state: only the button is visible.
            mListChannel.setVisibility(View.GONE);

            mListBtnBar		= (ImageButton)findViewFromId(LIVE_LIST_BAR);
            mListBtnBar.setVisibility(View.VISIBLE);
            mListBtnBar.setOnClickListener(mListBtnListener);
            // The list and its button sit on the right by default. The config can move both to the
            // left, which also swaps in the left-pointing icon.
            int rule = RelativeLayout.ALIGN_PARENT_RIGHT;
            if (CustomerConfig.ChannelListAlignParentLeft()) {
                rule = RelativeLayout.ALIGN_PARENT_LEFT;
                mListBtnBar.setImageResource(R.drawable.btn_list_bar_left);
            }
            RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)mListContainedLayout.getLayoutParams();
            if (listParams != null) {
                listParams.addRule(rule);
                mListContainedLayout.setLayoutParams(listParams);
            }
            RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams)mListBtnBar.getLayoutParams();
            if (btnParams != null) {
                btnParams.addRule(rule);
                mListBtnBar.setLayoutParams(btnParams);
            }

            // While a finger is down on the list area the hide timer is cancelled, and lifting the
            // finger restarts it. Returning false lets the list still scroll and select.
            mListContainedLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        stopDelayHideControlBar();
                    }

                    if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startDelayHideControlBar();
                    }

                    return false;
                }
            });
        } else {
            if(mListContainedLayout != null) {
                mListContainedLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Expands the channel list, showing the popup first if needed. The top bar, control row and
     * list button are hidden, and the list scrolls to the current channel. It returns false and
     * changes nothing when the list is disabled.
     */
    public boolean showChannelList() {
        boolean bShown = false;
        // mListEnabled is true only in live mode, where mListChannel and mListBtnBar were
        // assigned.
        if (mListEnabled) {
            mListContainedLayout.setVisibility(View.VISIBLE);
            // Shown at y = 0; show() uses y = 1.
            if(!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, 0, 0);
                mPopupWindow.update();
            }

            startDelayHideControlBar();
            mIsListShowed = true;

            if(mListChannel != null) {
                DataContainer dataCtn = DataContainer.getInstance(mContext);
                if(dataCtn != null) {
                    // Finds the row of the current channel id so the list opens on the channel
                    // being watched.
                    int pos = dataCtn.getPosFromPctvListByChannelId(dataCtn.getCurrChID());
                    Log.d(TAG, "[showChannelList] pos:" + pos);
                    mListChannel.setSelection(pos);
                }
                // The slide-in direction follows the list's side, which initControlView sets from
                // the same config flag.
                if (CustomerConfig.ChannelListAlignParentLeft())
                    mListChannel.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in_wait));
                else
                    mListChannel.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in_wait));
                mListChannel.setVisibility(View.VISIBLE);
            }

            if (CustomerConfig.ChannelListAlignParentLeft())
                mListBtnBar.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out_wait));
            else
                mListBtnBar.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out_wait));
            // The button is hidden while the list is open; show() makes it visible again.
            mListBtnBar.setVisibility(View.GONE);

            mTopBar.setVisibility(View.GONE);
            mCtrlLayout.setVisibility(View.GONE);
            bShown = true;
        }
        return bShown;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * Opens the normal control view: top bar and control row visible, list collapsed, setup menu
     * closed, default focus. It also starts the hide timer and the progress polling loop.
     */
    public void show() {
        startDelayHideControlBar();

        mTopBar.setVisibility(View.VISIBLE);
        mCtrlLayout.setVisibility(View.VISIBLE);
        // The padding adjustment and update are applied only when the popup first appears, not
        // when it is already visible.
        if(!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, 0, 1);
            DataContainer.adjustPopupWindowPadding(mContext, mPopupWindow);
            mPopupWindow.update();
        }

        {
            // Starts the polling loop; the handler reposts the message itself every 200 ms.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            // This resets the list to its collapsed state, even if showChannelList had expanded it
            // earlier.
            if(mListEnabled) {
                mListContainedLayout.setVisibility(View.VISIBLE);
                mListBtnBar.setVisibility(View.VISIBLE);
                mListChannel.setVisibility(View.GONE);
            } else {
                if(mListContainedLayout != null) {
                    mListContainedLayout.setVisibility(View.GONE);
                }
            }
        }

        // The setup menu always starts closed on show.
        hideSetupPopMenu();

        selectFocusButton();
    }

    /**
     * Closes the popup and cancels both timers; it does nothing if the popup is not showing.
     */
    public void dismiss()
    {
        if(mPopupWindow.isShowing()) {
            try {
                // Pending messages are removed first so neither a progress refresh nor a second
                // hide runs after the popup is gone.
                if (mHandler.hasMessages(SHOW_PROGRESS)) {
                    mHandler.removeMessages(SHOW_PROGRESS);
                }
                if(mHandler.hasMessages(HIDE_CONTROL_BAR)) {
                    mHandler.removeMessages(HIDE_CONTROL_BAR);
                }

                mPopupWindow.dismiss();
                // Resetting the count means a partial tap sequence does not carry over to the next
                // time the popup opens.
                mSignalClickCount = 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the layout is missing or the id is not positive, and null from
     * findViewById when the id is not in the layout.
     */
    public View findViewFromId(int viewId)
    {
        View view = null;

        // Callers that cast the result without checking rely on the id being present in the
        // layout.
        if (mRootLayout != null && viewId > 0 ){
            view 	= mRootLayout.findViewById(viewId);
        }

        return view;
    }

    /**
     * A null listener hides the view and a non-null one shows it, so the activity uses this call
     * to choose which buttons appear.
     */
    public void setViewClickListener(int viewId, View.OnClickListener listener){

        View dstView = null;

        dstView = findViewFromId(viewId);

        if(dstView != null){
            // Clearing the listener as well as hiding the view means a hidden button cannot be
            // triggered.
            if(listener == null)
            {
                dstView.setOnClickListener(null);
                dstView.setVisibility(View.GONE);
            }
            else
            {
                dstView.setOnClickListener(listener);
                dstView.setVisibility(View.VISIBLE);
            }
        }

        // Runs on every call, whatever view was targeted, so a record button shown by an earlier
        // call is hidden again while the config disables it.
        if (CustomerConfig.disableRecordButton()){
            RelativeLayout rlRecBtn = (RelativeLayout)findViewFromId(PlaybackControl.C_REC_CONTAINER);
            rlRecBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the id is not found.
     */
    public void setViewBackground(int viewId, int resid){

        View dstView = null;

        dstView = findViewFromId(viewId);
        if(dstView != null){
            dstView.setBackgroundResource(resid);
        }
    }

    /**
     * The id must belong to an ImageButton, because the lookup result is cast before the null
     * check.
     */
    public void setImageButtonResource(int btnID, int resid){
        ImageButton button = (ImageButton)findViewFromId(btnID);
        if(button!=null){
            button.setImageResource(resid);
        }
    }

    /**
     * Does something only in live mode, where mLiveSignal is set.
     */
    public void setLivingSignal(int sig){
        if(mLiveSignal !=null){
            // For example, 3 shows entry 3, while -1 or 7 fall back to entry 2.
            if(sig>=0 && sig<=4){
                mLiveSignal.setBackgroundResource(LIVE_SIG[sig]);
            }else{
                mLiveSignal.setBackgroundResource(LIVE_SIG[2]);
            }
        }
    }

    /**
     * A null argument leaves that text unchanged. The font is reapplied after each text change.
     */
    public void setChannelInfo(String title, String info) {
        if (title != null) {
            mTxChanTitle.setText(title);
            DataContainer.getInstance(mContext).TextView_SetFont(mContext, mTxChanTitle);
        }
        if (info != null) {
            mTxChanInfo.setText(info);
            DataContainer.getInstance(mContext).TextView_SetFont(mContext, mTxChanInfo);
        }
    }

    ///////////// For movie ////////
    public void updateLocalProgressTime(int elapsedMs, int remainingMs)
    {
        String elapsedText, remainingText;
        if(mLocalSbProgress != null)
        {
            try
            {
                elapsedText = msecToTimeString(elapsedMs);
                mLocalSbProgress.setText(elapsedText);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(mLocalSbduration != null)
        {
            try
            {
                // For example, 90000 ms remaining gives "-01:30", and -1 gives "---:--".
                remainingText = "-" + msecToTimeString(remainingMs);
                mLocalSbduration.setText(remainingText);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the thumb and labels to the session's playback position, unless the user is dragging.
     */
    public void setLocSbProgress()
    {
        // During a drag the user's thumb position wins; seekLocalfile clears the hold.
        if(mCiplSession != null && !isLocSbHolded)
        {
            Integer filePos = mCiplSession.getValue("position");
            Integer fileDur = mCiplSession.getValue("duration");
            // Both values must be present and the duration positive, which also prevents division
            // by zero below.
            if(filePos != null && filePos >= 0 && fileDur != null && fileDur > 0)
            {
                if(mLocalSeekBar != null)
                {
                    // Computed in long to avoid overflow. For example, position 90000 with
                    // duration 3600000 gives progress 25, and the listener then stores 25 in
                    // lastPosition.
                    long pos = 1000L * filePos / fileDur;
                    mLocalSeekBar.setProgress((int) pos);
                    updateLocalProgressTime(filePos, fileDur - filePos);
                }
            }
        }
    }

    /**
     * Clears the bar to 0 and shows placeholder times; passing -1 selects the "--:--" text in
     * msecToTimeString.
     */
    public void resetLocSbProgress()
    {
        if(mLocalSeekBar != null)
        {
            mLocalSeekBar.setProgress(0);
        }
        // This works even in live mode, because updateLocalProgressTime checks each label for
        // null.
        updateLocalProgressTime(-1, -1);
    }

    /**
     * Issues the seek, given in milliseconds, then restores normal polling.
     */
    private void seekLocalfile(long lNewPos)
    {
        Log.d(TAG,"lNewPos: " + lNewPos);
        // The session takes position as an int, so the long value is narrowed here.
        CiplError ce = mCiplSession.setValue("position", (int) lNewPos);
        Log.i(TAG, "seek to info : " + ce.toString());


        // Notifies the activity after each seek, only when the context is a PlaybackActivity.
        if (mContext != null && mContext instanceof PlaybackActivity) {
            ((PlaybackActivity)mContext).setDurationCallback();
        }
        // Releasing the hold before setLocSbProgress lets that call redraw at once instead of
        // being skipped.
        isLocSbHolded = false;
        setLocSbProgress();
        // Clearing the cache forces the next drag or step to read the duration again.
        fileDuration = 0;

        if(mHandler != null) {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    }

    /**
     * Moves one step of 100 on the 0 to 1000 scale forward (lStep > 0) or back, clamped to the
     * ends, then seeks there.
     */
    private void seekLocalFileStep(long lStep) {

        long lNewPos;
        // Starts from lastPosition, the last progress value the seek bar reported, not the
        // session's current position.
        if(lStep > 0) {
            // For example, 950 forward becomes 1000 (clamped), 430 forward becomes 530, 50 back
            // becomes 0 and 430 back becomes 330.
            if(lastPosition < (LOCAL_SEEK_MAX - LOCAL_SEEK_STEP)) {
                lNewPos = lastPosition + LOCAL_SEEK_STEP;
            } else {
                lNewPos = LOCAL_SEEK_MAX;
            }
        } else {
            // lStep of 0 or below counts as a backward step.
            if(lastPosition < LOCAL_SEEK_STEP) {
                lNewPos = 0;
            } else {
                lNewPos = lastPosition - LOCAL_SEEK_STEP;
            }
        }

        // fileDuration is 0 after any seek, so each step usually reads the duration again here.
        if(fileDuration == 0 && mCiplSession != null) {
            if (mCiplSession.getValue("duration") != null) {
                fileDuration = mCiplSession.getValue("duration");
                Log.i(TAG, "Duration -- " + fileDuration);
            }
        }

        // Converts to milliseconds; for example, 330 with a 600000 ms file gives 198000. If the
        // duration is still 0, the target is 0.
        lNewPos = (lNewPos * fileDuration) / LOCAL_SEEK_MAX;
        seekLocalfile(lNewPos);
    }

    /**
     * Does nothing in live mode, where the bar does not exist.
     */
    public void setLocProgressBarEnable(boolean bEnable)
    {
        if(mLocalSeekBar != null)
        {
            mLocalSeekBar.setEnabled(bEnable);
        }
    }

    public void setSetupButtonEnable(boolean bEnable)
    {
        if(mBtnSetup != null)
        {
            mBtnSetup.setEnabled(bEnable);
        }
    }

    public void setRecordButtonEnable(boolean bEnable)
    {
        if(mBtnRecPlay != null)
        {
            mBtnRecPlay.setEnabled(bEnable);
        }
    }

    /**
     * Formats milliseconds as mm:ss below one hour and h:mm:ss from one to ten hours. Above ten
     * hours it returns "--:--:--", and a negative value returns "--:--".
     */
    private String msecToTimeString(int timeMs)
    {
        String s;
        if (timeMs < 0)
        {
            s = new String("--:--");
        }
        else
        {
            // For example, 3725000 ms gives 1 hour, 2 minutes and 5 seconds, formatted "1:02:05";
            // 125000 ms gives "02:05".
            int seconds = (timeMs / 1000) % 60;
            int minutes = (timeMs / (1000 * 60)) % 60;
            int hours   = timeMs / (1000 * 60 * 60);
            if (hours > 0)
            {
                // Exactly 10 hours still prints, because only hours above 10 are replaced.
                if (hours > 10)
                {
                    s = new String ("--:--:--");
                }
                else
                {
                    s = String.format("%d:%02d:%02d", hours, minutes, seconds);
                }
            }
            else
            {
                s = String.format("%02d:%02d", minutes, seconds);
            }
        }
        return s;
    }

    /**
     * Redraws the mute button and volume bar from the stream volume and the mute preference. It
     * does not change the volume.
     */
    public void updateVolume()
    {
        mCurrentVolume = getAudioVolume();
        // When muted, the bar shows 0 while the real stream volume is kept for unmuting.
        if(!getMuteStatus())
        {
            mBtnSound.setBackgroundResource(R.drawable.btn_nomute);
            if(mSbSound != null) {
                mSbSound.setProgress(mCurrentVolume);
            }

            Log.i(TAG,"set UnMute");
        }
        else
        {
            mBtnSound.setBackgroundResource(R.drawable.btn_mute);
            if(mSbSound != null) {
                mSbSound.setProgress(0);
            }
            Log.i(TAG,"set Mute");

        }
    }

    /**
     * Applies mute to the session, if one exists, and optionally saves it. The UI is not redrawn
     * here, so callers follow with updateVolume.
     */
    public void setMute(boolean bMute, boolean bSavePref) {
        int nMute = bMute ? VM_MUTE : VM_NO_MUTE;

        if(mCiplSession != null)
        {
            mCiplSession.setValue("mute", nMute);
        }

        // The preference is what getMuteStatus reads, so a call without saving changes playback
        // but not the UI state.
        if(bSavePref)
        {
            DataContainer.setMuteInPref(mContext, nMute);
        }

    }

    /**
     * Reads only the stored preference; the session's mute value is never read back.
     */
    public boolean getMuteStatus() {
        boolean bMute = false;
        int value = DataContainer.getMuteInPref(mContext);
        bMute = (value == VM_MUTE);
        return bMute;
    }

    /**
     * Sets the configured stream's volume and returns the level actually in effect afterwards,
     * which also updates mCurrentVolume.
     */
    public int setAudioVolume(int nVolume){
        mCurrentVolume = getAudioVolume();
        // The write is skipped when the level is unchanged, so no system volume panel appears for
        // no-op updates; FLAG_SHOW_UI shows it for real changes.
        if (mCurrentVolume != nVolume) {
            mAudioManager.setStreamVolume(CustomerConfig.getAudioStreamType(), nVolume, AudioManager.FLAG_SHOW_UI);
        }
        // Reads back rather than trusting nVolume, so callers see the level the platform applied.
        mCurrentVolume = getAudioVolume();
        return mCurrentVolume;
    }

    /**
     * Always reads the stream type from CustomerConfig, so every volume operation here uses the
     * same stream.
     */
    public int getAudioVolume(){
        return mAudioManager.getStreamVolume(CustomerConfig.getAudioStreamType());
    }



    /**
     * Closes the setup menu; it does nothing if the container was not found.
     */
    public void hideSetupPopMenu() {
        if (mSetupPopContainer != null) {
            mSetupPopContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The signal tap listener returns early when the config disables the status window, so taps
     * are neither counted nor acted on.
     */
    private boolean isSignalStatusDisplayEnabled() {
        return CustomerConfig.signalStatusWindowDisplayEnabled();
    }

    private void showSignalStatistics() {
        PlaybackActivity activity = (PlaybackActivity)mContext;
        if(activity !=null) {
            activity.showSignalStatus();
        }
    }
    private void hideSignalStatistics() {
        PlaybackActivity activity = (PlaybackActivity)mContext;
        if(activity !=null) {
            activity.hideSignalStatus();
        }
    }

    /**
     * The statistics window belongs to the activity, and this class only asks it for the state.
     */
    private boolean isSignalStatisticsShowing() {
        PlaybackActivity activity = (PlaybackActivity)mContext;
        // A null context counts as showing, so the tap listener takes its hide-and-reset path.
        return activity==null?true:activity.isSignalStatusShowing();
    }

    /**
     * Cancels the pending auto-hide without scheduling a new one; a later startDelayHideControlBar
     * must restore it.
     */
    public void stopDelayHideControlBar() {
        if(mHandler.hasMessages(HIDE_CONTROL_BAR)) {
            mHandler.removeMessages(HIDE_CONTROL_BAR);
        }
    }

    /**
     * Replaces any pending hide with a fresh one, so each interaction gives another full 10
     * seconds.
     */
    public void startDelayHideControlBar() {
        if(mHandler.hasMessages(HIDE_CONTROL_BAR)) {
            mHandler.removeMessages(HIDE_CONTROL_BAR);
        }

        // Only one HIDE_CONTROL_BAR is pending at a time because the old one is removed first.
        mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, sDefaultTimeout);
        Log.i(TAG, "mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, 10000);");
    }

    /**
     * Updates the text and icon for either the tuner or the host battery; nWhichBattery picks the
     * set.
     */
    public void setBatteryDisplay(CBatteryStatus batteryStatus, int nWhichBattery) {

        Log.d(TAG,"battery changed, capacity: "
                + batteryStatus.getCapacity() + ", charging: " + batteryStatus.getCharging()
                + ", nWhichBattery: " + nWhichBattery);

        boolean isCharging = batteryStatus.getCharging();
        int capacity = batteryStatus.getCapacity();
        String strBatteryText = "";
        // A negative capacity leaves the text empty, and the isEmpty checks then keep the old
        // label.
        if(capacity >= 0){
            strBatteryText = String.valueOf(capacity) + "%";
        }

        // 2 selects the tuner battery views
        if(DataContainer.DISPLAY_TUNER_BATTERY == nWhichBattery){
            if (mBatteryTunerText != null && !strBatteryText.isEmpty()) {
                mBatteryTunerText.setText(strBatteryText);
            }
            if (mBatteryTunerImg != null) {
                if(isCharging){
                    // The icon index is capacity / 10; for example, 47 percent while not charging
                    // gives BATTERY_PIC entry 4.
                    mBatteryTunerImg.setBackgroundResource(BATTERY_CHARGING_PIC[batteryStatus.getCapacity()/10]);
                }else{
                    mBatteryTunerImg.setBackgroundResource(BATTERY_PIC[batteryStatus.getCapacity()/10]);
                }
            }
        }else{
            if (mBatteryText != null && !strBatteryText.isEmpty()) {
                mBatteryText.setText(strBatteryText);
            }
            if (mBatteryImg != null) {
                if(isCharging){
                    mBatteryImg.setBackgroundResource(BATTERY_CHARGING_PIC[batteryStatus.getCapacity()/10]);
                }else{
                    mBatteryImg.setBackgroundResource(BATTERY_PIC[batteryStatus.getCapacity()/10]);
                }
            }
        }
    }

    public boolean isChannelInfoEnabled() {
        return CustomerConfig.enableChannelInfo();
    }

    /**
     * Shows exactly one battery pair: the tuner pair only when the tuner is selected and in live
     * mode, otherwise the host pair. In file mode the host pair is always shown.
     */
    public void switchBatteryDisplay(int iWhichBattery){
        mBatteryText.setVisibility(DataContainer.DISPLAY_TUNER_BATTERY == iWhichBattery && mIsLiving ? View.GONE : View.VISIBLE);
        mBatteryImg.setVisibility(DataContainer.DISPLAY_TUNER_BATTERY == iWhichBattery && mIsLiving ? View.GONE : View.VISIBLE);
        // These conditions are the exact negation of the host pair's, so the two pairs never show
        // or hide together.
        mBatteryTunerText.setVisibility(DataContainer.DISPLAY_TUNER_BATTERY != iWhichBattery || !mIsLiving ? View.GONE : View.VISIBLE);
        mBatteryTunerImg.setVisibility(DataContainer.DISPLAY_TUNER_BATTERY != iWhichBattery || !mIsLiving ? View.GONE : View.VISIBLE);
    }

    /**
     * Saves the volume at touch-down as the base for the scroll that may follow; returns true so
     * the gesture continues.
     */
    public boolean processGestureDown(MotionEvent e) {
        mTouchDownVolume = getAudioVolume();
        mCurrentVolume = mTouchDownVolume;
        return true;
    }

    /**
     * Turns a mostly vertical drag into an absolute volume. A drag up raises it and a drag down
     * lowers it, relative to the touch-down level.
     */
    public boolean processGestureScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean bHandle = false;
        // The direction test uses the latest scroll step, not the whole drag, so one mostly
        // sideways step is ignored even during a vertical drag.
        if(Math.abs(distanceX) > Math.abs(distanceY)) {
            bHandle = false;
        } else {
            // Uses the total distance from the down event to the current event, so repeated calls
            // recompute from mTouchDownVolume instead of adding up.
            float moveDistance = e1.getY() - e2.getY();
            // For example, with maxVolume 15 and a 360-pixel range, a 120-pixel drag up gives +5,
            // so a touch-down volume of 6 becomes 11.
            int volumeChange = (int) (maxVolume * moveDistance / mMaxVolumeMoveDistance);
            int volumeSet = mTouchDownVolume + volumeChange;
            // The level is clamped to 0 to maxVolume, so dragging past the range stops at the
            // limit.
            if(volumeSet < 0) {
                volumeSet = 0;
            }
            if(volumeSet > maxVolume) {
                volumeSet = maxVolume;
            }
            setAudioVolume(volumeSet);
            bHandle = true;
        }
        return bHandle;
    }

    /**
     * Handles D-pad steps, menu and the exit key, then restarts the hide timer. It always returns
     * false, so focus movement and other default handling still run.
     */
    public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
        final String FUN_NAME = "[onKeyDown] ";
        Log.d(TAG, FUN_NAME + "keyCode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Steps apply only in file mode and only while the seek bar has focus; otherwise
                // left and right just move focus.
                if(mLocalSeekBar != null && mLocalSeekBar.isFocused()) {
                    long lStep;
                    if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        lStep = -1; //backward
                    } else {
                        lStep = +1; //forward
                    }
                    seekLocalFileStep(lStep);
                }
                break;
            // Enter returns at once, skipping the timer restart.
            case KeyEvent.KEYCODE_ENTER: {
                return false;
            }
            // Menu posts the hide message at once, closing the popup, and returns before the timer
            // restart.
            case KeyEvent.KEYCODE_MENU: {
                mHandler.sendEmptyMessage(HIDE_CONTROL_BAR);
                return false;
            }
            // Asks the activity to show its exit window; this casts mContext without checking.
            case KeyEvent.KEYCODE_ENVELOPE: {
                ((PlaybackActivity) mContext).showExitAppWindow();
                break;
            }
        }
        // Any other key, and the D-pad and exit cases, extends the popup's visible time.
        startDelayHideControlBar();
        return false;
    }
}
