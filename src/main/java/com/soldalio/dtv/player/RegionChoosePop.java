package com.soldalio.dtv.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * RegionChoosePop based on PopupWindow
 * <p>
 * Display Region choose menu
 * 
 */
public class RegionChoosePop {

	private final String TAG = this.getClass().getSimpleName();
	/** the parent activity of this popupWindow */
	private Context mContext;
	
	private PopupWindow mPopupWindow;
	private LinearLayout mRootLayout;
	private ListView mRegionListView;

	/** Height and width of screen */
	private int scr_width = 0;
	private int scr_height = 0;
	
	private int mSelectedIndex = -1;

	/**
	 * Not final, so these window-type constants can be reassigned by any caller.
	 */
	public static int COUNTRY_WINDOW = 0;
	public static int REGION_WINDOW = 1;

	RegionListAdapt mAdapter = null;
	/** The regions' List */
	private ArrayList<DataContainer.ScanRegionItem> mRegionList = null; 

	
	
	public RegionChoosePop(Context context) {		

		mContext = context;

		// Get the information of the Screen size
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
		scr_width  = dm.widthPixels;
		scr_height = dm.heightPixels;

		/** Region windows layout */
		mRootLayout = (LinearLayout) ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.region_list, null);

		// Init region choose window
		mPopupWindow = new PopupWindow(mRootLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true); 

		// the popupWindow needs Background, so that the window could be dismissed
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());		

		// Construct RegionListAdapt
		mAdapter = new RegionListAdapt(context, R.layout.region_item);
		mRegionListView = (ListView)mRootLayout.findViewById(R.id.regionlist);
		mRegionListView.setAdapter(mAdapter);
		mRegionListView.setOnKeyListener(keyListener);
	}

	/**
	 * Set the list for view region
	 * @param regionList
	 */
	public void setRegionList(ArrayList<DataContainer.ScanRegionItem> regionList) {
		mRegionList = regionList;
		// The adapter reads mRegionList directly, so the list passed in is shared, not copied;
		// later changes to it need another notify.
		mAdapter.notifyDataSetChanged();
		DataContainer.printViewFocusStatus(mRegionListView);
	}
	
	/**
	 * Select the list item with the given region name
	 */
	public void setSelectedItemByRegionName(String strRegionName) {
		if(null == mRegionList || null == mRegionListView)
			return;
		Log.i(TAG, "setSelectedItemByRegionName: " + strRegionName);
		int index = -1;
		// Region names are compared exactly and case-sensitively; the first match wins.
		for(int i=0; i<mRegionList.size();  i++) {
			DataContainer.ScanRegionItem item = mRegionList.get(i);
			if( item.regionName.equals(strRegionName)) {				
				index = i;
				mSelectedIndex = index;
				Log.i(TAG, "found region name, index is " + index);
				break;
			}
		}
		
		// When no name matches, index stays -1 and mSelectedIndex keeps its previous value, so the
		// old highlight remains.
		mRegionListView.setSelection(index);
	}

	/**
	 * If the dialog is being shown or not
	 * @return
	 */
	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}
	
	/**
	 *  The animation of popup window display. Calling before show()
	 */
	public void setAnimation() {
		mPopupWindow.setAnimationStyle(R.style.anim2);
	}

	/**
	 * Show popup window.
	 */
	public void show() {
		// Calling show while already showing does nothing, so padding adjustment and update run
		// only once per display.
		if ((mPopupWindow != null) && !mPopupWindow.isShowing()) {
			// The y offset of 1 is passed through as given to showAtLocation.
			mPopupWindow.showAtLocation(mRootLayout, Gravity.CENTER,0,1);
			DataContainer.adjustPopupWindowPadding(mContext, mPopupWindow);
			mPopupWindow.update();
		}
	}
	
	/**
	 * Dismiss pop window.
	 *
	 */
	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public void setOnItemListener(AdapterView.OnItemClickListener listener) {
		
		mRegionListView.setOnItemClickListener(listener); 
	}
		
	/**
	 * Class of adapt
	 *
	 */
	class RegionListAdapt extends BaseAdapter {
		/** layout id of list. */
		private int mLayoutId;
		/** layout intflater */
		private LayoutInflater mInflater;

		public RegionListAdapt(Context context, int layoutId) {
			mLayoutId = layoutId;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mRegionList == null ? 0 : mRegionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRegionList.get(position);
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
				holder.region_name = (TextView) convertView.findViewById(R.id.region_name);
				holder.region_flag_id = (ImageView) convertView.findViewById(R.id.region_flag_id);
				holder.standard_flag = (ImageView) convertView.findViewById(R.id.standard_flag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// update item information

			DataContainer.ScanRegionItem item = mRegionList.get(position);
				 
			if (null != holder.region_name) {
				// A displayNameId of -1 means no string resource, so the raw region name is shown.
				if (item.displayNameId == -1)
					holder.region_name.setText(item.regionName);
				else {
					holder.region_name.setText(DataContainer.getResString(mContext, item.displayNameId));
				}
			}			
			// set the region flag icon
			if (null != holder.region_flag_id && item.flagId != -1) 
				holder.region_flag_id.setImageResource(item.flagId);

			// set the standard flag icon
			if (null != holder.standard_flag && item.standardFlagId != -1) 
				holder.standard_flag.setImageResource(item.standardFlagId);

			// Both branches set the background so a recycled row never keeps a stale selection
			// highlight.
			if (position == mSelectedIndex) {
				convertView.setBackgroundResource(R.drawable.bg_ctrl_list_item_s);			
			}
			else
				convertView.setBackgroundResource(R.drawable.bg_ctrl_list_item);

			return convertView;
		}

		/**
		 * Holder of all the views in the item of the list to enhance
		 * performance.
		 * 
		 */
		class ViewHolder {
			TextView region_name;
			ImageView region_flag_id;
			ImageView standard_flag;		
		}
		
	}

	/**
	 * Handle keyboard event; no key is consumed.
	 */
	View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bRes = false;

			// ACTION_DOWN is matched but nothing is done, and false is always returned so every
			// key reaches the list's default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			}

			return bRes;
		}
	};

}
