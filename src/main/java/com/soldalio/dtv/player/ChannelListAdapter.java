/*
 * Binds ChannelInfo rows to list item views for one of four screens (main, sort, playback,
 * extended EPG), chosen at construction. getView inflates the layout once per recycled row and
 * caches its child views in a ViewHolder stored as the view tag. It then fills the index, name,
 * event text and CA icon according to the mode, adding the favorite icon on the main screen and
 * selection highlighting on the sort and EPG screens. After binding, an optional ChannelItemClick
 * callback receives every row view. setSelectItem changes the highlighted row and forces all rows
 * to be rebuilt.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalio.dtv.player.DataContainer.ChannelInfo;

import java.util.ArrayList;

public class ChannelListAdapter extends BaseAdapter
{
	private static final String TAG = "ChannelListAdapter";

	/**
	 * Values for the where argument; getView tests each in a separate if, so any other value binds
	 * no data but still reaches the callback.
	 */
	public static final int CLA_MAIN = 0;
	public static final int CLA_SORT = 1;
	public static final int CLA_PLAYBACK = 2;
	public static final int CLA_EPG_EX = 3;

	/**
	 * Null until setChannelList is called; getCount then reports 0.
	 */
	private ArrayList<ChannelInfo> mChannelList = null;

	private LayoutInflater mInflater;
	/**
	 * Set to an empty string in the constructor, so rows without a current event show blank info
	 * text.
	 */
	private String mNoProgramStr = null;
	
	/**
	 * -1 means no row is highlighted; only the sort and EPG modes read it.
	 */
	private int mSelectedItemIndex = -1;
	
	private int mLayoutId;
	private int mWherePage;
	
	private Context mContext;
	private DataContainer mDataContainer = null;

	private ChannelItemClick mChannelItemClick = null;
	
	/**
	 * layoutId is inflated for every new row, and where fixes the display mode for the adapter's
	 * lifetime.
	 */
	public ChannelListAdapter(Context context, DataContainer dcInstance, int layoutId, int where) {
		mWherePage = where;
		Log.i(TAG, "mWherePage: " + mWherePage + " (CLA_MAIN = 0, CLA_SORT = 1, CLA_PLAYBACK = 2, CLA_EPG_EX = 3)");
		mContext = context;
		mDataContainer = dcInstance;

		mLayoutId = layoutId;
		mInflater = LayoutInflater.from(context);
		mNoProgramStr = "";
	}
	
	public void setChannelList(ArrayList<ChannelInfo> list) {
		// Keeps the caller's list object itself, so later changes to it are read by getView.
		mChannelList = list;
	}
	
	@Override
	public int getCount() {
		return mChannelList == null ? 0 : mChannelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a missing or empty list or a negative position.
		if (mChannelList == null || mChannelList.size() == 0 || position < 0) {
			return null;
		} else {
			return mChannelList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    public void setSelectItem(int n) 
    {
        mSelectedItemIndex=n; 
		Log.i(TAG, "setSelectItem --- " + n);
        // Invalidating forces every row through getView again, so the highlight moves to the new
        // index.
        notifyDataSetInvalidated();
    }    

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated and reused from the tag
		// afterwards; an id missing from the layout leaves that field null, and the null checks
		// below skip it.
		if ( convertView == null) {
			convertView = mInflater.inflate(mLayoutId, null);
				
			viewHolder = new ViewHolder();
			viewHolder.channelIdx = (TextView) convertView.findViewById(R.id.title_index);
			viewHolder.channelText = (TextView) convertView.findViewById(R.id.title);
			viewHolder.channelInfoText = (TextView) convertView.findViewById(R.id.channel_info);
			viewHolder.sortCtrlBtn = (ImageView) convertView.findViewById(R.id.sort_ctrl_btn);
			viewHolder.caFlagIcon = (ImageView)convertView.findViewById(R.id.ca_flag_icon);
			viewHolder.favoriteIcon = (ImageView)convertView.findViewById(R.id.favorite_icon);
			convertView.setTag( viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {			
				if (mWherePage == CLA_MAIN) {
					ChannelInfo cinfo = mChannelList.get(position);
					
					if (viewHolder.channelIdx != null) {
						// An LCN of "0" or "00.00" counts as absent and falls back to the 1-based
						// position: position 4 shows "5."; an LCN of "7.1" shows "7.1.".
						if (CiplContainer.useLcnToDisplay()) {
							if ((cinfo.channelLcn.equalsIgnoreCase("0")) || (cinfo.channelLcn.equalsIgnoreCase("00.00"))) {
								viewHolder.channelIdx.setText( (position + 1) + ".");
							}
							else {
								viewHolder.channelIdx.setText(cinfo.channelLcn + ".");
								viewHolder.channelIdx.setVisibility(View.VISIBLE);
							}
						}
						else {
							viewHolder.channelIdx.setText( (position + 1) + ".");
						}
					}
					if (viewHolder.channelText != null) {
						// In debug mode the name is prefixed with channelHz, giving "<channelHz> -
						// <channelName>".
						if (mDataContainer.isDebugMode(mContext)) {
							viewHolder.channelText.setText(String.format("%s - %s", cinfo.channelHz, cinfo.channelName));
						} else {
							viewHolder.channelText.setText(cinfo.channelName);
						}
						mDataContainer.TextView_SetFont(mContext, viewHolder.channelText);
					}
					if (viewHolder.channelInfoText != null) {
						// An empty current event shows mNoProgramStr; otherwise the text is
						// "<start> - <end>  <event>", with two spaces before the event.
						if (cinfo.currentEvn.equals("")) {
							viewHolder.channelInfoText.setText(mNoProgramStr);
						}
						else {
							final String infoText = cinfo.evnStartTime
								+ " - " + cinfo.envEndTime
								+ "  " + cinfo.currentEvn;
							viewHolder.channelInfoText.setText(infoText);
						}
						mDataContainer.TextView_SetFont(mContext, viewHolder.channelInfoText);
					}
					if (viewHolder.caFlagIcon != null) {
						updateCAFlag( viewHolder.caFlagIcon, mDataContainer.getChannelCAType( cinfo));
					}
					// Membership is looked up by chLstConstInfo; a non-favorite gets the unchecked
					// drawable but is hidden, and with favorites disabled the icon's visibility is
					// left as it was.
					if (viewHolder.favoriteIcon != null && CustomerConfig.EnableFavorite()) {
						FavoriteDatabase db = FavoriteDatabase.getInstance(mContext);

						if (db.isFavorite(cinfo.chLstConstInfo)) {
							viewHolder.favoriteIcon.setBackgroundResource( R.drawable.favorite_checked);
							viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
						} else {
							viewHolder.favoriteIcon.setBackgroundResource( R.drawable.favorite_unchecked);
							viewHolder.favoriteIcon.setVisibility(View.INVISIBLE);
						}
					}
				}
				if (mWherePage == CLA_SORT) {
					ChannelInfo cinfo = mChannelList.get(position);
					
					if (viewHolder.channelIdx != null) {
						if (CiplContainer.useLcnToDisplay()) {
							if ((cinfo.channelLcn.equalsIgnoreCase("0")) || (cinfo.channelLcn.equalsIgnoreCase("00.00"))) {
								viewHolder.channelIdx.setText( (position + 1) + ".");
							}
							else {
								viewHolder.channelIdx.setText(cinfo.channelLcn + ".");
								viewHolder.channelIdx.setVisibility(View.VISIBLE);
							}
						}
						else {
							viewHolder.channelIdx.setText( (position + 1) + ".");
						}
					}
					if (viewHolder.channelText != null) {
						viewHolder.channelText.setText(cinfo.channelName);
						mDataContainer.TextView_SetFont(mContext, viewHolder.channelText);
					}
					if (viewHolder.channelInfoText != null) {
						if (cinfo.currentEvn.equals("")) {
							viewHolder.channelInfoText.setText(mNoProgramStr);
						}
						else {
							final String infoText = cinfo.evnStartTime
								+ " - " + cinfo.envEndTime
                                + "  " + cinfo.currentEvn;
							viewHolder.channelInfoText.setText(infoText);
						}
						mDataContainer.TextView_SetFont(mContext, viewHolder.channelInfoText);
					}
					if (viewHolder.caFlagIcon != null) {
						updateCAFlag( viewHolder.caFlagIcon, mDataContainer.getChannelCAType( cinfo));
					}
					
					// The background is set on every bind because a recycled row keeps whatever
					// background its previous position had.
					if( position == mSelectedItemIndex)
						convertView.setBackgroundResource(R.drawable.channel_sort_press); 
					else
						convertView.setBackgroundResource(R.drawable.channel_sort_normal);					
				}
				if (mWherePage == CLA_PLAYBACK) {
					// Fixed text sizes for the playback screen, applied with TextView.setTextSize,
					// which reads them as scaled pixels.
					float channelTextSize = 15;
					float channnelInfoSize = 12;
					ChannelInfo cinfo = mChannelList.get(position);

					if (viewHolder.channelIdx != null) {
						if (CiplContainer.useLcnToDisplay()) {
							if ((cinfo.channelLcn.equalsIgnoreCase("0")) || (cinfo.channelLcn.equalsIgnoreCase("00.00"))) {
								viewHolder.channelIdx.setText( (position + 1) + ".");
							}
							else {
								viewHolder.channelIdx.setText(cinfo.channelLcn + ".");
								viewHolder.channelIdx.setVisibility(View.VISIBLE);
							}
						}
						else {
							viewHolder.channelIdx.setText( (position + 1) + ".");
						}
						viewHolder.channelIdx.setTextSize(channelTextSize);
					}
					if (viewHolder.channelText != null) {
						if (mDataContainer.isDebugMode(mContext)) {
							viewHolder.channelText.setText(String.format("%s - %s", cinfo.channelHz, cinfo.channelName));
						} else {
							viewHolder.channelText.setText(cinfo.channelName);
						}
						viewHolder.channelText.setTextSize(channelTextSize);
						mDataContainer.TextView_SetFont(mContext, viewHolder.channelText);
					}
					if (viewHolder.channelInfoText != null) {
						viewHolder.channelInfoText.setTextSize(channnelInfoSize);
						if (cinfo.currentEvn.equals("")) {
							viewHolder.channelInfoText.setText(mNoProgramStr);
						}
						else {
							final String infoText = cinfo.evnStartTime
								+ " - " + cinfo.envEndTime
								+ "  " + cinfo.currentEvn;
							viewHolder.channelInfoText.setText(infoText);
						}
						mDataContainer.TextView_SetFont(mContext, viewHolder.channelInfoText);
					}
					
					if (viewHolder.caFlagIcon != null) {
						updateCAFlag( viewHolder.caFlagIcon, mDataContainer.getChannelCAType( cinfo));
					}
				}
				if (mWherePage == CLA_EPG_EX) {
					ChannelInfo cinfo = mChannelList.get(position);
					
					if (viewHolder.channelIdx != null) {
						if (CiplContainer.useLcnToDisplay()) {
							if ((cinfo.channelLcn.equalsIgnoreCase("0")) || (cinfo.channelLcn.equalsIgnoreCase("00.00"))) {
								viewHolder.channelIdx.setText( (position + 1) + ".");
							}
							else {
								viewHolder.channelIdx.setText(cinfo.channelLcn + ".");
								viewHolder.channelIdx.setVisibility(View.VISIBLE);
							}
						}
						else {
							viewHolder.channelIdx.setText( (position + 1) + ".");
						}
					}

					// Selection is marked on the title view itself, found by id rather than
					// through the holder.
					if (mSelectedItemIndex == position) {
						convertView.findViewById(R.id.title).setSelected(true);		
					} else {
						convertView.findViewById(R.id.title).setSelected(false);		
					}
					
					if (viewHolder.channelText != null) {
						viewHolder.channelText.setText(cinfo.channelName);
						mDataContainer.TextView_SetFont(mContext, viewHolder.channelText);
					}
					if (viewHolder.channelInfoText != null) {
						// The EPG screen hides the event text entirely.
						viewHolder.channelInfoText.setVisibility(View.GONE);
					}
					if (viewHolder.caFlagIcon != null) {
						updateCAFlag( viewHolder.caFlagIcon, mDataContainer.getChannelCAType( cinfo));
					}
				}

		}
	
		// Runs for every bound row in every mode, after the data has been filled in.
		if (mChannelItemClick != null) {
			//--- Do the update job ---
			mChannelItemClick.onChannelItemClickAndUpdate(convertView, position);
		}
		return convertView;
	}

	/**
	 * Matches the CA type case-insensitively: "Authorized" and "No Authorized" set their drawable
	 * and show the icon, while "Free", "Free to Air" and any other string leave it invisible.
	 */
	private void updateCAFlag(ImageView caFlagIcon,	String strCAType) {
		int viewVisible = View.INVISIBLE;		
		if (caFlagIcon != null) {
			if (strCAType.equalsIgnoreCase("Free")) {
				viewVisible = View.INVISIBLE;
				
			} else if (strCAType.equalsIgnoreCase("Free to Air")) {
				viewVisible = View.INVISIBLE;
				
			} else if (strCAType.equalsIgnoreCase("Authorized")) {
				caFlagIcon.setBackgroundResource(R.drawable.ic_ca_authorized);
				viewVisible = View.VISIBLE;
				
			} else if (strCAType.equalsIgnoreCase("No Authorized")) {
				caFlagIcon.setBackgroundResource(R.drawable.ic_ca_noauthorized);
				viewVisible = View.VISIBLE;
			}
			caFlagIcon.setVisibility( viewVisible);
		}
	}
	/**
	 * Callback invoked for each item view after it has been bound
	 */
	public interface ChannelItemClick
    {
    	/**
    	 * Receives the bound row view and its list position.
    	 */
    	void onChannelItemClickAndUpdate(View channelListItem, int pos);
    }
    /**
	 * Set the callback invoked for each bound item view
	 */
	public void setChannelItemClick(ChannelItemClick listener) {
		mChannelItemClick = listener;
	}    
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView channelIdx;
		TextView channelText;
		TextView channelInfoText;
		ImageView sortCtrlBtn;
		ImageView favoriteIcon;
		ImageView caFlagIcon;	
	}
}
