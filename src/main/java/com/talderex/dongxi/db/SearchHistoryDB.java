/*
 * Keeps a history of search keywords in one SQLite table, reached through a single shared instance
 * that owns one SQLiteOpenHelper; the helper creates the table the first time the database is
 * opened. insertKeyword stamps a keyword with the current time and passes it to insert, which uses
 * replace, so a keyword that is already stored is overwritten instead of duplicated. query and
 * delete pass their arguments straight to SQLiteDatabase, and isEmpty counts the stored rows.
 */
package com.talderex.dongxi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SearchHistoryDB{
    public interface Columns extends BaseColumns {
        /**
         * This String defines search keyword
         * <P>Type: TEXT</P>
         */
        public static final String KEYWORD = "keyword";

        /**
         * This Long defines add search keyword timestamp
         * <P>Type: INTEGER</P>
         */
        public static final String TIMESTAMP = "timestamp";
    }
    
    private static final String TABLE_NAME = "history";
    private static final String DATABASE_NAME = "search_history.db";
    private static final int DATABASE_VERSION = 1;
    
    private static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // KEYWORD is UNIQUE NOT NULL, which lets replace in insert collapse repeats of one
            // keyword into a single row carrying the latest timestamp.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + Columns._ID + " INTEGER PRIMARY KEY,"
                + Columns.KEYWORD + " TEXT UNIQUE NOT NULL,"
                + Columns.TIMESTAMP + " INTEGER"
                + ");");
            db.execSQL("PRAGMA case_sensitive_like = true;");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // drop and recreate the table
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            // Any version change wipes the whole history, because the table is dropped before it
            // is recreated.
            onCreate(db);
        }
    }
    
    private OpenHelper mHelper;
    
    /**
     * Created by the first call to get and kept for the rest of the process.
     */
    private static SearchHistoryDB sDb;
    
    /**
     * Returns the shared instance and builds it only on the first call; the context passed to
     * later calls is not used.
     */
    public static SearchHistoryDB get(Context context) {
        if (null == sDb) {
            sDb = new SearchHistoryDB(context);
        }
        return sDb;
    }
    
    private SearchHistoryDB(Context context) {
        // The application context is kept so the helper never holds on to a caller's activity.
        mHelper = new OpenHelper(context.getApplicationContext());
    }
    
    public Cursor query(String[] projection, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();   
        return db.query(TABLE_NAME, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }
    
    public long insert(ContentValues cv) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // On a KEYWORD conflict, replace deletes the old row and inserts the new one, so the row
        // gets a new _ID; it returns the new row id, or -1 on error.
        return db.replace(TABLE_NAME, Columns.KEYWORD, cv);
    }
    
    public long insertKeyword(String keyword) {
        // Example: searching "tea" twice leaves one row for "tea", timestamped with the second
        // search.
        ContentValues cv = new ContentValues(2);
        cv.put(Columns.KEYWORD, keyword);
        cv.put(Columns.TIMESTAMP, System.currentTimeMillis());
        return insert(cv);
    }
    
    public int delete(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db.delete(TABLE_NAME, selection, selectionArgs);
    }
    
    public int deleteById(long id) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Because id is a long, the concatenated clause can only be a numeric comparison such as
        // "_id=42".
        return db.delete(TABLE_NAME, Columns._ID + "=" + id, null);
    }
    
    public boolean isEmpty(){
        SQLiteDatabase db = mHelper.getReadableDatabase();
        boolean empty = true;
        String selection = null;
        // Reads only the keyword column of every row just to get the count; a null cursor counts
        // as empty.
        Cursor cursor = db.query(TABLE_NAME,
                new String[] {Columns.KEYWORD}, selection, null, null, null, null);
        if (cursor != null) {
            empty = (cursor.getCount() == 0);
            cursor.close();
        }
        return empty;
    }
}
