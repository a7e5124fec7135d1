package com.soldalio.dtv.player;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.soldalio.cipl.CSplitBlob;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Programme guide: the channel list on the left, the events of the chosen channel on the right.
 * A tap on an event shows it in a popup whose play row opens the channel live.
 */
public class EpgActivityEx extends CiBaseActivity {
	private static final String TAG = "EpgActivityEx";

	private ArrayList<DataContainer.ChannelInfo> mChannelList = null;
	private ChannelListAdapter mChannelListAdapter = null;
	// one map per event: title, start, end as given by the engine, and the row's time text
	private ArrayList<HashMap<String, String>> mEvtList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter mEvtListAdapter = null;
	/**
	 * List position of the channel whose events are shown; the play row sends it as
	 * servicePosition.
	 */
	private int mCurPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epg_activity_ex);

		mChannelListAdapter = new ChannelListAdapter(this, mDataContainer, R.layout.epgex_channel_item, ChannelListAdapter.CLA_EPG_EX);
		ListView channelListView = (ListView) findViewById(R.id.channellist);
		channelListView.setAdapter(mChannelListAdapter);
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showChannelEvents(position);
			}
		});

		mEvtListAdapter = new SimpleAdapter(this, mEvtList, R.layout.epgex_event_info_item,
				new String[] { "time", "title" }, new int[] { R.id.event_starttime, R.id.event_info });
		ListView eventListView = (ListView) findViewById(R.id.eventlist);
		eventListView.setAdapter(mEvtListAdapter);
		eventListView.setEmptyView(findViewById(R.id.event_empty));
		eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions follow mEvtList, the list the adapter was built on.
				showEventInfo(mEvtList.get(position));
			}
		});

		loadChannels();
	}

	@Override
	public void onTVUpdated() {
		// super first, so the channel list has been rebuilt before it is loaded here.
		super.onTVUpdated();
		// the service update has rebuilt the channel list and cleared the one shown here
		loadChannels();
	}

	private void loadChannels() {
		mChannelList = mDataContainer.loadDataPctv(DataContainer.CH_LIST);
		mChannelListAdapter.setChannelList(mChannelList);
		// Each load shows the first channel's events; an empty channel list shows the empty view.
		showChannelEvents(0);
	}

	/**
	 * Lists the events of the channel at this list position. "show program <service index>" gives
	 * one row per event: title, -, start, end, times as "yyyy/MM/dd HH:mm:ss".
	 */
	private void showChannelEvents(int position) {
		mCurPosition = position;
		mChannelListAdapter.setSelectItem(position);
		// Cleared in place, since mEvtListAdapter holds this same list.
		mEvtList.clear();
		// A position past the end, such as 0 on an empty list, leaves the event list empty.
		if (mChannelList != null && position < mChannelList.size()) {
			CSplitBlob spEvents = mCiplSession.show("program " + mChannelList.get(position).channelId);
			if (null != spEvents) {
				for (int j = 0; j < spEvents.getNumberRows(); j++) {
					HashMap<String, String> evt = new HashMap<String, String>();
					evt.put("title", spEvents.getItem(j, 0));
					evt.put("start", spEvents.getItem(j, 2));
					evt.put("end", spEvents.getItem(j, 3));
					// shown as "MM/dd HH:mm - HH:mm"
					evt.put("time", evt.get("start").substring(5, 16) + " - " + evt.get("end").substring(11, 16));
					mEvtList.add(evt);
				}
			}
		}
		Log.i(TAG, "channel " + position + ", events: " + mEvtList.size());
		// Notified even when nothing was found, so the previous channel's rows go.
		mEvtListAdapter.notifyDataSetChanged();
	}

	private void showEventInfo(HashMap<String, String> evt) {
		final AlertDialog evtInfoDlg = new AlertDialog.Builder(this).create();
		// As with MainActivity's detail dialog, the dialog is shown first so the content view can
		// be set on its window.
		evtInfoDlg.show();
		evtInfoDlg.getWindow().setContentView(R.layout.epgex_eventinfo_pop);
		evtInfoDlg.setCanceledOnTouchOutside(true);

		((TextView) evtInfoDlg.findViewById(R.id.title_txtv)).setText(evt.get("title"));
		((TextView) evtInfoDlg.findViewById(R.id.content_txtv)).setText(mChannelList.get(mCurPosition).channelName
				+ "\n" + evt.get("start") + " - " + evt.get("end"));

		// plays the channel live, whichever of its events is shown
		evtInfoDlg.findViewById(R.id.ll_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				evtInfoDlg.dismiss();
				Intent intent = new Intent();
				intent.putExtra("isLive", true);
				// A list position, which PlaybackActivity looks up in its own channel list.
				intent.putExtra("servicePosition", mCurPosition);
				// Keeps onUserLeaveHint from being called on this activity for the switch.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(EpgActivityEx.this, PlaybackActivity.class);
				startActivity(intent);
			}
		});
	}
}
