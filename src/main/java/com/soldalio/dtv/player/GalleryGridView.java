package com.soldalio.dtv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of one date in the gallery list (gallery_gridview). A list row measures its GridView
 * with no height limit, and a plain GridView then shows its first row only; this one is as tall
 * as all its rows.
 */
public class GalleryGridView extends GridView {

	public GalleryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec holds, since its top two bits carry the
		// mode; AT_MOST lets the grid take all its rows' height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
