package com.soldalio.dtv.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.soldalio.dtv.player.DataContainer.ChannelInfo;
import com.soldalio.dtv.player.DataContainer.RecordFileInfo;
import com.soldalio.dtv.player.DataContainer.ScanRegionItem;
import java.util.ArrayList;

public class MainActivity extends CiBaseActivity 
		implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener, UpdataCurrentEnvInfo.UpdataEnvInfoListener,
		CiplContainer.CiplSessionItem.ServerInfoListener, CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
		CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback {
	private String TAG = getClass().getSimpleName();
	private FavoriteChannelListAdapter mFavoriteChannelAdapter = null;
	private static final int PAGE_LIVE_TV = 0;
	private static final int PAGE_RECORD = 1;
	private static final int PAGE_SETTING = 2;
	private static final int PAGE_EPG = 3;
	private CustomViewPager mScanPager = null;
	private View mDetailView = null;
	private ImageView mCursorImageView = null;

	private static final int DEVICE_INFO_ID = R.id.tab_device;
	private static final int FAVORITE_ID = R.id.tab_favorite;
	private static final int PARENTAL_CTRL_ID = R.id.tab_parental;
	private static final int RESTORE_DEFAULT_ID = R.id.tab_restore;
	private static final int SCAN_CHANNELS_ID = R.id.tab_scan;
	private static final int SORT_CHANNELS_ID = R.id.tab_sort;
	/**
	 * This is the order of the setting tabs. mCurrentId starts at the first entry, so the sort tab
	 * is the one shown by default.
	 */
	private static int[] SETTINGTAB_LIST = { SORT_CHANNELS_ID,
			SCAN_CHANNELS_ID, PARENTAL_CTRL_ID,
			RESTORE_DEFAULT_ID, FAVORITE_ID,
			DEVICE_INFO_ID };
	private static final int REQUEST_CODE_PERMISSION = 1;
	private static final int REQUEST_CODE_SCAN      = 0;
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
	private TextView mTitleText = null;
	private TextView mSortText = null;
	private TextView mScanText = null;
	private TextView mMyFavoriteText = null;
	private TextView mParentalText = null;
	private TextView mDeviceText = null;
	private TextView mRestoreDefaultText = null;
	private int mCurrentId = SORT_CHANNELS_ID;
	private FrameLayout mDetailsLayout = null;
	private static final int COLOR_BLACK = 0xFF000000;
	private static final int COLOR_WHITE  = 0xFFFFFFFF;
	private UpdataCurrentEnvInfo mUpdata = null;
	private Typeface typeFace;
	private DraggableListView mDraglistView = null;
	private ChannelListAdapter mChannelListAdapter = null;
	private ChannelListAdapter mChannelListAdapterSort = null;
	private int mChCount;
	private ListView mChannelListView = null;
	private int mCurChannel;
	private int mCurrentPage = PAGE_LIVE_TV;
	private RelativeLayout mPageLiveList = null;
	private RelativeLayout mPageSetting = null;
	private RelativeLayout mPageRecord = null;
	private View mLiveBtnLayout = null;
	private ImageView mLiveBtnIcon = null;
	private TextView mLiveBtn = null;
	private TextView mEpgBtn = null;
	private ImageView mEpgBtnIcon = null;
	private RecordGridAdapter mRecordGridAdapter = null;
	private View mEpgBtnLayout = null;
	private View mRecordBtnLayout = null;
	private ImageView mRecordBtnIcon = null;
	private TextView mRecordBtn = null;
	private GridView mRecordGridView = null;
	private ArrayList<RecordFileInfo> mRecordList = new ArrayList<DataContainer.RecordFileInfo>();
	private View mSettingBtnLayout = null;
	private ImageView mSettingBtnIcon = null;
	private TextView mSettingBtn = null;
	private RelativeLayout mRegionBtn = null;
	private String mCurrentCountryName;
	private int mFlagId;
	private ImageView mRegionFlag = null;
	private TextView mSetRegionTv = null;
	private String mNewVersion;
	private String mNewVersionUrl;
	
	private boolean mInResetPSW = false;
	private EditText mTextPass = null;
	private RelativeLayout mPassBtn = null;
	private boolean mInMute = false;
	private int mMuteBeforeRing = 0;
	private CheckBox mCheckSex = null;
	private CheckBox mCheckViolence = null;
	private CheckBox mCheckDrugs = null;
	private ImageView mSortCtrlBtn = null;
	
	String sql_str = "insert into channel_list (channel_name,id,channel_const_info,channel_hz)values (?,?,?,?)"; 

	public View.OnClickListener sortChannelsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every tab listener records the chosen id before calling showDetails, so mCurrentId
			// always names the tab that was shown last.
			mCurrentId = SORT_CHANNELS_ID;
			showDetails(mCurrentId);
		}
	};
	
	public View.OnClickListener scanChannelsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentId = SCAN_CHANNELS_ID;
			showDetails(mCurrentId);
		}
	};
	
	private View.OnClickListener myFavoriteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentId = FAVORITE_ID;
			showDetails(mCurrentId);
		}
	};
	
	public View.OnClickListener parentalCtrlListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentId = PARENTAL_CTRL_ID;
			showDetails(mCurrentId);
		}
	};
	
	public View.OnClickListener deviceInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentId = DEVICE_INFO_ID;
			showDetails(mCurrentId);
		}
	};
	
	public View.OnClickListener restoreDefaultListener  = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentId = RESTORE_DEFAULT_ID;
			showDetails(mCurrentId);
		}
	};
	
	private Thread mOpenDeviceThread = null;
	
	
	private boolean mIsExitApp = false;

	
	private boolean mNeedCreatePassword = true;
	private boolean mNeedInputPassword = true;
			
	private boolean mIsResumePlaybackDirectly = false;

	private PopupWindow mGalleryEditorWindow = null; 
	private CheckBox mCbSelectAll = null;
	private View mGalleryEditorInfoBtn = null;
	private View mGalleryEditorDeleteBtn = null;
	private TextView mTvSelectInfo = null;
	private boolean mIsGridEditorEnabled = false;
	private ListView mLVGalleryFileList = null;
	private GalleryListAdapter mGalleryListAdapter = null;

	private int mClickedCount = 0;
	private boolean mIsRegisterReceiver = false;
	private boolean mIsAutoPlay = true;
	private boolean mIsFirstRun = true;
	private boolean mFoundNewVersion = false;
	private boolean mIsSplashWndShown = false;
	private CmdRecThread mCmdRecThread = null;
	public boolean mInOtherActivityFormCreate = false;
	private boolean mIsActivityRun = false;
	private boolean mLocalMode = false;
	private Thread mCheckChannelInfoThread = null;
	private Thread mUploadChannelInfoThread = null;
	private String mChannelInfoParameters = "";
	private String mCheckChannelInfoResult = "";
	private String mUploadChannelInfoResult = "";
	private boolean mStopChannelInfoUpload = false;

	
    private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {
        @Override
        public void drop(int from, int to) {
        		 
            	// Reloads the 104 channel list, moves the dragged entry from "from" to "to", then
            	// rebuilds the channel table from scratch in the new order. The table is dropped
            	// before re-adding, so a failure partway through the loop leaves it holding only
            	// the rows written so far.
            	ArrayList<ChannelInfo> channelLst = mDataContainer.loadDataPctv(104);
            	if(channelLst!=null){
            		ChannelInfo item = (ChannelInfo) channelLst.get(from);
                	channelLst.remove(item);
                	channelLst.add(to, item);
                	// Selection follows the moved item to its new index, so the highlight stays on
                	// the channel the user dragged rather than on whatever now sits at the old
                	// index.
                	mChannelListAdapterSort.setSelectItem(to);
            		mChannelListAdapterSort.notifyDataSetChanged();
            		mDraglistView.setAdapter(mChannelListAdapterSort);
            		// The table is emptied and refilled in list order, because that order is the
            		// order it is stored in; addCh2Db is given the lcn unchanged, so a channel's
            		// lcn stays the same after it is moved.
            		mDataContainer.dropChDb();
            		for(int i=0;i<channelLst.size();i++){
           				ChannelInfo item_info = (ChannelInfo) channelLst.get(i);
                		mDataContainer.addCh2Db(item_info.channelName, item_info.channelId, item_info.chLstConstInfo, item_info.channelHz,item_info.channelLcn);
            		}	
            	}
        }
    }; 
    
    private DraggableListView.RemoveListener onRemove = new DraggableListView.RemoveListener() {
        @Override
        public void remove(int which) {
        	
        	// Same rebuild pattern as drop: the entry at "which" is removed and every remaining
        	// channel is written back in order, so a removal also renumbers the stored order.
        	ArrayList<ChannelInfo> channelLst = mDataContainer.loadDataPctv(104);
        	if(channelLst!=null){
        		
        		channelLst.remove(channelLst.get(which));
        		mChannelListAdapterSort.notifyDataSetChanged();
        		mDraglistView.setAdapter(mChannelListAdapterSort);
        		mDataContainer.dropChDb();
        		for(int i=0;i<channelLst.size();i++){
       				ChannelInfo item_info = (ChannelInfo) channelLst.get(i);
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
        	mChannelListAdapterSort.setSelectItem(which);
        	Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }; 

	AdapterView.OnItemClickListener onFavoriteItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			Log.i(TAG, "Item Clicked: " + i);

			mFavoriteChannelAdapter.updateItems(view, i);
		}
	};

	public CompoundButton.OnCheckedChangeListener doSexListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each checkbox stores its flag and then reapplies all parental settings to the
			// current session, so a change takes effect at once rather than on the next restart.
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

	public View.OnClickListener doScanChannelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(MainActivity.this, ChannelScanActivity.class);
			// The scan runs under REQUEST_CODE_SCAN (0) so that its result can be told apart from
			// the permission request (1).
			startActivityForResult(intent, REQUEST_CODE_SCAN);
		}
	};
	
	private RegionChoosePop mCountryChoosePop = null;
	public View.OnClickListener doChooseCountryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCountryChoosePop == null)
				mCountryChoosePop = new RegionChoosePop(MainActivity.this);
			
			mCountryList = mDataContainer.loadScanCountry();
			// With only one scan country there is nothing to pick, so for id 81 the region list
			// for that country opens instead and the country popup is never shown.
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
					// Returning here keeps the country popup from opening on top of the region
					// popup.
					return;
				}
			}
			
			mCountryChoosePop.setRegionList(mCountryList);
			mCountryChoosePop.setOnItemListener(mCountryChooseListener);
			// The popup opens with the region saved in preferences preselected, so the user sees
			// their current choice.
			ScanRegionItem sr = mDataContainer.getScanRegionInPref(MainActivity.this);
			mCountryChoosePop.setSelectedItemByRegionName(sr.regionName);
			if (!mCountryChoosePop.isShowing()) {
				mCountryChoosePop.show();
			}
		}
	};
	
	private ArrayList<ScanRegionItem> mRegionList = new ArrayList<DataContainer.ScanRegionItem>();
	private ArrayList<ScanRegionItem> mCountryList = new ArrayList<DataContainer.ScanRegionItem>();
	private RegionChoosePop mRegionChoosePop = null;
	
	private AdapterView.OnItemClickListener mCountryChooseListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			mCountryChoosePop.dismiss();
			ScanRegionItem item = mCountryList.get(arg2);
			mCurrentCountryName = DataContainer.getResString(MainActivity.this, item.displayNameId);
			mFlagId = item.flagId;
			mDataContainer.setScanRegionInPref(MainActivity.this, item.regionName);
			mSetRegionTv.setText(mCurrentCountryName);
			mRegionFlag.setImageResource(mFlagId);
			// Choosing a country empties the channel table, because channels found under the old
			// country's scan settings are not carried over to the new one.
			mDataContainer.dropChDb();

			boolean bManualScanEnabled = true;
			boolean bPagingEnabled = true;
			int iVisibility = View.VISIBLE;
			// Manual scan is available only when the customer config allows it and the data
			// container also reports that the manual scan page should be shown; if either check
			// fails, paging and the scan page header are turned off.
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
			View vDivider = (View) mDetailView.findViewById(R.id.header_divider);
			if (mScanPager != null) {
				mScanPager.setPagingEnabled(bPagingEnabled);
			}
			if (llScanPageHeader != null) {
				llScanPageHeader.setVisibility(iVisibility);
			}

			if (mCursorImageView != null) {
				// When the cursor is hidden, an empty translate animation with fill-after off is
				// started so that the cursor is not left stuck at the position of an earlier tab
				// animation.
				if (iVisibility == View.GONE) {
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
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			ScanRegionItem item = mRegionList.get(arg2);
			// The region is loaded into the session as preset 81 and also saved, so the choice
			// survives restart. The channel data for 104 is then refreshed so that the EPG button
			// and the live list reflect the new preset.
			mCiplSession.execute("load preset 81 " + item.regionId);
			DataContainer.setPresetCH(MainActivity.this, true, 81, item.regionId);
			mDataContainer.updateDataPctv(104);
			changeEPGBtnStatus();
			if (mChannelListAdapter != null) {
				// Invalidate rather than notifyDataSetChanged, because after the preset load the
				// adapter must rebuild every row from the new channel set.
				mChannelListAdapter.notifyDataSetInvalidated();
			}
			mRegionChoosePop.dismiss();
		}
	};

	
	public View.OnClickListener liveBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCurrentPage != PAGE_LIVE_TV) {
				mCurrentPage = PAGE_LIVE_TV;
				showCurPage(mCurrentPage);
			}
		}
	};

	public View.OnFocusChangeListener tabFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};
	
	ChannelListAdapter.ChannelItemClick mCHListCLickListener = new ChannelListAdapter.ChannelItemClick() {
		@Override
		public void onChannelItemClickAndUpdate(View vitem,int index) {
			// The row for the channel now playing always gets the selected background. Other rows
			// switch between the focused and unfocused look depending on whether the list itself
			// has focus.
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
	
	
	
	private AbsListView.OnScrollListener mContentListScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This listener assumes the scrolled view is backed by a RecordGridAdapter; attaching
			// it to any other list would throw ClassCastException.
			final RecordGridAdapter adapter = (RecordGridAdapter)view.getAdapter();
			
			switch (scrollState) {
			// Going idle lets the adapter handle the rows that are now visible. Touch scrolling
			// and fling both set the scrolling status instead, so work can wait until the list
			// stops.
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
	
	private boolean mWillStartPlay = false;
	AdapterView.OnItemClickListener mRecordListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long arg3) {
			// This flag debounces taps so that only one PlaybackActivity is launched. It stays set
			// for 500 ms after a launch, and a position beyond the current record list is ignored
			// without setting it.
			if (mWillStartPlay) {
				return;
			} else {
				if((mRecordList == null)||(mRecordList.size() <= position)) {
					return;
				}
				mWillStartPlay = true;
			}
			RecordFileInfo content = mRecordList.get(position);
			
			// The record loader is stopped before playback starts, so that no loading is still
			// going on while the player opens the file.
			stopRecordLoaderWait();
			Log.i(TAG, "contents2 :" + content.filePath);
			Intent intent = new Intent();
			// isLive set to false together with file_path tells PlaybackActivity to play a
			// recorded file rather than live TV.
			intent.putExtra("isLive", false);
			intent.putExtra("file_path", content.filePath);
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
	};
	
}
