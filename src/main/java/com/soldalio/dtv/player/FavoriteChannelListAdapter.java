/*
 * Feeds a list view with channels and lets the user toggle each one as a favorite. setChannelList
 * copies the given list and builds two insertion-ordered maps keyed by chLstConstInfo: one with
 * every channel, one with those FavoriteDatabase reports as favorite. A stored flag picks which
 * map the list shows, and row positions are resolved by walking that map's keys in order.
 * updateItems flips a channel's favorite state in the database and in the favorite map together,
 * keeping the two in step.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FavoriteChannelListAdapter extends BaseAdapter {

	private ArrayList<DataContainer.ChannelInfo> mOriginalChannelList;

	private String TAG = "FavoriteChannelListAdapter";

	private Map<String, DataContainer.ChannelInfo> mAllChannelMap = null;

	private Map<String, DataContainer.ChannelInfo> mFavoriteChannelMap = null;

	private Context mContext = null;

	private boolean mShowAll = true;

	private FavoriteDatabase mDB = null;

	public FavoriteChannelListAdapter(Context context) {
		mContext = context;
		mLayoutId = R.layout.favorite_setting_item;
		mInflater = LayoutInflater.from(context);
		mDB = FavoriteDatabase.getInstance(context);
		// A stored flag of 0 means show every channel; any other value shows only favorites.
		mShowAll = (DataContainer.getFavoritePageDisplayFlag(mContext) == 0 ? true
				: false);
	}

	/**
	 * Rebuilds from mOriginalChannelList, asking the database about each channel once; a null list
	 * leaves the map null, so getCount returns 0 in favorites mode.
	 */
	private void createFavoriteChannelMap() {
		if (mFavoriteChannelMap != null) {
			mFavoriteChannelMap.clear();
			mFavoriteChannelMap = null;
		}

		if (mOriginalChannelList != null) {
			mFavoriteChannelMap = new LinkedHashMap<String, DataContainer.ChannelInfo>();
			for (int i = 0; i < mOriginalChannelList.size(); i++) {
				DataContainer.ChannelInfo ch_info = mOriginalChannelList
						.get(i);

				boolean favorite = mDB.isFavorite(ch_info.chLstConstInfo);
				if (favorite)
					mFavoriteChannelMap.put(ch_info.chLstConstInfo, ch_info);
			}
		}
	}

	/**
	 * Channels sharing a chLstConstInfo collapse into one entry: the later value wins but keeps
	 * the first one's position.
	 */
	private void createAllChannelMap() {
		if (mAllChannelMap != null) {
			mAllChannelMap.clear();
			mAllChannelMap = null;
		}

		if (mOriginalChannelList != null) {
			mAllChannelMap = new LinkedHashMap<String, DataContainer.ChannelInfo>();
			for (int i = 0; i < mOriginalChannelList.size(); i++) {
				DataContainer.ChannelInfo ch_info = mOriginalChannelList
						.get(i);

				mAllChannelMap.put(ch_info.chLstConstInfo, ch_info);
			}
		}
	}

	/**
	 * Makes a new list holding the same ChannelInfo objects, so later edits to the caller's list
	 * leave the adapter unchanged, while changes made inside those objects still show through;
	 * null in gives null out.
	 */
	private ArrayList<DataContainer.ChannelInfo> cloneChannelList(
			ArrayList<DataContainer.ChannelInfo> channelList) {
		ArrayList<DataContainer.ChannelInfo> cloneList = null;
		if (channelList == null) {
			cloneList = null;
		} else {
			cloneList = new ArrayList<DataContainer.ChannelInfo>();
			for (int i = 0; i < channelList.size(); i++) {
				DataContainer.ChannelInfo ch_info = channelList.get(i);

				cloneList.add(ch_info);
			}
		}

		return cloneList;
	}

	public void setChannelList(ArrayList<DataContainer.ChannelInfo> channelList) {
		mOriginalChannelList = cloneChannelList(channelList);

		createAllChannelMap();
		createFavoriteChannelMap();
	}

	public void setShowingFlag(boolean whether_show_all) {
		mShowAll = whether_show_all;
		// Persists 0 for all channels or 1 for favorites only, matching what the constructor reads
		// back.
		DataContainer.setFavoritePageDisplayFlag(mContext,
				whether_show_all ? 0 : 1);

		notifyDataSetChanged();
	}

	private Map<String, DataContainer.ChannelInfo> getCurrentHaspMap() {
		return (mShowAll ? mAllChannelMap : mFavoriteChannelMap);
	}

	public void updateItems(View view, int position) {
		ItemData idata = (ItemData) view.getTag();
		if (idata == null)
			return;

		DataContainer.ChannelInfo ch_info = getChannelInfoByIndex(position);
		if (ch_info == null) {
			return;
		}

		boolean isFavorite = isFavoriteChannel(ch_info.chLstConstInfo);
		if (isFavorite) {
			idata.favorite_icon
					.setBackgroundResource(R.drawable.favorite_unchecked);

			mDB.remove(ch_info.chLstConstInfo);
			if (mFavoriteChannelMap != null) {
				mFavoriteChannelMap.remove(ch_info.chLstConstInfo);
			}
		} else {
			idata.favorite_icon
					.setBackgroundResource(R.drawable.favorite_checked);

			// A newly added key goes to the end of the LinkedHashMap, so a channel favorited from
			// the all-channels view sits last in the favorites order until setChannelList rebuilds
			// the map.
			mDB.add(ch_info.chLstConstInfo);
			if (mFavoriteChannelMap != null) {
				mFavoriteChannelMap.put(ch_info.chLstConstInfo, ch_info);
			}
		}

		// Only a removal refreshes the list, since in favorites-only mode it drops the row; an
		// addition just keeps the icon already set above.
		if (isFavorite)
			notifyDataSetChanged();
	}

	private boolean isFavoriteChannel(String chLstConstInfo) {
		if (mFavoriteChannelMap != null
				&& mFavoriteChannelMap.get(chLstConstInfo) != null)
			return true;
		else
			return false;
	}

	/**
	 * Walks the keys in insertion order until the counter reaches position, so lookup is linear;
	 * position 2 yields the third key's channel and an out-of-range position yields null. Expects
	 * the current map to exist, which setChannelList with a non-null list ensures.
	 */
	private DataContainer.ChannelInfo getChannelInfoByIndex(int position) {
		DataContainer.ChannelInfo ch_info = null;
		Map<String, DataContainer.ChannelInfo> inputMap = getCurrentHaspMap();
		Set<String> keySet = inputMap.keySet();
		int i = 0;
		for (String key : keySet) {
			if (position == i) {
				ch_info = inputMap.get(key);
				break;
			} else {
				i++;
			}
		}

		return ch_info;
	}

	@Override
	public int getCount() {
		Map<String, DataContainer.ChannelInfo> inputMap = getCurrentHaspMap();

		return inputMap == null ? 0 : inputMap.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannelInfoByIndex(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when a favorite is removed from the favorites
		// view.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemData idata = null;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, null);
			idata = new ItemData();

			idata.channel_name = (TextView) convertView.findViewById(R.id.name);
			idata.favorite_icon = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(idata);
		} else
			idata = (ItemData) convertView.getTag();

		DataContainer.ChannelInfo ch_info = getChannelInfoByIndex(position);
		if (ch_info != null) {
			if (idata.channel_name != null)
				idata.channel_name.setText(ch_info.channelName);

			if (idata.favorite_icon != null) {
				if (isFavoriteChannel(ch_info.chLstConstInfo)) { // favorite
					idata.favorite_icon
							.setBackgroundResource(R.drawable.favorite_checked);
				} else { // not favorite
					idata.favorite_icon
							.setBackgroundResource(R.drawable.favorite_unchecked);
				}
			}
		}

		return convertView;
	}

	class ItemData {
		TextView channel_name;
		ImageView favorite_icon;
	}

	private LayoutInflater mInflater;

	private int mLayoutId;
}
