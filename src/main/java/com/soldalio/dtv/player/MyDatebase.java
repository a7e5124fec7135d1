/*
 * SQLite helper for mydb.db, which holds a single channel_list table with name, id, const info, hz
 * and lcn columns, created on first open.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatebase extends SQLiteOpenHelper
{
    private final static String NAME = "mydb.db";
    private final static int VERSION = 3;
    private final static String TAG = "MyDatebase";
    private final static String CHANNEL_LIST = "create table channel_list (channel_name  varchar(40),id integer ,channel_const_info varchar(40),channel_hz varchar(40), channel_lcn varchar(20))";
    private final static String DROP_CH_LIST = "drop table channel_list";

    /**
     * Lets the caller choose the file name and version; the other constructor fixes them to
     * mydb.db and VERSION.
     */
    public MyDatebase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        Log.i(TAG, "MyDatebase(Context, String, CursorFactory)");
    }

    public MyDatebase( Context context )
    {
        super( context, NAME, null, VERSION );
        Log.i( TAG, "MyDatebase(Context), version: " + VERSION );
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CHANNEL_LIST);
        Log.i(TAG, "onCreate()");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i(TAG, "onUpgrade() " + oldVersion + " ==> " + newVersion);
        Log.i(TAG, "add new column (lcn), drop old table");
        // Nothing is migrated: the old table and all its rows are dropped before the current
        // schema is created.
        db.execSQL(DROP_CH_LIST);
        db.execSQL(CHANNEL_LIST);
    }
}
