/*
 * Runs the main screen of a TV player: a live channel list, a recordings gallery and a settings
 * pane, switched by bottom buttons, with the EPG, scan, playback, welcome and tuner setup screens
 * started as separate activities. Session callbacks are mostly turned into messages on mHandler,
 * so their work runs on the UI thread. Startup runs through onCreate and then onResume, which
 * either starts tuner setup or posts the channel-list message that restores the scan, selects a
 * service and may start playback. Recording thumbnails come one at a time from a message chain on
 * a second session: a caller of sendMsgOpenSourceForTN waits on the pending path until
 * notifyTNTask ends the request after a thumbnail, a timeout or a stop. After a scan, a worker
 * thread zips the EPG cache and, for each file, checks and uploads it, blocking on short-lived
 * wait threads that the result callbacks interrupt.
 */
package com.soldalio.dtv.player;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;
import com.soldalio.dtv.player.DataContainer.ChannelInfo;
import com.soldalio.dtv.player.DataContainer.RecordFileInfo;
import com.soldalio.dtv.player.DataContainer.ScanRegionItem;
import com.soldalio.licenseserverlibrary.VerificationManager;
import com.soldalio.usbtuner.Bridge;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * PCTV main activity
 */
public class MainActivity extends CiBaseActivity 
		implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener, UpdataCurrentEnvInfo.UpdataEnvInfoListener,
		CiplContainer.CiplSessionItem.ServerInfoListener, CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
		CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback {
	/**
	 * Log tag taken from the runtime class name, so a subclass would log under its own simple name
	 * rather than this one.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * Adapter for the favorite tab's list; it is created on the first visit to that tab and then
	 * reused, getting a freshly loaded channel list on every visit.
	 */
	private FavoriteChannelListAdapter mFavoriteChannelAdapter = null;
	/**
	 * Page indexes passed to showCurPage and held in mCurrentPage. PAGE_EPG only changes which
	 * bottom button is highlighted; it never shows or hides a page layout.
	 */
	private static final int PAGE_LIVE_TV = 0;
	private static final int PAGE_RECORD = 1;
	private static final int PAGE_SETTING = 2;
	private static final int PAGE_EPG = 3;
	/**
	 * Pager holding the region scan page and, when manual scan is enabled, the manual scan page;
	 * it is created once in showDetail_scan together with mDetailView.
	 */
	private CustomViewPager mScanPager = null;
	/**
	 * Scan tab content, inflated once and then re-added to mDetailsLayout on each visit to the
	 * scan tab, so its spinners, pager page and region views keep their state between visits.
	 */
	private View mDetailView = null;
	/**
	 * the image view of cursor
	 */
	private ImageView mCursorImageView = null;

	/**
	 * Settings tab view ids. showDetails switches on them, SETTINGTAB_LIST orders them, and
	 * mCurrentId holds one of them as the tab to draw.
	 */
	private static final int DEVICE_INFO_ID = R.id.tab_device;
	private static final int FAVORITE_ID = R.id.tab_favorite;
	private static final int PARENTAL_CTRL_ID = R.id.tab_parental;
	private static final int RESTORE_DEFAULT_ID = R.id.tab_restore;
	private static final int SCAN_CHANNELS_ID = R.id.tab_scan;
	private static final int SORT_CHANNELS_ID = R.id.tab_sort;
	/**
	 * This is the order of the setting tabs. mCurrentId starts at the first entry, so the sort tab
	 * is the one shown by default.
	 * Order sets the priority used by findFirstVisableSettingTabViewId.
	 */
	private static int[] SETTINGTAB_LIST = { SORT_CHANNELS_ID,
			SCAN_CHANNELS_ID, PARENTAL_CTRL_ID,
			RESTORE_DEFAULT_ID, FAVORITE_ID,
			DEVICE_INFO_ID };
	/**
	 * Request codes for startActivityForResult. onActivityResult starts the channel info upload
	 * after REQUEST_CODE_SCAN and license verification after REQUEST_CODE_PERMISSION.
	 */
	private static final int REQUEST_CODE_PERMISSION = 1;
	private static final int REQUEST_CODE_SCAN      = 0;
	/**
	 * Message codes handled by mHandler. The codes from PMSG_TN_OPENSOURCE to PMSG_TN_TIME_OUT
	 * form the thumbnail chain and must stay contiguous, because ClearCache and
	 * stopRecordLoaderWait drop them with a loop over that range.
	 */
	private static final int PMSG_TVLIVING_PREPARE_DEV = 0x01;
	private static final int PMSG_TVLIVING_INIT_CHLIST = 0x02;
	private static final int PMSG_TVLIVING_SHOW_EPG    = 0x03;
	private static final int PMSG_UPDATE_CHANNEL_LIST  = 0x04;
	private static final int PMSG_GET_RECORD_LIST      = 0x05;
	private static final int PMSG_PLAY_RECORD_FILE_ITEM= 0x06;
	private static final int PMSG_TN_OPENSOURCE        = 0x07;
	private static final int PMSG_TN_INITENDED         = 0x08;
	private static final int PMSG_TN_TVC_SERVICE_CHANGED = 0x09;
	private static final int PMSG_TN_GET_THUMBNAIL_FROM_SDK = 0x0A;
	private static final int PMSG_TN_FINISHED          = 0x0B;
	private static final int PMSG_TN_TIME_OUT          = 0x0C;
	private static final int PMSG_SERVICEINFO_UPDATED  = 0x0D;
	private static final int PMSG_INIT_FAILED          = 0x0E;
	private static final int PMSG_SERVER_APK_INFO_UPDATE   = 0x0F;
	/**
	 * Settings tab row views. Their activated state marks the tab being shown, and their
	 * visibility is set by showCHSort, showParentalCtrl, showAbout, showTabRestore and
	 * updateLocalModeUiState.
	 */
	private LinearLayout mScanChannels = null;
	private ImageView mScanChannelsBtnBg = null;
	private LinearLayout mMyFavorite = null;
	private ImageView mMyFavoriteBtnBg = null;
	private LinearLayout mParentalCtrl = null;
	private LinearLayout mRestoreDefault = null;
	private LinearLayout mSortChannels = null;
	private ImageView mSortChannelsBtnBg = null;
	private ImageView mParentalCtrlBtnBg = null;
	private ImageView mRestoreDefaultBtnBg = null;
	private LinearLayout mDeviceInfo = null;
	
	private ImageView mDeviceInfoBtnBg = null;
	/**
	 * Page title and tab labels; initUI switches every one that exists to the bold default
	 * typeface.
	 */
	private TextView mTitleText = null;
	private TextView mSortText = null;
	private TextView mScanText = null;
	private TextView mMyFavoriteText = null;
	private TextView mParentalText = null;
	private TextView mDeviceText = null;
	private TextView mRestoreDefaultText = null;
	/**
	 * tab id
	 */
	private int mCurrentId = SORT_CHANNELS_ID;
	//layouts
	private FrameLayout mDetailsLayout = null;
	/**
	 * Colors in ARGB form with the alpha byte fully opaque.
	 */
	private static final int COLOR_BLACK = 0xFF000000;
	private static final int COLOR_WHITE  = 0xFFFFFFFF;
	/**
	 * Background task that reads current event info for the channels. It is non-null only while
	 * one runs: PMSG_UPDATE_CHANNEL_LIST starts a task only when this is null, and
	 * doUpdataFinished clears it.
	 */
	private UpdataCurrentEnvInfo mUpdata = null;
	private Typeface typeFace;
	/**
	 * draglistview
	 */
	private DraggableListView mDraglistView = null;
	/**
	 * Adapter for the live channel list, built with mode 0 by showCurPage the first time the live
	 * page is drawn and kept for the life of the activity.
	 */
	private ChannelListAdapter mChannelListAdapter = null;
	/**
	 * Adapter for the drag-to-sort list, built with mode 1 on the first visit to the old-style
	 * sort page; onDrop, onRemove and onLongClick all work through it.
	 */
	private ChannelListAdapter mChannelListAdapterSort = null;
	private int mChCount;
	private ListView mChannelListView = null;
	private int mCurChannel;
	//data member
	// Fragment current Index
	/**
	 * current page
	 * mCurrentPage 0, 1 and 2 are the pages chosen by showCurPage. 1 is the record page and 2 is
	 * the settings page.
	 */
	private int mCurrentPage = PAGE_LIVE_TV;
	//live list + epg
	private RelativeLayout mPageLiveList = null;
	//setting
	private RelativeLayout mPageSetting = null;
	//record
	private RelativeLayout mPageRecord = null;
	//bottom tab
	private View mLiveBtnLayout = null;
	//bottom tab icon
	private ImageView mLiveBtnIcon = null;
	//bottom tab text
	private TextView mLiveBtn = null;
	private TextView mEpgBtn = null;
	private ImageView mEpgBtnIcon = null;
	private RecordGridAdapter mRecordGridAdapter = null;
	private View mEpgBtnLayout = null;
	private View mRecordBtnLayout = null;
	private ImageView mRecordBtnIcon = null;
	private TextView mRecordBtn = null;
	private GridView mRecordGridView = null;
	/**
	 * Recordings shown by the gallery. It is replaced from DataContainer whenever the record page
	 * is drawn or a delete finishes, and DeleteRecordThread also removes deleted paths from it in
	 * place.
	 */
	private ArrayList<RecordFileInfo> mRecordList = new ArrayList<DataContainer.RecordFileInfo>();
	private View mSettingBtnLayout = null;
	private ImageView mSettingBtnIcon = null;
	private TextView mSettingBtn = null;
	/**
	 * Region picker button on the region scan page; each visit to the scan tab requests focus on
	 * it.
	 */
	private RelativeLayout mRegionBtn = null;
	/**
	 * Display name and flag resource of the last country picked in the country popup, shown on the
	 * region button.
	 */
	private String mCurrentCountryName;
	private int mFlagId;
	private ImageView mRegionFlag = null;
	private TextView mSetRegionTv = null;
	/**
	 * Newer version string and its link, stored by onApkInfoUpdate and shown by newVersionAvaiable
	 * on the device tab.
	 */
	private String mNewVersion;
	private String mNewVersionUrl;
	
	/**
	 * check if in reset password
	 */
	private boolean mInResetPSW = false;
	private EditText mTextPass = null;
	private RelativeLayout mPassBtn = null;
	/**
	 * True while the phone-state handling in mBReceiver has muted playback for a ringing call;
	 * mMuteBeforeRing keeps the mute value read before that, which idle restores.
	 */
	private boolean mInMute = false;
	private int mMuteBeforeRing = 0;
	/**
	 * Parental category check boxes, looked up again each time the parental main view is built, so
	 * they always refer to the current view.
	 */
	private CheckBox mCheckSex = null;
	private CheckBox mCheckViolence = null;
	private CheckBox mCheckDrugs = null;
	private ImageView mSortCtrlBtn = null;
	
	/**
	 * Insert statement for the channel table with four placeholders, filled in the column order
	 * name, id, const info, frequency.
	 */
	String sql_str = "insert into channel_list (channel_name,id,channel_const_info,channel_hz)values (?,?,?,?)"; 

	/**
	 * Tab click listeners. Each stores its tab id in mCurrentId before calling showDetails, so
	 * later redraws from onTVUpdated, restoreDefaultSetting or the password prompts reopen the
	 * same tab.
	 */
	public View.OnClickListener sortChannelsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentId = SORT_CHANNELS_ID;
			showDetails(mCurrentId);
		}
	};
	
	public View.OnClickListener scanChannelsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The scan tab shows the cached pager that showDetail_scan builds on the first visit.
			mCurrentId = SCAN_CHANNELS_ID;
			showDetails(mCurrentId);
		}
	};
	
	private View.OnClickListener myFavoriteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The favorite tab can only be reached when EnableFavorite keeps its row visible in
			// initUI.
			mCurrentId = FAVORITE_ID;
			showDetails(mCurrentId);
		}
	};
	
	public View.OnClickListener parentalCtrlListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The parental tab goes through showDetails, which picks the create dialog, the
			// password dialog or the main view from the stored password and the entry flags.
			mCurrentId = PARENTAL_CTRL_ID;
			showDetails(mCurrentId);
		}
	};
	
	public View.OnClickListener deviceInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The device tab rebuilds the version text and starts the version tap count over on
			// every visit.
			mCurrentId = DEVICE_INFO_ID;
			showDetails(mCurrentId);
		}
	};
	
	public View.OnClickListener restoreDefaultListener  = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The restore tab holds a single button that asks for confirmation before restoring.
			mCurrentId = RESTORE_DEFAULT_ID;
			showDetails(mCurrentId);
		}
	};
	
	/**
	 * thread for opening device
	 */
	private Thread mOpenDeviceThread = null;
	
	
	/**
	 * check if need to exit activity
	 */
	private boolean mIsExitApp = false;

	
	/**
	 * Parental tab state. mNeedCreatePassword is recomputed from the stored password on each
	 * visit. mNeedInputPassword is cleared after a correct entry, a new password or a reset, and
	 * is set again once the main parental view has been built, so the next visit asks again.
	 */
	private boolean mNeedCreatePassword = true;
	private boolean mNeedInputPassword = true;
			
	// control whether play video
	private boolean mIsResumePlaybackDirectly = false;

	/**
	 * Editor bar popup for the gallery, built once by showGalleryEditorWindow and then shown or
	 * dismissed as editor mode is switched on and off.
	 */
	private PopupWindow mGalleryEditorWindow = null; 
	//全选/反选按钮
	private CheckBox mCbSelectAll = null;
	/**
	 * Info and delete buttons on the editor bar. The checkbox callback shows info only while
	 * exactly one item is checked and delete while at least one is.
	 */
	private View mGalleryEditorInfoBtn = null;
	private View mGalleryEditorDeleteBtn = null;
	//显示已经选择的视频-数量
	private TextView mTvSelectInfo = null;
	//控制长按视频item是否显示单个item上的checkbox
	/**
	 * check if gallery editor mode enable
	 */
	private boolean mIsGridEditorEnabled = false;
	/**
	 * Gallery list on the record page. Its adapter lays out the recordings and reports mask
	 * clicks, long clicks and checkbox changes back to this activity.
	 */
	private ListView mLVGalleryFileList = null;
	private GalleryListAdapter mGalleryListAdapter = null;

	/**
	 * Taps on the version text since the device tab was last drawn; the fifth tap toggles debug
	 * mode and starts the count over.
	 */
	private int mClickedCount = 0;
	//控制mBReceiver的注册/解注册
	private boolean mIsRegisterReceiver = false;
	/**
	 * Car-mode startup flags: mIsFirstRun lets onResume inspect the channel list once, and
	 * mIsAutoPlay keeps automatic playback of the current channel to a single start.
	 */
	private boolean mIsAutoPlay = true;
	private boolean mIsFirstRun = true;
	/**
	 * Set by onApkInfoUpdate. The device tab checks it every time it is built, so the update
	 * notice comes back after the view is inflated again.
	 */
	private boolean mFoundNewVersion = false;
	//启动画面只显示一次
	private boolean mIsSplashWndShown = false;
	/**
	 * Network command receiver thread, started by openCMDReceiver only while Wi-Fi is on with an
	 * address, and stopped in onDestroy.
	 */
	private CmdRecThread mCmdRecThread = null;
	/**
	 * Set in onCreate when the welcome screen is started, so the onResume that follows skips tuner
	 * startup. onPause clears it, so the resume after the welcome screen closes does run tuner
	 * startup.
	 */
	public boolean mInOtherActivityFormCreate = false;
	/**
	 * Set in onResume once the tuner checks pass and cleared in onPause; doUpdataFinished merges
	 * event info only while it is set.
	 */
	private boolean mIsActivityRun = false;
	/**
	 * local mode flag
	 */
	private boolean mLocalMode = false;
	//upload channel info threads
	private Thread mCheckChannelInfoThread = null;
	/**
	 * Short-lived wait threads that the check and upload steps join. The result callbacks
	 * interrupt them to end a wait early, and stopChannelInfoUpload interrupts them to abort.
	 */
	private Thread mUploadChannelInfoThread = null;
	/**
	 * Key-value string for the current EPG file, rebuilt by the upload worker before each check
	 * call and again before each upload call.
	 */
	private String mChannelInfoParameters = "";
	/**
	 * Results written by the callbacks and read once by the waiting worker, which clears them
	 * afterwards; a check answers "true" or "false", and a successful upload answers "0".
	 */
	private String mCheckChannelInfoResult = "";
	// checks asked by the upload worker and answers received, which come in the order asked
	private volatile int mCheckChannelInfoAsked = 0;
	private volatile int mCheckChannelInfoAnswered = 0;
	private String mUploadChannelInfoResult = "";
	/**
	 * Set by stopChannelInfoUpload and cleared when uploadChannelData starts a run; the worker
	 * tests it after each file.
	 */
	private boolean mStopChannelInfoUpload = false;
	// counts upload runs, so a run that a newer one replaced stops even though the flag is clear again
	private volatile int mChannelInfoUploadRun = 0;

	
    /**
     * Drag-list callbacks for the old-style sort page; every change is written straight back to
     * the channel table, so there is no separate save step.
     */
    private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {
        @Override
        public void drop(int from, int to) {
        		 
            	// Reloads the CH_LIST channel list, moves the dragged entry from "from" to "to", then
            	// rebuilds the channel table from scratch in the new order. The table is dropped
            	// before re-adding, so a failure partway through the loop leaves it holding only
            	// the rows written so far.
            	ArrayList<ChannelInfo> channelLst = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
            	// When the load returns null, the list, the adapter and the table are all left
            	// untouched.
            	if(channelLst!=null){
            		// Removing before inserting makes "to" an index into the shortened list; e.g.
            		// moving from 1 to 3 in A,B,C,D,E gives A,C,D,B,E.
            		ChannelInfo item = channelLst.get(from);
                	channelLst.remove(item);
                	channelLst.add(to, item);
                	// The selection highlight follows the moved row to its new place.
                	mChannelListAdapterSort.setSelectItem(to);
            		mChannelListAdapterSort.notifyDataSetChanged();
            		mDraglistView.setAdapter(mChannelListAdapterSort);
            		mDataContainer.dropChDb();
            		for(int i=0;i<channelLst.size();i++){
           				ChannelInfo item_info = channelLst.get(i);
                		mDataContainer.addCh2Db(item_info.channelName, item_info.channelId, item_info.chLstConstInfo, item_info.channelHz,item_info.channelLcn);
            		}	
            	}
        }
    }; 
    
    private DraggableListView.RemoveListener onRemove = new DraggableListView.RemoveListener() {
        @Override
        public void remove(int which) {
        	
        	// Loads the list again, removes the entry at "which" and rewrites the whole table, so
        	// a removal is stored at once; e.g. removing 0 from A,B,C leaves B,C in the table.
        	ArrayList<ChannelInfo> channelLst = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
        	if(channelLst!=null){
        		
        		channelLst.remove(channelLst.get(which));
        		mChannelListAdapterSort.notifyDataSetChanged();
        		mDraglistView.setAdapter(mChannelListAdapterSort);
        		mDataContainer.dropChDb();
        		for(int i=0;i<channelLst.size();i++){
       				ChannelInfo item_info = channelLst.get(i);
            		mDataContainer.addCh2Db(item_info.channelName, item_info.channelId, item_info.chLstConstInfo, item_info.channelHz,item_info.channelLcn);
        		}
        	}
        }
    }; 
    
    private DraggableListView.LongClickListener onLongClick = new DraggableListView.LongClickListener() {
        @Override
        public void longClick(int which) {
        	// The long-pressed row is marked as selected before the vibration, so the highlight
        	// appears at the same moment as the feedback for the drag or remove gesture that
        	// follows.
        	// select the long-pressed item
        	mChannelListAdapterSort.setSelectItem(which);
        	// vibrate
        	Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            // A fixed 200 ms vibration for every long press, with no pattern or repeat.
            vibrator.vibrate(200);
        }
    }; 

	/**
	 * Favorite list clicks hand both the row view and its position to the adapter, which updates
	 * that one item.
	 */
	AdapterView.OnItemClickListener onFavoriteItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Log.i(TAG, "Item Clicked: " + position);

			mFavoriteChannelAdapter.updateItems(view, position);
		}
	};

	/**
	 * Each category box saves its own flag and then applies every parental setting to the session
	 * at once, so a change takes effect without leaving the tab.
	 */
	public CompoundButton.OnCheckedChangeListener doSexListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ParentalSetting.getInstance().setBlockSex(MainActivity.this, isChecked);
			ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
		}
	};

	public CompoundButton.OnCheckedChangeListener doViolenceListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ParentalSetting.getInstance().setBlockViolence(MainActivity.this, isChecked);
			ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
		}
	};

	public CompoundButton.OnCheckedChangeListener doDrugsListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ParentalSetting.getInstance().setBlockDrugs(MainActivity.this, isChecked);
			ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
		}
	};

	/**
	 * scan channels
	 */
	public View.OnClickListener doScanChannelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Started for a result so onActivityResult can read the scanned channel count;
			// mBReceiver also calls this listener with a null view for the auto-scan action.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(MainActivity.this, ChannelScanActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SCAN);
		}
	};
	
	/**
	 * instance for region choose pop
	 */
	private RegionChoosePop mCountryChoosePop = null;
	public View.OnClickListener doChooseCountryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The country popup is created once and reused, while the country list is reloaded
			// from DataContainer on every click.
			if (mCountryChoosePop == null)
				mCountryChoosePop = new RegionChoosePop(MainActivity.this);
			
			mCountryList = mDataContainer.loadScanCountry();
			if (mCountryList.size() == 1) {
				ScanRegionItem item = mCountryList.get(0);
				// a single country with id 81 is chosen by region instead
				if (item.countryId == 81) {
					if (mRegionChoosePop == null){
						mRegionChoosePop = new RegionChoosePop(MainActivity.this);
					}
					
					mRegionList = mDataContainer.loadScanRegion(item.countryId);
					mRegionChoosePop.setRegionList(mRegionList);
					mRegionChoosePop.setOnItemListener(mRegionChooseListener);
					if (!mRegionChoosePop.isShowing()) {
						mRegionChoosePop.show();
					}
					// Returns so the country popup is not shown on top of the region popup.
					return;
				}
			}
			
			mCountryChoosePop.setRegionList(mCountryList);
			mCountryChoosePop.setOnItemListener(mCountryChooseListener);
			// Preselects the stored region in the country list by matching its region name.
			ScanRegionItem sr = mDataContainer.getScanRegionInPref(MainActivity.this);
			mCountryChoosePop.setSelectedItemByRegionName(sr.regionName);
			if (!mCountryChoosePop.isShowing()) {
				mCountryChoosePop.show();
			}
		}
	};
	
	/**
	 * Lists backing the two popups. The item listeners index into them by position, so each must
	 * stay the list that was handed to its popup.
	 */
	private ArrayList<ScanRegionItem> mRegionList = new ArrayList<DataContainer.ScanRegionItem>();
	private ArrayList<ScanRegionItem> mCountryList = new ArrayList<DataContainer.ScanRegionItem>();
	private RegionChoosePop mRegionChoosePop = null;
	
	private AdapterView.OnItemClickListener mCountryChooseListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup is dismissed first, before the label, preference and layout updates below.
			mCountryChoosePop.dismiss();
			ScanRegionItem item = mCountryList.get(position);
			mCurrentCountryName = DataContainer.getResString(MainActivity.this, item.displayNameId);
			mFlagId = item.flagId;
			// The chosen region replaces the stored one, and the stored channel table is dropped
			// right after the label and flag are updated.
			mDataContainer.setScanRegionInPref(MainActivity.this, item.regionName);
			mSetRegionTv.setText(mCurrentCountryName);
			mRegionFlag.setImageResource(mFlagId);
			mDataContainer.dropChDb();

			// Manual scan stays available only when the config enables it and DataContainer
			// reports that the page is needed; otherwise paging is locked and the header, cursor
			// and divider are hidden.
			boolean bManualScanEnabled = true;
			boolean bPagingEnabled = true;
			int iVisibility = View.VISIBLE;
			if (!CustomerConfig.enableManualScan()) {
				bManualScanEnabled = false;
			} else {
				if (!mDataContainer.isNeedShowManualScanPage(MainActivity.this)) {
					bManualScanEnabled = false;
				}
			}
			if (!bManualScanEnabled) {
				bPagingEnabled = false;
				iVisibility = View.GONE;
			}
			
			LinearLayout llScanPageHeader = (LinearLayout) mDetailView.findViewById(R.id.llScanPageHeader);
			View vDivider = mDetailView.findViewById(R.id.header_divider);
			if (mScanPager != null) {
				mScanPager.setPagingEnabled(bPagingEnabled);
			}
			if (llScanPageHeader != null) {
				llScanPageHeader.setVisibility(iVisibility);
			}

			if (mCursorImageView != null) {
				if (iVisibility == View.GONE) {
					// A zero-distance animation without fill-after replaces any earlier fill-after
					// slide, so the cursor drops back to its start before it is hidden.
					Animation anim = new TranslateAnimation(0, 0, 0, 0);
					anim.setFillAfter(false); // True:图片停在动画结束位置
					mCursorImageView.startAnimation(anim);
				}

				mCursorImageView.setVisibility(iVisibility);
			}
			
			if (vDivider != null) {
				vDivider.setVisibility(iVisibility);
			}
		}
	};
	
	private AdapterView.OnItemClickListener mRegionChooseListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ScanRegionItem item = mRegionList.get(position);
			// The region is loaded into the session as preset 81 and also saved, so the choice
			// survives restart. The channel data for CH_LIST is then refreshed so that the EPG button
			// and the live list reflect the new preset.
			mCiplSession.execute("load preset 81 " + item.regionId);
			DataContainer.setPresetCH(MainActivity.this, true, 81, item.regionId);
			mDataContainer.updateDataPctv(DataContainer.CH_LIST);
			changeEPGBtnStatus();
			if (mChannelListAdapter != null) {
				mChannelListAdapter.notifyDataSetInvalidated();
			}
			mRegionChoosePop.dismiss();
		}
	};

	
	// page 0: live list
	public View.OnClickListener liveBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The page is switched only when it is not already current, so a repeated click does
			// not rebuild the live list.
			if (mCurrentPage != PAGE_LIVE_TV) {
				mCurrentPage = PAGE_LIVE_TV;
				showCurPage(mCurrentPage);
			}
		}
	};

	public View.OnFocusChangeListener tabFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// no extra handling on focus change
		}
	};
	
	/**
	 * Colors each live list row: the playing channel gets the selected background, and other rows
	 * get the focused or unfocused background depending on whether the list has focus; the focus
	 * listener set in showCurPage refreshes the rows so this runs again when focus changes.
	 */
	ChannelListAdapter.ChannelItemClick mCHListCLickListener = new ChannelListAdapter.ChannelItemClick() {
		@Override
		public void onChannelItemClickAndUpdate(View vitem,int index) {
			// Converts the current channel id into its position in the list, so it can be compared
			// with the row index.
			int curPos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
			if(index==curPos){
				vitem.setBackgroundResource(R.drawable.bg_ctrl_list_item_s);
			}
			else {
				if (mChannelListView.isFocused()) {
					vitem.setBackgroundResource(R.drawable.bg_ctrl_list_item);
				} else {
					vitem.setBackgroundResource(R.drawable.bg_ctrl_list_item_noselect);
				}
			}
		}
    };
	
	
	
	/**
	 * Tells the record grid adapter whether scrolling is under way, and calls its scrollIdle when
	 * scrolling stops; it casts the view's adapter to RecordGridAdapter.
	 */
	private AbsListView.OnScrollListener mContentListScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			final RecordGridAdapter adapter = (RecordGridAdapter)view.getAdapter();
			
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.scrollIdle(view);
				break;
				
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setScrollStatus(true);
				break;
				
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setScrollStatus(true);
				break;
			}
		}
	};
	
	//GalleryItem点击之后,跳转到播放界面,防止多次触发,而多次跳转
	private boolean mWillStartPlay = false;
	AdapterView.OnItemClickListener mRecordListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (mWillStartPlay) {
				return;
			} else {
				// A position outside the list returns before the guard is set, so later taps still
				// work.
				if((mRecordList == null)||(mRecordList.size() <= position)) {
					return;
				}
				mWillStartPlay = true;
			}
			RecordFileInfo content = mRecordList.get(position);
			
			// Thumbnail work is stopped before playback starts, so its session source is closed
			// and its pending messages are dropped.
			stopRecordLoaderWait();
			Log.i(TAG, "contents2 :" + content.filePath);
			Intent intent = new Intent();
			intent.putExtra("isLive", false);
			intent.putExtra("file_path", content.filePath);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(MainActivity.this, PlaybackActivity.class);
			startActivity(intent);
			// Clears the guard after 500 ms, so further taps in that window do nothing.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mWillStartPlay = false;
				}
			}, 500);
		}
	};

	AdapterView.OnItemLongClickListener mRecordLongListListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The bounds check keeps a stale position from indexing past the end of the list.
			if (mRecordList != null && mRecordList.size() > position) {

				final DataContainer.RecordFileInfo content = mRecordList.get(position);
				final String tsPath = content.filePath;
				final int tsIndex = position;

				final String strDelete = DataContainer.getResString(
						MainActivity.this, R.string.str_delete);
				// Untitled recordings get a numbered label from the 1-based position; e.g.
				// position 0 shows the recording string followed by 1.
				final String strRecord = (content.description == null || content.description
						.length() == 0) ? (DataContainer.getResString(
						MainActivity.this, R.string.str_recording) + " ")
						+ (tsIndex + 1)
						: content.description;
				final String strOK = DataContainer.getResString(
						MainActivity.this, R.string.str_ok);
				final String strCancel = DataContainer.getResString(
						MainActivity.this, R.string.str_cancel);
				// The message is the delete word with the label in quotes; the dialog adds a
				// question mark to it.
				final String msg = strDelete + " \"" + strRecord + " \"";

				new AlertDialog.Builder(MainActivity.this,
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(strDelete)
						.setIcon(android.R.drawable.ic_delete)
						.setMessage(msg + "?")
						.setNegativeButton(strCancel, null)
						.setPositiveButton(strOK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// An indeterminate progress dialog that cannot be cancelled; it is
								// kept in mDeletePdialog so the delete task can close it when it
								// finishes.
								ProgressDialog pd = new ProgressDialog(
										MainActivity.this,
										AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								pd.setTitle(strDelete);
								pd.setMessage(msg);
								pd.setIndeterminate(true);
								pd.setCancelable(false);
								pd.setOnCancelListener(null);
								mDeletePdialog = pd;
								mDeletePdialog.show();
								mDeleteRecordThread = new DeleteRecordThread(
										MainActivity.this, tsPath, tsIndex);
								mDeleteRecordThread
										.execute(new Void[] {});
							}
						}).create().show();
			}
			// Always consumes the long press, so no item click follows it.
			return true;
		}

	};

	/**
	 * The running delete task and its progress dialog; onPostExecute clears both once the deletion
	 * ends.
	 */
	private DeleteRecordThread mDeleteRecordThread = null;

	private ProgressDialog mDeletePdialog = null;

	// page 1: record
	public View.OnClickListener recordBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The record page is switched only when it is not already current.
			if (mCurrentPage != PAGE_RECORD) {
				mCurrentPage = PAGE_RECORD;
				showCurPage(mCurrentPage);
			}
		}
	};

	public View.OnClickListener epgBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The EPG is a separate activity; changeEPGBtnStatus disables this button when there
			// are no channels or in local mode.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(MainActivity.this, EpgActivityEx.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	};

	public View.OnClickListener settingBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCurrentPage != PAGE_SETTING) {
				// Tab visibility is applied before showDetails, so a hidden current tab has
				// already been swapped for its fallback in mCurrentId when the detail pane is
				// drawn.
				boolean isCHSortShow = !CustomerConfig.disableCHSort() ? true
						: false;
				showCHSort(isCHSortShow);
				// The parental tab needs both the config flag and a tuner type of 2.
				boolean isParentalShow = !(CustomerConfig.disableParental())
						&& (CiplContainer.getTunerType() == 2) ? true
						: false;
				showParentalCtrl(isParentalShow);
				boolean isAboutShow = !CustomerConfig.disableAboutInfo() ? true
						: false;
				showAbout(isAboutShow);
				boolean isShowRestore = CustomerConfig.ShowRestoreInTabPage() ? true
						: false;
				showTabRestore(isShowRestore);
				mCurrentPage = PAGE_SETTING;
				showDetails(mCurrentId);
				showCurPage(mCurrentPage);
				// Focus goes to the first visible tab in SETTINGTAB_LIST order; a result of 0
				// means no tab is visible and focus is left as it is.
				int id = findFirstVisableSettingTabViewId();
				if (id != 0) {
					findViewById(id).requestFocus();
				}
			}
		}
	};

	/**
	 * Created while the activity is built on the UI thread, so every case below runs there;
	 * callbacks from other threads reach the UI by sending messages here.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PMSG_TVLIVING_PREPARE_DEV: // device prepared
				Log.i(TAG, "=================PMSG_TVLIVING_PREPARE_DEV done!");
				// Exceptions from opening the device are printed and dropped, so a failure here
				// does not end the handler.
				try {
					openDevice();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PMSG_TVLIVING_INIT_CHLIST: // channel list initialized
				Log.i(TAG, "=================PMSG_TVLIVING_INIT_CHLIST done!");
				// The restore step runs once per opened device set: the static flag blocks
				// repeats, and ClearCache clears it so the step runs again after a detach.
				if (DataContainer.mHasOpenSDKDevices == false) {
					DataContainer.mHasOpenSDKDevices = true;

					// With a preset, the session loads it by country and region; otherwise the
					// last scan is restored from the cache path and the saved sort type is applied
					// to the default session.
					if (DataContainer.isUsePreset(MainActivity.this)) {
						int countryID = DataContainer
								.getPresetCountry(MainActivity.this);
						int regionID = DataContainer
								.getPresetRegion(MainActivity.this);
						mCiplSession.execute("load preset " + countryID + " "
								+ regionID);
					} else {
						mCiplSession.setCachePath(mDataContainer
								.getTVCachePath());

						mCiplSession.execute("restorescan "
								+ mDataContainer.getTVCachePath());

						Log.i(TAG, "restore scan from:"
								+ mDataContainer.getTVCachePath());

						String strType = DataContainer
								.getLivingChannelSortTypeInPref(MainActivity.this);

						mCiplContainer.setChannelSortType(
								CiplContainer.mDefSessionStr, strType);
					}
				}
				changeEPGBtnStatus();

				if (mChannelListAdapter != null) {
					mChannelListAdapter.notifyDataSetInvalidated();
				}
				// Even with delay 0 these are queued behind the current message, so the list
				// refresh and the page redraw run after this case finishes.
				mHandler.sendEmptyMessageDelayed(PMSG_UPDATE_CHANNEL_LIST, 0);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						showCurPage(mCurrentPage);
					}
				}, 0);

				// select current service
				if (mCiplSession != null) {
					// A stored channel index outside the list is replaced by 0; e.g. a stored 7
					// with 5 channels selects service 0.
					int index = mDataContainer.getCurrChID();
					int count = mDataContainer.loadDataPctv(DataContainer.CH_LIST).size();
					if (index < 0 || index > count - 1) {
						index = 0;
					}
					if (mCiplSession.select("service", index).failed()) {
						Log.e(TAG, "select " + index + " found error");
					} else {
						// The played channel is recorded only when the select call succeeded.
						mDataContainer.setCurPlayedChanID(index);
						Log.i(TAG, "select " + index + " succeed, "
								+ "service count is " + count);
					}
				}
				
				if (CustomerConfig.dummyTestEnabled()) {
					Toast.makeText(MainActivity.this,
							"Warning: this is a dummy test version!", Toast.LENGTH_LONG).show();
				}
				
				// The resume flag comes from the launching intent and is used once, so later
				// channel-list setups show the decoder dialog instead.
				if (mIsResumePlaybackDirectly) {
					playCurrentChannel();
					mIsResumePlaybackDirectly = false;
				} else {
					// try to restore video decoder
					showResetVideoDecoderDlg();
				}
				break;
			case PMSG_UPDATE_CHANNEL_LIST: // channel list load
				// Refreshes list ids, then starts at most one event-info task, since mUpdata stays
				// set until doUpdataFinished clears it.
				mDataContainer.updateChanListId(mDataContainer
						.loadDataPctv(DataContainer.CH_LIST));
				if (mUpdata == null) {
					mUpdata = new UpdataCurrentEnvInfo(MainActivity.this);
					mUpdata.setListener(MainActivity.this);
					mUpdata.execute();
				}
				break;

			case PMSG_GET_RECORD_LIST: // record file load
				mRecordList = mDataContainer.updateRecordFilePctv();
				break;

			case PMSG_PLAY_RECORD_FILE_ITEM: // play record
				// Drops play requests queued behind this one, so one burst leads to one playback
				// start.
				removeMessages(PMSG_PLAY_RECORD_FILE_ITEM);
				if (msg.obj != null) {
					DataContainer.RecordFileInfo content = (DataContainer.RecordFileInfo) msg.obj;
					Intent intent = new Intent();
					intent.putExtra("isLive", false);
					intent.putExtra("file_path", content.filePath);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(MainActivity.this, PlaybackActivity.class);
					startActivity(intent);
				}
				// The guard is cleared even when the message carried no file.
				mWillStartPlay = false;
				break;

			case PMSG_TN_OPENSOURCE: // thumbnail: open source
				// The file path travels in msg.obj as a String.
				String tsfilePath = (String) msg.obj;
				pmsg_tn_opensource(tsfilePath);
				break;

			case PMSG_TN_INITENDED: // thumbnail: init ended
				pmsg_tn_initended();
				break;

			case PMSG_TN_TVC_SERVICE_CHANGED: // thumbnail: TVC service changed
				pmsg_tn_tvc_service_changed();
				break;

			case PMSG_TN_GET_THUMBNAIL_FROM_SDK: // thumbnail: data received
				String tnMemory = (String) msg.obj;
				pmsg_tn_get_thumbnail_from_sdk(tnMemory);
				break;

			case PMSG_TN_FINISHED: // thumbnail: finished
				notifyTNTask();
				Log.i(TAG,
						Thread.currentThread().getName()
								+ "------>PMSG_TN_FINISHED");
				break;

			case PMSG_TN_TIME_OUT: // thumbnail: time out
				pmsg_tn_time_out();
				break;

			case PMSG_SERVICEINFO_UPDATED: // service info updated
				Log.d(TAG, "MainActivity:PGD_ServiceInfoUpdated");
				// The scan is stored to the cache path before the channel list refresh is
				// scheduled.
				mCiplSession.setCachePath(mDataContainer.getTVCachePath());
				mCiplSession.storeScan();
				onProgramUpdate();
				break;

			case PMSG_INIT_FAILED: // tuner initialization failed
				// The session name comes in the bundle set by onInitEnd; the toast appears only
				// for the living tuner and only when the config allows it.
				Bundle bundle = msg.getData();
				String sessionName = bundle
						.getString("session_name");
				Boolean isLiving = mCiplContainer
						.isLivingTuner(sessionName);
				boolean blShowMessage = CustomerConfig.showTunerInitialFailedMessageEnabled();
				if (isLiving && blShowMessage) {
					Toast.makeText(
							MainActivity.this,
							DataContainer.getResString(MainActivity.this,
									R.string.str_tuner_device_init_failed),
							Toast.LENGTH_LONG).show();
				}
				break;
			case PMSG_SERVER_APK_INFO_UPDATE: // new app version found
				newVersionAvaiable();
				break;
			default:
				break;
			}
			// Every message is also passed to the base Handler.
			super.handleMessage(msg);
		};
	};

	/**
	 * Set by the first service change of a thumbnail request, so later changes in the same request
	 * do not send the thumbnail command again; it is reset when a request opens or finishes.
	 */
	private boolean mTVCServiceChanged = false;
	/**
	 * Gate for the thumbnail chain. While it is false, sendMsgOpenSourceForTN queues nothing and
	 * each step closes the session and finishes; stopRecordLoaderWait clears it.
	 */
	public boolean mIsThumbnaiStarted = false;
	/**
	 * Path of the recording whose thumbnail is in progress. Non-null means a request is running;
	 * new callers wait on this String, and the result is stored under it.
	 */
	private String mTSFilePath = null;
	/**
	 * The caller's task for the running request, notified when the request ends.
	 */
	private ImageLoader.ThumbnailTask mTNTask = null;
	/**
	 * Second session used only for thumbnails. It is created on the first request and reused, and
	 * ClearCache destroys it.
	 */
	private CiplSession mGTNSession = null;

	/**
	 * Only init completion matters for thumbnails: success moves on to selecting the service, and
	 * any other result takes the timeout path at once.
	 */
	private CiplContainer.CiplSessionItem.MediaPlaybackListener mTNInitEndListener = new CiplContainer.CiplSessionItem.MediaPlaybackListener() {
		@Override
		public void onDeinitEnd(String sessionName, int result) {
		}

		@Override
		public void onExtraSignalStatusUpdate(String strStatus) {
		}

		@Override
		public void onSignalReport(String strength, String quality) {
		}

		@Override
		public void onInitEnd(String sessionName, int result) {
			Log.i(TAG, "mTNInitEndListener-->onInitEnd(), result: "
					+ String.format("[%s] 0x%x", sessionName, result));

			if (mHandler != null) {
				if (0 == result) {
					mHandler.sendEmptyMessage(PMSG_TN_INITENDED);
				} else {
					mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 0);
				}
			} else {
				Log.i(TAG, "mTNInitEndListener-->onInitEnd()-->mHandler==null");
			}
		}

		@Override
		public void onPlaybackEnd() {
		}

		@Override
		public void onGetStreamingTime() {
		}

		@Override
		public void onVideoSizeChanged(int width, int height) {
		}

		@Override
		public void onSignalChanged(String strLevel) {
		}

		@Override
		public void onTunerOperationTimeout() {
		}

		@Override
		public void onTVLockUpdating() {
		}

		@Override
		public void onTVLockUpdated() {
		}

		@Override
		public void onServiceInfoUpdated() {
		}

		@Override
		public void onServiceUpdate() {
		}

		@Override
		public void onServiceResorting() {
		}

		@Override
		public void onVideoInfoReady() {
		}

		@Override
		public void onAudioInfoReady() {
		}

		@Override
		public void onBatteryStatusChanged(CBatteryStatus batteryStatus) {
		}

		@Override
		public void onFirstVideoFrame() {
		}

		@Override
		public void onFirstAudioFrame() {
		}

		@Override
		public void onLicenseFailed(String provider, int error,
				String class_name) {
		}
	};

	/**
	 * Forwards a service change on the thumbnail session to the handler, where the thumbnail
	 * command is sent.
	 */
	private CiplContainer.CiplSessionItem.TVCServiceListener mTNTVCServiceListener = new CiplContainer.CiplSessionItem.TVCServiceListener() {
		@Override
		public void onTVCServiceChanging() {
		}

		@Override
		public void onTVCServiceChanged() {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(PMSG_TN_TVC_SERVICE_CHANGED);
			}
		}
	};

	/**
	 * Hands the thumbnail data to the UI thread in msg.obj; with no handler the data is only
	 * logged.
	 */
	private CiplContainer.CiplSessionItem.ThumbListener mThumbnailListener = new CiplContainer.CiplSessionItem.ThumbListener() {
		@Override
		public void onThumbEnd(CiplContainer.CiplSessionItem session, String thumbnailData) {
			Log.i(TAG, "receive callback onThumbEnd");
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = PMSG_TN_GET_THUMBNAIL_FROM_SDK;
				msg.obj = thumbnailData;
				mHandler.sendMessageDelayed(msg, 0);
			} else {
				Log.i(TAG, "mThumbnailListener-->onThumbEnd()-->mHandler==null");
			}
		}
	};

	/**
	 * The end of file playback before a thumbnail arrives is handled the same way as a timeout.
	 */
	private CiplContainer.CiplSessionItem.FilePlaybackEndListener mTNPlaybackEndListener = new CiplContainer.CiplSessionItem.FilePlaybackEndListener() {
		@Override
		public void onThumbPlaybackEnd() {
			Log.i(TAG, "onThumbPlaybackEnd!!!!!!!");
			mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 0);
		}
	};

	private int updataCnt = 0;
	/**
	 * A single reused toast, so quick successive messages replace each other instead of queueing.
	 */
	private Toast mToast = null;

	/**
	 * Registered in onCreate for the screen, background, exit, play, phone-state, power-off,
	 * show-video and auto-scan actions, and unregistered in onDestroy.
	 */
	BroadcastReceiver mBReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "receive action:" + action + " intent:" + intent.toURI());
			// Screen on and the resume action power the USB tuner back on.
			if (action.equals("android.intent.action.SCREEN_ON")
					|| action.equals("com.soldalio.resumefrombackground")) {
				if (CustomerConfig.USBTuner()) {
					Bridge.getBridge().PowerOn();
				}
			} else if (action.equals("android.intent.action.SCREEN_OFF")
					|| action.equals("com.soldalio.enterbackground")) {
				// Screen off and the background action close the living tuner unless background
				// playback is enabled, then power the USB tuner off.
				if (mCiplContainer != null && !CustomerConfig.enableBackgroundPlayback()) {
					mCiplContainer.closeLivingTuner("MainActivity-onReceive");
				}
				if (CustomerConfig.USBTuner()) {
					Bridge.getBridge().PowerOff();
				}
			} else if (action.equals("com.soldalio.exitapp")) {
				Log.i(TAG, "receive BROADACTION_EXIT, context:" + context);
				exitApp();
			} else if (action.equals("com.soldalio.playcurrentservice")) {
				Log.i(TAG, "receive BROADACTION_PLAYCURRENTSERVICE, context:"
						+ context);
				playCurrentChannel();
			} else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				String phoneNumber = intent
						.getStringExtra("incoming_number");
				TelephonyManager teleManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The call state is read from TelephonyManager rather than from the intent.
				int state = teleManager.getCallState();
				Log.i(TAG,
						"receive TelephonyManager.ACTION_PHONE_STATE_CHANGED, state: "
								+ state
								+ ", "
								+ "phoneNumber: "
								+ phoneNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					Log.i(TAG, "CALL_STATE_IDLE --- " + phoneNumber);
					// Idle restores the saved mute value only when this receiver did the muting;
					// e.g. mute 0 before ringing becomes 1 while ringing and 0 again at idle.
					if (mInMute) {
						mCiplSession.setValue("mute", mMuteBeforeRing);
					}
					mInMute = false;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Log.i(TAG, "CALL_STATE_RINGING --- " + phoneNumber);
					// Ringing saves the current mute once and forces mute 1; further ringing
					// broadcasts do not overwrite the saved value.
					if (!mInMute) {
						if (mCiplSession != null) {
							mMuteBeforeRing = mCiplSession
									.getValue("mute");
							mCiplSession.setValue("mute", 1);
							mInMute = true;
						}
					}
					break;
				// Off-hook leaves the mute that ringing set in place until the call goes idle.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i(TAG, "CALL_STATE_OFFHOOK --- " + phoneNumber);
					break;
				default:
					break;

				}
			} else if (action.equals("com.soldalio.action.TURN_OFF_TV")) {
				Log.i(TAG, "receive BROADACTION_TURN_OFF_TV, context:"
						+ context);
				exitApp();

			} else if (action.equals(BROADACTION_SHOW_VIDEO)) {
				Log.i(TAG, "receive BROADACTION_SHOW_VIDEO, context:" + context);
				playCurrentChannel();
			} else if (action.equals(BROADACTION_AUTO_SCAN)) {
				Log.i(TAG, "receive BROADACTION_AUTO_SCAN, context:" + context);
				// Auto scan reuses the scan button listener, passing a null view.
				doScanChannelListener.onClick(null);
			}

		}
	};
	/**
	 * Scan pager page last selected, 0 or 1. It picks the cursor slide direction and restores the
	 * page on the next visit to the scan tab.
	 */
	private int mCurrentSelectedIndex = 0;
	/**
	 * Scan header tab labels; the label at index i selects pager page i.
	 */
	final ArrayList<TextView> mScanTabViews = new ArrayList<TextView>();

	public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Slides the cursor by mRollOnePageOffset: going from 1 to 0 it moves back to the start,
		// and going from 0 to 1 it moves right by half the pane width; fill-after keeps it there.
		public void onPageSelected(int position) {
			Log.i(TAG, "onPageSelected --- arg0: " + position);
			Animation animation = null;
			switch (position) {
			case 0:
				if (mCurrentSelectedIndex == 1) {
					animation = new TranslateAnimation(mRollOnePageOffset, 0, 0,
							0);
				}
			case 1:
				if (mCurrentSelectedIndex == 0) {
					animation = new TranslateAnimation(0, mRollOnePageOffset, 0,
							0);
				}
				break;
			}
			mCurrentSelectedIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(300);
				mCursorImageView.startAnimation(animation);
			}
		}
	};

    /**
     * Registers this activity for playback, program, server info, channel check and upload
     * callbacks on the default session. onResume registers the first two again and onPause clears
     * them.
     */
    private void initCiplEngine() {
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(this);
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setServerInfoListener(this);
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setCheckChannelInfoExistsListener(this);
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setUploadChannelInfoListener(this);
    }

    /**
     * Starts the command thread only when Wi-Fi is on and reports a non-zero address, and returns
     * whether it started.
     */
    private boolean openCMDReceiver() {
        boolean bRes = false;
        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiMan.isWifiEnabled()) {
            Log.i(TAG, "wifi enabled!");
            WifiInfo info = wifiMan.getConnectionInfo();
            if(info != null) {
                int ip = info.getIpAddress();
                // Bytes are taken from low to high, so the lowest byte of the int becomes the
                // first number of the dotted string.
                String strIP = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "."
                        + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
                if (!strIP.isEmpty() && !strIP.equalsIgnoreCase("0.0.0.0")) {
                    Log.i(TAG, "ip: " + strIP);
                    mCmdRecThread = new CmdRecThread(this);

                    mCmdRecThread.startThread();
                    bRes = true;
                }
            }
        }
        return bRes;
    }

    /**
     * Sets up the activity once per task: checks the device, copies the config, applies factory
     * test data, builds the UI, registers the receiver and starts the command thread, fonts and
     * license check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the task's root instance runs setup; any other copy is finished at once, with the
        // whole setup inside the else branch.
        if (!isTaskRoot()) {
            finish();
        }else {
            int nDeviceStatus = Bridge.getBridge().CheckDevice(null);
            // Device status 32767 ends startup here, before any setup runs.
            if (nDeviceStatus == 32767) {
                Log.i(TAG, "tuner auto reset");
                finish();
                return;
            }

            String configDir = DataContainer.getConfigFileDir(this);
            try {
                // Copies the raw player config into the config directory on every start; a copy
                // failure is only printed.
                DataContainer.copyRawFile(this, "avplayer", configDir + "avplayer.cfg");
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent intentMain = getIntent();
            // Read here and used once by the first PMSG_TVLIVING_INIT_CHLIST, which plays the
            // channel directly instead of offering the decoder dialog.
            mIsResumePlaybackDirectly = getIntent().getBooleanExtra("isResumePlaybackDirectly",
					false);
            Log.i(TAG, "[onResume] mIsResumePlaybackDirectly is " + mIsResumePlaybackDirectly);

            //为了适应工厂的定制，单独判断是否为工厂测试，其中的参数是工厂测试需要控制扫台的参数
            boolean isFactoryTest = intentMain.getBooleanExtra("isFactoryTest", false);
            Log.i(TAG, "isFactoryTest is " + isFactoryTest);
            // Factory test passes its scan parameters as string extras, and they are stored in
            // CustomerConfig before any scan can start.
            if (isFactoryTest) {
                String strStartFreq = intentMain.getStringExtra("startFreq");
                String strEndFreq = intentMain.getStringExtra("endFreq");
                String strBw = intentMain.getStringExtra("bw");
                String strDuration = intentMain.getStringExtra("duration");

                CustomerConfig.setFactoryTestingModeData(strStartFreq, strEndFreq, strBw,
                        strDuration);
            }
            if (CustomerConfig.CarMode()){
                // The theme is set before the content view, which it must precede to take effect.
                setTheme(R.style.ThemeNoDiplay );
            }
            getWindow().setFlags(0x400, 0x400);
            // requestWindowFeature must come before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_main);

            // Opens the recordings database before any page reads from it.
            mDataContainer.openRecoredFileDB();

            Log.i(TAG, "android.os.Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            Log.i(TAG, "android.os.Build.VERSION.RELEASE = " + Build.VERSION.RELEASE);
            Log.i(TAG, "package version: " + ComUtility.getPackageVersion(this));

            // Screen size and density are only logged.
            Point szScreen = new Point();
            getWindowManager().getDefaultDisplay().getSize(szScreen);//api >=13
            Log.i(TAG, "screen size: " + szScreen.x + " x " + szScreen.y);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            Log.i(TAG, "screen density: " + metric.density + ", densityDpi: " + metric.densityDpi);

            // Listeners are registered before checkVersionInfo runs, so callbacks it causes find
            // this activity registered.
            initCiplEngine();

            mCiplContainer.checkVersionInfo(CiplContainer.mDefSessionStr);

            if (CustomerConfig.USBTuner()) {
                Bridge.getBridge().PowerOn();
            }

            // Device status is read again after powering the tuner on; that value decides below
            // between the welcome screen and finishing.
            nDeviceStatus = Bridge.getBridge().CheckDevice(null);
            Log.i(TAG, "Device Status: " + nDeviceStatus);

            if (!CustomerConfig.enableFactoryTestingMode() && !CustomerConfig.CarMode()) {
                // Outside factory and car modes, having no scanned channels, no preset and a
                // device status other than 32767 opens the welcome screen first.
                if ((DataContainer.getScanedChannelCntFromPref(this) == 0) && !DataContainer.isUsePreset(this)
                        && nDeviceStatus != 32767) {
                    Log.i(TAG, "Start Welcome Activity");
                    mInOtherActivityFormCreate = true;
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(this, WelcomeActivity.class);
                    startActivity(intent);
                } else if (nDeviceStatus == 32767) {
                    Log.i(TAG, "Finish current Activity");
                    // finish only schedules the end; the rest of onCreate still runs.
                    finish();
                }
            }
            //初始化界面
            initUI();

            //构建广播监听器
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction("com.soldalio.exitapp");
            filter.addAction("com.soldalio.enterbackground");
            filter.addAction("com.soldalio.resumefrombackground");
            filter.addAction("com.soldalio.playcurrentservice");
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction("com.soldalio.action.TURN_OFF_TV");
            filter.addAction(BROADACTION_SHOW_VIDEO);
            filter.addAction(BROADACTION_AUTO_SCAN);
            //注册广播接收器，在onDestroy中解注册
            registerReceiver(mBReceiver, filter);
            // Recorded so onDestroy unregisters only a receiver that was registered.
            mIsRegisterReceiver=true;
            // remote commands from the network reach the receiver above
            openCMDReceiver();
            //拷贝字体
            String installPath = getFilesDir().getAbsolutePath(); //动态字体的安装位置
            AssetManager assetManager = this.getAssets();
            // Copies bundled fonts into the app files directory.
            common.copyAssetsFont(installPath, assetManager);

            boolean isPermissionGranted = PermissionManagerActivity.checkPermissions(this);
            // Verification starts now only when permissions are already granted; otherwise it
            // starts in onActivityResult after the permission screen returns.
            if (isPermissionGranted) {
                    initVerficationManager();
            }

            Log.d(TAG, "=========================after onCreate!");
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "=========================onDestroy!");
        // The command thread, the receiver and any channel info upload are stopped before the base
        // class tears down.
        if (mCmdRecThread != null) {
            mCmdRecThread.stopThread();
        }
        if(mIsRegisterReceiver) {
            unregisterReceiver(mBReceiver);
        }
        //停止频道信息上传
        stopChannelInfoUpload();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "+++++++++++++++++++++++++onResume, mInOtherActivityFormCreate:" + mInOtherActivityFormCreate);
        Log.i(TAG, "Locale.getDefault: " + Locale.getDefault().toString());

        // Local mode comes from the application object and is read again on every resume.
        mLocalMode = ((SysApplication) getApplication()).localMode();
        if (CustomerConfig.USBTuner() || CustomerConfig.WifiTuner()) {
            boolean tunerReady = false;
            if (CustomerConfig.USBTuner()) {
                UsbManager manager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
                Log.i(TAG, "search usb devices");
                int nCnt = 0;
                // USB devices are only counted and logged; readiness is decided by
                // Bridge.CheckDevice returning 0.
                for (UsbDevice device : manager.getDeviceList().values()) {
                    ++nCnt;
                    Log.i(TAG, String.format("device_%d --- vid: %#x(%d), pid: %#x(%d)",
                            nCnt,
                            device.getVendorId(), device.getVendorId(),
                            device.getProductId(), device.getProductId()));
                }
                Log.i(TAG, String.format("found %d usb device.", nCnt));
                if (Bridge.getBridge().CheckDevice((UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE)) == 0) {
                    //set usbtuner ready
                    tunerReady = true;
                }else {
                    tunerReady = false;
                }
            }
            // When both tuner kinds are configured, the Wi-Fi readiness is checked only while no
            // USB tuner is ready.
            if (CustomerConfig.WifiTuner() && !tunerReady) {
                tunerReady = ((SysApplication) getApplication()).checkWiFiTunerReady();
            }
            // With no ready tuner and not in local mode, the insert-tuner screen opens and the
            // rest of resume is skipped; a ready tuner also ends local mode in the application.
            if (!tunerReady) {
                if (!mLocalMode) {
                    startInsertTunerActivity();
                    return;
                }
            }else {
                ((SysApplication) getApplication()).setLocalMode(false);
                mLocalMode = false;
            }
        }
        mIsActivityRun = true;
        // Re-registers the two listeners that onPause cleared.
        this.mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
        this.mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(this);
		 // Tuner startup runs only when this resume did not follow the welcome screen's launch and
		 // the app is not in local mode.
		 if(!mInOtherActivityFormCreate && !mLocalMode) {
            // Devices not yet opened: pick a tuner index and start the init screen, where a
            // negative index starts nothing. Already opened: post the channel-list setup.
            if(!DataContainer.mHasOpenSDKDevices){
                int nIndex = common.decideTunerIndex(mCiplSession,mCiplContainer,this);
                if(nIndex>=0) {
                    common.startTunerInitActivity(this, Intent.FLAG_ACTIVITY_NO_USER_ACTION, nIndex);
                }
            }else {
                Log.i(TAG,"[onResume] mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_INIT_CHLIST, 0)");
                mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_INIT_CHLIST, 0);
                boolean isAutoScan = false;
                // In factory testing mode, each resume that reaches this point starts a scan.
                if (CustomerConfig.enableFactoryTestingMode()) {
                    isAutoScan = true;
                }

                // In car mode the first such resume plays the current channel when there are
                // channels, and starts an auto scan when the list is empty or null.
                if (mIsFirstRun && CustomerConfig.CarMode()) {
                    mIsFirstRun = false;
                    ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
                    if (channelLst != null) {
                        int nServiceCount = channelLst.size();
                        Log.i(TAG, "nServiceCount is " + nServiceCount);
                        if (nServiceCount > 0) {
                            if (mIsAutoPlay) {
                                playCurrentChannel();
                                mIsAutoPlay = false;
                            }
                        } else {
                            isAutoScan = true;
                        }
                    } else {
                        isAutoScan = true;
                    }
                }

                // The scan is started without a result request, so onActivityResult does not run
                // for it, and the return skips the UI updates below.
                if (isAutoScan) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(this, ChannelScanActivity.class);
                    startActivity(intent);
                    Log.i(TAG, "startActivity --- ChannelScanActivity");
                    return;
                }
            }
        }

        updateLocalModeUiState();
        // Parental tab visibility is recomputed from the current tuner type while the settings
        // page is showing.
        if(mCurrentPage==PAGE_SETTING){
            showParentalCtrl(!CustomerConfig.disableParental() && (CiplContainer.getTunerType() == 2) ? true: false);
        }
        boolean isPermissionGranted = PermissionManagerActivity.checkPermissions(this);
        if(!isPermissionGranted){
            showPermissionManagerActivity();
        }
        // The splash screen is shown on the first resume only.
        if(!mIsSplashWndShown) {
            mIsSplashWndShown = true;
            showSplashWindow();
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i(TAG, "+++++++++++++++++++++++++onPause, mInOtherActivityFormCreate:" + mInOtherActivityFormCreate);
        mIsActivityRun=false;

        // Detaches the session listeners so callbacks stop reaching this activity while it is
        // paused, stops thumbnail work and pauses the living tuner.
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(null);
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(null);
        stopRecordLoaderWait();
        mCiplContainer.pauseLivingTuner("MainActivity-onPause");

        // A pending channel list refresh is dropped; the next resume posts a new setup.
        if(mHandler!=null && mHandler.hasMessages(PMSG_UPDATE_CHANNEL_LIST)) {
            mHandler.removeMessages(PMSG_UPDATE_CHANNEL_LIST);
        }
        if (mInOtherActivityFormCreate) {
            mInOtherActivityFormCreate = false;
        }
    }

    /**
     * Logs scroll events; only the idle state triggers work, through the adapter's scrollIdle.
     */
    private AbsListView.OnScrollListener mGridListScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            GalleryListAdapter adapter = (GalleryListAdapter) view.getAdapter();
            Log.i(TAG, "GalleryListAdapter --- onScroll, firstVisibleItem:"+firstVisibleItem+"     visibleItemCount :"+visibleItemCount+"     totalItemCount:"+totalItemCount );
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            GalleryListAdapter adapter = (GalleryListAdapter) view.getAdapter();
            Log.i(TAG, "GalleryListAdapter --- onScrollStateChanged :" + scrollState);
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    adapter.scrollIdle(view);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }

        }

    };

    public View.OnClickListener doManualScanBtnlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the selected frequency, bandwidth and frontend as strings; started for a
            // result, so a manual scan that finds channels also starts the upload.
            String strFreq = mSpFreq.getSelectedItem().toString();
            String strBW = mSpBW.getSelectedItem().toString();
            String strFrontend = mSpFrontend.getSelectedItem().toString();

            Log.i(TAG, "manual scan --- freq: " + strFreq + ", bw: " + strBW+", frontend: "+strFrontend);
            Intent intent = new Intent();
            intent.putExtra("isManualScan", true);
            intent.putExtra("frequency", strFreq);
            intent.putExtra("bandWidth", strBW);
            intent.putExtra("frontend", strFrontend);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(MainActivity.this, ChannelScanActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    };

    //下面是处理“手动扫描”按钮的监听器 、数据///start ///
    Spinner     mSpFreq     = null;
    /**
     * Manual scan spinners, assigned in showDetail_scan on the first visit to the scan tab.
     */
    Spinner     mSpBW       = null;
    Spinner     mSpFrontend = null;
    /**
     * Three frequency lists, one per bandwidth, built once in showDetail_scan; the bandwidth
     * listener swaps which one the frequency spinner shows.
     */
    ArrayAdapter<String> mAdapterBW = null;
    ArrayAdapter<String> mAdapterFreq6MHz = null;
    ArrayAdapter<String> mAdapterFreq7MHz = null;
    ArrayAdapter<String> mAdapterFreq8MHz = null;

    public AdapterView.OnItemSelectedListener mSpBWItemSelectedListener = new  AdapterView.OnItemSelectedListener()   {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The labels are "6", "7" and "8"; any other label leaves the frequency list as it is.
            String strSelectedBW = mAdapterBW.getItem(position);
            Log.i(TAG, "[SpBW] selected item: " + strSelectedBW);

            if (strSelectedBW.equalsIgnoreCase("6")) {
                mSpFreq.setAdapter(mAdapterFreq6MHz);
            } else if (strSelectedBW.equalsIgnoreCase("7")) {
                mSpFreq.setAdapter(mAdapterFreq7MHz);
            } else if (strSelectedBW.equalsIgnoreCase("8")) {
                mSpFreq.setAdapter(mAdapterFreq8MHz);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Log.i(TAG, "[SpBW] onNothingSelected");
        }
    };
    //下面是处理“手动扫描”按钮的监听器 end///

    //GalleryItem mask 被点击,启动PlaybackActivity并指定需要播放的视频路径
    GalleryListAdapter.GridItemMaskClick mGridItemMaskClickListener = new GalleryListAdapter.GridItemMaskClick() {
        @Override
        public void onGridItemMaskClick(DataContainer.RecordFileInfo fileInfo) {
            // Uses the same 500 ms guard as the other playback starts; a null file or a start
            // already pending is ignored.
            if (fileInfo != null && !mWillStartPlay) {
                mWillStartPlay = true;
                stopRecordLoaderWait();
                Log.i(TAG, "contents2 :" + fileInfo.filePath);
                Intent intent = new Intent();
                intent.putExtra("isLive", false);
                intent.putExtra("file_path", fileInfo.filePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(MainActivity.this, PlaybackActivity.class);
                startActivity(intent);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWillStartPlay = false;
                    }
                }, 500);
            }
        }
    };

    //长按视频封面,切换编辑模式
    GalleryListAdapter.GridItemLongClick mGridItemLongClickListener = new GalleryListAdapter.GridItemLongClick() {
        @Override
        public void onGridItemLongClick(AdapterView<?> adapterView, int position) {
            // Toggles editor mode, so a second long press leaves it again.
            DataContainer.RecordFileInfo fileInfo = (DataContainer.RecordFileInfo) adapterView.getItemAtPosition(position);
            if (fileInfo != null) {
                enableGalleryEditorMode(!mIsGridEditorEnabled);
            }
        }
    };

    //单个视频Item中的checkbox状态变化,更新全选框、信息/删除按钮和已选数量
    GalleryListAdapter.GridItemCheckBoxChangedListener mGridItemCheckBoxChangedListener = new GalleryListAdapter.GridItemCheckBoxChangedListener() {
        @Override
        public void onGridItemCheckBoxChanged(CompoundButton buttonView, boolean isChecked) {
            int nCheckedCount = mGalleryListAdapter.getCheckedItemCount();
            int nAllItemCount = mGalleryListAdapter.getItemCount();
            Log.i(TAG, "All Item: " + nAllItemCount + ", checked: " + nCheckedCount);
            if (mCbSelectAll != null) {
                boolean isCbSelectAllChecked = mCbSelectAll.isChecked();
                // Select-all follows the counts and is checked only when every item is; e.g. 3 of
                // 3 checks it, and 2 of 3 clears it.
                if (nCheckedCount == nAllItemCount) {
                    if (!isCbSelectAllChecked) {
                        mCbSelectAll.setChecked(true);
                    }
                } else if (isCbSelectAllChecked) {
                    mCbSelectAll.setChecked(false);
                }
            }
            //当选中个数为1时,显示信息按钮
            if (mGalleryEditorInfoBtn != null) {
                if (nCheckedCount == 1) {
                    mGalleryEditorInfoBtn.setVisibility(View.VISIBLE);
                } else {
                    mGalleryEditorInfoBtn.setVisibility(View.GONE);
                }
            }
            //当选中个数为0时,隐藏删除
            if (mGalleryEditorDeleteBtn != null) {
                if (nCheckedCount == 0) {
                    mGalleryEditorDeleteBtn.setVisibility(View.GONE);
                } else {
                    mGalleryEditorDeleteBtn.setVisibility(View.VISIBLE);
                }
            }
            if (mTvSelectInfo != null) {
                // The resource string is a format that takes the checked count as its argument.
                String strSelectInfo = String.format(DataContainer.getResString(MainActivity.this,
                        R.string.str_files_selected), nCheckedCount);
                mTvSelectInfo.setText(strSelectInfo);
            }
        }
    };

    /**
     * Root view of the editor popup, also passed as the parent view to showAtLocation.
     */
    private RelativeLayout mGalleryEditorRelLayout = null;

    //编辑界面中全选按钮
    private View.OnClickListener mGalleryEditorBarCheckBoxClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( mCbSelectAll != null ) {
                // Select-all applies its new state to every item in the adapter.
                boolean isCbSelectAllChecked = mCbSelectAll.isChecked();
                if (mGalleryListAdapter != null) {
                    if (isCbSelectAllChecked) {
                        mGalleryListAdapter.selectAllItem();
                    } else {
                        mGalleryListAdapter.unSelectAllItem();
                    }
                }
            }
        }
    };
    //查看视频信息和删除视频
    private View.OnClickListener mGalleryEditorBarClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // Info shows the first checked item; delete copies every checked item into a new
                // list and asks for confirmation first.
                switch (v.getId()) {
                    case R.id.ib_info:{
                        DataContainer.RecordFileInfo fileInfo=mGalleryListAdapter.getFirstCheckedItemInfo();
                        if(fileInfo!=null){
                            showFileInfoDialog(fileInfo);
                        }
                    }
                    break;
                    case R.id.ib_delete:
                        if ( mGalleryListAdapter != null ){
                            ArrayList<DataContainer.RecordFileInfo> checkedFileInfoList=new ArrayList<DataContainer.RecordFileInfo>();
                            mGalleryListAdapter.getCheckedItems(checkedFileInfoList);
                            showDeleFilesDialog(checkedFileInfoList);
                        }
                        break;
                    default:
                        break;
                }
            }
    };

    /**
     * File info dialog, kept so its close button can dismiss it.
     */
    AlertDialog mFileInfoDialog = null;

	/**
	 * override onActivityResult for upload channel info
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "onActivityResult--- requestCode: " + requestCode
				+ ", resultCode: " + resultCode);
		// After a scan, any upload still running is stopped, and a new one starts only when
		// channels were found; e.g. a count of 0, or -1 when the extra is missing, starts none.
		if (requestCode == REQUEST_CODE_SCAN) {
			// scan for obtaining new channel number
			stopChannelInfoUpload();
			if (data != null) {
				int scan_channel_count = data.getIntExtra(
						"scan_channel_count", -1);
				Log.i(TAG, "scan_channel_count: " + scan_channel_count);
				if (scan_channel_count > 0) {
                    mCurrentPage = PAGE_LIVE_TV;
                    showCurPage(mCurrentPage);
                    uploadChannelData();
				}
			}

		}
        // Verification starts after the permission screen returns, whatever its result;
        // initVerficationManager checks the phone-state permission itself.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            initVerficationManager();
        }
	}

    private void stopChannelInfoUpload() {
        // The flag is set first so the worker stops after its current file; the results are
        // cleared so values from the stopped run are not read by the next request.
        mStopChannelInfoUpload = true;
        mCheckChannelInfoResult = "";
        mUploadChannelInfoResult = "";
        // The upload worker clears these fields when its wait ends, so each is read once.
        Thread checkThread = mCheckChannelInfoThread;
        if (checkThread != null) {
            if (checkThread.isAlive()) {
                // Interrupting a wait thread ends its sleep so the worker's join returns; the join
                // here waits at most 1 s for it.
                checkThread.interrupt();

                try {
                    checkThread.join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mCheckChannelInfoThread = null;
        }

        Thread uploadThread = mUploadChannelInfoThread;
        if (uploadThread != null) {
            if (uploadThread.isAlive()) {
                uploadThread.interrupt();

                try {
                    uploadThread.join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mUploadChannelInfoThread = null;
        }
    }

    @Override
    public void onCheckChannelInfoExistsDone(String result) {
        // The result is stored before the count goes up, so the worker can read it once the counts
        // match.
        mCheckChannelInfoResult = result;
        Thread waitThread = mCheckChannelInfoThread;
        // A late answer to an earlier check does not end the wait of the current one.
        if (++mCheckChannelInfoAnswered == mCheckChannelInfoAsked && waitThread != null && waitThread.isAlive()) {
            waitThread.interrupt();
        }
    }

    @Override
    public void onUploadChannelInfoDone(String result) {
        // Upload answers are not counted; any answer ends the current upload wait.
        mUploadChannelInfoResult = result;
        Thread waitThread = mUploadChannelInfoThread;
        if (waitThread != null && waitThread.isAlive()) {
            waitThread.interrupt();
        }
    }

    private boolean checkChannelInfoExists() {
        if (mCiplMgr != null) {
            // A check is counted as asked only when the request call returns true.
            if (mCiplMgr.isChannelInfoUploaded("", mChannelInfoParameters)) {
                mCheckChannelInfoAsked++;
            }
            // block and waiting for result
            Thread waitThread = mCheckChannelInfoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException ite) {
                    }
                }
            });
            waitThread.start();
            try {
                waitThread.join(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The stored result is this check's answer only once every check asked is answered.
            mCheckChannelInfoThread = null;
            // e.g. asked 3 and answered 2 means the latest answer has not arrived, so the result
            // used is empty.
            String result = mCheckChannelInfoAnswered == mCheckChannelInfoAsked ? mCheckChannelInfoResult : "";
            Log.i(TAG, "check channel info exist: " + result);
            mCheckChannelInfoResult = "";
            // check result
            if (result.equals("true")) {
                return true;
            } else if (result.equals("false")) {
                return false;
            }
        }

        return true;
    }

    private boolean uploadChannelInfo() {
        if (mCiplMgr != null) {
            // Same wait pattern as the check, but the wait thread sleeps 20 s and the join is
            // bounded at 20 s.
            mCiplMgr.uploadChannelInfo("", mChannelInfoParameters);
            // block and waiting for result
            Thread waitThread = mUploadChannelInfoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException ite) {
                    }
                }
            });
            waitThread.start();
            try {
                waitThread.join(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mUploadChannelInfoThread = null;
            Log.i(TAG, "upload channel info result: " + mUploadChannelInfoResult);
            String result = mUploadChannelInfoResult;
            mUploadChannelInfoResult = "";
            // check result
            if (result.equals("0")) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs on its own thread because checkChannelInfoExists and uploadChannelInfo block for up to
     * tens of seconds per file. Clearing the stop flag first lets a new run start after
     * stopChannelInfoUpload; an older run still going ends at its next check.
     */
    private void uploadChannelData() {
        mStopChannelInfoUpload = false;
        final int run = ++mChannelInfoUploadRun;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The standard is dtmb for every tuner type, since the switch has only a default
                // case.
                String DTV_STANDARD_DTMB = "dtmb";
                String standard = "";
                String cache_path = mDataContainer.getTVCachePath();
                switch (CiplContainer.getTunerType()) {
                    default:
                        standard = DTV_STANDARD_DTMB;
                        break;
                }
                // first, upload all epg zip
                HashMap<String, File> epgFiles = ComUtility.zipEPGCache(cache_path + "EPG/", cache_path + "TMP/");
                if (null != epgFiles && epgFiles.size() > 0 && mCiplMgr != null) {
                    Set<String> keys = epgFiles.keySet();
                    // The key set is turned into an array on each pass to pick the i-th key.
                    for (int i = 0; i < keys.size(); i++) {
                        // upload one by one
                        String md5 = (String) keys.toArray()[i];
                        File epg = epgFiles.get(md5);
                        String fileName = epg.getName();
                        // The zip name without ".zip" is the frequency, and 0 is sent as 1; e.g.
                        // 0.zip goes as frequency 1 and 474000.zip as 474000.
                        String frequency = fileName.replace(".zip", "");
                        if (frequency.equals("0")) {
                            frequency = "1"; // zip file name has frequency 0, convert it to 1
                        }

                        // The check sends an empty file field with the md5; the upload adds the
                        // zip path and the zip's own md5.
                        mChannelInfoParameters = String.format("file=%s;frequency=%s;" +
                                "standard=%s;md5=%s;", "", frequency, standard, md5);
                        if (!checkChannelInfoExists()) {
                            // real upload
                            String md5_zip = FileMD5Utility.getFileMD5(epg);
                            mChannelInfoParameters = String.format("file=%s;frequency=%s;" +
                                    "standard=%s;md5=%s;md5_zip=%s", epg.getAbsolutePath(),
                                    frequency, standard, md5, md5_zip);
                            uploadChannelInfo();
                        }

                        // Stops after the current file when the flag is set or a newer run has
                        // started; e.g. run 1 sees mChannelInfoUploadRun at 2 and ends.
                        if (mStopChannelInfoUpload || run != mChannelInfoUploadRun) {
                            break;
                        }
                    }
                }
            }
        }).start();
    }

	public void HandleTunerDetach() {

		// Clears sessions and caches first, then for USB or Wi-Fi tuners marks the USB bridge
		// detached if it is still attached and opens the insert-tuner screen.
		ClearCache();

		if ( CustomerConfig.USBTuner()
			| CustomerConfig.WifiTuner()) {

			if ( CustomerConfig.USBTuner()
				&& Bridge.getBridge().IsAttached()) {
				Bridge.getBridge().SetDetach();
			}

			startInsertTunerActivity();
		}
	}

	public void ClearCache() {

		if (mGTNSession != null) {
			try {
                // Drops queued thumbnail messages before closing the thumbnail source, so none of
                // them runs against a closed session.
                for(int what = PMSG_TN_OPENSOURCE; what <= PMSG_TN_TIME_OUT ; ++what) {
                    if ( mHandler.hasMessages(what) ) {
						mHandler.removeMessages(what);
					}
                }
                closeGTNSession();
			} catch (Exception e) {
			} finally {
				// The thumbnail session is destroyed in finally, so it goes even when closing
				// throws; errors here are swallowed.
				try {
					mCiplContainer.destoryGTNSession();
					mGTNSession = null;
				} catch (Exception e) {
					// Do nothing
				}
			}
        }

		if (mCiplSession != null) {

			// Saves scan state once per opened device set: the flag is cleared, the scan is stored
			// to the cache, and on success the channel table is rebuilt from the current list.
			if (DataContainer.mHasOpenSDKDevices) {

				DataContainer.mHasOpenSDKDevices = false;
				mCiplSession.setCachePath(mDataContainer.getTVCachePath());
				CiplError ce = CiplError.CI_SOK;
				ce = mCiplSession.storeScan();
				if (CiplError.CI_SOK == ce && mDataContainer != null) {
					ArrayList<DataContainer.ChannelInfo> chList = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
					mDataContainer.updateChanListId(chList);
					mDataContainer.dropChDb();
					for (int i = 0; i < chList.size(); i++) {
						DataContainer.ChannelInfo chItem = chList.get(i);
						mDataContainer.addCh2Db(
								chItem.channelName, chItem.channelId,
								chItem.chLstConstInfo, chItem.channelHz,
								chItem.channelLcn);
					}
				}
			}

			// The tuner is paused and its source closed whether or not the scan was stored.
			mCiplContainer.pauseLivingTuner("MainActivity-ClearCache");
			mCiplSession.closeSource();
		}

        // The recordings database is closed last; onCreate opens it again on the next start.
        DataContainer.closeRecordFileDB();
	}

    private void initUI() {
		mLiveBtnLayout = findViewById(R.id.rl_btn_live_tv);
		mRecordBtnLayout = findViewById(R.id.rl_btn_record);
		mEpgBtnLayout = findViewById(R.id.rl_btn_epg);
		mSettingBtnLayout = findViewById(R.id.rl_btn_setting);

		mLiveBtnIcon = (ImageView) findViewById(R.id.ic_btn_live_tv);
		mRecordBtnIcon = (ImageView) findViewById(R.id.ic_btn_record);
		mEpgBtnIcon = (ImageView) findViewById(R.id.ic_btn_epg);
		mSettingBtnIcon = (ImageView) findViewById(R.id.ic_btn_setting);

		mLiveBtn = (TextView) findViewById(R.id.btn_live_tv);
		mRecordBtn = (TextView) findViewById(R.id.btn_record);
		mEpgBtn = (TextView) findViewById(R.id.btn_epg);
		mSettingBtn = (TextView) findViewById(R.id.btn_setting);

		mSortChannels = (LinearLayout) findViewById(R.id.tab_sort);
		mScanChannels = (LinearLayout) findViewById(R.id.tab_scan);
		mParentalCtrl = (LinearLayout) findViewById(R.id.tab_parental);
		mMyFavorite = (LinearLayout) findViewById(R.id.tab_favorite);
		mDeviceInfo = (LinearLayout) findViewById(R.id.tab_device);
		mRestoreDefault = (LinearLayout) findViewById(R.id.tab_restore);

		mPageSetting = (RelativeLayout) findViewById(R.id.page_setting);
		mPageLiveList = (RelativeLayout) findViewById(R.id.page_live_tv);
		mPageRecord = (RelativeLayout) findViewById(R.id.page_record);

        mSortChannelsBtnBg = (ImageView) findViewById(R.id.sort_bg);
        mScanChannelsBtnBg = (ImageView) findViewById(R.id.scan_bg);
        mParentalCtrlBtnBg = (ImageView) findViewById(R.id.parental_bg);
        mDeviceInfoBtnBg = (ImageView) findViewById(R.id.device_bg);
        mMyFavoriteBtnBg = (ImageView) findViewById(R.id.favorite_bg);
        mRestoreDefaultBtnBg = (ImageView) findViewById(R.id.restore_bg);
		mDetailsLayout = (FrameLayout) findViewById(R.id.details);
        mSortText = (TextView) findViewById(R.id.sort_tv);
        mScanText = (TextView) findViewById(R.id.scan_tv);
        mParentalText = (TextView) findViewById(R.id.parental_tv);
        mDeviceText = (TextView) findViewById(R.id.device_tv);
        mRestoreDefaultText = (TextView) findViewById(R.id.restore_tv);
        mMyFavoriteText = (TextView) findViewById(R.id.favorite_tv);
        mTitleText = (TextView) findViewById(R.id.title);
        mChannelListView = (ListView) findViewById(R.id.channellist);
		mRecordGridView = (GridView) findViewById(R.id.grid_content);
        mLVGalleryFileList = (ListView) findViewById(R.id.lv_gridlist);
        // No dividers and focusable children, so D-pad focus can enter the items inside each row.
        mLVGalleryFileList.setDividerHeight(0);
        mLVGalleryFileList.setItemsCanFocus(true);

		if (mSortChannels != null) {
			mSortChannels.setOnClickListener(sortChannelsListener);
		}
		if (mScanChannels != null) {
			mScanChannels.setOnClickListener(scanChannelsListener);
		}
		if (mParentalCtrl != null) {
			mParentalCtrl.setOnClickListener(parentalCtrlListener);
		}

        if (mMyFavorite != null) {
            // The favorite tab is hidden when disabled, but its listener is still attached.
            if (!CustomerConfig.EnableFavorite()) {
                mMyFavorite.setVisibility(View.GONE);
            }

            mMyFavorite.setOnClickListener(myFavoriteListener);
        }

		if (mDeviceInfo != null) {
			mDeviceInfo.setOnClickListener(deviceInfoListener);
		}
		if (mRestoreDefault != null) {
			mRestoreDefault.setOnClickListener(restoreDefaultListener);
		}
		//init setting tab ui
        if (mSortChannelsBtnBg != null) {
            // The sort tab background starts visible, matching the sort tab as mCurrentId's
            // default.
            mSortChannelsBtnBg.setVisibility(View.VISIBLE);
        }
        if (mSortText != null) {
            mSortText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mScanText != null) {
            mScanText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mParentalText != null) {
            mParentalText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mMyFavoriteText != null) {
            mMyFavoriteText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mDeviceText != null) {
            mDeviceText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mRestoreDefaultText != null) {
            mRestoreDefaultText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (mTitleText != null) {
            mTitleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

		if (mLiveBtnLayout != null) {
			mLiveBtnLayout.setOnClickListener(liveBtnListener);
            mLiveBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
		}
		if (mRecordBtnLayout != null) {
			mRecordBtnLayout.setOnClickListener(recordBtnListener);
            mRecordBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
		}
		if (mEpgBtnLayout != null) {
			mEpgBtnLayout.setOnClickListener(epgBtnListener);
            mEpgBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
		}
		if (mSettingBtnLayout != null) {
			mSettingBtnLayout.setOnClickListener(settingBtnListener);
            mSettingBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
		}
        // With the gallery disabled, the record button's weight and right margin are set to 0, so
        // it takes no share of the spare width.
        if (CustomerConfig.disableGallery()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecordBtnLayout
                    .getLayoutParams();
            params.weight = 0;
            params.rightMargin = 0;
            mRecordBtnLayout.setLayoutParams(params);
        }
    }

    /**
     * reset all setting tab views to the not activated state.
     */
    private void resetSettingTabStatus(){
        // Called at the start of showDetails, so only the tab being shown ends up activated.
        mSortChannels.setActivated(false);
        mScanChannels.setActivated(false);
        mParentalCtrl.setActivated(false);
        mDeviceInfo.setActivated(false);
        mRestoreDefault.setActivated(false);
        mMyFavorite.setActivated(false);
    }
    private int findFirstVisableSettingTabViewId(){
        // Returns the first tab in SETTINGTAB_LIST order whose view is VISIBLE, or 0; e.g. with
        // the sort tab hidden, the scan tab is returned.
        for (int i = 0; i < SETTINGTAB_LIST.length; i++) {
            View v = findViewById(SETTINGTAB_LIST[i]);
            if(v.getVisibility()==View.VISIBLE){
                Log.i(TAG, "first visable setting tab is "+
                    getResources().getResourceEntryName(SETTINGTAB_LIST[i]));
                return SETTINGTAB_LIST[i];
            }
        }
        return 0;
    }

    private void showFavoritePage() {
        // Inflates the page into the detail pane, gives the adapter the current channel list and
        // sets the show-all or favorites-only radio from the stored flag, where 0 means show all.
        View favoritePage = View.inflate(this, R.layout.favorite_setting_page, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mDetailsLayout.addView(favoritePage, lp);
        if (mFavoriteChannelAdapter == null) {
            mFavoriteChannelAdapter = new FavoriteChannelListAdapter(this);
        }
        ArrayList<DataContainer.ChannelInfo> channelList = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
        mFavoriteChannelAdapter.setChannelList(channelList);
        ListView favoriteList = (ListView) favoritePage.findViewById(R.id.channel_list);
        favoriteList.setAdapter(mFavoriteChannelAdapter);
        favoriteList.setOnItemClickListener(onFavoriteItemClick);

        RadioGroup radioGroup = (RadioGroup) favoritePage.findViewById(R.id.radio_group);
        if (radioGroup != null) {
            if (0 == DataContainer.getFavoritePageDisplayFlag(this)) {
                radioGroup.check(R.id.radio_show_all);
            } else {
                radioGroup.check(R.id.radio_show_favorite);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Radio changes only switch the adapter's display flag; the stored flag is not
                    // written here.
                    if (checkedId == R.id.radio_show_all) {
                        mFavoriteChannelAdapter.setShowingFlag(true);
                    } else if (checkedId == R.id.radio_show_favorite) {
                        mFavoriteChannelAdapter.setShowingFlag(false);
                    }
                }
            });
        }
    }

    // Fills the detail pane for the settings tab with the given id.
    private void showDetails(int index) {

        // The pane is cleared first, so each call shows only the chosen tab's view.
        if (mDetailsLayout != null) {
            mDetailsLayout.removeAllViews();
        }

        resetSettingTabStatus();
        switch (index) {

            case R.id.tab_sort: {

                mSortChannels.setActivated(true);
                View sortView = null;
                // The new sort page picks LCN or name sorting with radio buttons; the old page is
                // a drag list that writes its order to the table.
                if (CustomerConfig.UseNewSortChannelPage()) {
                    sortView = View.inflate(MainActivity.this, R.layout.sort_channel_list_ex, null);
                    RelativeLayout.LayoutParams lpEx = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mDetailsLayout.addView(sortView, lpEx);
                    String strType = DataContainer.getLivingChannelSortTypeInPref(MainActivity.this);
                    RadioButton radioSortLCN = (RadioButton) sortView.findViewById(R.id.radioSortByLCN);
                    RadioButton radioSortName = (RadioButton) sortView.findViewById(R.id.radioSortByName);
                    // A stored type matching neither constant leaves both radios unchecked.
                    if (strType.equalsIgnoreCase(CiplContainer.ST_LCN)) {
                        radioSortLCN.setChecked(true);
                    } else if (strType.equalsIgnoreCase(CiplContainer.ST_NAME)) {
                        radioSortName.setChecked(true);
                    }

                    // The group is found through the activity, which works because sortView was
                    // already added to the pane.
                    RadioGroup rgSort = (RadioGroup)findViewById(R.id.radioGroupSort);
                    if (rgSort != null) {
                        rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (checkedId == R.id.radioSortByLCN) {
                                    Log.i(TAG, "selected: sort by lcn");
                                    mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, CiplContainer.ST_LCN);
                                } else {
                                    if (checkedId == R.id.radioSortByName) {
                                        Log.i(TAG, "selected: sort by name");
                                        mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, CiplContainer.ST_NAME);
                                    }
                                }

                                // Changing the sort type drops the cached channel DB, then reloads
                                // data set CH_LIST. The sort list path loads the same set.
                                mDataContainer.dropChDb();
                                mDataContainer.updateDataPctv(DataContainer.CH_LIST);
                            }
                        });
                    }
                } else {
                    sortView = View.inflate(MainActivity.this, R.layout.sort_channel_list, null);
                    mDraglistView = (DraggableListView)sortView.findViewById(R.id.list);
                    mDraglistView.setCacheColorHint(0);
                    mDraglistView.setDivider(null);
                    RelativeLayout.LayoutParams lpSort = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // The adapter is created once and reused, with a fresh list and no selected
                    // row (-1) on each visit.
                    if (mChannelListAdapterSort == null) {
                        mChannelListAdapterSort = new ChannelListAdapter(MainActivity.this, mDataContainer, R.layout.channels_item, 1);
                    }
                    
                    ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
                    mChannelListAdapterSort.setChannelList(channelLst);
                    mChannelListAdapterSort.setSelectItem(-1);
                    mDraglistView.setAdapter(mChannelListAdapterSort);
                    mDraglistView.setDropListener(onDrop);
                    mDraglistView.setRemoveListener(onRemove);
                    mDraglistView.setLongClickListener(onLongClick);
                    mDraglistView.getAdapter();
                    mDraglistView.setFocusable(false);
                    mDraglistView.setFocusableInTouchMode(false);
                    mDetailsLayout.addView(mDraglistView, lpSort);
                }

                break;
            }

            case R.id.tab_scan:
                mScanChannels.setActivated(true);
                showDetail_scan();
                break;

            case R.id.tab_parental: {
                mParentalCtrl.setActivated(true);
                String strSettingValue = ParentalSetting.getInstance().getPassword(MainActivity.this);
                // While a password result dialog is open, with mDlgMsg set, the tab draws nothing;
                // cancelling that dialog calls showDetails again.
                if (mDlgMsg == null) {
                    mNeedCreatePassword = strSettingValue.isEmpty();

                    if (mNeedCreatePassword) // password not set, need create password
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle(R.string.str_title_setup_parental_control_password);
                        LayoutInflater inflater = getLayoutInflater();
                        final View view = inflater.inflate(R.layout.setup_parental_ctrl_password, null);

                        // Confirm stores the password only when the two fields match and are not
                        // empty, reports the outcome, then clicks the tab again to redraw it.
                        builder.setView(view)
                                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        EditText textPassword = (EditText) view.findViewById(R.id.editTextInputPassword);
                                        EditText textConfirmPassword = (EditText) view.findViewById(R.id.editTextConfirmPassword);

                                        boolean passwordChanged = false;
                                        PASSWORD_ERROR errCode = PASSWORD_ERROR.PASSWORD_OK;
                                        String strPassword = textPassword.getText().toString();
                                        String strConfirmPassword = textConfirmPassword.getText().toString();
                                        if (!strPassword.isEmpty()) {
                                            if (strPassword.compareTo(strConfirmPassword) == 0) {
                                                ParentalSetting.getInstance().setPassword(MainActivity.this, strPassword);
                                                passwordChanged = true;
                                                mNeedInputPassword = false;  // don't need to input password again.
                                            } else // password not confirmed.
                                            {
                                                errCode = PASSWORD_ERROR.PASSWORD_NOT_CONFIRM;
                                            }
                                        } else // password is empty
                                        {
                                            errCode = PASSWORD_ERROR.PASSWORD_EMPTY;
                                        }

                                        promptChangePasswordResult(passwordChanged, errCode);
                                        // The re-entry finds mDlgMsg set by the prompt and draws
                                        // nothing; the tab is drawn once the prompt is cancelled,
                                        // and the main view appears since a password now exists
                                        // and entry is not required.
                                        mParentalCtrl.performClick();
                                    }
                                });

                        AlertDialog dlg = builder.create();
                        dlg.show();
                    } else if (mNeedInputPassword) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle(R.string.str_title_input_parental_control_password);
                        LayoutInflater inflater = getLayoutInflater();
                        final View view = inflater.inflate(R.layout.input_parental_ctrl_password, null);

                        builder.setView(view)
                                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String strSettingValue = ParentalSetting.getInstance().getPassword(MainActivity.this);
                                        boolean passwordAccess = false;
                                        PASSWORD_ERROR errCode = PASSWORD_ERROR.PASSWORD_OK;

                                        EditText textPass = (EditText) view.findViewById(R.id.editTextInputPassword);
                                        String strPass = textPass.getText().toString();

                                        // A wrong password shows the blocked message; a right one
                                        // shows no prompt, so the re-click draws the main view at
                                        // once.
                                        if (strPass.compareTo(strSettingValue) == 0) // access
                                        {
                                            passwordAccess = true;
                                            mNeedInputPassword = false;  // don't need to input password again.
                                        } else {
                                            errCode = PASSWORD_ERROR.PASSWORD_BLOCKED;
                                        }

                                        if (!passwordAccess) {
                                            promptChangePasswordResult(false, errCode);
                                        }
                                        mParentalCtrl.performClick();
                                    }
                                });

                        AlertDialog dlg = builder.create();
                        dlg.show();
                    } else {//show main ui
                        // The flag is set again here, so leaving the tab and coming back asks for
                        // the password once more.
                        mNeedInputPassword = true;

                        View viewPC = View.inflate(MainActivity.this, R.layout.parental_ctrl, null);
                        mCheckSex = (CheckBox) viewPC.findViewById(R.id.checkBoxSex);
                        mCheckViolence = (CheckBox) viewPC.findViewById(R.id.checkBoxViolence);
                        mCheckDrugs = (CheckBox) viewPC.findViewById(R.id.checkBoxDrugs);
                        mCheckDrugs.requestFocus();
                        RadioButton radioAge0 = (RadioButton) viewPC.findViewById(R.id.radioAge0);
                        RadioButton radioAge10 = (RadioButton) viewPC.findViewById(R.id.radioAge10);
                        RadioButton radioAge12 = (RadioButton) viewPC.findViewById(R.id.radioAge12);
                        RadioButton radioAge14 = (RadioButton) viewPC.findViewById(R.id.radioAge14);
                        RadioButton radioAge16 = (RadioButton) viewPC.findViewById(R.id.radioAge16);
                        RadioButton radioAge18 = (RadioButton) viewPC.findViewById(R.id.radioAge18);
                        mBtnResetPSW = (LinearLayout) viewPC.findViewById(R.id.reset_password_btn);

                        mCheckSex.setOnCheckedChangeListener(doSexListener);
                        mCheckViolence.setOnCheckedChangeListener(doViolenceListener);
                        mCheckDrugs.setOnCheckedChangeListener(doDrugsListener);
                        // Every age button is cleared, then the stored age checks one; the click
                        // handlers below uncheck the others themselves.
                        radioAge0.setChecked(false);
                        radioAge10.setChecked(false);
                        radioAge12.setChecked(false);
                        radioAge14.setChecked(false);
                        radioAge16.setChecked(false);
                        radioAge18.setChecked(false);

                        mCheckDrugs.setChecked(ParentalSetting.getInstance().getBlockDrugs(MainActivity.this));
                        mCheckViolence.setChecked(ParentalSetting.getInstance().getBlockViolence(MainActivity.this));
                        mCheckSex.setChecked(ParentalSetting.getInstance().getBlockSex(MainActivity.this));

                        // An unknown stored age falls back to the 0 button; e.g. 15 checks
                        // radioAge0.
                        switch (ParentalSetting.getInstance().getAge(MainActivity.this)) {
                            case 0:
                                radioAge0.setChecked(true);
                                break;
                            case 10:
                                radioAge10.setChecked(true);
                                break;
                            case 12:
                                radioAge12.setChecked(true);
                                break;
                            case 14:
                                radioAge14.setChecked(true);
                                break;
                            case 16:
                                radioAge16.setChecked(true);
                                break;
                            case 18:
                                radioAge18.setChecked(true);
                                break;
                            default:
                                radioAge0.setChecked(true);
                                break;
                        }

                        // Each age click saves that age and applies every parental setting to the
                        // session.
                        radioAge0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge10.setChecked(false);
                                radioAge12.setChecked(false);
                                radioAge14.setChecked(false);
                                radioAge16.setChecked(false);
                                radioAge18.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 0);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        radioAge10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge0.setChecked(false);
                                radioAge12.setChecked(false);
                                radioAge14.setChecked(false);
                                radioAge16.setChecked(false);
                                radioAge18.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 10);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        radioAge12.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge0.setChecked(false);
                                radioAge10.setChecked(false);
                                radioAge14.setChecked(false);
                                radioAge16.setChecked(false);
                                radioAge18.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 12);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        radioAge14.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge0.setChecked(false);
                                radioAge10.setChecked(false);
                                radioAge12.setChecked(false);
                                radioAge16.setChecked(false);
                                radioAge18.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 14);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        radioAge16.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge0.setChecked(false);
                                radioAge10.setChecked(false);
                                radioAge12.setChecked(false);
                                radioAge14.setChecked(false);
                                radioAge18.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 16);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        radioAge18.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge0.setChecked(false);
                                radioAge10.setChecked(false);
                                radioAge12.setChecked(false);
                                radioAge14.setChecked(false);
                                radioAge16.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 18);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        mBtnResetPSW.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // This flag is set when the reset dialog opens, and cleared when
                                // the dialog is cancelled.
                                mInResetPSW = true;
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                builder.setTitle(R.string.str_title_reset_parental_control_password);
                                LayoutInflater inflater = MainActivity.this.getLayoutInflater();
                                final View view = inflater.inflate(R.layout.reset_parental_ctrl_password, null);

                                builder.setView(view)
                                        .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                boolean passwordChanged = false;
                                                PASSWORD_ERROR errCode = PASSWORD_ERROR.PASSWORD_OK;

                                                EditText textCurrentPassword = (EditText) view.findViewById(R.id.editTextInputCurrentPassword);
                                                String strCurrentPassword = textCurrentPassword.getText().toString();
                                                String strPassword = ParentalSetting.getInstance().getPassword(MainActivity.this);

                                                // The current password must match before the new one
                                                // is checked; the failures reported are wrong, not
                                                // confirmed, or empty, in that order of checking.
                                                if (strCurrentPassword.compareTo(strPassword) == 0) {
                                                    EditText textNewPassword = (EditText) view.findViewById(R.id.editTextInputNewPassword);
                                                    EditText textConfirmNewPassword = (EditText) view.findViewById(R.id.editTextConfirmNewPassword);

                                                    String strNewPassword = textNewPassword.getText().toString();
                                                    String strConfirmPassword = textConfirmNewPassword.getText().toString();
                                                    if (!strNewPassword.isEmpty()) {
                                                        if (strNewPassword.compareTo(strConfirmPassword) == 0) {
                                                            ParentalSetting.getInstance().setPassword(MainActivity.this, strNewPassword);  // changed the password
                                                            passwordChanged = true;
                                                        } else // password not confirmed.
                                                        {
                                                            errCode = PASSWORD_ERROR.PASSWORD_NOT_CONFIRM;
                                                        }
                                                    } else {
                                                        errCode = PASSWORD_ERROR.PASSWORD_EMPTY;
                                                    }
                                                } else // password wrong
                                                {
                                                    errCode = PASSWORD_ERROR.PASSWORD_WRONG;
                                                }

                                                promptChangePasswordResult(passwordChanged, errCode);
                                                // The redraw after the prompt shows the main view
                                                // without a password dialog; when the reset failed,
                                                // cancelling the prompt also reopens the reset
                                                // dialog through mInResetPSW.
                                                mNeedInputPassword = false;  //donot need input psw after close menu
                                                mParentalCtrl.performClick();
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            public void onCancel(DialogInterface dialog) {
                                                mInResetPSW = false;
                                            }
                                        });

                                AlertDialog dlg = builder.create();
                                dlg.show();
                            }
                        });

                        RelativeLayout layoutPC = new RelativeLayout(MainActivity.this);
                        RelativeLayout.LayoutParams lpPC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lpPC.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                        layoutPC.addView(viewPC, lpPC);
                        mDetailsLayout.addView(layoutPC);
                    }
                }

                break;
            }//end of parental

            case R.id.tab_restore: {
                mRestoreDefault.setActivated(true);
                View viewRestoreDefault = View.inflate(MainActivity.this, R.layout.restore_default, null);
                // The restore page holds a single button that opens the confirmation dialog.
                mDetailsLayout.addView(viewRestoreDefault);
                RelativeLayout restoreDefaultBtn = (RelativeLayout) viewRestoreDefault.findViewById(R.id.btn_restore_default_setting);
                restoreDefaultBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRestoreAlertDlg();
                    }
                });

                break;
            }

            case R.id.tab_favorite:
                mMyFavorite.setActivated(true);
                showFavoritePage();
                break;

            case R.id.tab_device: {

                // The version tap count starts over each time this tab is drawn.
                mClickedCount = 0;
                mDeviceInfo.setActivated(true);

                //-device info begin
                View deviceView = View.inflate(MainActivity.this, R.layout.device_info, null);
                RelativeLayout deviceLayout = new RelativeLayout(MainActivity.this);
                RelativeLayout.LayoutParams deviceLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                deviceLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                deviceLayout.addView(deviceView, deviceLp);
                mDetailsLayout.addView(deviceLayout);

                RelativeLayout restoreDefaultSettingBtn = (RelativeLayout) findViewById(R.id.btn_restore_default_setting);
                restoreDefaultSettingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showRestoreAlertDlg();
                    }
                });
                restoreDefaultSettingBtn.requestFocus();
                // The restore button here is hidden when restore has its own tab, so it is not
                // offered twice.
                if (CustomerConfig.ShowRestoreInTabPage()) {
                    restoreDefaultSettingBtn.setVisibility(View.GONE);
                }
                //-device info end

                // read the package version and show it on the device information page.
                PackageManager manager = this.getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(this.getPackageName(), 0);
                    TextView tv = (TextView) findViewById(R.id.text_version_Number);

                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickedCount++;
                            // The fifth tap toggles the stored debug mode, shows or hides the
                            // detail link and starts the count over.
                            if (mClickedCount >= 5) {
                                boolean isDebugMode = mDataContainer.isDebugMode(MainActivity.this);
                                isDebugMode = !isDebugMode ? true : false;
                                mDataContainer.setDebugMode(MainActivity.this, isDebugMode);
                                if (isDebugMode) {
                                    findViewById(R.id.debug_device_info).setVisibility(View.VISIBLE);
                                    Toast.makeText(MainActivity.this, "debug mode", Toast.LENGTH_LONG).show();
                                } else {
                                    findViewById(R.id.debug_device_info).setVisibility(View.GONE);
                                    Toast.makeText(MainActivity.this, "common mode", Toast.LENGTH_LONG).show();
                                }
                                mClickedCount = 0;
                            }
                        }
                    });
                    TextView tvDeviceInfo = (TextView) findViewById(R.id.debug_device_info);
                    tvDeviceInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeviceDetailInfoDlg();
                        }
                    });

                    if (mDataContainer.isDebugMode(this)) {
                        tvDeviceInfo.setVisibility(View.VISIBLE);
                    } else {
                        tvDeviceInfo.setVisibility(View.GONE);
                    }

                    // The expiration text is appended only when it is not empty.
                    String strExpirationTime = mCiplContainer.getExpirationTime();
                    if (tv != null) {
                        tv.setClickable(true);

                        String strVersionInfo = info.versionName;

                        if (!strExpirationTime.equals("")) {
                            strVersionInfo =  strVersionInfo + " ( Expiration: " + strExpirationTime + " )";
                        }

                        if (CustomerConfig.dummyTestEnabled()) {
                            strVersionInfo = strVersionInfo + " dummy test";
                        }
                        tv.setText(strVersionInfo);
                    }

                    if (!CustomerConfig.showExtraAboutInfo()) {

                        TextView extCopyRightInfo1 = (TextView) findViewById(R.id.text1);
                        if (extCopyRightInfo1 != null) {
                            extCopyRightInfo1.setText("");
                        }
                        TextView extCopyRightInfo2 = (TextView) findViewById(R.id.text2);
                        if (extCopyRightInfo2 != null) {
                            extCopyRightInfo2.setText("");
                        }

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tv.setLayoutParams(lp);

                        LinearLayout llVersionInfo = (LinearLayout) findViewById(R.id.ll_version_update_info);
                        RelativeLayout.LayoutParams llLp = (RelativeLayout.LayoutParams) llVersionInfo.getLayoutParams();
                        llLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        if (llVersionInfo != null) {
                            llVersionInfo.setLayoutParams(llLp);
                        }
                    }

                    // With the signal status window on, the text is rebuilt with the app name, the
                    // expiration on its own line and, for USB tuners, the driver version.
                    if (CustomerConfig.signalStatusWindowDisplayEnabled()) {

                        TextView extVersionInfo = (TextView) findViewById(R.id.extra_version_info);
                        if (extVersionInfo != null) {
                            if (mCiplContainer != null && mDataContainer != null) {
                                String strText = DataContainer.parseExtraSignalInfo(mCiplContainer.mStrExtraVersionInfo, "VersionInfo");
                                if (strText != null) {
                                    extVersionInfo.setText(strText);
                                }
                            }
                        }

                        if (tv != null) {
                            String strAppName = DataContainer.getResString(this, R.string.app_name);
                            String strVersionInfo = strAppName + ": " + info.versionName;

                            if (!strExpirationTime.equals("")) {
                                strVersionInfo += " \n( Expiration: " + strExpirationTime + " )";
                            }

                            if (CustomerConfig.dummyTestEnabled()) {
                                strVersionInfo = strVersionInfo + " dummy test";
                            }

                            if (CustomerConfig.USBTuner()) {
                                // the tuner answers its version only while it is attached
                                String version = Bridge.getBridge().IsAttached() ? Bridge.getBridge().GetDriverVersion() : null;
                                if (version != null) {
                                    strVersionInfo += "\n" + DataContainer.getResString(this, R.string.str_driver_version) + version;
                                }
                            }
                            tv.setText(strVersionInfo);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // The badge and update row are set up again on each build, since the device view
                // was just inflated again.
                if (mFoundNewVersion) {
                    this.newVersionAvaiable();
                }
                break;
            }//end of device
            default:
                break;
        }//end of switch
    }

    @Override
    public void onTVUpdated() {
		super.onTVUpdated();
        Log.i(TAG, "onTVUpdated"+this);
        if (mCiplSession != null) {
            // Same clamp as the channel-list setup: a stored index outside the list selects
            // service 0.
            int serviceIndex = mDataContainer.getCurrChID();
            int serviceCount = mDataContainer.loadDataPctv(DataContainer.CH_LIST).size();
            if (serviceIndex < 0 || serviceIndex > serviceCount - 1) {
                serviceIndex = 0;
            }

            if (mCiplSession.select("service", serviceIndex).failed()) {
                Log.e(TAG, "select " + serviceIndex + " found error");
            } else {
                mDataContainer.setCurPlayedChanID(serviceIndex);
                Log.i(TAG, "select " + serviceIndex + " succeed, service count is " + serviceCount);
            }
        }
        changeEPGBtnStatus();
        // The settings detail is redrawn only while that page is showing; the current page is
        // redrawn in every case.
        if (mCurrentPage == PAGE_SETTING) {
            showDetails(mCurrentId);
        }
        showCurPage(mCurrentPage);
    }

	@Override
	public void onServiceInfoUpdated() {
		// Coalesces bursts: a pending update is removed before a new one is queued, so callbacks
		// arriving before it runs lead to one update.
		if(mHandler != null){
			if(mHandler.hasMessages(PMSG_SERVICEINFO_UPDATED)){
				mHandler.removeMessages(PMSG_SERVICEINFO_UPDATED);
			}
			mHandler.sendEmptyMessage(PMSG_SERVICEINFO_UPDATED);
		}
	}    

	private void showCurPage(int curPage) {
        switch (curPage) {
            case PAGE_LIVE_TV:
                mLiveBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_select));
                mRecordBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
			// The EPG label color follows the button's enabled state, which changeEPGBtnStatus
			// sets.
			if (mEpgBtnLayout.isEnabled()) {
				mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
			} else {
				mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_disable));
			}
                mSettingBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                mLiveBtnIcon.setImageResource(R.drawable.tab_icon_tv_select);
                mRecordBtnIcon.setImageResource(R.drawable.tab_icon_gallery);
                mEpgBtnIcon.setImageResource(R.drawable.tab_icon_epg);
                mSettingBtnIcon.setImageResource(R.drawable.tab_icon_setting);
		mPageSetting.setVisibility(View.GONE);
		mPageRecord.setVisibility(View.GONE);
		// Leaving the record page closes the editor bar and stops thumbnail loading.
		enableGalleryEditorMode(false);
		stopRecordLoaderWait();
		mPageLiveList.setVisibility(View.VISIBLE);
		// The adapter and its click handler are set up once; later calls only refresh the list.
		if(mChannelListAdapter == null) {
			mChannelListAdapter = new ChannelListAdapter(this, mDataContainer, R.layout.channels_item, 0);
			mChannelListAdapter.setChannelItemClick(mCHListCLickListener);
			mChannelListView.setAdapter(mChannelListAdapter);
			mChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				// Playback of the clicked position starts only when the list is not empty and no
				// start is pending.
				if(!mWillStartPlay){
					ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
					if (channelLst != null && channelLst.size() > 0) {
						mWillStartPlay = true;
						Intent intent=new Intent();
						intent.putExtra("isLive", true);
						intent.putExtra("servicePosition", position);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(MainActivity.this,PlaybackActivity.class);
						startActivity(intent);
						// allow the next start only after a short delay
						mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mWillStartPlay = false;
						}
						}, 500);
					}
				}            				
			}

			});
		}
		// Refreshes the rows on focus change, so mCHListCLickListener recolors them for the new
		// focus state.
		mChannelListView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			mChannelListAdapter.notifyDataSetChanged();
		}
		});
		ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
		mChannelListAdapter.setChannelList(channelLst);
		mChannelListAdapter.notifyDataSetChanged();
		int itemIndex = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
		// Selects one row before the playing channel, so it shows second from the top; e.g.
		// position 5 selects 4.
		mChannelListView.setSelection(itemIndex - 1);
		break;
	case PAGE_RECORD:
		mLiveBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
		mRecordBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_select));
		if (mEpgBtnLayout.isEnabled()) {
			mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
		} else {
			mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_disable));
		}
		mSettingBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
		mLiveBtnIcon.setImageResource(R.drawable.tab_icon_tv);
		mRecordBtnIcon.setImageResource(R.drawable.tab_icon_gallery_select);
		mEpgBtnIcon.setImageResource(R.drawable.tab_icon_epg);
		mSettingBtnIcon.setImageResource(R.drawable.tab_icon_setting);
		mPageSetting.setVisibility(View.GONE);
		mPageLiveList.setVisibility(View.GONE);
		mPageRecord.setVisibility(View.VISIBLE);
		// The first visit hands the refreshed list to a new adapter with a second argument of
		// true; later visits reload from loadRecordFilePctv and update with false.
		mRecordList = mDataContainer.updateRecordFilePctv();

		if(mGalleryListAdapter == null){
			mGalleryListAdapter = new GalleryListAdapter(this);
			mGalleryListAdapter.updateList(mRecordList, true, null);
			mGalleryListAdapter.setGridItemMaskClick(mGridItemMaskClickListener);
			mGalleryListAdapter.setGridItemLongClick(mGridItemLongClickListener);
			mGalleryListAdapter.setGridItemCheckBoxChangedListener(mGridItemCheckBoxChangedListener);
			mLVGalleryFileList.setAdapter(mGalleryListAdapter);
			mLVGalleryFileList.setOnScrollListener(mGridListScrollListener);
		} else{
			mRecordList = mDataContainer.loadRecordFilePctv();
			mGalleryListAdapter.updateList(mRecordList,false,null);
			mGalleryListAdapter.notifyDataSetChanged();
		}

		// scrollIdle is posted with delay 0, so it runs after the list has been laid out.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGalleryListAdapter.scrollIdle(mLVGalleryFileList);
			}
		}, 0);
		// The decoder dialog is also offered each time the record page is drawn.
		showResetVideoDecoderDlg();
		break;
	case PAGE_SETTING:
		mLiveBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
		mRecordBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
		if (mEpgBtnLayout.isEnabled()) {
			mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
		} else {
			mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_disable));
		}
		mSettingBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_select));
		mLiveBtnIcon.setImageResource(R.drawable.tab_icon_tv);
		mRecordBtnIcon.setImageResource(R.drawable.tab_icon_gallery);
		mEpgBtnIcon.setImageResource(R.drawable.tab_icon_epg);
		mSettingBtnIcon.setImageResource(R.drawable.tab_icon_setting_select);
		mPageLiveList.setVisibility(View.GONE);
		mPageRecord.setVisibility(View.GONE);
		enableGalleryEditorMode(false);
		stopRecordLoaderWait();
		mPageSetting.setVisibility(View.VISIBLE);
		break;
            // Only the EPG highlight changes; no page layout is shown or hidden, and the editor
            // bar is closed.
            case PAGE_EPG:
		mLiveBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
		mRecordBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
		if(mEpgBtnLayout.isEnabled()){
			mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_select));
		}else{
			mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_disable));
		}
		mSettingBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
		mLiveBtnIcon.setImageResource(R.drawable.tab_icon_tv);
		mRecordBtnIcon.setImageResource(R.drawable.tab_icon_gallery);
		mEpgBtnIcon.setImageResource(R.drawable.tab_icon_epg_select);
		mSettingBtnIcon.setImageResource(R.drawable.tab_icon_setting);
		enableGalleryEditorMode(false);
		break;
	default:
		break;
		}
	}

	public void stopRecordLoaderWait(){
		// Ends thumbnail work: clears the start flag, detaches the thumbnail listeners, drops
		// queued thumbnail messages, closes any open source and stops the adapter's loader.
		mIsThumbnaiStarted = false;
		CiplContainer.CiplSessionItem csItem = null;
		if(mCiplContainer != null){
			csItem = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex2);
		}
		if(csItem != null){
			csItem.setMediaPlaybackListener(null);
			csItem.setThumbListener(null);
			csItem.setTVCServiceListener(null);
			csItem.setFilePlaybackEndListener(null);
		}
		// drop all pending thumbnail messages (7..12)
		for(int i = PMSG_TN_OPENSOURCE; i <= PMSG_TN_TIME_OUT; ++i){
			if(mHandler.hasMessages(i)){
				mHandler.removeMessages(i);
			}
		}
		// A request in progress has its source closed and its path and task cleared.
		if(mTSFilePath != null){
			closeGTNSession();
			mTSFilePath = null;
			mTNTask = null;
			Log.i(TAG, Thread.currentThread().getName() + "------>PMSG_TN_FINISHED");
		}
		if(mGalleryListAdapter != null){
			Log.d(TAG, "mGalleryListAdapter.stopLoader()-->1");
			mGalleryListAdapter.stopLoader();
			Log.d(TAG, "mGalleryListAdapter.stopLoader()-->2");
		}
	}

	private void stopRecordLoaderUnblock(){
		// Runs stopRecordLoaderWait on a new thread, so the caller returns without waiting for it.
		new Thread(new Runnable(){
				public void run(){
					stopRecordLoaderWait();
				}
			}).start();
	}

	private void notifyTNTask(){
		// Ends a request: the listeners are detached, the caller's task is notified and threads
		// waiting on the pending path are woken, then both fields are cleared so the next request
		// can start.
		mTVCServiceChanged = false;
		CiplContainer.CiplSessionItem csItem = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex2);
		if(csItem != null){
			csItem.setMediaPlaybackListener(null);
			csItem.setThumbListener(null);
			csItem.setTVCServiceListener(null);
		}

		if(mTNTask != null){
			// notify needs the task's monitor, which is why it is called inside this synchronized
			// block.
			synchronized(mTNTask){
				try{
					mTNTask.notify();
				}catch(Exception e){
				}finally{
					mTNTask = null;
				}
			}
		}

		if(mTSFilePath != null){
			// Waiters in sendMsgOpenSourceForTN hold this same String, so notifyAll on it wakes
			// them, and clearing the field ends their while loop.
			synchronized(mTSFilePath){
				try{
					mTSFilePath.notifyAll();
				}catch(IllegalMonitorStateException e){
					e.printStackTrace();
				}finally{
					mTSFilePath = null;
				}
			}
		}
	}

	public synchronized boolean sendMsgOpenSourceForTN(String filePath, ImageLoader.ThumbnailTask thumbnailTask){
		// Queues a thumbnail request for filePath and returns true, or returns false when there is
		// no handler or thumbnails are not started.
		boolean ret = false;
		if(mHandler != null){
			String pendingPath = mTSFilePath;
			if(pendingPath != null){
				synchronized(pendingPath){
					try {
						Log.i(TAG, "mTSFilePath.wait()");
						// Blocks until notifyTNTask() calls notifyAll() on this same String and
						// clears the field, so only one thumbnail request runs at a time. The
						// path is read once, and the wait ends only once that request is over;
						// other callers wait on this activity, so one at a time sets the next.
						while (mTSFilePath == pendingPath) {
							pendingPath.wait();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// After the wait, a request is queued only if thumbnails are still started.
			if(mIsThumbnaiStarted){
				Log.i(TAG, "mTSFilePath == null");
				// The path and task are set before the message is sent, so the handler steps and
				// notifyTNTask see them.
				mTSFilePath = filePath;
				mTNTask = thumbnailTask;

				// 7: open the source for the thumbnail session
				Message msg = new Message();
				msg.what = PMSG_TN_OPENSOURCE;
				msg.obj = filePath;
				mHandler.sendMessageDelayed(msg, 0);
				ret = true;
			}
		}
		return ret;
	}

	private void pmsg_tn_opensource(String tsFilePath){
		// First step of the chain: creates the thumbnail session if needed, attaches four
		// listeners to the Ex2 session and opens the file. A failed open or an exception goes to
		// the timeout step, and with no manager or session the request finishes at once.
		if(!mIsThumbnaiStarted){
			mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
		} else {
			mTVCServiceChanged = false;
			if (mGTNSession == null){
				mGTNSession = mCiplContainer.createGTNSession();
			}
			CiplContainer.CiplSessionItem csItem = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex2);
			if(csItem != null){
				csItem.setMediaPlaybackListener(mTNInitEndListener);
				csItem.setThumbListener(mThumbnailListener);
				csItem.setTVCServiceListener(mTNTVCServiceListener);
				csItem.setFilePlaybackEndListener(mTNPlaybackEndListener);
			}

			if (mCiplMgr != null && mGTNSession != null) {
				// The path is wrapped in double quotes before it is passed as the source.
				String sourcePath = "\"" + tsFilePath + "\"";
				Log.d(TAG, "pmsg_tn_opensource : " + sourcePath);
				try{
					// Any earlier source is closed and the codec mode set to 0 before opening.
					mGTNSession.closeSource();
					mGTNSession.setValue("videocodecmode", 0);
					CiplError hr = mGTNSession.openSource("file", sourcePath);
					if (hr.failed()) {
						Log.i(TAG, "openSource failed: hr: " + hr);
						mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 0);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 0);
				}
			} else {
				mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
			}
		}
	}

	private void pmsg_tn_initended(){
		Log.i(TAG, "pmsg_tn_initended");
		// On init success service 0 is selected and a 10 s timeout is armed for the service change
		// and thumbnail; a stop or a failed select closes the source and finishes.
		if (!mIsThumbnaiStarted || mGTNSession.select("service", 0).failed()) {
			closeGTNSession();
			mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
		} else {
			// give up if no thumbnail arrives within 10 s
			mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 10000);
		}
	}

	private void pmsg_tn_tvc_service_changed(){
		// Only the first service change of a request gets through: it cancels the pending timeout,
		// sends the thumbnail command and arms a new 10 s timeout.
		if(mTVCServiceChanged){
			Log.d(TAG, "pmsg_tn_tvc_service_changed --> return");
			return;
		}
		mTVCServiceChanged = true;
		if (mHandler.hasMessages(PMSG_TN_TIME_OUT)) {
			mHandler.removeMessages(PMSG_TN_TIME_OUT);
		}
		if(!mIsThumbnaiStarted){
			closeGTNSession();
			mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
		} else {
			mCiplMgr.execute(CiplContainer.mSessionStr_Ex2, "thumbnail bmp 0");
			Log.d(TAG, "pmsg_tn_tvc_service_changeed         send cmd : (thumbnail bmp)");
			mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 10000);
		}
	}

	private void pmsg_tn_time_out(){
		// Closes the source, records that the thumbnail timed out and finishes, which wakes the
		// waiting caller through notifyTNTask.
		Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX ----> get thumbnai time out!");
		if (mHandler.hasMessages(PMSG_TN_TIME_OUT)) {
			mHandler.removeMessages(PMSG_TN_TIME_OUT);
		}
		closeGTNSession();
		DataContainer.setGetThumbnailTimeout(true);
		mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
	}

	private void pmsg_tn_get_thumbnail_from_sdk(String tnMemory){
		// Cancels the timeout, then stores a RecordFileInfo holding the thumbnail and duration
		// under the current path.
		if (mHandler.hasMessages(PMSG_TN_TIME_OUT)) {
			mHandler.removeMessages(PMSG_TN_TIME_OUT);
		}
		if(!mIsThumbnaiStarted){
			closeGTNSession();
			mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
		} else {
			if(mDataContainer.mTS2ThumbnailMap == null){
				mDataContainer.mTS2ThumbnailMap = new HashMap<>();
			}
			if(tnMemory != null && !tnMemory.equals("")){
				// An entry keyed by the thumbnail data itself is removed before the new entry is
				// stored under the file path.
				if(mDataContainer.mTS2ThumbnailMap.containsKey(tnMemory)){
					mDataContainer.mTS2ThumbnailMap.remove(tnMemory);
				}
				Integer durSDK = mGTNSession.getValue("duration");
				DataContainer.RecordFileInfo rfInfo = new DataContainer.RecordFileInfo();
				rfInfo.thumbnailPath = tnMemory;
				// The session's duration value goes through msecToTimeString as milliseconds.
				rfInfo.durTime = DataContainer.msecToTimeString(String.valueOf(durSDK));
				Log.i(TAG, "got thumbnail --------------->");
				Log.i(TAG, "file: " + mTSFilePath);
				Log.i(TAG, "thumbnail.size: " + tnMemory.length());
				Log.i(TAG, "duration: " + rfInfo.durTime);
				
				Log.i(TAG, "<--------------- got thumbnail");
				
				String videoInfo = mGTNSession.getString("videoinfo");
				Log.i(TAG, "videoInfo: " + videoInfo);
				if(!videoInfo.isEmpty()){
					// Video info is split into rows by the separator character (char)26 and logged
					// item by item.
					CSplitBlob sbVideoInfo = new CSplitBlob(videoInfo, (char)26);
					Log.i(TAG, "sbVideoInfo row: " + sbVideoInfo.getNumberRows());
					if(sbVideoInfo != null){
						Log.d(TAG, "Codec_Name: " + sbVideoInfo.getItem(0, 0));
						Log.d(TAG, "Codec_Format: " + sbVideoInfo.getItem(1, 0));
						Log.d(TAG, "Codec_Aditional: " + sbVideoInfo.getItem(2, 0));
						Log.d(TAG, "Width: " + sbVideoInfo.getItem(3, 0));
						Log.d(TAG, "Height: " + sbVideoInfo.getItem(4, 0));
						Log.d(TAG, "Aspect_Ratio: " + sbVideoInfo.getItem(5, 0));
						Log.d(TAG, "Frame_Rate: " + sbVideoInfo.getItem(6, 0));
						Log.d(TAG, "Bit_Rate: " + sbVideoInfo.getItem(7, 0));
					}
				}

				mDataContainer.mTS2ThumbnailMap.put(mTSFilePath, rfInfo);
			}
			// The timeout flag is cleared even when the thumbnail data was empty and nothing was
			// stored.
			DataContainer.setGetThumbnailTimeout(false);
			closeGTNSession();

			mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
		}
	}

	private void closeGTNSession(){
		
		// Closes only the source; the session stays for reuse until ClearCache destroys it.
		if(mGTNSession != null) {
			Log.i(TAG, "==========================Thumbnail close Source 1");
			mGTNSession.closeSource();
			Log.i(TAG, "==========================Thumbnail close Source 2");
		}
	}

	@Override
	public void onDeinitEnd(String sessionName, int result) {
		// Only the living tuner matters here: for USB tuners the bridge is de-initialised if
		// attached and, unless the app is exiting, the insert-tuner screen opens.
		if(mCiplContainer.isLivingTuner(sessionName)){
			if(CustomerConfig.USBTuner()) {   
				if(Bridge.getBridge().IsAttached()){
					Bridge.getBridge().DeInit();
				}
				if(!mIsExitApp){
					startInsertTunerActivity();
				}
			}
		}
	}

	@Override
	public void onInitEnd(String sessionName, int result) {
		// Init failure posts PMSG_INIT_FAILED with the session name; outside local mode the
		// channel-list setup is posted whatever the result.
		super.onInitEnd(sessionName, result);
		Log.i(TAG, "onInitEnd");
		if(result != 0){
			Message message = new Message();
			message.what = PMSG_INIT_FAILED;
			Bundle bundle = new Bundle();
			bundle.clear();
			bundle.putString("session_name", sessionName);
			message.setData(bundle);
			mHandler.sendMessageDelayed(message, 0);
		}
		if (!mLocalMode) {
			mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_INIT_CHLIST, 0);
		}
	}

	@Override
	public void onProgramUpdate() {
		// Debounces list refreshes by 1 s: each call drops the pending one and queues another;
		// e.g. calls at 0, 400 and 900 ms give one refresh near 1900 ms.
		if(mHandler != null){
			if(mHandler.hasMessages(PMSG_UPDATE_CHANNEL_LIST)){
				mHandler.removeMessages(PMSG_UPDATE_CHANNEL_LIST);
			}
			mHandler.sendEmptyMessageDelayed(PMSG_UPDATE_CHANNEL_LIST, 1000);
		}
	}

    /**
     * Outcome codes passed to promptChangePasswordResult by the parental password dialogs.
     * Outcomes of a password check, from success through the various rejection cases.
     */
    public enum PASSWORD_ERROR {
        /**
         * indicate password is right
         */
        PASSWORD_OK,
        /**
         * indicate password is wrong
         */
        PASSWORD_WRONG,
        /**
         * indicate password is not confirm
         */
        PASSWORD_NOT_CONFIRM,
        /**
         * indicate password is empty
         */
        PASSWORD_EMPTY,
        /**
         * indicate password is blocked
         */
        PASSWORD_BLOCKED;
    };
    /**
     * reset password button
     */
    private LinearLayout mBtnResetPSW = null;

    @Override
    public void doUpdataFinished(ArrayList<DataContainer.ChannelInfo> chList) {
        // Clearing mUpdata first lets the next list update start a new task.
        mUpdata = null;
        Log.i(TAG, "==============> SDK channel info start");
        DataContainer.ChannelInfo sdkChInfo = null;
        for (int idx = 0; idx < chList.size(); idx++) {
            sdkChInfo = chList.get(idx);
            Log.i(TAG, "lcn: " + sdkChInfo.channelLcn + ", " + sdkChInfo.channelName);
        }
        Log.i(TAG, "==============> SDK channel info end");

		// Merges only while resumed and with results: each stored channel takes name, event times,
		// current event and LCN from every result with the same const info, so the last match
		// wins.
		if (mIsActivityRun && chList != null && chList.size() > 0) {
            ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer
                    .loadDataPctv(DataContainer.CH_LIST);
            if (channelLst != null) {
                DataContainer.ChannelInfo dst = null;
                DataContainer.ChannelInfo src = null;
                for (int i = 0; i < channelLst.size(); i++) {
                    dst = channelLst.get(i);
                    for (int j = 0; j < chList.size(); j++) {
                        src = chList.get(j);
                        if (dst.chLstConstInfo.equals(src.chLstConstInfo)) {
                            dst.channelName = src.channelName;
                            dst.evnStartTime = src.evnStartTime;
                            dst.envEndTime = src.envEndTime;
                            dst.currentEvn = src.currentEvn;
                            dst.channelLcn = src.channelLcn;
                        }
                    }
                }
                // Only the live page's list is refreshed.
                if (mCurrentPage == PAGE_LIVE_TV && mChannelListAdapter != null) {
                    mChannelListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "=========================onKeyDown, keyCode:" + keyCode);

        switch (keyCode) {
           case KeyEvent.KEYCODE_BACK:
               // First back press only: it closes the country popup or the editor and returns
               // false, or else opens the exit window and consumes the key; held repeats go to the
               // base class.
               if (event.getRepeatCount() == 0) {
				   if (mCountryChoosePop != null && mCountryChoosePop.isShowing()) {
						mCountryChoosePop.dismiss();
				   } else if (mIsGridEditorEnabled) {
						enableGalleryEditorMode(false);
				   } else {
                        showExitAppWindow();
						return true;
				   }
                   return false;
               }
               break;
           case KeyEvent.KEYCODE_DPAD_UP:
               // Up moves focus to the bottom button of the current page.
               switch (mCurrentPage) {
                   case PAGE_LIVE_TV: {
                        mLiveBtnLayout.requestFocus();
                   }
                   break;
                   case PAGE_RECORD: {
                        mRecordBtnLayout.requestFocus();
                   }
                    break;
                   case PAGE_EPG: {
                       mEpgBtnLayout.requestFocus();
                   }
                    break;
               }
               break;
           case KeyEvent.KEYCODE_DPAD_DOWN:
               switch (mCurrentPage) {
                   default:
                       break;
               }
               break;
           case KeyEvent.KEYCODE_DPAD_LEFT: {
                // Left pages up: start = first - (last - first) + 1, floored at 0; e.g. first 10
                // and last 16 give 5, and first 3 and last 9 give 0.
                if (mChannelListView.isFocused()) {
                    int first = mChannelListView.getFirstVisiblePosition();
                    int last = mChannelListView.getLastVisiblePosition();
                    int itemPerPage = last - first;
                    int listCount = mChannelListView.getCount();

                    int pos = first - itemPerPage + 1;
                    if (pos < 0) {
                        pos = 0;
                    }
                    mChannelListView.setSelection(pos);
                    Log.i(TAG, String.format("[pageUp] first: %d, last:%d, itemPerPage:%d, "
                            + "listCount:%d, pos:%d", first, last, itemPerPage, listCount, pos));
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // Right pages down by selecting the last visible row.
                if (mChannelListView.isFocused()) {
                    int last = mChannelListView.getLastVisiblePosition();
                    mChannelListView.setSelection(last);
                    Log.i(TAG, String.format("[pageDn] last:%d", last));
                }
            }
            break;
            case KeyEvent.KEYCODE_EQUALS: {
				// The equals key logs the focus state of the tabs, the drag list, the focused view
				// and the gallery grids.
				DataContainer.printViewFocusStatus(mSortChannels);
				DataContainer.printViewFocusStatus(mScanChannels);
				DataContainer.printViewFocusStatus(mParentalCtrl);
				DataContainer.printViewFocusStatus(mRestoreDefault);
				DataContainer.printViewFocusStatus(mMyFavorite);
				DataContainer.printViewFocusStatus(mDeviceInfo);

				/* check this tabs ui item */
				DataContainer
						.printViewFocusStatus(mSortChannelsBtnBg);
				DataContainer
						.printViewFocusStatus(mSortText);
				DataContainer
						.printViewFocusStatus(mParentalCtrlBtnBg);
				DataContainer
						.printViewFocusStatus(mParentalText);
				DataContainer
						.printViewFocusStatus(findViewById(R.id.btn_restore_default_setting));

                if (mDraglistView != null) {
                    Log.i(TAG, String.format("[%s] --- isFocusable: %b, isFocusableInTouchMode: %b, isFocused: %b",
                            "mDraglistView", mDraglistView.isFocusable(), mDraglistView.isFocusableInTouchMode(), mDraglistView.isFocused()));
                }else {
                    Log.i(TAG, "mDraglistView is null");
                }

                View rootView = getWindow().getDecorView();
                View focusView = rootView.findFocus();
                // findFocus returns null when nothing in the window holds focus; that counts as no id.
                int focusId = focusView != null ? focusView.getId() : View.NO_ID;
                String strEntryName = null;
                if (focusId!=View.NO_ID) {
                    try {
                        strEntryName = getResources().getResourceEntryName(focusId);
                        if (strEntryName.equalsIgnoreCase("iv_mask")) {
                            Log.i(TAG, "current focus viewtag: "+ focusView.getTag());
                        }else
                        {
                            Log.i(TAG, "current focus view: "+ strEntryName);
                        }
                    } catch (Resources.NotFoundException  e) {
                        Log.i(TAG, "current focus view tag: "+ focusView.getTag());
                    }
                    if (focusId == R.id.gvContent) {
                        Log.i(TAG, "gvContent tag is "+ rootView.findViewById(R.id.gvContent).getTag());
                    }
                }else
                {
                    Log.i(TAG, "current focus view id not define");
    }

                int selectItem = mLVGalleryFileList.getSelectedItemPosition();
                Log.i(TAG, "listview select pos: "+selectItem);

                GridView gv;
                int count = mLVGalleryFileList.getCount();
                for (int i=0; i<count;i++) {
                    // The grids are looked up by the ids 1000 plus the row index, so that id
                    // scheme must stay in step with the gallery list count; a missing grid is
                    // not logged.
                    gv = (GridView)rootView.findViewById(1000+i);
                    if (gv != null) {
                        Log.i(TAG, "gridview: "+gv.getTag()+", select pos: "+gv.getSelectedItemPosition());
                    }
                }
            }
            break;
            default:
                break;
		}
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "=========================onUserLeaveHint!");
    }
    /**
     * show short toast
     */
    private void showtoastShort(String info) {
        // The toast is created once; later calls replace its text and show it again with the short
        // duration.
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setText(info);
        mToast.show();
    }

	/**
	 * exit app
	 */
	private void exitApp() {
        // The flag is set first, so onDeinitEnd and openDevice do nothing while the app shuts
        // down.
        mIsExitApp = true;
		Log.i(TAG, "enter exitApp");

        if (CustomerConfig.USBTuner()) {
            Bridge.getBridge().PowerOff();
        }

        // restore factory setting if need
        if (CustomerConfig.enableFactoryTestingMode()) {
            // In factory testing mode, settings are restored to defaults on every exit.
            restoreDefaultSetting();
        }

        if (mOpenDeviceThread != null) {
			try {
                // Waits without a time limit for a device-open thread when one exists.
                mOpenDeviceThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }

		String retStr = ((SysApplication) getApplication()).exitWithString();
		Log.i(TAG, "retStr: " + retStr);

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Ends background processes of this package, finishes, then kills this process, so nothing
		// after this runs.
		am.killBackgroundProcesses(getPackageName());
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * open source of device
     */
    public void openDevice() {
    	// Skips when exiting, when there is no session, or when the session's origin is already
    	// "living".
    	if (mIsExitApp || (mCiplSession == null)) {
    		return;
    	}
        if (mCiplSession.getString("origin").equalsIgnoreCase("living")) {
            return;
        }
        int  devIndex = -1;

        int tunerType = CiplContainer.getTunerType();
        DataContainer.ScanRegionItem scanRegion = mDataContainer.getScanRegionInPref(this);
        // Keeps the tuner type in step with the region type: region 0 gives tuner 1, 1 gives 2, 2
        // gives 3 and 3 gives 0, also when the tuner type is -1; e.g. tuner 2 with region type 0
        // becomes 1.
        if ((tunerType == 1 && scanRegion.type != 0)
                || (tunerType == 2 && scanRegion.type != 1)
                || (tunerType == 3 && scanRegion.type != 2)
                || (tunerType == 0 && scanRegion.type != 3)
                || tunerType == -1) {
            if (scanRegion.type == 0) {
                CiplContainer.setTunerType(1);
            }
            if (scanRegion.type == 1) {
                CiplContainer.setTunerType(2);
            }
            if (scanRegion.type == 2) {
                CiplContainer.setTunerType(3);
            }
            if (scanRegion.type == 3) {
                CiplContainer.setTunerType(0);
            }
        }
                	
        // A device index of -1 is only logged, and no source is opened.
        devIndex = CiplContainer.getDeviceIndex(this,mCiplMgr);
		if (devIndex == -1) {
			Log.e(TAG, "deviceIndex == -1");
		} else if (!mIsExitApp) {
			CiplError result = mCiplSession.openSource("device",
					String.valueOf(devIndex));
			if (result.failed()) {
				Log.e(TAG, "Cannot openSource: " + result.errname()
						+ ", source : " + "device");
			} else {
				// Waits for the device before setting the service filter and the language code.
				mCiplSession.waitFor("device");
				if (CustomerConfig.Filter1080Service()) {
					mCiplSession.setValue("servicefilter", 1);
				}

				// The language code is the three-letter ISO 639 form, e.g. "eng" for English.
				mCiplSession.setString("languagecode", getResources()
						.getConfiguration().locale.getISO3Language());

				Log.e(TAG, "openSource: deviceIndex:"+String.valueOf(devIndex));
			}
		}
	}
    
    private void startInsertTunerActivity(){
        // Opens the insert-tuner screen only when the config shows it and the tuner is USB or
        // Wi-Fi.
        if (CustomerConfig.ShowInsertTunerActivity()){
			if (CustomerConfig.USBTuner() || CustomerConfig.WifiTuner()) {
	            Intent iTuner = new Intent(this, InsertTunerActivity.class);
	            startActivity(iTuner);
	        }
        }
    }

	/**
	 * play living channel
	 */
	private void playCurrentChannel() {
		// Passes the current channel's position in the list, not its id.
		int curPos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
		Log.i(TAG, "[playCurrentChannel] curPos is "+curPos);
		Intent intentPlay = new Intent();
		intentPlay.putExtra("isLive", true);
		intentPlay.putExtra("servicePosition", curPos);
		intentPlay.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intentPlay.setClass(MainActivity.this, PlaybackActivity.class);
		startActivity(intentPlay);
	}

	/**
	 * wake up screen
	 */
    private void wakeupScreen() {
        // Acquired and released at once: the wake-up flag turns the screen on at acquire, and
        // nothing stays held.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLock");
        wakeLock.acquire();
        wakeLock.release();
    }

    /**
     * unlock screen
     */
    private void unlockScreen() {
        // Disables the keyguard through a named keyguard lock.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("Lock");
        keyguardLock.disableKeyguard();

    }

    /**
     * dialog instance for parental control
     */
    private AlertDialog mDlgMsg = null;
    /**
     * show prompt dialog after change password
     * @param isOk true if change password is ok, else false
     * @param err invalid reasons
     */
    private void promptChangePasswordResult(boolean isOk, PASSWORD_ERROR err) {
		// Maps the error to a message, with an unmatched error using the generic failure text;
		// success clears mInResetPSW, so cancelling a success prompt does not reopen the reset
		// dialog.
		int stringId = R.string.tips_password_changed_ok;
		if (!isOk) {
            if (err.equals(PASSWORD_ERROR.PASSWORD_WRONG)) {
				stringId = R.string.tips_parental_psw_cur_incor;
            }else if (err.equals(PASSWORD_ERROR.PASSWORD_NOT_CONFIRM)) {
				stringId = R.string.tips_parental_psw_confirm_err;
            }else if (err.equals(PASSWORD_ERROR.PASSWORD_EMPTY)) {
				stringId = R.string.tips_parental_psw_new_empty;
            }else if (err.equals(PASSWORD_ERROR.PASSWORD_BLOCKED)) {
				stringId = R.string.tips_parental_psw_incor;
            } else {
				stringId = R.string.tips_password_changed_fail;
            }
        }else {
			mInResetPSW = false;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(stringId);
        // set callback when dialog is canceled
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel redraws the current tab and, during a reset that failed, clicks the reset
                // button to ask again.
                if (mDlgMsg != null) {
					mDlgMsg = null;
                    showDetails(mCurrentId);
					if (mInResetPSW && mBtnResetPSW != null) {
						mBtnResetPSW.performClick();
					}
                }
            }
        });
        if (mDlgMsg != null) {
			mDlgMsg = null;
        }
        mDlgMsg = builder.create();
        // Touching outside cancels, which runs the listener above.
        mDlgMsg.setCanceledOnTouchOutside(true);
		mDlgMsg.show();
    }

    /**
     * show parental control
     * @param isShow true if need to show,else false
     */
	private void showParentalCtrl(boolean isShow) {
		Log.i(TAG, "[showParentalCtrl] isShow " + isShow);
		// Hiding the parental tab moves a current selection of it to the device tab.
		if (!isShow) {
			mParentalCtrl.setVisibility(View.GONE);
			if (mCurrentId == R.id.tab_parental) {
				mCurrentId = R.id.tab_device;
			}
        }else {
			mParentalCtrl.setVisibility(View.VISIBLE);
		}
	}

	/**
     * sort channel layout if show
     * @param isShow true if need to show
     */
    private void showCHSort(boolean isShow) {
		Log.i(TAG, "[showCHSort] isShow " + isShow);
		// Hiding the sort tab moves a current selection of it to the scan tab.
		if (!isShow) {
			mSortChannels.setVisibility(View.GONE);
			if (mCurrentId == R.id.tab_sort) {
				mCurrentId = R.id.tab_scan;
			}
        }else {
			mSortChannels.setVisibility(View.VISIBLE);
		}
    }

    /**
     * check if show about layout
     * @param isShow true if need to show
     */
    private void showAbout(boolean isShow) {
		Log.i(TAG, "[showAbout] isShow " + isShow);
		// Hiding the about tab moves a current selection of it to the sort tab.
		if (!isShow) {
			mDeviceInfo.setVisibility(View.GONE);
			if (mCurrentId == R.id.tab_device) {
				mCurrentId = R.id.tab_sort;
			}
        }else {
			mDeviceInfo.setVisibility(View.VISIBLE);
		}
    }

    /**
     * check if restore default setting layout if show
     * @param isShow true if need to show,else false
     */
    private void showTabRestore(boolean isShow) {
		Log.i(TAG, "[showTabRestore] isShow " + isShow);
		// Hiding the restore tab moves a current selection of it to the device tab.
		int visibility = isShow ? View.VISIBLE : View.GONE;
		mRestoreDefault.setVisibility(visibility);
		if (!isShow&&mCurrentId == R.id.tab_restore) {
			mCurrentId = R.id.tab_device;
        }
    }
    
    /**
     * modify the button event, restore the default setting
     */
    private void showRestoreAlertDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        String appName = getString(R.string.app_name);
        // The message template has an app_name tag filled with the app name; the dialog cannot be
        // dismissed without a button.
        String restoreInfo = ComUtility.TagFormat.from(getString(R.string.str_restore_default_info))
                                    .with("app_name", appName).format();
        builder.setMessage(restoreInfo);
        builder.setTitle(R.string.str_restore_default);
        String strRestore = DataContainer.getResString(this, R.string.str_restore);
        String strCancel = DataContainer.getResString(this, R.string.str_cancel);
        builder.setCancelable(false);
        builder.setPositiveButton(strRestore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                restoreDefaultSetting();
            }
        });
        builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * restore default setting, include favorite data, pctv list, preference setting all are default
     */
    private void restoreDefaultSetting() {
        if (mDataContainer != null) {
            // Pauses the tuner, resets stored data, restores the scan from the cache path and
            // applies the sort type again before redrawing.
            mCiplContainer.pauseLivingTuner("MainActivity-restoreDefaultSetting");
            mDataContainer.restoreDefaultSetting(this);
            mCiplSession.execute("restorescan " + mDataContainer.getTVCachePath());
            String strType = DataContainer.getLivingChannelSortTypeInPref(this);
            mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, strType);

            if (CustomerConfig.EnableFavorite()) {
                common.resetFavorite(getApplicationContext());
            }
            if (mCurrentPage == PAGE_SETTING) {
                showDetails(mCurrentId);
            }
            showCurPage(mCurrentPage);
			changeEPGBtnStatus();
        }
    }

    /**
     * show reset video decoder dialog
     */
    private void showResetVideoDecoderDlg() {
        // Offered only when both decoder config flags are on, the stored playback exit status is
        // false, and the codec mode is not 0.
        if (!CustomerConfig.AutoSwitchToSoftDecoder() || !CustomerConfig.ShowVideoDecoderOption()) {
            return;
        }

        boolean bPlaybackExitSuccess = mDataContainer.getPlaybackActiviyExitStatus(this);
        if (bPlaybackExitSuccess) {
            return;
        }

        int mode = mDataContainer.getVideoCodecMode(this);
        if (mode != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(DataContainer.getResString(this, R.string.str_decoder_errinfo));
            builder.setTitle(R.string.str_decoder_errtitle);
            String strConfirm = DataContainer.getResString(this, R.string.str_decoder_confirm);
            String strIgnore = DataContainer.getResString(this, R.string.str_decoder_ignore);
            builder.setCancelable(false);
            builder.setPositiveButton(strConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mDataContainer.setVideoCodecMode(MainActivity.this, 0);
                }
            });
			builder.setNegativeButton(strIgnore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
            }
        });
            AlertDialog alert = builder.create();
            alert.show();
            // Sets the exit status to true when the dialog is shown, so it appears once for each
            // failed exit.
            mDataContainer.setPlaybackActiviyExitStatus(this, true);
        }
    }
    
    private void changeEPGBtnStatus(){
		ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer
				.loadDataPctv(DataContainer.CH_LIST);
		// Enabled only with at least one channel and outside local mode.
		if (channelLst.size() > 0 && !mLocalMode) {
			mEpgBtn.setTextColor(getResources().getColor(
					R.color.menu_tab_text_normal));
			mEpgBtnLayout.setEnabled(true);
		} else {
			mEpgBtn.setTextColor(getResources().getColor(
					R.color.menu_tab_text_disable));
			mEpgBtnLayout.setEnabled(false);
		}
	}

	/**
	 * Update UI state when local mode.
	 */
	private void updateLocalModeUiState() {
		// Local mode hides the live and EPG buttons and the scan, parental and about tabs, and
		// draws the record page unless settings is showing; leaving it shows those again, with
		// about following the config.
		if (((SysApplication) getApplication()).localMode()) {
			mLiveBtnLayout.setVisibility(View.GONE);
			mEpgBtnLayout.setVisibility(View.GONE);
            if (mCurrentPage != PAGE_SETTING) {
				// Draws the record page without changing mCurrentPage.
				showCurPage(PAGE_RECORD);
            }
			mScanChannels.setVisibility(View.GONE);
			mParentalCtrl.setVisibility(View.GONE);
			mDeviceInfo.setVisibility(View.GONE);
			mCurrentId = R.id.tab_device;
            if (mDeviceInfoBtnBg != null) {
				mDeviceInfoBtnBg.setVisibility(View.VISIBLE);
            }
        } else {
			mLiveBtnLayout.setVisibility(View.VISIBLE);
			mEpgBtnLayout.setVisibility(View.VISIBLE);
			// what local mode hid comes back once a tuner ends it
			mScanChannels.setVisibility(View.VISIBLE);
			showAbout(!CustomerConfig.disableAboutInfo());
        }
    }


    /**
     * Show splash window.
     */
    private void showSplashWindow() {
        // Shown only when the config enables the splash screen.
        if (CustomerConfig.ShowSplashWindow()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(MainActivity.this, SplashActivity.class);
            startActivity(intent);
        }
    }

	/**
	 * Show permission manager activity.
	 */
	private void showPermissionManagerActivity() {
		boolean isPermissionGranted = PermissionManagerActivity
				.checkPermissions(this);
		if (!isPermissionGranted) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(MainActivity.this, PermissionManagerActivity.class);
			// Started for a result, so its return starts license verification.
			startActivityForResult(intent, REQUEST_CODE_PERMISSION);
		}
	}

	/**
	 * the offset of cursor
	 */
	private int mOffset = 0;
	/**
	 * the offset of one page in view pager, the left side of cursor
	 */
	private int mRollOnePageOffset = 0;

	/**
	 * Switches the scan pager to the page with the index given at construction; does nothing
	 * before the pager exists.
	 * Each tab button holds the pager index it selects. Clicks do nothing while mScanPager is
	 * null.
	 */
	private class tabButtonClickListener implements OnClickListener {
		/**
		 * Pager page this tab selects, fixed at construction.
		 */
		private int mIndex = 0;

		public tabButtonClickListener(int index) {
			mIndex = index;
		}

		@Override
		public void onClick(View v) {
			if (mScanPager != null)
				mScanPager.setCurrentItem(mIndex);
		}

	}

	private void showDetail_scan() {
		LayoutInflater layoutIf = null;
		// Built only on the first visit; later visits reuse mDetailView and only refresh paging,
		// the region label and the cursor below.
		if (mDetailView == null) {
			Log.i(TAG, "create detail view for scan");
			layoutIf = LayoutInflater.from(this);
			mDetailView = View.inflate(this, R.layout.scan_channels_pager,
					null);
			mScanPager = (CustomViewPager) mDetailView
					.findViewById(R.id.scan_viewpager);
			mScanPager.setOnPageChangeListener(mPageChangeListener);
			mCursorImageView = (ImageView) mDetailView
					.findViewById(R.id.imgVP_Line);
			final View viewRegionScan = layoutIf.inflate(
					R.layout.scan_channels, null);
			final View viewManualScan = layoutIf.inflate(R.layout.manual_scan,
					null);

			final ArrayList<View> viewPagers = new ArrayList<View>();
			viewPagers.add(viewRegionScan);
			// The manual scan page is added only when enabled, so the pager may hold a single
			// page.
			if (CustomerConfig.enableManualScan()) {
				viewPagers.add(viewManualScan);
			}

			initCusorImageView();

			TextView tvRegionScan = (TextView) mDetailView
					.findViewById(R.id.tvRegionScan);
			TextView tvManualScan = (TextView) mDetailView
					.findViewById(R.id.tvManualScan);

			mScanTabViews.add(tvRegionScan);
			mScanTabViews.add(tvManualScan);

			// The label at index i gets a listener that selects page i.
			for (int i = 0; i < mScanTabViews.size(); i++) {
				mScanTabViews.get(i).setOnClickListener(
						new tabButtonClickListener(i));
			}

			// the adapter that supplies the pages of the scan view pager
			PagerAdapter pagerAdapter = new PagerAdapter() {

				// Pages are identified by the view itself, so instantiateItem returns the view it
				// adds.
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return viewPagers.size();
				}

				@Override
				public void destroyItem(View container, int position,
						Object object) {
					((ViewPager) container).removeView(viewPagers.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(viewPagers.get(position));
					return viewPagers.get(position);
				}

			};
			mScanPager.setAdapter(pagerAdapter);

			TextView tvScanInfo = (TextView) viewRegionScan
					.findViewById(R.id.tv_scan_info);
			TextView tvFileSelect = (TextView) viewRegionScan
					.findViewById(R.id.tv_file_select);
			tvFileSelect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					OpenfileDialog fileDlg = OpenfileDialog
							.newInstance(DataContainer
									.getFileTunerPath(MainActivity.this));
					fileDlg.show(getFragmentManager(), "Openfile dialog");
				}
			});
			// With a file tuner, the file chooser link is shown and the info text shows the stored
			// file path.
			if (DataContainer.isUseFileTuner()) {
				tvFileSelect.setVisibility(View.VISIBLE);
				tvScanInfo.setText(DataContainer.getFileTunerPath(this));
			}
			RelativeLayout scanBtn = (RelativeLayout) viewRegionScan
					.findViewById(R.id.set_scan_btn);
			mRegionFlag = (ImageView) viewRegionScan.findViewById(R.id.flag);
			mRegionBtn = (RelativeLayout) viewRegionScan
					.findViewById(R.id.reg_chs_btn);
			mSetRegionTv = (TextView) viewRegionScan
					.findViewById(R.id.region_text);
			mSetRegionTv.setSingleLine();
			mSetRegionTv.setSelected(true);
			scanBtn.setOnClickListener(doScanChannelListener);
			mRegionBtn.setOnClickListener(doChooseCountryListener);
			mRegionBtn.setNextFocusLeftId(R.id.tab_scan);

			RelativeLayout manualScanBtn = (RelativeLayout) viewManualScan
					.findViewById(R.id.manual_scan_btn);
			manualScanBtn.setOnClickListener(doManualScanBtnlListener);

			mSpFreq = (Spinner) viewManualScan.findViewById(R.id.spinFreq);
			mAdapterFreq6MHz = new ArrayAdapter<String>(this,
					R.layout.spinner_item);
			mAdapterFreq6MHz.setDropDownViewResource(R.layout.cidrop_down_item);
			// Frequencies are stepped in kHz and shown in MHz, the VHF ones with their kHz
			// (177140 as "177.14").
			for (int iFreq = 177140; iFreq <= 213140; iFreq += 6000) {
				mAdapterFreq6MHz.add(String.valueOf(iFreq / 1000.0));
			}
			// UHF entries run 473 to 803 MHz in 6 MHz steps, 56 of them as whole MHz, after the 7
			// VHF entries, giving 63 in all.
			for (int iFreq = 473000; iFreq <= 803000; iFreq += 6000) {
				mAdapterFreq6MHz.add(String.valueOf(iFreq / 1000));
			}

			mAdapterFreq7MHz = new ArrayAdapter<String>(this,
					R.layout.spinner_item);
			mAdapterFreq7MHz.setDropDownViewResource(R.layout.cidrop_down_item);
			// The 7 MHz list likewise shows 177500 as "177.5".
			for (int iFreq = 177500; iFreq <= 226500; iFreq += 7000) {
				mAdapterFreq7MHz.add(String.valueOf(iFreq / 1000.0));
			}
			// UHF entries run 474 to 852 MHz in 7 MHz steps, 55 of them since 858 is not reached,
			// after 8 VHF entries.
			for (int iFreq = 474000; iFreq <= 858000; iFreq += 7000) {
				mAdapterFreq7MHz.add(String.valueOf(iFreq / 1000));
			}

			mAdapterFreq8MHz = new ArrayAdapter<String>(this,
					R.layout.spinner_item);
			mAdapterFreq8MHz.setDropDownViewResource(R.layout.cidrop_down_item);
			// The 8 MHz list has 49 entries, 474 to 858 MHz, as whole MHz.
			for (int iFreq = 474000; iFreq <= 858000; iFreq += 8000) {
				mAdapterFreq8MHz.add(String.valueOf(iFreq / 1000));
			}

			// --------------------[Spinner BandWidth]--------------------
			mSpBW = (Spinner) viewManualScan.findViewById(R.id.spinBandwidth);
			mAdapterBW = new ArrayAdapter<String>(this, R.layout.spinner_item);
			mAdapterBW.add("6");
			mAdapterBW.add("7");
			mAdapterBW.add("8");
			mAdapterBW.setDropDownViewResource(R.layout.cidrop_down_item);
			mSpBW.setAdapter(mAdapterBW);
			// Default bandwidth index 2 is "8".
			mSpBW.setSelection(2);
			mSpBW.setOnItemSelectedListener(mSpBWItemSelectedListener);

			// --------------------[Spinner Frontend]--------------------
			mSpFrontend = (Spinner) viewManualScan
					.findViewById(R.id.spinFrontend);
			ArrayAdapter<String> adapterFrontend = new ArrayAdapter<String>(
					this, R.layout.spinner_item);
			int count = mCiplContainer.mFrontendArray.size();
			Log.i(TAG, "count: " + count);
			for (int i = 0; i < mCiplContainer.mFrontendArray.size(); i++) {
				String strFrontend = mCiplContainer.mFrontendArray.get(i);
				Log.i(TAG, i + ": " + strFrontend);
				adapterFrontend.add(mCiplContainer.mFrontendArray.get(i));
			}
			adapterFrontend
					.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			mSpFrontend.setAdapter(adapterFrontend);
			mSpFrontend.setSelection(0);
			// The frontend list is filled from the container and shown but disabled, so the first
			// entry is always the one sent.
			mSpFrontend.setEnabled(false);
		}

		// Paging is enabled on every visit, then locked again when manual scan is not shown.
		mScanPager.setPagingEnabled(true);
		// hide the tab header and disable paging when the manual scan page is not shown
		if (!CustomerConfig.enableManualScan()
				|| !mDataContainer.isNeedShowManualScanPage(this)) {
			LinearLayout llScanPageHeader = (LinearLayout) mDetailView
					.findViewById(R.id.llScanPageHeader);
			View vDivider = mDetailView
					.findViewById(R.id.header_divider);
			if (mScanPager != null) {
				mScanPager.setPagingEnabled(false);
			}
			if (llScanPageHeader != null) {
				llScanPageHeader.setVisibility(View.GONE);
			}
			if (mCursorImageView != null) {
				mCursorImageView.setVisibility(View.GONE);
			}
			if (vDivider != null) {
				vDivider.setVisibility(View.GONE);
			}
		}
		// The region label and flag are refreshed from the stored region on every visit.
		if (mSetRegionTv != null) {
			DataContainer.ScanRegionItem sr = mDataContainer
					.getScanRegionInPref(this);;
			mSetRegionTv.setText(DataContainer.getResString(this,
					sr.displayNameId));
			mRegionFlag.setImageResource(sr.flagId);
			Log.i(TAG,"============="+sr.regionName);
		}

		// move the cursor immediately if the page will be
		// switched to 1
		if (mCurrentSelectedIndex == 1) {
			Log.i(TAG, "================================================>>>>>>>>>>");
			Animation am_cursor = new TranslateAnimation(0, mRollOnePageOffset,
					0, 0);
			am_cursor.setFillAfter(true);
			// Zero duration puts the cursor over page 1 at once, matching the page restored below.
			am_cursor.setDuration(0);
			mCursorImageView.startAnimation(am_cursor);
		}
		mScanPager.setCurrentItem(mCurrentSelectedIndex);
		
		if (mRegionBtn != null) {
			mRegionBtn.requestFocus();
		}
		// The view is added last, after focus is requested on the region button.
		mDetailsLayout.addView(mDetailView);
	}

	public void initCusorImageView() {
		// Centers the cursor bitmap in the left half of the detail pane: offset = (width / 2 -
		// bitmap width) / 2 and one page = width / 2; e.g. width 800 and bitmap 100 give offset
		// 150 and page 400.
		int iBmpCursorW = BitmapFactory.decodeResource(getResources(),
				R.drawable.viewpager_line).getWidth();
		Log.i(TAG, "iBmpCursorW: " + iBmpCursorW);

		int[] location = new int[2];
		mDetailsLayout.getLocationOnScreen(location);
		int iDetailsX = location[0];
		int iDetailsY = location[1];
		Log.i(TAG, "mDetailsLayout(x,y):(" + iDetailsX + ", " + iDetailsY + ")");

		int iDetailsW = mDetailsLayout.getWidth();
		int iDetailsH = mDetailsLayout.getHeight();
		Log.i(TAG, "mDetailsLayout(w,h):(" + iDetailsW + ", " + iDetailsH + ")");

		mOffset = ((iDetailsW / 2) - iBmpCursorW) / 2;
		mRollOnePageOffset = iDetailsW / 2;
		Log.i(TAG, "mOffset: " + mOffset);
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		mCursorImageView.setImageMatrix(matrix);// setting animation initial
												// position
	}

	/**
	 * show or hide the popup window for the grid gallery editor bar
	 */
	private void showGalleryEditorWindow(boolean bShow) {
		// The popup is built once; it is not focusable, so key input stays with the gallery.
		if (bShow) {
			if (mGalleryEditorWindow != null
					&& mGalleryEditorWindow.isShowing()) {
				return;
			}

			if (mGalleryEditorWindow == null) {
				mGalleryEditorRelLayout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.gallery_editor_popup, null);
				mCbSelectAll = (CheckBox) mGalleryEditorRelLayout
						.findViewById(R.id.checkBoxSelectAll);
				mGalleryEditorInfoBtn = mGalleryEditorRelLayout
						.findViewById(R.id.ib_info);
				mGalleryEditorDeleteBtn = mGalleryEditorRelLayout
						.findViewById(R.id.ib_delete);
				mTvSelectInfo = (TextView) mGalleryEditorRelLayout
						.findViewById(R.id.tvSelectInfo);
				mGalleryEditorWindow = new PopupWindow(
						mGalleryEditorRelLayout, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				mGalleryEditorWindow.setFocusable(false);
				mGalleryEditorWindow
						.setAnimationStyle(R.style.AnimationPreview);
				mCbSelectAll.setOnClickListener(mGalleryEditorBarCheckBoxClicked);
				mGalleryEditorInfoBtn.setOnClickListener(mGalleryEditorBarClicked);
				mGalleryEditorDeleteBtn.setOnClickListener(mGalleryEditorBarClicked);
				mGalleryEditorWindow.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
					}
				});

				// update checked count
				if (mGalleryListAdapter != null) {
					int nCheckedCount = mGalleryListAdapter
							.getCheckedItemCount();
					String strSelectInfo = String.format(DataContainer
							.getResString(this, R.string.str_files_selected),
							nCheckedCount);
					mTvSelectInfo.setText(strSelectInfo);
				}
			}

			// Select-all starts unchecked each time the bar is shown.
			if (mCbSelectAll!=null) {

				mCbSelectAll.setChecked(false);
			}
			LinearLayout layout = (LinearLayout) findViewById(R.id.tab_container);
			// Shown at 0,0 with no gravity, then its padding is adjusted and update applies it.
			mGalleryEditorWindow.showAtLocation(mGalleryEditorRelLayout,
					Gravity.NO_GRAVITY, 0, 0);
			DataContainer.adjustPopupWindowPadding(this, mGalleryEditorWindow);
			mGalleryEditorWindow.update();
		} else {
			if (mGalleryEditorWindow != null
					&& mGalleryEditorWindow.isShowing()) {
				mGalleryEditorWindow.dismiss();
			}
		}

	}

	private void enableGalleryEditorMode(boolean enable) {
		// Popup, adapter editor state and flag change together; the back key and the page switches
		// call this with false.
		showGalleryEditorWindow(enable);
		if (mGalleryListAdapter != null) {
			mGalleryListAdapter.enableGridEditor(enable);
		}
		mIsGridEditorEnabled = enable;

	}

	/**
	 * show the info of one file
	 * 
	 * @param fileInfo
	 */
	private void showFileInfoDialog(final DataContainer.RecordFileInfo fileInfo) {
		if (fileInfo == null) {
			return;
		}
		mFileInfoDialog = new AlertDialog.Builder(this).create();
		if (mFileInfoDialog == null)
			return;

		// Shown before setContentView on its window, so the custom layout replaces the default
		// content.
		mFileInfoDialog.show();
		mFileInfoDialog.getWindow().setContentView(R.layout.file_info_dialog);
		TextView textTitle = (TextView) mFileInfoDialog.getWindow()
				.findViewById(R.id.title);
		if (textTitle != null) {
			textTitle.setText(fileInfo.fileName);
		}
		TextView tvTimeDesc = (TextView) mFileInfoDialog.getWindow()
				.findViewById(R.id.tv_time_description);
		if (tvTimeDesc != null) {
			long time = fileInfo.lastModified;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			// The modification time is shown in local time on a 24-hour clock.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String strTime = formatter.format(cal.getTime());
			tvTimeDesc.setText(strTime);
		}
		TextView tvFileSizeDesc = (TextView) mFileInfoDialog.getWindow()
				.findViewById(R.id.tv_file_size_description);
		if (tvFileSizeDesc != null) {
			// Under 1 MB the size is whole KB by integer division, e.g. 524288 bytes is 512 KB;
			// otherwise it is MB with up to two decimals, e.g. 3670016 bytes is 3.5 MB.
			double dLen = (double) fileInfo.fileLengthInBytes
					/ (1024.0 * 1024.0);
			String strFileLength = null;
			if (dLen < 1.0) {
				strFileLength = fileInfo.fileLengthInBytes / 1024L + " KB";
			} else {
				DecimalFormat df = new DecimalFormat("0.##");
				strFileLength = df.format(dLen) + " MB";
			}
			tvFileSizeDesc.setText(strFileLength);
		}
		TextView tvPathDesc = (TextView) mFileInfoDialog.getWindow()
				.findViewById(R.id.tv_path_description);
		if (tvPathDesc != null) {
			tvPathDesc.setText(fileInfo.filePath);
		}

		Button closeBtn = (Button) mFileInfoDialog.getWindow().findViewById(
				R.id.btnClose);

		if (closeBtn != null) {
			closeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mFileInfoDialog.dismiss();
				}
			});
		}
	}

	/**
	 * show the delete confirm info
	 */
	private void showDeleFilesDialog(
			final ArrayList<DataContainer.RecordFileInfo> deleteFileList) {
		// A null or empty list shows nothing.
		if (deleteFileList == null || deleteFileList.size() == 0) {
			return;
		}

		final ArrayList<DataContainer.RecordFileInfo> fileList = deleteFileList;
		final String strDelete = DataContainer.getResString(this,
				R.string.str_delete);
		final String strOK = DataContainer.getResString(this, R.string.str_ok);
		final String strCancel = DataContainer.getResString(this,
				R.string.str_cancel);
		// The message carries the count; e.g. 3 files gives the delete word, then 3 and a space in
		// quotes, then "files".
		final String msg = strDelete + " \"" + deleteFileList.size()
				+ " \" files";

		new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(strDelete)
				.setIcon(android.R.drawable.ic_delete)
				.setMessage(msg + "?")
				.setNegativeButton(strCancel, null)
				.setPositiveButton(strOK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ProgressDialog pd = new ProgressDialog(
										MainActivity.this,
										AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								pd.setTitle(strDelete);
								pd.setMessage(msg);
								pd.setIndeterminate(true);
								pd.setCancelable(false);
								pd.setOnCancelListener(null);
								mDeletePdialog = pd;
								mDeletePdialog.show();

								// The task gets the checked list and deletes in the background
								// while the progress dialog blocks input.
								mDeleteRecordThread = new DeleteRecordThread(
										MainActivity.this, fileList);
								mDeleteRecordThread.execute();
							}
						}).create().show();
	}

	@Override
	public void onApkInfoUpdate(String apkNewVersion, String apkVersionUrl) {
		String curVersion = ComUtility.getPackageVersion(MainActivity.this);
		// A server version ending with the current version counts as current; otherwise the
		// version and link are kept and the notice is posted to the UI thread.
		if (apkNewVersion.endsWith(curVersion)) {
			return;
		}
		mNewVersion = apkNewVersion;
		mNewVersionUrl = apkVersionUrl;
		mFoundNewVersion = true;
		Log.i(TAG, String.format("found new version, %s --> %s", curVersion,
				apkNewVersion));
		mHandler.sendEmptyMessageDelayed(PMSG_SERVER_APK_INFO_UPDATE, 0);
	}


	private void showDeviceDetailInfoDlg() {
		// Reuses the event info popup layout with its divider and play row hidden, and fills it
		// with OS version, model, maker, CPU, memory and screen size.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog deviceDetailInfoDlg = builder.create();
		deviceDetailInfoDlg.show();
		deviceDetailInfoDlg.getWindow().setContentView(
				R.layout.epgex_eventinfo_pop);

		deviceDetailInfoDlg.setCanceledOnTouchOutside(true);

		Point point = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(point);
		Log.i(TAG, "screen size: " + point.x + " x " + point.y);

		new Build();
		StringBuilder strbuilder = new StringBuilder();
		strbuilder.append("\nAndroid.Version:   " + Build.VERSION.RELEASE);
		strbuilder.append("\nMODEL:   " + Build.MODEL);
		strbuilder.append("\nMANUFACTURER:   " + Build.MANUFACTURER);
		// CPU and memory values are read from /proc files through SysApplication.getSysInfo.
		strbuilder.append("\nprocessor:   "
				+ SysApplication.getSysInfo("/proc/cpuinfo", "processor"));
		strbuilder.append("\nhardware:   "
				+ SysApplication.getSysInfo("/proc/cpuinfo", "hardware"));
		strbuilder.append("\nMemTotal:   "
				+ SysApplication.getSysInfo("/proc/meminfo", "memtotal"));
		strbuilder.append(String.format("\nscreen size:   (%d, %d)", point.x,
				point.y));

		Log.i(TAG, strbuilder.toString());
		TextView tvTitle = (TextView) deviceDetailInfoDlg
				.findViewById(R.id.title_txtv);
		tvTitle.setText("Device Info");

		TextView tvContent = (TextView) deviceDetailInfoDlg
				.findViewById(R.id.content_txtv);
		tvContent.setText(strbuilder.toString());

		View dividerView = deviceDetailInfoDlg
				.findViewById(R.id.divider_iv);
		dividerView.setVisibility(View.GONE);

		View viewItNowLayout = deviceDetailInfoDlg
				.findViewById(R.id.ll_play);
		viewItNowLayout.setVisibility(View.GONE);
	}

    private void newVersionAvaiable() {
        // Adds badges to the setting button and the device tab, and fills the update row while the
        // device view is showing; the link opens the stored URL.
        if (mFoundNewVersion) {
            BadgeView settingBadge = new BadgeView(this, mSettingBtn);
            settingBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            settingBadge.show();
            BadgeView deviceInfoBadge = new BadgeView(this, mDeviceInfo);
            deviceInfoBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            deviceInfoBadge.show();
            LinearLayout llVersionInfo = (LinearLayout) findViewById(R.id.ll_version_update_info);
            if (llVersionInfo != null) {
                llVersionInfo.setVisibility(View.VISIBLE);
                TextView tvUpdateInfo = (TextView) findViewById(R.id.update_info);
                if (tvUpdateInfo != null) {
                    String strVersionNew = DataContainer.getResString(this, R.string.str_version_new);
                    DataContainer.getResString(this, R.string.str_version_update);
                    tvUpdateInfo.setText(strVersionNew);
                    // new version number shown in red after the label
                    SpannableString spStrVersion = new SpannableString(mNewVersion);
                    // The span covers the whole version string, so only the appended version shows
                    // in red after the label.
                    spStrVersion.setSpan(new ForegroundColorSpan(Color.RED), 0, mNewVersion.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    tvUpdateInfo.append(spStrVersion);
                    TextView tvUpdateInfoClick = (TextView) findViewById(R.id.update_info_click);
                    if (tvUpdateInfoClick != null) {
                        tvUpdateInfoClick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ComUtility.clickLink(MainActivity.this, mNewVersionUrl);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onDialogConfirm(DialogFragment dialog, Bundle arg) {
        // Saves the chosen file tuner path and updates the scan info text when that view exists.
        if (dialog instanceof OpenfileDialog) {
            String path = arg.getString("file path");
            if (path != null) {
                DataContainer.setFileTunerPath(this, path);
                TextView tvScanInfo = (TextView) findViewById(R.id.tv_scan_info);
                if (tvScanInfo != null) {
                    tvScanInfo.setText(DataContainer.getFileTunerPath(this));
                }
            }
        }
    }

    private void initVerficationManager() {
        CiLogUtil.d("call initVerficationManager()");
        // Verification starts only with the phone-state permission; success is only logged, and
        // failure shows a toast through runOnUiThread so it is shown on the UI thread.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            CiLogUtil.e("android.permission.READ_PHONE_STATE denied");
        } else {
            VerificationManager.init(this, new VerificationManager.VerifyListener() {
                @Override
                public void onVerifySuccess(String regCode) {
                    CiLogUtil.d("onVerifySuccess " + regCode);
                }
                @Override
                public void onVerifyFailure(int errorCode, String errorDesc) {
                    CiLogUtil.d("onVerifyFailure " + errorDesc);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "License Authorization Failed !",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }


    // deletes record files, their thumbnails and DB entries in the background
    class DeleteRecordThread extends AsyncTask<Void, Void, Void> {

        /**
         * Context used to open the recordings database; the list holds the files to delete.
         */
        Context mContext = null;
        ArrayList<DataContainer.RecordFileInfo> mDeleFileList = null;
        public DeleteRecordThread(Context context, String tspath, int position) {
            mContext = context;
        }

        public DeleteRecordThread(Context context, ArrayList<DataContainer.RecordFileInfo> deleteFileList) {
            mContext = context;
            mDeleFileList = deleteFileList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "doInBackground------>DeleteRecordThread-->1");
            // Thumbnail work is stopped first, then for each entry the file, its thumbnail file
            // and its DB row are deleted and the path is removed from mRecordList.
            stopRecordLoaderWait();

            Log.i(TAG, "doInBackground------>DeleteRecordThread-->2");
            for (int i = 0; mDeleFileList != null && i < mDeleFileList.size(); i++) {
                String strFilePath = mDeleFileList.get(i).filePath;
                // Entries without a path are skipped.
                if (strFilePath == null || strFilePath.equals("")) {
                    continue;
                }
                File tsFile = new File(strFilePath);
                try {
                    if (tsFile.exists()) {
                        boolean bDel = tsFile.delete();
                        Log.i(TAG, "Delete TS file--> (" + i + ") " + tsFile.getPath() + " ret: " + bDel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SQLiteDatabase db = DataContainer.getInstance(mContext).openRecoredFileDB();

                if (db != null) {
                    try {
                        // The thumbnail path is read from the DB before the row is deleted; an
                        // empty path means there is no thumbnail.
                        String tnpath = DataContainer.getTNPathFromDb(db, strFilePath);
                        if (!tnpath.equals("")) {
                            File tnFile = new File(tnpath);
                            if (tnFile.exists()) {
                                tnFile.delete();
                                Log.i(TAG, "Delete TN file-->" + tnFile.getPath());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (db != null) {
                    DataContainer.deleteTNInfoFromDB(db, strFilePath);
                    Log.i(TAG, "Delete DB:" + strFilePath);
                }

                // Matches paths case-insensitively. Removing at j shifts the next element into
                // slot j, so j steps back to check that element too.
                for (int j = 0; mRecordList != null && j < mRecordList.size(); j++) {
                    if (mRecordList.get(j).filePath.equalsIgnoreCase(strFilePath)) {
                        mRecordList.remove(j--);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Posts the finish to mHandler: clears the task, closes the progress dialog, reloads
            // the gallery and leaves editor mode.
            super.onPostExecute(result);
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        mDeleteRecordThread = null;
                        mDeletePdialog.cancel();
                        mDeletePdialog = null;
                        if (mGalleryListAdapter != null) {
                            mRecordList = mDataContainer.updateRecordFilePctv();
                            mGalleryListAdapter.updateList(mRecordList, false, null);
                            enableGalleryEditorMode(false);
                        }
                        if (mHandler != null) {
                            // Posted as a second step so the gallery scroll-idle refresh runs after
                            // the adapter update above has been queued. Its exceptions are caught
                            // so a failed refresh cannot end the UI callback.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        mGalleryListAdapter.scrollIdle(mLVGalleryFileList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
