package com.soldalio.dtv.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;
import com.soldalio.usbtuner.Bridge;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends CiBaseActivity implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
	UpdataCurrentEnvInfo.UpdataEnvInfoListener, CiplContainer.CiplSessionItem.ServerInfoListener,
	CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
	CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback {
    private String TAG = getClass().getSimpleName();
    private ChannelListAdapter mChannelListAdapter;
    private ArrayList<DataContainer.RecordFileInfo> mRecordList = new ArrayList<DataContainer.RecordFileInfo>();
    private RelativeLayout mPageLiveList;
    private RelativeLayout mPageSetting;
    private RelativeLayout mPageRecord;
    private View mEpgBtnLayout;
    private TextView mLiveBtn;
    private TextView mRecordBtn;
    private TextView mEpgBtn;
    private TextView mSettingBtn;
    private ImageView mLiveBtnIcon;
    private ImageView mRecordBtnIcon;
    private ImageView mEpgBtnIcon;
    private ImageView mSettingBtnIcon;
    private ListView mChannelListView;
    private int mCurrentId = R.id.tab_sort;
    private int mCurrentPage = 0;
    private boolean mIsExitApp = false;
    private ListView mLVGalleryFileList = null;
    private GalleryListAdapter mGalleryListAdapter = null;
    private boolean mLocalMode = false;
    private boolean mWillStartPlay = false;
    private boolean mTVCServiceChanged = false;
    public boolean mIsThumbnaiStarted = false;
    private String mTSFilePath = null;
    private ImageLoader.ThumbnailTask mTNTask = null;
    private CiplSession mGTNSession = null;

    @Override
    public void onTVUpdated() {
		super.onTVUpdated();
        Log.i(TAG, "onTVUpdated"+this);
        if (mCiplSession != null) {
            int serviceIndex = mDataContainer.getCurrChID();
            int serviceCount = mDataContainer.loadDataPctv(104).size();
            // An out-of-range or negative current index falls back to service 0. Example: with 5
            // services, index 5 or -1 becomes 0.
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
        // Page 2 is the settings page; its details are refreshed before the tab state is redrawn.
        if (mCurrentPage == 2) {
            showDetails(mCurrentId);
        }
        showCurPage(mCurrentPage);
    }

	@Override
	public void onServiceInfoUpdated() {
		if(mHandler != null){
			// Any queued 13 is dropped first so repeated service updates collapse into one.
			if(mHandler.hasMessages(13)){
				mHandler.removeMessages(13);
			}
			mHandler.sendEmptyMessage(13);
		}
	}    

	private void showCurPage(int curPage) {
        switch (curPage) {
            case 0:
                mLiveBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_select));
                mRecordBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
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
		enableGalleryEditorMode(false);
		stopRecordLoaderWait();
		mPageLiveList.setVisibility(View.VISIBLE);
		if(mChannelListAdapter == null) {
			mChannelListAdapter = new ChannelListAdapter(this, mDataContainer, R.layout.channels_item, 0);
			mChannelListAdapter.setChannelItemClick(mCHListCLickListener);
			mChannelListView.setAdapter(mChannelListAdapter);
			mChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				// Guards against a double tap opening PlaybackActivity twice; the guard clears 500
				// ms after the start.
				if(!mWillStartPlay){
					ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer.loadDataPctv(104);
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
		mChannelListView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			mChannelListAdapter.notifyDataSetChanged();
		}
		});
		ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer.loadDataPctv(104);
		mChannelListAdapter.setChannelList(channelLst);
		mChannelListAdapter.notifyDataSetChanged();
		int itemIndex = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
		// Selection is set one item above the current channel's position.
		mChannelListView.setSelection(itemIndex - 1);
		break;
	case 1:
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

		// Posted with no delay so scrollIdle runs after the list has taken the new adapter data.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGalleryListAdapter.scrollIdle(mLVGalleryFileList);
			}
		}, 0);
		showResetVideoDecoderDlg();
		break;
	case 2:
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
            case 3:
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
		for(int i = 7; i <= 12; ++i){
			if(mHandler.hasMessages(i)){
				mHandler.removeMessages(i);
			}
		}
		// A non-null path means a thumbnail request is in flight, so its source is closed and its
		// state reset; when nothing is pending this block is skipped.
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

	/**
	 * Runs stopRecordLoaderWait() on a new thread so the caller does not block while the loader
	 * stops.
	 */
	private void stopRecordLoaderUnblock(){
		new Thread(new Runnable(){
				public void run(){
					stopRecordLoaderWait();
				}
			}).start();
	}

	private void notifyTNTask(){
		mTVCServiceChanged = false;
		CiplContainer.CiplSessionItem csItem = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex2);
		if(csItem != null){
			csItem.setMediaPlaybackListener(null);
			csItem.setThumbListener(null);
			csItem.setTVCServiceListener(null);
		}

		if(mTNTask != null){
			// Wakes the ThumbnailTask waiting on its own monitor for this result, then drops the
			// reference so it is notified only once.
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
			// Wakes a caller blocked in sendMsgOpenSourceForTN() on this same String object;
			// clearing the field afterwards lets the next request set its own path.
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

	public boolean sendMsgOpenSourceForTN(String filePath, ImageLoader.ThumbnailTask tt){
		boolean ret = false;
		if(mHandler != null){
			if(mTSFilePath != null){
				synchronized(mTSFilePath){
					try {
						Log.i(TAG, "mTSFilePath.wait()");
						// Blocks until notifyTNTask() calls notifyAll() on this same String, so
						// only one thumbnail request runs at a time. The monitor is the string
						// object held in mTSFilePath, so a waiter on an older path object is not
						// woken by a notify on a newer one.
						mTSFilePath.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The flag is read after the wait returns, so a stop that came in while this caller
			// was blocked turns the request away and false is returned.
			if(mIsThumbnaiStarted){
				Log.i(TAG, "mTSFilePath == null");
				mTSFilePath = filePath;
				mTNTask = tt;

				// 7: open the source for the thumbnail session
				Message msg = new Message();
				msg.what = 7;
				msg.obj = filePath;
				mHandler.sendMessageDelayed(msg, 0);
				ret = true;
			}
		}
		return ret;
	}

	private void pmsg_tn_opensource(String tsFilePath){
		if(!mIsThumbnaiStarted){
			mHandler.sendEmptyMessageDelayed(11, 0);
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
				// The path is wrapped in double quotes before it is passed to openSource as the
				// "file" source.
				String sourcePath = "\"" + tsFilePath + "\"";
				Log.d(TAG, "pmsg_tn_opensource : " + sourcePath);
				try{
					// Any source left open by the previous file is closed before this file is
					// opened on the same session.
					mGTNSession.closeSource();
					mGTNSession.setValue("videocodecmode", 0);
					CiplError hr = mGTNSession.openSource("file", sourcePath);
					// A failed open is routed to message 12, the same handling as a timeout, so
					// the pipeline still finishes and the waiter is woken.
					if (hr.failed()) {
						Log.i(TAG, "openSource failed: hr: " + hr);
						mHandler.sendEmptyMessageDelayed(12, 0);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					mHandler.sendEmptyMessageDelayed(12, 0);
				}
			} else {
				mHandler.sendEmptyMessageDelayed(11, 0);
			}
		}
	}

	private void pmsg_tn_initended(){
		Log.i(TAG, "pmsg_tn_initended");
		// The thumbnail session plays service 0 of the file; if that select fails or loading was
		// stopped, the source is closed and the request finished at once.
		if (!mIsThumbnaiStarted || mGTNSession.select("service", 0).failed()) {
			closeGTNSession();
			mHandler.sendEmptyMessageDelayed(11, 0);
		} else {
			// give up if no thumbnail arrives within 10 s
			mHandler.sendEmptyMessageDelayed(12, 10000);
		}
	}

	private void pmsg_tn_tvc_service_changed(){
		// A service change can be reported more than once per file; only the first one issues the
		// thumbnail command. notifyTNTask() and pmsg_tn_opensource() reset the flag.
		if(mTVCServiceChanged){
			Log.d(TAG, "pmsg_tn_tvc_service_changed --> return");
			return;
		}
		mTVCServiceChanged = true;
		// The pending timeout is replaced by a new 10 s window that starts when the thumbnail
		// command is sent.
		if (mHandler.hasMessages(12)) {
			mHandler.removeMessages(12);
		}
		if(!mIsThumbnaiStarted){
			closeGTNSession();
			mHandler.sendEmptyMessageDelayed(11, 0);
		} else {
			mCiplMgr.execute(CiplContainer.mSessionStr_Ex2, "thumbnail bmp 0");
			Log.d(TAG, "pmsg_tn_tvc_service_changeed         send cmd : (thumbnail bmp)");
			mHandler.sendEmptyMessageDelayed(12, 10000);
		}
	}

	private void pmsg_tn_time_out(){
		Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX ----> get thumbnai time out!");
		if (mHandler.hasMessages(12)) {
			mHandler.removeMessages(12);
		}
		closeGTNSession();
		// Marks the last thumbnail fetch as timed out; a later successful fetch sets this back to
		// false.
		DataContainer.setGetThumbnailTimeout(true);
		mHandler.sendEmptyMessageDelayed(11, 0);
	}

	private void pmsg_tn_get_thumbnail_from_sdk(String tnMemory){
		if (mHandler.hasMessages(12)) {
			mHandler.removeMessages(12);
		}
		if(!mIsThumbnaiStarted){
			closeGTNSession();
			mHandler.sendEmptyMessageDelayed(11, 0);
		} else {
			if(mDataContainer.mTS2ThumbnailMap == null){
				mDataContainer.mTS2ThumbnailMap = new HashMap<>();
			}
			// An empty or null result stores nothing, but the session is still closed and message
			// 11 still finishes the request.
			if(tnMemory != null && !tnMemory.equals("")){
				if(mDataContainer.mTS2ThumbnailMap.containsKey(tnMemory)){
					mDataContainer.mTS2ThumbnailMap.remove(tnMemory);
				}
				Integer durSDK = mGTNSession.getValue("duration");
				DataContainer.RecordFileInfo rfInfo = new DataContainer.RecordFileInfo();
				rfInfo.thumbnailPath = tnMemory;
				rfInfo.durTime = DataContainer.msecToTimeString(String.valueOf(durSDK));
				Log.i(TAG, "got thumbnail --------------->");
				Log.i(TAG, "file: " + mTSFilePath);
				Log.i(TAG, "thumbnail.size: " + tnMemory.length());
				Log.i(TAG, "duration: " + rfInfo.durTime);
				
				Log.i(TAG, "<--------------- got thumbnail");
				
				String videoInfo = mGTNSession.getString("videoinfo");
				Log.i(TAG, "videoInfo: " + videoInfo);
				if(!videoInfo.isEmpty()){
					// The video info blob is split on character 26, and items 0 to 7 of column 0
					// are logged in the order given.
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

				// The result is keyed by the file path, set when the request was queued.
				mDataContainer.mTS2ThumbnailMap.put(mTSFilePath, rfInfo);
			}
			DataContainer.setGetThumbnailTimeout(false);
			closeGTNSession();

			mHandler.sendEmptyMessageDelayed(11, 0);
		}
	}

	private void closeGTNSession(){
		
		if(mGTNSession != null) {
			Log.i(TAG, "==========================Thumbnail close Source 1");
			mGTNSession.closeSource();
			Log.i(TAG, "==========================Thumbnail close Source 2");
		}
	}

	@Override
	public void onDeinitEnd(String sessionName, int result) {
		// Only the live tuner session affects the USB bridge; the insert-tuner screen is not shown
		// while the app is exiting.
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
		super.onInitEnd(sessionName, result);
		Log.i(TAG, "onInitEnd");
		// A non-zero result sends message 14 with the session name attached.
		if(result != 0){
			Message message = new Message();
			message.what = 14;
			Bundle bundle = new Bundle();
			bundle.clear();
			bundle.putString("session_name", sessionName);
			message.setData(bundle);
			mHandler.sendMessageDelayed(message, 0);
		}
		if (!mLocalMode) {
			mHandler.sendEmptyMessageDelayed(2, 0);
		}
	}

	@Override
	public void onProgramUpdate() {
		if(mHandler != null){
			// Program updates are debounced: each one resets a 1 s delay, so a burst yields one
			// message 4.
			if(mHandler.hasMessages(4)){
				mHandler.removeMessages(4);
			}
			mHandler.sendEmptyMessageDelayed(4, 1000);
		}
	}

}
