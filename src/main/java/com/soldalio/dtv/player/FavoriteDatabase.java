/*
 * Keeps a one-column SQLite table of URL strings through one shared helper instance that is
 * created on first use. add inserts a row, remove deletes every matching row, isFavorite checks
 * for at least one match, and reset empties the table by dropping and re-creating it. Each public
 * call opens a writable database, runs its statement and closes it before returning, so no
 * connection is held between calls.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavoriteDatabase extends SQLiteOpenHelper {
    private static final String TAG = "Favorite Datebase";
    private static final String NAME = "favorite.db";
    private static final String TABLE_NAME = "favorite_list";
    private static FavoriteDatabase mInstance = null;
    private static final String FIELD_NAME_URL = "url";
    private static final int VERSION = 1;
    /**
     * SQLite does not enforce the varchar length, so URLs longer than 40 characters are stored
     * whole.
     */
    private static final String CREATE_FAVORITE_LIST = ("create table "
            + TABLE_NAME + " ("
            + FIELD_NAME_URL+ " varchar(40)" + ")");
    private static final String DROP_FAVORITE_LIST = ("drop table " + TABLE_NAME);
    
    /**
     * Returns false for a null or empty key without touching the database. There is no duplicate
     * check, so adding one URL twice stores two rows, and a single remove deletes both.
     */
    public boolean add(String strKey){
    	if(strKey == null || strKey.isEmpty()){
    		return false;
    	}
    	
    	SQLiteDatabase db = getWritableDatabase();
        if(db != null){
            String sql_str = "insert into " + TABLE_NAME + " (" +
            		FIELD_NAME_URL + ") values (?)";
            // The key is bound as an argument, so quotes in a URL cannot break the statement.
            db.execSQL(sql_str,
            		new Object[] {
            	        strKey
                });
            db.close();
            return true;
        }
        return false;
    }
    
    /**
     * Counts rows by fetching every row into a cursor and reading its size.
     */
    private void printCount(){
    	SQLiteDatabase db = getWritableDatabase();
        Cursor cs;
        
        if(db != null){
            String command = "select * from " + TABLE_NAME;
            cs = db.rawQuery(command, null);
            if(cs != null){
                int count = cs.getCount();
                Log.i(TAG, "Total " + count + " favorite channels.");
                cs.close();
            }
            db.close();
        }
    }
    
    public boolean reset(){
    	SQLiteDatabase db = getWritableDatabase();
        if(db != null){
        	// The drop must come first, because creating a table that already exists fails.
        	db.execSQL(DROP_FAVORITE_LIST);
        	db.execSQL(CREATE_FAVORITE_LIST);
            db.close();
            return true;
        }
        return false;
    }
    
    /**
     * Returns true whenever the database opens, even if no row matched, because the count that
     * delete returns is ignored.
     */
    public boolean remove(String strKey){
    	if(strKey == null || strKey.isEmpty()){
    		return false;
    	}
    	
    	SQLiteDatabase db = getWritableDatabase();
        if(db != null){
            String command;
            command = FIELD_NAME_URL + " = ?";
            db.delete(TABLE_NAME, command, new String[]{strKey});
            db.close();
            return true;
        }
        return false;
    }
    
    /**
     * An empty string matches nothing, because add never stores one.
     */
    public boolean isFavorite(String strURL){
    	boolean bHasFavorited = false;
    	
    	SQLiteDatabase db = getWritableDatabase();
    	Cursor cs;
    	if(db == null){
            Log.i(TAG, "Open database failed!!!!");
            return false;
        }
    	
    	String command = "select * from " + TABLE_NAME + " where " + 
    			FIELD_NAME_URL + " = ?";
        cs = db.rawQuery(command, new String[]{strURL});
        if(cs != null){
        	int nCount = cs.getCount();
        	if(nCount > 0){
        		bHasFavorited = true;
        	}
        	cs.close();
        }
        db.close();
        
        return bHasFavorited;
    }
      
    private FavoriteDatabase(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        
    }
    
    private FavoriteDatabase(Context context) {
        super(context, NAME, null, VERSION);
        
    }
    
    /**
     * Only the context from the first call is kept; later contexts are ignored.
     */
    public static FavoriteDatabase getInstance(Context context) {
        if (mInstance == null)
            mInstance = new FavoriteDatabase(context);
        
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(CREATE_FAVORITE_LIST);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade() " + oldVersion + " ==> " + newVersion);
        db.execSQL(DROP_FAVORITE_LIST);
        db.execSQL(CREATE_FAVORITE_LIST);      
    }
    
}
