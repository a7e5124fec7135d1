/*
 * Shows a centred popup with information about the current service: its name, the current and next
 * event with their times, and tuning and stream fields. The constructor inflates the layout once
 * and caches the name and event text views. Callers then push values through updateServiceName,
 * updateCurrentEventInfo, updateNextEventInfo and updateInfomation, the last of which finds its
 * field through getTextViewByType. clearAllInfo blanks the name and event views and sets a fixed
 * set of info fields to the not-available string.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ServiceInformationPop {

	private Context mContext;
	private View mView = null;
	private PopupWindow mPopupWindow;

	TextView mServiceName = null;
	TextView mCurrentEventTime = null;
	TextView mCurrentEventDescription = null;
	TextView mNextEventTime = null;
	TextView mNextEventDescription = null;

	public enum INFO_TYPE{
		ROTATION,
		FEC,
		CONSTELLATION,
		CODE_RATE,
		GUARD_INTERVAL,
		MPLP,
		SPLP,
		FFT,
		PP,
		QUALITY,
		CH_NO,
		PROGRAM_NO,
		BAND,
		FREQUENCY,
		VPID,
		APID,
		ENCRYPT,
	}

	/**
	 * Holds event times as date-time strings whose time part follows a single space; an empty
	 * strStartTime marks that no event is known.
	 */
	static class EventInfo {
		String strStartTime = "";
		String strEndTime = "";
		String strEvent = "";

		public EventInfo() {
		}
	}

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public ServiceInformationPop(Context context) {
		mContext = context;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		int nHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.service_info,null);
		// The popup is three quarters of the screen width and focusable; for example, a
		// 1920-pixel-wide display gives 1920 - 480 = 1440 pixels.
		mPopupWindow = new PopupWindow(mView,nWidth-nWidth/4,LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable lets older PopupWindow implementations dismiss on outside touches
		// and Back.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mServiceName = (TextView)mView.findViewById(R.id.service_name);
		mCurrentEventTime = (TextView)mView.findViewById(R.id.current_event_time);
		mCurrentEventDescription = (TextView)mView.findViewById(R.id.current_event_description);
		mNextEventTime = (TextView)mView.findViewById(R.id.next_event_time);
		mNextEventDescription = (TextView)mView.findViewById(R.id.next_event_description);
	}

	/*"2012-01-31 20:10:00" => "20:10:00"*/
	private String getTime(String strTime)
	{
		// Takes the second space-separated token; a string without a space throws
		// ArrayIndexOutOfBoundsException, so both event time strings must contain one.
		return strTime.split(" ")[1];
	}

	public boolean isShowing(){
		return mPopupWindow.isShowing();
	}

	public void setAnimation() {
	    mPopupWindow.setAnimationStyle(R.style.anim2);
	}

	public void show() {
		if(mPopupWindow!=null&&!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
			// Padding is adjusted only after showAtLocation, once the popup is attached to the
			// window.
			DataContainer.adjustPopupWindowPadding(mContext, mPopupWindow);
		}
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public void setOnItemListener(AdapterView.OnItemClickListener listener){

	}

	public void updateServiceName(String strName){
		if(strName != null && mServiceName != null)
			mServiceName.setText(strName);
	}

	public void updateCurrentEventInfo(EventInfo info){
		if(info != null) {
			// With no start time, only the description is cleared and the earlier time text
			// remains.
			if(info.strStartTime.equals("")){
				mCurrentEventDescription.setText("");
			}else{
				if(mCurrentEventTime != null) {
					String strStartTime =  getTime(info.strStartTime);
					String strendTime =  getTime( info.strEndTime);
					mCurrentEventTime.setText(strStartTime+" - "+strendTime);
				}

				if(mCurrentEventDescription != null) {
					// Selecting the TextView is what allows marquee scrolling of a long
					// description, if the layout enables it.
					mCurrentEventDescription.setSelected(true);
					mCurrentEventDescription.setText(info.strEvent);
				}
			}
		}
	}

	public void updateNextEventInfo(EventInfo info){
		if(info != null) {
			if(info.strStartTime.equals("")){
				mNextEventDescription.setText("");
			}else{
				if(mNextEventTime != null) {
					String strStartTime =  getTime(info.strStartTime);
					String strendTime =  getTime( info.strEndTime);
					mNextEventTime.setText(strStartTime+" - "+strendTime);
				}

				if(mNextEventDescription != null) {
					mNextEventDescription.setSelected(true);
					mNextEventDescription.setText(info.strEvent);
				}
			}
		}
	}

	/**
	 * Each call looks the view up again in mView; an INFO_TYPE with no case here, such as SPLP,
	 * returns null.
	 */
	public TextView getTextViewByType(INFO_TYPE nType){

		TextView v = null;
		switch(nType) {
		case ROTATION:
			v = (TextView)mView.findViewById(R.id.text_rotation);
			break;
		case FEC:
			v = (TextView)mView.findViewById(R.id.text_fec);
			break;
		case CONSTELLATION:
			v = (TextView)mView.findViewById(R.id.text_constellation);
			break;
		case CODE_RATE:
			v = (TextView)mView.findViewById(R.id.text_code_rate);
			break;
		case GUARD_INTERVAL:
			v = (TextView)mView.findViewById(R.id.text_guard_interval);
			break;
		case MPLP:
			v = (TextView)mView.findViewById(R.id.text_mplp);
			break;
		case ENCRYPT:
			v = (TextView)mView.findViewById(R.id.text_service_info_encrypt);
			break;
		case FFT:
			v = (TextView)mView.findViewById(R.id.text_fft);
			break;
		case PP:
			v = (TextView)mView.findViewById(R.id.text_pilot_pp);
			break;
		case CH_NO:
			v = (TextView)mView.findViewById(R.id.text_channel_no);
			break;
		case PROGRAM_NO:
			v = (TextView)mView.findViewById(R.id.text_program_no);
			break;
		case BAND:
			v = (TextView)mView.findViewById(R.id.text_band);
			break;
		case FREQUENCY:
			v = (TextView)mView.findViewById(R.id.text_freq);
			break;
		case VPID:
			v = (TextView)mView.findViewById(R.id.text_vpid);
			break;
		case APID:
			v = (TextView)mView.findViewById(R.id.text_apid);
			break;
		case QUALITY:
			v = (TextView)mView.findViewById(R.id.text_quality);
			break;
		}

		return v;
	}


	public void updateInfomation(INFO_TYPE nType,String s){
		// A null value or a type without a view leaves the display unchanged.
		if(s != null) {
			TextView v = getTextViewByType(nType);
			if(v != null)
				v.setText(s);
		}
	}

	public void clearAllInfo(){
		mServiceName.setText("");
		mCurrentEventTime.setText("");
		mCurrentEventDescription.setText("");
		mNextEventTime.setText("");
		mNextEventDescription.setText("");
		// Only the listed types are reset to the not-available string; the channel, program, band,
		// frequency and PID fields keep their last values.
		String strValue = DataContainer.getResString(mContext, R.string.str_not_available);
		updateInfomation(INFO_TYPE.ROTATION, strValue);
		updateInfomation(INFO_TYPE.FEC, strValue);
		updateInfomation(INFO_TYPE.CONSTELLATION, strValue);
		updateInfomation(INFO_TYPE.CODE_RATE, strValue);
		updateInfomation(INFO_TYPE.GUARD_INTERVAL, strValue);
		updateInfomation(INFO_TYPE.MPLP, strValue);
		updateInfomation(INFO_TYPE.ENCRYPT, strValue);
		updateInfomation(INFO_TYPE.FFT, strValue);
		updateInfomation(INFO_TYPE.PP, strValue);
		updateInfomation(INFO_TYPE.QUALITY, strValue);
	}
}
