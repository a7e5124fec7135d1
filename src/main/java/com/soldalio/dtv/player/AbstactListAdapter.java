/*
 * Abstract BaseAdapter for lists that react to scrolling: subclasses implement setScrollStatus and
 * scrollIdle, and they share the stored context and a busy flag.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

//------------------------------------------------------
// Base list adapter with scroll-state hooks
//------------------------------------------------------
public abstract class AbstactListAdapter extends BaseAdapter {
	public abstract void setScrollStatus(boolean busy);
	public abstract void scrollIdle(AbsListView view);
	// Attributes
	protected Context context;
	/**
	 * Left for subclasses to maintain alongside setScrollStatus.
	 */
	protected boolean busy;

	public AbstactListAdapter( Context context) {
		this.context = context;
	}
	public AbstactListAdapter( Context context, int argv1) {
		this.context = context;
	}
}
