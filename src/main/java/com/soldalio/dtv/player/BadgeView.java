/*
 * Draws a red dot over one corner of a target view by adding itself to the target's overlay.
 * show() adds it, registers for layout changes and places it; each later layout change places it
 * again. setBadgePosition does not move a dot already shown until the next place().
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

/**
 * A small red dot drawn over a corner of the target view. It is drawn in the target's overlay, so
 * the target's layout stays as it is.
 */
public class BadgeView extends ShapeDrawable implements View.OnLayoutChangeListener {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private View mTarget;
	private int mPosition = POSITION_TOP_RIGHT;
	private int mSize;

	public BadgeView(Context context, View target) {
		super(new OvalShape());
		getPaint().setColor(Color.RED);
		mTarget = target;
		// Ten density-independent pixels: at density 2.0 the dot is 20 px across.
		mSize = (int) (10 * context.getResources().getDisplayMetrics().density);
	}

	public void setBadgePosition(int position) {
		mPosition = position;
	}

	public void show() {
		mTarget.getOverlay().add(this);
		mTarget.addOnLayoutChangeListener(this);
		// Overlay drawables get no layout, so bounds must be set here and on each layout change.
		place();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		place();
	}

	private void place() {
		// Any value other than the four constants falls to top-left.
		boolean right = mPosition == POSITION_TOP_RIGHT || mPosition == POSITION_BOTTOM_RIGHT;
		boolean bottom = mPosition == POSITION_BOTTOM_LEFT || mPosition == POSITION_BOTTOM_RIGHT;
		// Width 100 and size 20 give x = 80, flush with the right edge.
		int x = right ? mTarget.getWidth() - mSize : 0;
		int y = bottom ? mTarget.getHeight() - mSize : 0;
		setBounds(x, y, x + mSize, y + mSize);
	}
}
