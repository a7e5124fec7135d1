/*
 * Builds a vertical list of gallery sections, one for each distinct last-modified date string,
 * where each row holds a date label and a GridView of that date's files. updateList sorts the
 * incoming files oldest first and groups them through add2GalleryFileList, which creates a
 * GalleryGridAdapter for each section; getView then binds each row to its section's adapter.
 * Clicks, long clicks, mask clicks and checkbox changes from every grid pass through shared
 * forwarder fields to whichever outer listener is set at that moment. Selection and editor state
 * live in the grid adapters, and this class sums or sweeps across them, while an ImageLoader fed
 * the section list loads thumbnails for rows visible when scrolling stops.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class GalleryListAdapter extends BaseAdapter {
	private static final String TAG = "GalleryListAdapter";
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private ArrayList<DataContainer.RecordFileInfo> mFileInfoList = null;
	/**
	 * Sections in display order. This stays null until the first updateList, and the counting and
	 * selection methods treat null as empty.
	 */
	private ArrayList<GalleryFileInfo> mGalleryFileInfoList = null;
	public DataContainer mDataContainer = null;
	/**
	 * Editor mode shared by all sections. It also decides whether a long click pre-checks the
	 * pressed item.
	 */
	private boolean mIsGridEditorEnabled = false;

	private ImageLoader mLoader = null;
	
	// class &interface
	class ViewHolder {
		TextView tvDate;
		GridView gridView;
	}

	/** files of the gallery grouped by their last modified date */
	class GalleryFileInfo {
		/**
		 * Grouping key, compared case-insensitively and shown as the row's date label.
		 */
		String lastModifiedDate = "";
		ArrayList<DataContainer.RecordFileInfo> fileList = null;
		/**
		 * Created once per section and kept for the section's life, so its check state does not
		 * depend on which row view currently shows it.
		 */
		GalleryGridAdapter gridAdapter = null;

		public GalleryFileInfo() {

		}
	}

	/**
	 * Orders files by ascending lastModified, oldest first. Equal timestamps compare as 0, and
	 * because Collections.sort is stable they keep their input order.
	 */
	public class FileComparator implements Comparator<DataContainer.RecordFileInfo> {
		@Override
		public int compare(DataContainer.RecordFileInfo file1, DataContainer.RecordFileInfo file2) {
			if ( file1.lastModified < file2.lastModified ) {
				return -1;
			} else if ( file1.lastModified > file2.lastModified ) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	public interface GridItemClick {
		public void onGridItemClick(AdapterView<?> view, int position);
	}

	public interface GridItemLongClick {
		public void onGridItemLongClick(AdapterView<?> view, int position);
	}

	public interface GridItemMaskClick {
		public void onGridItemMaskClick(DataContainer.RecordFileInfo item);
	}

	public interface GridItemCheckBoxChangedListener {
		public void onGridItemCheckBoxChanged(CompoundButton buttonView, boolean isChecked);
	}

	private GridItemMaskClick mGridItemMaskClick = null;
	private GridItemClick mGridItemClick = null;
	private GridItemLongClick mGridItemLongClick = null;
	private GridItemCheckBoxChangedListener mGridItemCheckBoxChangedListener = null;

	public GalleryListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDataContainer = DataContainer.getInstance(context);
		mLoader = new ImageLoader(this, context);
	}

	public void setGridItemMaskClick(GridItemMaskClick listener) {
		mGridItemMaskClick = listener;
	}

	public void setGridItemClick(GridItemClick listener) {
		mGridItemClick = listener;
	}

	public void setGridItemLongClick(GridItemLongClick listener) {
		mGridItemLongClick = listener;
	}

	public void setGridItemCheckBoxChangedListener(GridItemCheckBoxChangedListener listener) {
		mGridItemCheckBoxChangedListener = listener;
	}

	/**
	 * Rebuilds all sections from scratch on every call. The same list object is reused after the
	 * first call, so the ImageLoader, which was handed this list, sees the new contents.
	 */
	public void updateList(ArrayList<DataContainer.RecordFileInfo> list, boolean clearCache, Integer delCacheItem) {
		if (mGalleryFileInfoList == null) {
			mGalleryFileInfoList = new ArrayList<GalleryFileInfo>();
		} else {
			mGalleryFileInfoList.clear();
		}

		// With no files the sections are only emptied, and the loader is not given a new feed.
		if(list.size() == 0) {
			this.notifyDataSetChanged();
		} else {
			Log.i( TAG, "========== recordlistPctv list before sort ==========" );
			for ( int i = 0; i < list.size(); i++ )
			{
				long timeStamp = list.get(i).lastModified;
				Calendar calendar = Calendar.getInstance();
			    calendar.setTimeInMillis(timeStamp); 
			    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			    String strTime = formatter.format(calendar.getTime());
				Log.i( TAG, i + ": " + list.get(i).fileName + ", time: " + strTime );
			}
			// Sorts the caller's list in place. Example: timestamps 300 (date X), 100 (date Y) and
			// 200 (date X) become 100, 200, 300. Section Y comes first with one file, then section
			// X with 200 followed by 300, because sections appear in the order their earliest file
			// is met.
			Collections.sort( list, new FileComparator() );
			Log.i( TAG, "========== recordlistPctv list after sort ==========" );
			for ( int i = 0; i < list.size(); i++ )
			{
				add2GalleryFileList( list.get(i).strLastModified, list.get(i) );
			}

			mLoader.setFeedList(mGalleryFileInfoList, clearCache);
			// A single cache entry is deleted only when the cache was not cleared as a whole and
			// an item index was given.
			if ( !clearCache && ( delCacheItem != null ) ) {
				mLoader.deleteCacheAndUpdate(delCacheItem);
			}

			this.notifyDataSetChanged();
		}
	}

	/**
	 * Uses a linear search for the section with the same date, and appends any new section at the
	 * end. Files must therefore arrive in sorted order for sections to come out oldest first. This
	 * method is public but expects updateList to have created mGalleryFileInfoList already.
	 */
	public void add2GalleryFileList(String strLastModifiedDate, DataContainer.RecordFileInfo fileInfo) {
		GalleryFileInfo gFileInfo = null;

		for (int i = 0; i < mGalleryFileInfoList.size(); i++) {
			if (mGalleryFileInfoList.get(i).lastModifiedDate.equalsIgnoreCase(strLastModifiedDate) == true) {
				gFileInfo = mGalleryFileInfoList.get(i);
				break;
			}
		}

		if (gFileInfo == null) {
			gFileInfo = new GalleryFileInfo();
			gFileInfo.fileList = new ArrayList<DataContainer.RecordFileInfo>();
			gFileInfo.lastModifiedDate = strLastModifiedDate;
			gFileInfo.gridAdapter = new GalleryGridAdapter(mContext, R.layout.gallery_grid_item, gFileInfo.lastModifiedDate) ;
			// The grid adapter is given the section's own fileList before any file is added, so
			// the appends below show up in that grid without another updateList call.
			gFileInfo.gridAdapter.updateList(gFileInfo.fileList);
			// Every section shares the one checkbox forwarder, so outer code gets changes from all
			// grids through a single listener.
			gFileInfo.gridAdapter.setCheckBoxChangedListener(mCheckBoxChangedListener);
			mGalleryFileInfoList.add(gFileInfo);
		}

		gFileInfo.fileList.add(fileInfo);
	}


	public int getPresentEventPosition() {
		int position = -1;
		if (mGalleryFileInfoList != null) {
			for (int i = 0; i < mGalleryFileInfoList.size(); i++) {
			}
		}
		return position;
	}


	@Override
	public int getCount() {
		if (mGalleryFileInfoList == null) {
			return 0;
		} else {
			return mGalleryFileInfoList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (mGalleryFileInfoList == null) {
			return 0;
		} else {
			return mGalleryFileInfoList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		// Position must index an existing section. The list is read without a null check, so this
		// relies on getCount having reported at least one row.
		GalleryFileInfo gFileInfo = mGalleryFileInfoList.get(position);
		// Inflates a row only when none is recycled, and caches its two child views in the tag to
		// skip repeated lookups.
		if (view == null) {
			view = mInflater.inflate(R.layout.gallery_gridview,	null);
			viewHolder = new ViewHolder();
			viewHolder.tvDate = ((TextView) view.findViewById(R.id.tvDate));
			viewHolder.gridView = ((GridView) view.findViewById(R.id.gvContent));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (gFileInfo != null) {
			if (viewHolder.tvDate != null) {
				viewHolder.tvDate.setText(gFileInfo.lastModifiedDate);
			}

			if (viewHolder.gridView != null) {
				// The grid adapter is rebound on every call because a recycled row may have shown
				// another section. The grid's tag carries that section's key, and the same
				// forwarding listeners serve every grid.
				gFileInfo.gridAdapter.setMaskClick(mGridItemMaskClickListener);
				viewHolder.gridView.setTag(gFileInfo.gridAdapter.mStrKey);
				viewHolder.gridView.setAdapter(gFileInfo.gridAdapter);
				viewHolder.gridView.setOnItemLongClickListener(mGridItemLongClickListener);
				viewHolder.gridView.setOnItemClickListener(mGridItemClickListener);
			}
		}
		return view;
	}

	public void enableGridEditor( boolean isEnableEditor ) {
		if ( mGalleryFileInfoList == null ) {
			return;
		}

		// 1.update mIsGridEditorEnabled
		this.mIsGridEditorEnabled = isEnableEditor;

		// 2.update all childs of ListView
		for ( int i = 0; i < mGalleryFileInfoList.size(); i++) {
			GalleryFileInfo gFileInfo = mGalleryFileInfoList.get(i);
			if(gFileInfo != null && gFileInfo.gridAdapter != null){
				// Reads the flag set just above, so the field must be updated before this loop.
				// notifyDataSetChanged then redraws each grid in the new mode.
				gFileInfo.gridAdapter.setEditorMode( mIsGridEditorEnabled );
				gFileInfo.gridAdapter.notifyDataSetChanged();
			}
		}
		
		// 3.un check all items
		if ( !isEnableEditor ) {
			unSelectAllItem();
		}
	}

	public boolean isGridEditorEnabled() {
		return mIsGridEditorEnabled;
	}

	/**
	 * Checks every item in every section by delegating to each grid adapter. It does nothing
	 * before the first updateList.
	 */
	public void selectAllItem() {
		if ( mGalleryFileInfoList == null ) {
			return;
		}

		for ( int i = 0; i < mGalleryFileInfoList.size(); i++) {
			mGalleryFileInfoList.get(i).gridAdapter.selectAll();
		}
	}

	public void unSelectAllItem() {
		if ( mGalleryFileInfoList == null ) {
			return;
		}

		for ( int i = 0; i < mGalleryFileInfoList.size(); i++) {
			mGalleryFileInfoList.get(i).gridAdapter.unSelectAll();
		}
	}
	
	/**
	 * Sums checked counts across sections. For example, 2 checked in one section and 3 in another
	 * gives 5.
	 */
	public int getCheckedItemCount() {
		int nCheckItemCount = 0;
		if ( mGalleryFileInfoList == null ) {
			return nCheckItemCount;
		}

		for ( int i = 0; i < mGalleryFileInfoList.size(); i++) {
			nCheckItemCount += mGalleryFileInfoList.get(i).gridAdapter.getCheckedCount();
		}
		
		return nCheckItemCount;
	}

	/**
	 * Totals the files across all sections, as counted by each grid adapter.
	 */
	public int getItemCount() {
		int nItemCount = 0;
		if ( mGalleryFileInfoList == null ) {
			return nItemCount;
		}

		for ( int i = 0; i < mGalleryFileInfoList.size(); i++) {
			nItemCount += mGalleryFileInfoList.get(i).gridAdapter.getCount();
		}

		return nItemCount;
}
	
	/**
	 * Returns the checked file from the earliest section that has one. A position outside that
	 * section's fileList, such as a negative value, moves the search on to the next section. A
	 * null result means no section yielded a valid position.
	 */
	public DataContainer.RecordFileInfo getFirstCheckedItemInfo() {
		if ( mGalleryFileInfoList == null ) {
			return null;
		}
		
		int pos;
		
		for ( int i = 0; i < mGalleryFileInfoList.size(); i++) {
			pos = mGalleryFileInfoList.get(i).gridAdapter.getFirstCheckedItemPosition();
			if ( ( pos >= 0 ) && ( pos < mGalleryFileInfoList.get(i).fileList.size() ) ){
				return mGalleryFileInfoList.get(i).fileList.get(pos);
			}
		}

		return null;
	}
	
	/**
	 * Refills the given list with checked files in display order, section by section and by
	 * position within each section, matching checkbox slot j to fileList entry j. A null argument
	 * does nothing.
	 */
	public void getCheckedItems(ArrayList<DataContainer.RecordFileInfo> fileList) {
		if ( fileList != null ) {
			fileList.clear();
			for ( int i = 0; i < mGalleryFileInfoList.size(); i++ ) {
				GalleryGridAdapter adapter = mGalleryFileInfoList.get(i).gridAdapter;
				ArrayList<DataContainer.RecordFileInfo> tmpFileList = mGalleryFileInfoList.get(i).fileList;
				for ( int j = 0; j < tmpFileList.size(); j++ ) {
					if ( adapter.mCheckBoxSelectArray.get(j) == true ) {
						fileList.add( tmpFileList.get(j) );
					}
				}
			}
		}
	}

	/**
	 * Each forwarder looks up the outer listener only when the event fires. A setter called after
	 * the grids are bound still takes effect, and a null listener simply drops the event.
	 */
	GalleryGridAdapter.MaskClick mGridItemMaskClickListener =  new GalleryGridAdapter.MaskClick() 
	{
		@Override
		public void onMaskClick(DataContainer.RecordFileInfo item)
		{
			if (mGridItemMaskClick != null) {
				mGridItemMaskClick.onGridItemMaskClick(item);
			}
		}
	};
	
	AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mGridItemClick != null) {
				mGridItemClick.onGridItemClick(parent, position);
			}
		}
	};

	AdapterView.OnItemLongClickListener mGridItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			DataContainer.RecordFileInfo item = (DataContainer.RecordFileInfo) parent.getItemAtPosition(position);
			// Outside editor mode, a long click checks the pressed item in the grid adapter's
			// state and on the visible checkbox. This happens before the outer listener runs, so
			// that listener already sees the item as checked.
			if ( !isGridEditorEnabled() ) {
				((GalleryGridAdapter)parent.getAdapter()).setItemChecked( position, true );
				CheckBox  cbSelect = (CheckBox)view.findViewById(R.id.checkBoxSelect);
				if ( cbSelect != null ) {
					cbSelect.setChecked(true);
				}
			}
			
			if (mGridItemLongClick != null) {
				mGridItemLongClick.onGridItemLongClick(parent,position);
			}
			// Returning true consumes the long press, so the grid does not also deliver an item
			// click for it.
			return true;
		}
		
	};
	
	GalleryGridAdapter.CheckBoxChangedListener mCheckBoxChangedListener = new GalleryGridAdapter.CheckBoxChangedListener() {
		
		@Override
		public void onCheckBoxChanged(CompoundButton buttonView, boolean isChecked) {
			if ( mGridItemCheckBoxChangedListener != null ) {
				mGridItemCheckBoxChangedListener.onGridItemCheckBoxChanged( buttonView, isChecked );
			}
		}
	};
	
	/**
	 * Called when scrolling stops. first and last are list row positions, which equal section
	 * indexes. AbsListView reports -1 when there is no such row, and that skips loading.
	 */
	public void scrollIdle(AbsListView view) {

		int first = view.getFirstVisiblePosition();
		int last = view.getLastVisiblePosition();
		if(first >= 0 && last >=0) {
			mLoader.loadImage(first, last);
		}
	}
	
	/**
	 * Passes through to the loader to release its cached bitmaps; stopLoader below likewise halts
	 * the loader's work.
	 */
	public void clearImage() {
		mLoader.clearBitmapCache();
	}
	
	public void stopLoader() {
		mLoader.stopLoader();
	}
}
