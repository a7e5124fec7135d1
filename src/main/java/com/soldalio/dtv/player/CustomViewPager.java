/*
 * A ViewPager that passes touch events to the base class only while paging is enabled, so swiping
 * and page interception stay off until setPagingEnabled(true) is called.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//Customize the view pager
public class CustomViewPager extends ViewPager {

	private boolean mPagingEnabled;
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mPagingEnabled = true;
		// Overrides the true set just above, so every new instance starts with swiping disabled.
		mPagingEnabled = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.mPagingEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.mPagingEnabled ? super.onInterceptTouchEvent(event) : false;
	}

    public void setPagingEnabled(boolean enabled) {
        this.mPagingEnabled = enabled;
    }

}
