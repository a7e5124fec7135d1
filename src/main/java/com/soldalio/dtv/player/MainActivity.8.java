package com.soldalio.dtv.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends CiBaseActivity implements
		CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
		UpdataCurrentEnvInfo.UpdataEnvInfoListener,
		CiplContainer.CiplSessionItem.ServerInfoListener,
		CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
		CiplContainer.CiplSessionItem.UploadChannelInfoListener,
		OpenfileDialog.DialogConfirmCallback {
	private String TAG = getClass().getSimpleName();
	private FrameLayout mDetailsLayout;
	private TextView mSetRegionTv;
	private ImageView mRegionFlag;
	private RelativeLayout mRegionBtn;
	private String mNewVersion;
	private String mNewVersionUrl;
	private PopupWindow mGalleryEditorWindow = null;
	private CheckBox mCbSelectAll = null;
	
	private TextView mTvSelectInfo = null;
	private boolean mIsGridEditorEnabled = false;
	private GalleryListAdapter mGalleryListAdapter = null;
	private boolean mFoundNewVersion = false;

	/**
	 * scan channels
	 */
	public OnClickListener doScanChannelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(MainActivity.this, ChannelScanActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	private DeleteRecordThread mDeleteRecordThread = null;

	private ProgressDialog mDeletePdialog = null;

	private CustomViewPager mScanPager = null;

	private View mDetailView = null;

	/**
	 * the image view of cursor
	 */
	private ImageView mCursorImageView = null;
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
	 */
	private class tabButtonClickListener implements OnClickListener {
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

	private int mCurrentSelectedIndex = 0;
	Spinner mSpFreq = null;
	Spinner mSpBW = null;
	Spinner mSpFrontend = null;
	final ArrayList<TextView> mScanTabViews = new ArrayList<TextView>();

	/**
	 * Builds the scan detail view on first use and then shows it, restoring the selected page and
	 * the stored region.
	 */
	private void showDetail_scan() {
		LayoutInflater layoutIf = null;
		// The detail view and its pager are built only once and reused, so the tab listeners and
		// adapters are not added again on later calls; the tab header visibility and region text
		// below are refreshed on every call.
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
			// The manual scan page is added only when enabled, so the adapter count is 1 or 2.
			// Both tab views still get listeners, so the second tab index may point past the last
			// page when manual scan is off.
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

			// Each tab listener captures its list index, which must match the page order in
			// viewPagers.
			for (int i = 0; i < mScanTabViews.size(); i++) {
				mScanTabViews.get(i).setOnClickListener(
						new tabButtonClickListener(i));
			}

			// the adapter that supplies the pages of the scan view pager
			PagerAdapter pagerAdapter = new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public int getCount() {
					return viewPagers.size();
				}

				// Pages are kept in viewPagers and only detached here, so the same view is
				// re-added when the page is instantiated again.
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
			// Frequencies are stepped in kHz and shown in whole MHz; integer division truncates,
			// so 177140 is listed as "177" and 183140 as "183".
			for (int iFreq = 177140; iFreq <= 213140; iFreq += 6000) {
				mAdapterFreq6MHz.add(String.valueOf(iFreq / 1000));
			}
			for (int iFreq = 473000; iFreq <= 803000; iFreq += 6000) {
				mAdapterFreq6MHz.add(String.valueOf(iFreq / 1000));
			}

			mAdapterFreq7MHz = new ArrayAdapter<String>(this,
					R.layout.spinner_item);
			mAdapterFreq7MHz.setDropDownViewResource(R.layout.cidrop_down_item);
			// The 7 MHz list uses the same kHz-to-MHz truncation, so 177500 is shown as "177".
			for (int iFreq = 177500; iFreq <= 226500; iFreq += 7000) {
				mAdapterFreq7MHz.add(String.valueOf(iFreq / 1000));
			}
			for (int iFreq = 474000; iFreq <= 858000; iFreq += 7000) {
				mAdapterFreq7MHz.add(String.valueOf(iFreq / 1000));
			}

			mAdapterFreq8MHz = new ArrayAdapter<String>(this,
					R.layout.spinner_item);
			mAdapterFreq8MHz.setDropDownViewResource(R.layout.cidrop_down_item);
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
			// Index 2 selects "8", matching the order in which the three bandwidths are added
			// above.
			mSpBW.setSelection(2);
			mSpBW.setOnItemSelectedListener(mSpBWItemSelectedListener);

			// --------------------[Spinner Frontend]--------------------
			mSpFrontend = (Spinner) viewManualScan
					.findViewById(R.id.spinFrontend);
			ArrayAdapter<String> adapterFrontend = new ArrayAdapter<String>(
					this, R.layout.spinner_item);
			// The frontend spinner lists every frontend from the container but stays disabled, so
			// only the first entry is ever used.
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
			mSpFrontend.setEnabled(false);
		}

		// Paging is re-enabled on every call and then turned off again if the manual scan page
		// must stay hidden, so a change in that setting takes effect the next time the view is
		// shown.
		mScanPager.setPagingEnabled(true);
		// hide the tab header and disable paging when the manual scan page is not shown
		if (!CustomerConfig.enableManualScan()
				|| !mDataContainer.isNeedShowManualScanPage(this)) {
			LinearLayout llScanPageHeader = (LinearLayout) mDetailView
					.findViewById(R.id.llScanPageHeader);
			View vDivider = (View) mDetailView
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
			am_cursor.setDuration(0);
			mCursorImageView.startAnimation(am_cursor);
		}
		mScanPager.setCurrentItem(mCurrentSelectedIndex);
		
		if (mRegionBtn != null) {
			mRegionBtn.requestFocus();
		}
		// The detail view is added to mDetailsLayout on every call; callers must remove it first,
		// or adding a view that already has a parent fails.
		mDetailsLayout.addView(mDetailView);
	}

	/**
	 * Computes the tab cursor start offset and the distance it moves for one page.
	 */
	public void initCusorImageView() {
		int iBmpCursorW = BitmapFactory.decodeResource(getResources(),
				R.drawable.viewpager_line).getWidth();
		Log.i(TAG, "iBmpCursorW: " + iBmpCursorW);

		int[] location = new int[2];
		// The location and size are read from the live layout, so they are only meaningful once
		// mDetailsLayout has been laid out; before that the width is 0 and the cursor offset comes
		// out negative.
		mDetailsLayout.getLocationOnScreen(location);
		int iDetailsX = location[0];
		int iDetailsY = location[1];
		Log.i(TAG, "mDetailsLayout(x,y):(" + iDetailsX + ", " + iDetailsY + ")");

		int iDetailsW = mDetailsLayout.getWidth();
		int iDetailsH = mDetailsLayout.getHeight();
		Log.i(TAG, "mDetailsLayout(w,h):(" + iDetailsW + ", " + iDetailsH + ")");

		// Each tab is half the details width, so the cursor is centred in the first half. Example:
		// a 720 px wide layout and a 120 px cursor bitmap give mOffset = (360 - 120) / 2 = 120 and
		// mRollOnePageOffset = 360.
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
		// Showing an already visible window is a no-op; the popup and its listeners are created
		// once and reused on later shows.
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
				// The popup is not focusable, so key and touch focus stay with the activity while
				// the editor bar is visible.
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

			// Every show starts with "select all" unchecked, regardless of what the adapter
			// currently has checked.
			if (mCbSelectAll!=null) {

				mCbSelectAll.setChecked(false);
			}
			LinearLayout layout = (LinearLayout) findViewById(R.id.tab_container);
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

	/**
	 * The popup, the adapter's edit mode and the flag are switched together so they stay in step.
	 */
	private void enableGalleryEditorMode(boolean enable) {
		showGalleryEditorWindow(enable);
		if (mGalleryListAdapter != null) {
			mGalleryListAdapter.enableGridEditor(enable);
		}
		mIsGridEditorEnabled = enable;

	}

	private RelativeLayout mGalleryEditorRelLayout = null;
	private View mGalleryEditorInfoBtn = null;
	private View mGalleryEditorDeleteBtn = null;

	AlertDialog mFileInfoDialog = null;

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

		// The dialog must be shown before its window content is replaced; the views below are
		// looked up in that new content and each may be absent, so they are checked for null.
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
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String strTime = formatter.format(cal.getTime());
			tvTimeDesc.setText(strTime);
		}
		TextView tvFileSizeDesc = (TextView) mFileInfoDialog.getWindow()
				.findViewById(R.id.tv_file_size_description);
		if (tvFileSizeDesc != null) {
			// Sizes under 1 MB are shown in whole KB, truncated: 1536 bytes gives "1 KB". Larger
			// sizes use up to two decimals in MB: 1572864 bytes gives "1.5 MB".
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
		if (deleteFileList == null || deleteFileList.size() == 0) {
			return;
		}

		final ArrayList<DataContainer.RecordFileInfo> fileList = deleteFileList;
		final String strDelete = DataContainer.getResString(this,
				R.string.str_delete);
		final String strOK = DataContainer.getResString(this, R.string.str_ok);
		final String strCancel = DataContainer.getResString(this,
				R.string.str_cancel);
		// The message reads, for 3 files, Delete "3 " files; the confirmation dialog adds a
		// trailing "?".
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
								// The progress dialog cannot be cancelled, so it stays until the
								// delete task dismisses it through mDeletePdialog.
								pd.setCancelable(false);
								pd.setOnCancelListener(null);
								mDeletePdialog = pd;
								mDeletePdialog.show();

								// The file list is handed to the task as the same list the caller
								// passed in, not a copy.
								mDeleteRecordThread = new DeleteRecordThread(
										MainActivity.this, fileList);
								mDeleteRecordThread.execute();
							}
						}).create().show();
	}

	ArrayAdapter<String> mAdapterBW = null;
	ArrayAdapter<String> mAdapterFreq6MHz = null;
	ArrayAdapter<String> mAdapterFreq7MHz = null;
	ArrayAdapter<String> mAdapterFreq8MHz = null;

	@Override
	public void onApkInfoUpdate(String apkNewVersion, String apkVersionUrl) {
		String curVersion = ComUtility.getPackageVersion(MainActivity.this);
		// A version string ending with the installed version counts as no update, so nothing is
		// stored or posted.
		if (apkNewVersion.endsWith(curVersion)) {
			return;
		}
		mNewVersion = apkNewVersion;
		mNewVersionUrl = apkVersionUrl;
		mFoundNewVersion = true;
		Log.i(TAG, String.format("found new version, %s --> %s", curVersion,
				apkNewVersion));
		// The handler message is posted rather than handled here, so the update prompt runs on the
		// handler's thread.
		mHandler.sendEmptyMessageDelayed(15, 0);
	}


	private void showDeviceDetailInfoDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog mDeviceDetailInfoDlg = builder.create();
		// As with the file info dialog, the dialog is shown first so the custom content view can
		// be set on its window.
		mDeviceDetailInfoDlg.show();
		mDeviceDetailInfoDlg.getWindow().setContentView(
				R.layout.epgex_eventinfo_pop);

		mDeviceDetailInfoDlg.setCanceledOnTouchOutside(true);

		Point point = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(point);
		Log.i(TAG, "screen size: " + point.x + " x " + point.y);

		new Build();
		StringBuilder strbuilder = new StringBuilder();
		strbuilder.append("\nAndroid.Version:   " + Build.VERSION.RELEASE);
		strbuilder.append("\nMODEL:   " + Build.MODEL);
		strbuilder.append("\nMANUFACTURER:   " + Build.MANUFACTURER);
		// Processor, hardware and total memory are read as single keyed fields from the proc
		// files.
		strbuilder.append("\nprocessor:   "
				+ SysApplication.getSysInfo("/proc/cpuinfo", "processor"));
		strbuilder.append("\nhardware:   "
				+ SysApplication.getSysInfo("/proc/cpuinfo", "hardware"));
		strbuilder.append("\nMemTotal:   "
				+ SysApplication.getSysInfo("/proc/meminfo", "memtotal"));
		strbuilder.append(String.format("\nscreen size:   (%d, %d)", point.x,
				point.y));

		Log.i(TAG, strbuilder.toString());
		TextView tvTitle = (TextView) mDeviceDetailInfoDlg
				.findViewById(R.id.title_txtv);
		tvTitle.setText("Device Info");

		TextView tvContent = (TextView) mDeviceDetailInfoDlg
				.findViewById(R.id.content_txtv);
		tvContent.setText(strbuilder.toString());

		View dividerView = (View) mDeviceDetailInfoDlg
				.findViewById(R.id.divider_iv);
		// The divider and play row of the shared popup layout are hidden, leaving only title and
		// text.
		dividerView.setVisibility(View.GONE);

		View viewItNowLayout = (View) mDeviceDetailInfoDlg
				.findViewById(R.id.ll_play);
		viewItNowLayout.setVisibility(View.GONE);
	}
}
