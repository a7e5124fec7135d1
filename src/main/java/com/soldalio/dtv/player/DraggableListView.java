package com.soldalio.dtv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * DraggableListView based on ListView
 * <p>
 * A long press on a row starts a drag: the row follows the finger. Releasing it over another row
 * moves it there (DropListener), pulling it out sideways removes it (RemoveListener).
 */
public class DraggableListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	public interface LongClickListener {
		void longClick(int which);
	}

	private DropListener mDropListener = null;
	private RemoveListener mRemoveListener = null;
	private LongClickListener mLongClickListener = null;

	/** Position of the dragged row; INVALID_POSITION while no drag is on */
	private int mDragPos = INVALID_POSITION;
	private View mDragView = null;
	/** Height of one row, divider included, taken when the drag starts */
	private int mRowHeight = 1;
	/** Where the finger went down */
	private float mDownX = 0;
	private float mDownY = 0;

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragPos = position;
				mDragView = view;
				// A floor of 1 keeps dy / mRowHeight finite for a row of height 0.
				mRowHeight = Math.max(1, view.getHeight() + getDividerHeight());
				// Keeps the parents from taking the rest of the gesture as a scroll.
				getParent().requestDisallowInterceptTouchEvent(true);
				if (mLongClickListener != null) {
					mLongClickListener.longClick(position);
				}
				return true;
			}
		});
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setLongClickListener(LongClickListener l) {
		mLongClickListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		// Without a drag, the list scrolls and clicks as usual. The down point is kept first, so a
		// drag begun by a long press measures from where the finger went down.
		if (mDragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}

		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Translation moves the row only as drawn; the adapter order changes only in the
				// drop listener.
				mDragView.setTranslationX(dx);
				mDragView.setTranslationY(dy);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int from = mDragPos;
				// The drag state is cleared before any listener runs, so a listener that changes
				// the adapter finds no drag going on.
				mDragPos = INVALID_POSITION;
				mDragView.setTranslationX(0);
				mDragView.setTranslationY(0);
				mDragView = null;
				if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
					break;
				}
				// The target row is worked out from how far the row was moved; a release past
				// the first or last row moves it to that end.
				int to = from + Math.round(dy / mRowHeight);
				to = Math.max(0, Math.min(to, getAdapter().getCount() - 1));
				// The sideways check comes first: a row pulled out is removed even if it was also
				// moved up or down.
				if (Math.abs(dx) > getWidth() / 2) {
					// More than half the list's width sideways: the row is pulled out.
					if (mRemoveListener != null) {
						mRemoveListener.remove(from);
					}
				} else if (to != from && mDropListener != null) {
					mDropListener.drop(from, to);
				}
				break;
			default:
				break;
		}
		// Every event of a drag is consumed, so the list does not scroll under the row.
		return true;
	}
}
