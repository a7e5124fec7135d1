package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordGridAdapter extends AbstactListAdapter {

	/**
	 * The tag reads "VideoGridAdapter" although the class is RecordGridAdapter; filter logs by
	 * that string.
	 */
	private static final String TAG = "VideoGridAdapter";

	/**
	 * Holder of all the views in the item of the list to enhance performance.
	 * 
	 */
	class ViewHolder {
		ImageView ivThumb;
		TextView tvfileName;
		TextView tvDurTime;
	}

	/**
	 * context of application.
	 */
	private Context mContext;

	/**
	 * list layout id.
	 */
	private int mLayoutId;

	/**
	 * layout intflater
	 */
	private LayoutInflater mInflater;

	/**
	 * grid list
	 */
	private ArrayList<DataContainer.RecordFileInfo> mRecordGridList = null;

	/**
	 * cached bitmap.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> mCacheBitmap = null;

	/**
	 * record string from resource.
	 */
	private String mStrRecording = null;

	/**
	 * data container bject
	 */
	private DataContainer mDataContainer = null;

	private ImageLoader mLoader = null;

	/**
	 * Constructor of list adapter.
	 * 
	 * @param context
	 *            context of application
	 * @param layoutId
	 *            layout id of list.
	 */
	public RecordGridAdapter(Context context, int layoutId) {
		super(context);
		mContext = context;
		// get data container object.
		mDataContainer = DataContainer.getInstance(context);

		mLayoutId = layoutId;
		mInflater = LayoutInflater.from(context);
		mStrRecording = DataContainer.getResString(context,
				R.string.str_recording);
		mCacheBitmap = new HashMap<Integer, SoftReference<Bitmap>>();

		mLoader = new ImageLoader(this, context);
	}

	@Override
	public int getCount() {
		return mRecordGridList == null ? 0 : mRecordGridList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list and throws if called before
		// updateList.
		return mRecordGridList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, null);

			holder = new ViewHolder();
			holder.tvfileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.tvDurTime = (TextView) convertView.findViewById(R.id.during_time);
			holder.ivThumb = (ImageView) convertView
					.findViewById(R.id.iv_thumbnail);

			final ImageView iv = holder.ivThumb;
			ViewTreeObserver vto = iv.getViewTreeObserver();
			// The listener is never removed, so it fires on every draw pass of each inflated
			// thumbnail and keeps pushing the measured size into the data container; returning
			// true lets drawing continue.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					int finalHeight = iv.getMeasuredHeight();
					int finalWidth = iv.getMeasuredWidth();

					// remember the measured thumbnail size.
					if (mDataContainer != null)
						mDataContainer.setThumbnailViewSize(finalWidth,
							finalHeight);
					return true;
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With no list, getCount returns 0, so this branch only runs if the framework asks for a
		// view anyway; it shows the recording label with a 1-based index.
		if (mRecordGridList == null) {
			// placeholder item: "<recording> <n>"
			holder.tvfileName.setText(mStrRecording + " " + (position + 1));
			holder.tvDurTime.setText("");
			holder.ivThumb.setImageBitmap(null);
		} else {
			// display current program infomation.
			DataContainer.RecordFileInfo listItem = mRecordGridList.get(position);

			// show the description, or the file name if there is none.
			if(0 == listItem.description.length()){		
				holder.tvfileName.setText(listItem.fileName);		
			}else{		
				holder.tvfileName.setText(listItem.description);
			}
			
			// load thumbnail
			ImageLoader.thumbnaiInfo tiInfo = null;
			
			try {
				// The thumbnail and duration are read from the database synchronously on every
				// getView, on the UI thread; any failure leaves the thumbnail blank and the
				// duration empty.
				tiInfo = DataContainer.getTNInfoFromDB(mDataContainer.openRecoredFileDB(),listItem.filePath);
			}catch(Exception e){
				e.printStackTrace();
			}
			if (tiInfo!=null && tiInfo.mBitmap != null) {
				holder.ivThumb.setImageBitmap(tiInfo.mBitmap);
				holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				holder.ivThumb.setImageBitmap(null);
				holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			//get the duration info.
			if (tiInfo!=null && tiInfo.mDuration != null) {
				holder.tvDurTime.setText(tiInfo.mDuration);
			} else {
				holder.tvDurTime.setText("");
			}
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * update feed list.
	 * 
	 * @param feedlist
	 *            attach record file.
	 */
	public void updateList(ArrayList<DataContainer.RecordFileInfo> feedlist, boolean bReset,
			Integer delIndex) {

		// save list
		mRecordGridList = feedlist;

		// set feed list.
		mLoader.setFeedList(feedlist, bReset);

		// A deleted index is only passed to the loader when the list is not being reset.
		if (!bReset && (delIndex != null)) {
			mLoader.deleteCacheAndUpdate(delIndex);
		}

		// notify data set changed.
		notifyDataSetChanged();
	}

	public ArrayList<?> getFeedList() {
		return mRecordGridList;
	}

	@Override
	public void setScrollStatus(boolean bScroll) {
	}

	@Override
	public void scrollIdle(AbsListView view) {
		int firstPos = view.getFirstVisiblePosition(); // 获取第一个可见View的位置
		int lastPos = view.getLastVisiblePosition(); // 获取最后一个可见View的位置

		// A negative position means no child is visible yet, so no load is started.
		if ((firstPos < 0) || (lastPos < 0)) {
			return;
		}

		Log.i(TAG, "First pos:" + firstPos + "          last pos:" + lastPos);
		mLoader.loadImage(firstPos, lastPos);
	}

	/**
	 * clear image.
	 */
	public void clearImage(){
		mLoader.clearBitmapCache();		
	}

	/**
	 * stop loader.
	 */
	public void stopLoader() {
		mLoader.stopLoader();
	}
}
