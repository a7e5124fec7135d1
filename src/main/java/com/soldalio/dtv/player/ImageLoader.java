/*
 * Queues thumbnail extraction for the media files of a gallery list, stores the results in an
 * SQLite table, and refreshes the list adapter after each one. loadImage walks a range of gallery
 * rows, makes sure each file has a database row, and hands files without a stored thumbnail to a
 * single-thread executor as ThumbnailTask runnables. Each task decodes through DataContainer,
 * writes the duration and bitmap back, and then publishes progress so the adapter is notified.
 * setFeedList and stopLoader discard the executor, and the next loadImage call builds a new one.
 * The private static helpers read, scale and insert thumbnails directly.
 */
package com.soldalio.dtv.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.BaseAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ImageLoader
{
    /**
     * loadImage fixes its type to TYPE_VIDEO, so that is the only case its switch handles.
     */
    public static final int TYPE_IMAGE = 0x00;
    public static final int TYPE_AUDIO = 0x01;
    public static final int TYPE_VIDEO = 0x02;
    /**
     * Also the monitor stopLoader locks on; as a static final field it is shared by every
     * ImageLoader instance.
     */
    private static final String TAG = ImageLoader.class.getSimpleName();
    private BaseAdapter mAdapter = null;
    /**
     * Keyed by file-path hash code; soft references let the garbage collector reclaim bitmaps
     * under memory pressure, so a present key can hold a cleared reference.
     */
    private HashMap<Integer, SoftReference<Bitmap>> mCacheBitmap = null;
    
    /**
     * Created lazily by loadImage; setFeedList and stopLoader shut it down and set it to null, so
     * the next load starts a fresh pool.
     */
    private ExecutorService _exec = null;
    /**
     * loadImage casts each element to GalleryListAdapter.GalleryFileInfo, so the list must hold
     * that type; null elements are skipped.
     */
    private ArrayList<?> mFeedList = null;
    private Context mContext = null;
    private DataContainer mDataContainer = null;

    public ImageLoader(BaseAdapter adapter,Context context)
    {
        mContext = context;
        mDataContainer = DataContainer.getInstance(context);
        mAdapter = adapter;
        mCacheBitmap = new HashMap<Integer, SoftReference<Bitmap>>();
    }

    /**
     * feedlist must not be null, because its size is logged first. The pool is stopped without
     * waiting: shutdownNow interrupts the running task and drops queued ones, so thumbnails queued
     * for the old list are abandoned.
     */
    public void setFeedList(ArrayList<?> feedlist,boolean clearCache)
    {
        Log.i(TAG, "setFeedList, feedlist.SIZE:" + feedlist.size());
        mFeedList = feedlist;
        if (_exec != null)
        {
            _exec.shutdownNow();
            _exec = null;
        }

        if( clearCache )
        {
            clearBitmapCache();
        }
    }
    
    /**
     * Unlike setFeedList, this blocks the caller until the interrupted task has ended, since a
     * timeout of Long.MAX_VALUE days is effectively unbounded. If the waiting thread is
     * interrupted, the trace is printed and the executor is still dropped.
     */
    public void stopLoader()
    {
    	synchronized (TAG)
		{	
	        if( _exec != null)
	        {
	            _exec.shutdownNow();
	            try {
					_exec.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	            _exec = null;
	        }
		}
    }

    /**
     * The int is boxed to the same Integer key the cache uses; a missing key is a no-op and any
     * exception is swallowed.
     */
    public void deleteCacheAndUpdate(int pathhashcode)
    {
        try
        {
            if(mCacheBitmap == null)
            {
                return;
            }
            mCacheBitmap.remove(pathhashcode);
        }catch(Exception e)
        {
        }
    }

    public void clearBitmapCache()
    {
        if (mCacheBitmap == null)
        {
            return;
        }
        if(mCacheBitmap.isEmpty()==false)
        	mCacheBitmap.clear();
    }

    /**
     * first and last are both inclusive positions in the feed list. Any exception, such as last
     * reaching past the end of the list or an element of the wrong type, is caught below and ends
     * the whole pass, while tasks already queued still run.
     */
    public void loadImage(int first, int last)
    {
    	try
    	{	
        int type = TYPE_VIDEO;
        if (mFeedList == null)
        	return;
        
    	if(mContext != null && mContext instanceof MainActivity)
    		((MainActivity)mContext).stopRecordLoaderWait();
    	
        for (int pos = first; pos <= last; pos++)
        {
        	GalleryListAdapter.GalleryFileInfo gFileInfo = (GalleryListAdapter.GalleryFileInfo) mFeedList.get(pos);
        	if( gFileInfo == null)
        		continue;
        	  
        	for( int j = 0; gFileInfo.fileList != null && j < gFileInfo.fileList.size(); j++)
        	{
        		DataContainer.RecordFileInfo rFileInfo = gFileInfo.fileList.get(j);
        		String filepath = rFileInfo.filePath;
        		
	            Log.i(TAG, "get thumbnail --- " + filepath);
	            
	            // An empty path skips just this file; the later files and rows in the range are
	            // still queued on this pass.
	            if (filepath == null || filepath.equals(""))
	            {
	                continue;
	            }
	            
	            // A row is created for each new path before any thumbnail exists, with 0.0f as the
	            // initial value, so every queued path already has a row.
	            if( !DataContainer.containsInDB(mDataContainer.openRecoredFileDB(), filepath))
	            {
	                DataContainer.RecordFileInfo fileInfo = new DataContainer.RecordFileInfo();
	                fileInfo.filePath = filepath;
	                
	                DataContainer.insertTNInfoToDB( mDataContainer.openRecoredFileDB(), fileInfo, 0.0f);
	            }
	
	            
	            // type is always TYPE_VIDEO here, so this is the only branch taken.
	            switch (type)
	            {
	            case TYPE_VIDEO:
	            {
	                // With one thread, queued tasks run one after another in queue order.
	                if (_exec == null)
	                {
	                    _exec = Executors.newFixedThreadPool(1);		//起一条线程处理缩略图
	                }
	                // Hashing a path gives the key shape used by mCacheBitmap; distinct paths can
	                // share a hash code.
	                int hashcode = filepath.hashCode();
	                // Skip files whose thumbnail is already stored
	                if(DataContainer.containsTNBlobInDB(mDataContainer.openRecoredFileDB(), filepath))
	                {
	                	Log.i(TAG,"found thumbnail in DB --- " + filepath);
	                	continue;
	                }
	                
	                Log.i(TAG, "use task to get thumbnail --- " + filepath);
	                
	                // A task carries only the path and its hash; decoding happens later on the
	                // pool thread, so a path queued again before its blob is stored gets a second
	                // task.
	                ThumbnailTask task = new ThumbnailTask(filepath, hashcode);
	                _exec.execute(task);
	            }
	                break;
	            };
        	}
        }
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * loadImage hands it to the executor as a plain Runnable, so run does the work and
     * doInBackground is left empty; AsyncTask is kept for publishProgress and onProgressUpdate.
     */
    public class ThumbnailTask extends AsyncTask<String, Void, Void> implements Runnable
    {
        private final String TAG = "ImageLoader";
        private final int SOCKET_TIMEOUT = 5000;
        private final int CONNECT_TIMEOUT = 5000;

        /**
         * Holds the decoded bitmap only between run storing it in the database and
         * onProgressUpdate recycling it.
         */
        private Bitmap mThumbBitmap = null;
        private String mInfoDuration = null;
        private int mPathHashCode = 0;
        private String mFilePath = null;

        public ThumbnailTask(String filePath, int pathHashCode)
        {
            mPathHashCode = pathHashCode;
            mFilePath = filePath;
        }

        @Override
        protected Void doInBackground(String... params)
        {
            return null;
        }

        /**
         * Reached after run has written the thumbnail to the database, so the bitmap is no longer
         * needed and is recycled before notifyDataSetChanged makes the adapter redraw its rows.
         */
        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
            Log.e(TAG, "bitmat-->" + mThumbBitmap + ", duration-->" + mInfoDuration);
            if (mThumbBitmap != null)
            {
                mThumbBitmap.recycle();
                mThumbBitmap = null;
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void run()
        {
            // Locking on the class rather than the instance keeps at most one task inside this
            // block across all ImageLoader instances and pools.
            synchronized (ThumbnailTask.class)
            {
                Log.i(TAG, Thread.currentThread().getName() + "--------->run--------------------------------->1");

                SQLiteDatabase sqldb = DataContainer.getInstance(mContext).openRecoredFileDB();

                if (mThumbBitmap == null)
                {
                    thumbnaiInfo tmpTnInfo = null;
                    try {
						// The task itself is passed along; if this throws, tmpTnInfo stays null
						// and both bitmap and duration stay null.
						tmpTnInfo = DataContainer.getTNPathToDecode(mContext,sqldb,mFilePath,this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					if(tmpTnInfo != null)
					{
						mThumbBitmap = tmpTnInfo.mBitmap;
						mInfoDuration = tmpTnInfo.mDuration;
					}
					
					// save thumbnail stream to DB
					boolean updated = false;
					try {
						// Runs even when decoding gave no bitmap, so a null bitmap and duration
						// are passed on; updated stays false if the call throws.
						updated = DataContainer.updateTNBlobToDB(sqldb,mFilePath,mInfoDuration,mThumbBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(false == updated)
						Log.e(TAG, "Update thumbnail to DB error");
                }

                Log.i(TAG, Thread.currentThread().getName() + "--------->run--------------------------------->2");
            }

            // Called after the lock is released and whether or not the database update succeeded,
            // so the adapter is refreshed once for every task that reaches this point.
            this.publishProgress();
        }
    }

    /**
     * Asks MainActivity for a thumbnail file and blocks until notified on thumbnailTask; it waits
     * only when the file exists and sendMsgOpenSourceForTN returns true. The answer is read from
     * mTS2ThumbnailMap, the file is decoded and deleted, and the result is never null, with a null
     * bitmap and duration when nothing was produced.
     */
    private thumbnaiInfo getThumbnailInfoBySDK(Context context, String filePath,ThumbnailTask thumbnailTask)
    {
        Bitmap bitmap = null;
        String duration = null;
        if(context != null && context instanceof MainActivity)
    		((MainActivity)context).mIsThumbnaiStarted = true;
           
        // wait() requires holding the task's monitor, and it releases that monitor while waiting
        // so the notifying side can lock the same task.
        synchronized (thumbnailTask) 
        {
        	
            if(context != null && context instanceof MainActivity)
            {
            	 boolean ret = false;
                 File tsFile = new File(filePath);
                 if( tsFile.exists())
                 {	
                	 if(((MainActivity)context).sendMsgOpenSourceForTN(filePath,thumbnailTask))
                		 ret = true;
                 }
            	
            	if(ret)
            	{
            		// wait until the thumbnail request has been answered
            		try {
            			thumbnailTask.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	
            	try{		// guards against exceptions around ts2tnMap
            		HashMap<String, DataContainer.RecordFileInfo> ts2tnMap = DataContainer.getInstance(context).mTS2ThumbnailMap;
            		if( ts2tnMap != null )
            		{	
            			DataContainer.RecordFileInfo rfInfo = ts2tnMap.get(filePath);
            			if( rfInfo != null && rfInfo.thumbnailPath != null )
            			{
            				File tnFile = new File(rfInfo.thumbnailPath);
            				if( tnFile.exists() )
            				{
	        	    			bitmap = BitmapFactory.decodeFile(rfInfo.thumbnailPath);
                        	
                        		duration = rfInfo.durTime;
                        		tnFile.delete();
            				}
                        }
            			// The entry is removed whenever one exists, even when its thumbnail file
            			// was missing, so a stale answer is not read by the next request for this
            			// path.
            			if( rfInfo != null)
            					ts2tnMap.remove(filePath);
            		}
            	}catch(Exception e){}
            	}
            	((MainActivity)context).mIsThumbnaiStarted = false;
            }
        }
        
     	thumbnaiInfo ret = new thumbnaiInfo();
     	ret.mBitmap = bitmap;
     	ret.mDuration = duration;

     	return ret;
    }
    
    /**
     * Reads straight from the media file: cover art for audio, or a frame chosen by getFrameAtTime
     * for video, with the duration as a millisecond count in string form. Any failure is printed
     * and leaves the remaining fields null, and the retriever is released in every case.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private thumbnaiInfo getThumbnailInfo(String filePath, boolean isAudio)
    {
        Bitmap bitmap = null;
        String duration = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(filePath);
            if (isAudio)
            {
                byte[] data = retriever.getEmbeddedPicture();
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else
            {
                bitmap = retriever.getFrameAtTime();
            }
            if(bitmap == null)
            	Log.e(TAG, "@@@@@@@@@@@@@@getThumbnail@@@@@@@@@@");
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 功能为获取媒体文件（音/视频）的时间
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            try
            {
                retriever.release();
            } catch (RuntimeException | IOException ex)
            {
                ex.printStackTrace();
            }
        }
        
        thumbnaiInfo ret = new thumbnaiInfo();
        ret.mBitmap = bitmap;
        ret.mDuration = duration;

        return ret;
    }


    /**
     * Scales the bitmap to a width of 100 pixels, keeping its aspect ratio, and recycles the source bitmap.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }
        Matrix matrix = new Matrix();
            // Example: a 400x300 bitmap gives scale 0.25 and a 100x75 result; a 50-pixel-wide
            // bitmap gives 2.0 and is enlarged to 100 wide.
            float scale = (float) 100.0 / bitmap.getWidth();
        matrix.postScale(scale, scale);
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled, so callers must not use it after this call.
        if (!bitmap.isRecycled())
        {
            bitmap.recycle();
        }

        return resizeBitmap;
    }
    
    /**
     * Returns null when no row or no blob exists for filepath, and reads only the first matching
     * row. A blob that fails to decode deletes every row for the path but still returns an info
     * with a null bitmap; a missing duration becomes an empty string.
     */
    private static thumbnaiInfo getThumbnailInfoFromDB( String filepath, SQLiteDatabase db) throws Exception
    {
    	Cursor tnCursor = null;
    	byte[] tnBlob = null;
        String duration = null;
    		
        tnCursor = db.rawQuery("select duration, tnblob from pctv_record_list where filepath=?", new String[] {filepath});
        if (tnCursor != null)
            {
                if( tnCursor.getCount() > 0 && tnCursor.getColumnCount() > 0 )
                  {
                    tnCursor.moveToFirst();
                    
                      int blobColumnId = tnCursor.getColumnIndexOrThrow("tnblob");
                    if( blobColumnId >= 0 )
                         tnBlob = tnCursor.getBlob(blobColumnId);
                    
                    int durationColumnId = tnCursor.getColumnIndexOrThrow("duration");
                    if( durationColumnId >= 0 )
                        duration = tnCursor.getString(durationColumnId);
            }
            
        	tnCursor.close();
            }
    
        if( tnBlob == null)
        	return null;

        Bitmap bitRet = BitmapFactory.decodeByteArray(tnBlob, 0, tnBlob.length);
        if( bitRet == null )
        {
            // something wrong, we should clear this one time
            db.delete("pctv_record_list", "filepath = ?", new String[] {filepath});
            Log.e(TAG,"something wrong, we should clear pctv_record_list one time");
        }
        
        thumbnaiInfo ret = new thumbnaiInfo();
        ret.mBitmap = bitRet;
        ret.mDuration = (duration == null) ? "" : duration;

        return ret;
    }
    
    /**
     * A null bitmap returns false without touching the database. PNG is lossless, so compress
     * ignores the quality of 80. Any error while compressing or inserting is printed and yields
     * false, so true means execSQL completed.
     */
    private static boolean insertThumbnailInfoToDB( SQLiteDatabase db, String filepath, String duration, Bitmap bitmap ) throws Exception
    {
        boolean ret = false;

        if (bitmap != null)
        {
            ByteArrayOutputStream os = null;
            try
            {
                os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);
                db.execSQL(
                        "insert into pctv_record_list(filepath, duration, tnblob) values(?,?,?)",
                        new Object[]
                        { filepath, duration, os.toByteArray() });
                ret = true;


            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                if (os != null)
                {
                    try
                    {
                        os.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Value holder returned by the thumbnail readers; its fields are package-private and start as
     * a null bitmap and empty strings.
     */
    public static class thumbnaiInfo
    {
        Bitmap mBitmap = null;
        String mDuration = "";
        String mPath = "";
    }
}
