/*
 * Builds grid cells for a list of recordings, each with a thumbnail read from the recorded-file
 * database, a selection check box and a clickable mask. Selection is stored in
 * mCheckBoxSelectArray by list position, so the select, count and first-checked methods all work
 * by index and redraw through notifyDataSetChanged. In editor mode a tap on the mask toggles that
 * cell's check; otherwise the tap goes to the MaskClick listener. updateList swaps in a new list
 * and clears the selection.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;

import com.soldalio.dtv.player.DataContainer.RecordFileInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class GalleryGridAdapter extends BaseAdapter{
    private static final String TAG = "GalleryGridAdapter";
    private LayoutInflater mInflater;
    private Context mContext;
    private int mLayoutId;
    private ArrayList<RecordFileInfo> mRecordGridList = null;
    private HashMap<Integer, SoftReference<Bitmap>> mCacheBitmap = null;
    private String mStrRecording = null;
    private DataContainer mDataContainer = null;
    private boolean mIsEditorMode = false;
    public String mStrKey = "";
    /**
     * Positions that are missing read as false. Keys past the end of the list can remain after the
     * list shrinks, but the counters only scan 0 to size-1.
     */
    public SparseBooleanArray mCheckBoxSelectArray = new SparseBooleanArray();
    private CheckBoxChangedListener mCheckBoxChangedListener = null;
    private MaskClick mMaskClickListener = null;
    
    public void setCheckBoxChangedListener(CheckBoxChangedListener listener) {
        mCheckBoxChangedListener = listener;
    }

    public void setMaskClick(MaskClick listener) {
    	mMaskClickListener = listener;
    }
    
    public interface CheckBoxChangedListener {
        public void onCheckBoxChanged(CompoundButton buttonView, boolean isChecked);
    }
    
    public interface MaskClick {
    	public void onMaskClick(RecordFileInfo rFileInfo);
    }
	/**
	 * The layout must contain iv_thumbnail, checkBoxSelect and iv_mask, because getView looks up
	 * all three.
	 */
	public GalleryGridAdapter(Context context, int layoutId,String strKey){
        mContext= context;
        mDataContainer = DataContainer.getInstance(context);
        mLayoutId = layoutId;
        mStrKey = strKey;
        mInflater = LayoutInflater.from(context);
        mStrRecording = DataContainer.getResString(context, R.string.str_recording);
        mCacheBitmap = new HashMap<Integer, SoftReference<Bitmap>>();
	}
    
	@Override
	public int getCount() {
        
		// A null list gives 0, so the grid asks for no cells before updateList is called.
		return mRecordGridList == null? 0 : mRecordGridList.size();
	}

	@Override
	public Object getItem(int position) {
        
		return mRecordGridList.get(position);
	}

	@Override
	public long getItemId(int position) {
        
		// The id is the position, so ids do not follow an item when updateList reorders the list.
		return position;
	} 
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
        final RecordFileInfo listItem = mRecordGridList.get(position);	 
        
		// Listeners are attached only when a cell is first inflated; a reused cell keeps its
		// listeners and only gets its tags and state refreshed.
		if (convertView == null) {
		    convertView = mInflater.inflate(mLayoutId, null);
		    holder = new ViewHolder();
		    holder.ivThumb = (ImageView)convertView.findViewById(R.id.iv_thumbnail);
            holder.cbSelected = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
		    final ImageView iv = holder.ivThumb;
		    final ImageView ivMask = (ImageView)convertView.findViewById(R.id.iv_mask);
		    // The item is read back from the tag when the mask is tapped, so the handler acts on
		    // whatever the cell shows at that moment.
		    ivMask.setTag(listItem);
		    ivMask.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					RecordFileInfo fileInfo = (RecordFileInfo) v.getTag();
					if (fileInfo != null){
						Log.i(TAG, "clicked: " + fileInfo.fileName);
						if (mIsEditorMode) {
							if (holder.cbSelected != null) {
							    boolean bChecked = holder.cbSelected.isChecked();
								// indexOf turns the tagged item back into a position and flips
								// what the box currently shows. For example, an unchecked box at
								// index 3 sets position 3 to true and redraws the grid.
								setItemChecked(mRecordGridList.indexOf(fileInfo), !bChecked);
							}
						} else {
							if (mMaskClickListener != null){
								mMaskClickListener.onMaskClick(fileInfo);
							}
						}
					}
				}});
		    ivMask.setOnLongClickListener(new OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					Log.i(TAG, "long clicked: " + v.getTag());
					// Returning false leaves the long press unconsumed.
					return false;
				}});
		    
		    ViewTreeObserver vto = iv.getViewTreeObserver();
		    // On every draw pass this reports the thumbnail's measured size to DataContainer.
		    // Returning true lets the draw go ahead.
		    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	            @Override
	            public boolean onPreDraw() {	                
	                int finalWidth= iv.getMeasuredWidth();
	                int finalHeight= iv.getMeasuredHeight();
	                if (mDataContainer != null){
	                    mDataContainer.setThumbnailViewSize(finalWidth, finalHeight);
	                }
	                return true;
	            }
	        });
		    
		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		    // A reused cell shows another recording: its mask is tagged with that one.
		    convertView.findViewById(R.id.iv_mask).setTag(listItem);
		}
		
        if (holder.cbSelected != null){
            // The listener is replaced on each bind before setChecked. setChecked then calls it
            // whenever the recycled box's state differs from the stored one.
            holder.cbSelected.setOnCheckedChangeListener(new OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (mCheckBoxChangedListener != null) {
                        mCheckBoxChangedListener.onCheckBoxChanged(buttonView, isChecked);
                    }
                    
                }});
            // The check comes from the stored array, not from the recycled box, so a scrolled-in
            // cell does not inherit another row's check.
            holder.cbSelected.setChecked(mCheckBoxSelectArray.get(position));
            if (mIsEditorMode) {
                holder.cbSelected.setVisibility(View.VISIBLE);
            }else {
                holder.cbSelected.setVisibility(View.GONE);
            }
        }
		
        if (mRecordGridList == null) {
            holder.ivThumb.setImageBitmap(null);
        } else {
            ImageLoader.thumbnaiInfo tiInfo = null;
            // Any failure in the lookup is printed and handled like a missing thumbnail.
            try {
                tiInfo = DataContainer.getTNInfoFromDB(mDataContainer.openRecoredFileDB(),
                        listItem.filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
                
            if (tiInfo != null && tiInfo.mBitmap != null) {
                holder.ivThumb.setImageBitmap(tiInfo.mBitmap);
                holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                // The placeholder is set as a background, not as the image. The image is cleared,
                // so a reused view does not keep another recording's picture over it.
                holder.ivThumb.setImageBitmap(null);
                holder.ivThumb.setBackgroundResource(R.drawable.no_thumbnail);
                holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        
        
        
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	}
	
	
	
	public void updateList(ArrayList<RecordFileInfo> feedlist) {
        // The list is kept by reference, so the caller's later changes to it show up at the next
        // redraw.
        mRecordGridList= feedlist;
        // The selection is cleared over the new list's size, so old checks do not carry over to
        // new items at the same positions.
        unSelectAll();
        notifyDataSetChanged();
    }
	
	public ArrayList<?> getFeedList() {
        return mRecordGridList;
    }
	
	/**
	 * There is no redraw here; the check boxes show or hide only when getView next runs.
	 */
	public void setEditorMode(boolean isEditor) {
        mIsEditorMode = isEditor;
    }
	
	   /**
	    * With a null list this does nothing, not even a redraw.
	    */
	   public void selectAll() {
	       if (mRecordGridList != null) {
    	        for (int i = 0; i < mRecordGridList.size(); ++i) {
    	                 mCheckBoxSelectArray.put(i, true);
    	        }
    	        notifyDataSetChanged();
	       }     
       }

       public void unSelectAll() {
           if (mRecordGridList != null) {
        	        for (int i = 0; i < mRecordGridList.size(); ++i) {
        	                 mCheckBoxSelectArray.put(i, false);
        	        }
        	        notifyDataSetChanged();
           }
       }
       
       public void setItemChecked(int position, boolean bChecked) {
           // Any int key is stored, but the counters read only 0 to size-1.
           mCheckBoxSelectArray.put(position, bChecked);
           notifyDataSetChanged();
       }
       
       /**
        * Counts the checked positions below the list size. For example, a list of 5 with positions
        * 1 and 3 checked gives 2.
        */
       public int getCheckedCount() {
           int nCheck = 0;
           if (mRecordGridList == null) {
               return nCheck;
           } else {
        	        for (int i = 0; i < mRecordGridList.size(); ++i) {
                        if(mCheckBoxSelectArray.get(i)) {
                            nCheck ++;
                        }
        	        }
           }
           return nCheck;

       }
	
       /**
        * Returns the lowest checked index, or -1 when nothing is checked or there is no list.
        */
       public int getFirstCheckedItemPosition() {
           int nPosition = -1;
           if (mRecordGridList == null) {
        	        return nPosition;
        	    } else {
        	        for (int i = 0; i < mRecordGridList.size(); ++i) {
                        if(mCheckBoxSelectArray.get(i)) {
                            nPosition = i;
                            return nPosition;
                        }
        	        }
        	    }

        	    return nPosition;   
           
       }
       
	/**
	 * Holds the views found at inflation. It is stored as the cell's tag, so reused cells skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView ivThumb;
		CheckBox cbSelected;
	}
}
