/*
 * Background task that builds a list of channel entries from the engine session's services and
 * hands it to a listener. doInBackground fetches the shared container for the session named
 * sessionA and runs getCurrentEnvNew. That method reads the service count, then for each service
 * its name, a slash-separated info string, the frequency taken from that string, an LCN
 * reformatted by the configured format, and the time span of the present event. onPostExecute
 * passes mChannelList to the listener on the main thread. setListener must therefore be called
 * before the task finishes, since the listener is used without a null check.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplSession;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 更新当前节目ENV的异步线程
 */
public class UpdataCurrentEnvInfo extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "UpdataCurrentEnvInfo";
	
	private CiplSession mCiplSession;
	private Context mContext;
	private DataContainer mDataContainer = null;
	private CiplContainer mCiplContainer;
	private Cipl mCiplMgr;
	/**
	 * Session name used by initCiplEngine to fetch the shared container and its session.
	 */
	private final String mStrSession = "sessionA";

	private int mCurChannel;
	/**
	 * Keeps its previous value, 0 at first, when the service count can't be read, so the loop then
	 * runs zero times.
	 */
	private int mChCount;
	private GregorianCalendar mStreamCalendar = null;
	private ArrayList<DataContainer.ChannelInfo> mChannelList = null;
	private UpdataEnvInfoListener mUpdataListener;
	
	public UpdataCurrentEnvInfo(Context context) {
		super();
		this.mContext = context;
	}

	private void initCiplEngine() {
		mCiplContainer = CiplContainer.getCiplContainerInstance(mContext, mStrSession);
		mCiplMgr = mCiplContainer.getCiplMgr();
		mCiplSession = mCiplContainer.getCiplSession();
	}

	/**
	 * Runs on a background thread, so the engine lookup and every show query happen off the main
	 * thread.
	 */
	@Override
	protected Void doInBackground(Void... params) {	
		initCiplEngine();
		getCurrentEnvNew();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mUpdataListener.doUpdataFinished(mChannelList);
	}
	
	public void getCurrentEnvNew() {
		// every time need to clear not to memory leak
		if (null != mChannelList) {
			// Clearing also empties the list handed to the listener by an earlier run, since the
			// same object is cleared before the field is replaced.
			mChannelList.clear();
		}
		mChannelList = new ArrayList<DataContainer.ChannelInfo>();
		
		try {
			if (null != mCiplSession
					&& null != mCiplSession.getValue("nservice")) {
				// Any exception from the session is only printed and leaves mChCount unchanged.
				mChCount = mCiplSession.getValue("nservice");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//修改LCN为DOD的格式
		int preMajorNum = 0;
		// These carry across loop iterations, so format 1 numbering depends on the order of
		// services, not on each service alone.
		int subCount = 0;
		for (int i = 0; i < mChCount; i++) {
			// Row 0 holds the service: column 1 is the name, column 4 the slash-separated info
			// string and column 7 the LCN.
			CSplitBlob spService = mCiplSession.show("service " + i);
			if (null != spService) {
				String chLstItem = spService.getItem(0, 1);
				String chLstConstStr = spService.getItem(0, 4);
				// Services without the slash-separated field are skipped; split must give at least
				// three parts, or constParts[2] throws.
				if (chLstConstStr == null || chLstConstStr.isEmpty()) {
					Log.i(TAG, "chLstConstStr is NULL, " + spService.getRow(0));
					continue;
				}
				
				// For an info string a/b/c the frequency is c, the third part.
				String[] constParts = chLstConstStr.split("/");
				final DataContainer.ChannelInfo chInfo = new DataContainer.ChannelInfo();
				// 设置频道名字
				chInfo.channelName = chLstItem;
				chInfo.chLstConstInfo = chLstConstStr;
				// 设置频道频率
				chInfo.channelHz = constParts[2];
				// 设置频道LCN
				String lcn = "";
				if (null != spService.getItem(0, 7)) {
					lcn = spService.getItem(0, 7);
				}
				
				// Formats other than 0 and 1 assign nothing to channelLcn here.
				int lcnFormat = CustomerConfig.getLCNFormat();
				if (lcnFormat == 0) {
					chInfo.channelLcn = lcn;
				} else if (lcnFormat == 1) {
					// Format 1 renumbers LCNs by major number in service order: majors 5, 5, 5, 7
					// become 5, 5.1, 5.2, 7. An LCN that is empty or not numeric is kept as it is.
					try {
						// Only the part before the first dot is kept, so 12.7 becomes 12 when it
						// is the first service with major 12.
						int major = Integer.valueOf(lcn.split("\\.")[0]);
						if (major != preMajorNum) {
							preMajorNum = major;
							subCount = 0;
						}
						
						if (subCount == 0) {
							chInfo.channelLcn = String.valueOf(major);
						} else {
							chInfo.channelLcn = major +
									"." + subCount;
						}
						
						subCount++;
					} catch (NumberFormatException e) {
						chInfo.channelLcn = lcn;
					}
				}
				
				Log.i(TAG, String.format("update lcn:[%s] -> [%s]", lcn, chInfo.channelLcn));
				
				// Added before the event fields are filled; later assignments still show in the
				// list because chInfo is the same object.
				mChannelList.add(chInfo);
					
				// 获取进度条信息
				CSplitBlob spString = mCiplSession.show("programpresent "
						+ i);
				if (null != spString) {
					int numRows = spString.getNumberRows();
					// only the first row describes the present event
					int j = 0;
					if (j < numRows) {
						String eventName = spString.getItem(j, 0);
						String strStartTime = spString.getItem(j, 2);
						String strEndTime = spString.getItem(j, 3);
						
						chInfo.currentEvn = eventName;
						// Characters 11 to 18 are the HH:mm:ss part of a yyyy/MM/dd HH:mm:ss
						// value; a shorter string throws StringIndexOutOfBoundsException.
						chInfo.envEndTime = strEndTime
								.substring(11, 19);
						chInfo.evnStartTime = strStartTime.substring(
								11, 19);
					}
				}
			}
		}
		
	}

	/**
	 * Alternative to getCurrentEnvNew that doInBackground does not call; it sets only names and
	 * scans each service's full program list for the event running now.
	 */
	public void getCurrentEnv() {
		// every time need to clear not to memory leak
		if (null != mChannelList) {
			mChannelList.clear();
		}
		mChannelList = new ArrayList<DataContainer.ChannelInfo>();
		Date currDate = new Date();
		// Date's year counts from 1900 and its month is 0-based like GregorianCalendar's, so
		// adding 1900 gives the local current time as a calendar.
		mStreamCalendar = new GregorianCalendar(currDate.getYear() + 1900,
				currDate.getMonth(), currDate.getDate(), currDate.getHours(),
				currDate.getMinutes(), currDate.getSeconds());
		try {
			if (null != mCiplSession
					&& null != mCiplSession.getValue("nservice")) {
				mChCount = mCiplSession.getValue("nservice");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < mChCount; i++) {
			CSplitBlob spService = mCiplSession.show("service " + i);
			if (null != spService) {
				String chLstItem = spService.getItem(0, 1);
				final DataContainer.ChannelInfo chInfo = new DataContainer.ChannelInfo();
				// 设置频道名字
				chInfo.channelName = chLstItem;
				mChannelList.add(chInfo);

				// 获取进度条信息
				CSplitBlob spString = mCiplSession.show("program " + i);
				if (null != spString) {
					int numRows = spString.getNumberRows();
					for (int j = 0; j < numRows; j++) {
						String eventName = spString.getItem(j, 0);
						String strStartTime = spString.getItem(j, 2);
						String strEndTime = spString.getItem(j, 3);
						Date startTime = stringToDate(strStartTime);
						Date endTime = stringToDate(strEndTime);
						GregorianCalendar startEvttime = new GregorianCalendar(
								startTime.getYear() + 1900,
								startTime.getMonth(), startTime.getDate(),
								startTime.getHours(), startTime.getMinutes(),
								startTime.getSeconds());
						GregorianCalendar endEvttime = new GregorianCalendar(
								endTime.getYear() + 1900, endTime.getMonth(),
								endTime.getDate(), endTime.getHours(),
								endTime.getMinutes(), endTime.getSeconds());
						// Half-open match: for an event from 10:00:00 to 11:00:00, a current time
						// of 10:00:00 matches and 11:00:00 does not; if several events match, the
						// last one wins.
						if (startEvttime.compareTo(mStreamCalendar) <= 0
								&& endEvttime.compareTo(mStreamCalendar) > 0) {
							chInfo.currentEvn = eventName;
							chInfo.envEndTime = strEndTime
									.substring(11, 19);
							chInfo.evnStartTime = strStartTime.substring(
									11, 19);
						}
		
					}
				}
			}
		}
	}

	public Date stringToDate(String time) {
		Date ctime = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			// With a ParsePosition, parse returns null instead of throwing when the text doesn't
			// match the pattern, so bad input yields null.
			ctime = formatter.parse(time, pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ctime;
	}

	public void setListener(UpdataEnvInfoListener listen) {
		this.mUpdataListener = listen;
	}

	/**
	 * Receives the finished list on the main thread from onPostExecute.
	 */
	public interface UpdataEnvInfoListener {
		public void doUpdataFinished(ArrayList<DataContainer.ChannelInfo> channelList);
	}

}
