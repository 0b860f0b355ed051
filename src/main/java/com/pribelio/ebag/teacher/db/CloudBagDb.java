/*
 * Stores pen-track data per book page in a single TRACK table in ebag.db, with one row per BOOK_ID
 * and BOOK_PAGE pair. The schema has no unique key, so that pairing rests on addTrack checking for
 * an existing row before inserting. Callers go through getInstance, and every synchronized method
 * works on that shared instance: it opens a database handle, runs one query or statement, then
 * closes the cursor and the database in closeDB. Exceptions are printed and swallowed, so a
 * failure shows up as null, an empty list or no change.
 */
package com.pribelio.ebag.teacher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pribelio.ebag.teacher.draw.TrackTable;

import java.util.ArrayList;

/**
 * 数据库辅助类
 */
public class CloudBagDb extends SQLiteOpenHelper{

    /**
     * Lazily created singleton whose database every method uses.
     */
    private static CloudBagDb cloudBagDb;

    private static final String TRACK_TABLE = "TRACK"; //表

    private static final String BOOK_ID = "BOOK_ID"; //书本ID
    private static final String BOOK_PAGE = "BOOK_PAGE"; //页码
    private static final String TRACK_DATA = "TRACK_DATA"; //笔迹
    private static final String TIME_STAMP = "TIME_STAMP"; //时间戳
    private static final String IS_SYNC = "IS_SYNC"; //是否同步
    private static final String UPDATE_DATE = "UPDATE_DATE"; //更新时间

    /**
     * Being static and synchronized, this locks on the class so two threads cannot both create a
     * helper; only the first caller's context is kept.
     */
    public synchronized static CloudBagDb getInstance(Context context){
        if(cloudBagDb == null){
            cloudBagDb = new CloudBagDb(context);
        }
        return cloudBagDb;
    }

    // 数据库基本信息
    public CloudBagDb(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version would leave an existing table
        // unchanged.
        super(context, "ebag.db", null, 1);
    }

    //创建数据库
    @Override
    public void onCreate(SQLiteDatabase db) {
        //track表
        String create_track = "CREATE TABLE " + TRACK_TABLE + "(" + BOOK_ID + " text," + BOOK_PAGE + " integer," + TRACK_DATA + " text,"
                + TIME_STAMP + " text," + IS_SYNC + " integer," + UPDATE_DATE + " text)";
        // BOOK_PAGE and IS_SYNC are integer columns and the rest are text; there is no primary
        // key.
        db.execSQL(create_track);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 插入笔迹数据，已存在则更新
     */
    public synchronized void addTrack(TrackTable tt){
        SQLiteDatabase mWritableDb = cloudBagDb.getWritableDatabase();
        Cursor c = null;
        try{
            // Only the key columns are fetched because the query only tests whether a row exists.
            String[] column = new String[]{BOOK_ID, BOOK_PAGE};
            // Selection arguments are strings, so the page is converted; book "b1", page 5 gives
            // BOOK_ID='b1' and BOOK_PAGE='5'.
            String[] where_arg = new String[]{tt.book_id, String.valueOf(tt.book_page)};
            String where_sql = BOOK_ID + "=? and " + BOOK_PAGE + "=?";
            c = mWritableDb.query(TRACK_TABLE, column, where_sql, where_arg, null, null, null);
            // An existing row goes through updateTrack, which opens and closes its own handle and
            // leaves TIME_STAMP as it was first inserted.
            if(c.moveToNext()){
                updateTrack(tt);
            }else{
                ContentValues values = new ContentValues();
                values.put(BOOK_ID, tt.book_id);
                values.put(BOOK_PAGE, tt.book_page);
                values.put(TRACK_DATA, tt.track_data);
                values.put(TIME_STAMP, tt.time_stamp);
                values.put(IS_SYNC, tt.is_sync);
                values.put(UPDATE_DATE, tt.update_date);
                mWritableDb.insert(TRACK_TABLE, null, values);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDB(mWritableDb, c);
        }

    }

    /**
     * 根据book_id和页码 更新笔迹数据
     */
    public synchronized void updateTrack(TrackTable tt){
        SQLiteDatabase mWritableDb = cloudBagDb.getWritableDatabase();
        try{
            // The value order matches the placeholders: the three set columns first, then the two
            // key columns of the where clause.
            Object[] value = new Object[]{tt.track_data, tt.update_date, tt.is_sync, tt.book_id, tt.book_page};
            String sql = "update " + TRACK_TABLE + " set " + TRACK_DATA + "=?, " + UPDATE_DATE + "=?, " + IS_SYNC + "=? where " + BOOK_ID + "=? and " + BOOK_PAGE + "=?";
            // If no row matches, nothing changes and no row is inserted.
            mWritableDb.execSQL(sql, value);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDB(mWritableDb, null);
        }

    }

    /**
     * 删除笔迹
     */
    public synchronized void deleteTrack(TrackTable tt){
        Object[] value = new Object[]{tt.book_id,String.valueOf(tt.book_page)};
        SQLiteDatabase mWritableDb = cloudBagDb.getWritableDatabase();
        try{
            // Removes every row with this book and page, however many there are.
            String sql = "delete from " + TRACK_TABLE + " where " + BOOK_ID + "=? and " + BOOK_PAGE + "=?";
            mWritableDb.execSQL(sql, value);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDB(mWritableDb, null);
        }
    }

    /**
     * 根据book_id和页码获取笔迹数据
     */
    public synchronized TrackTable getTrackById(TrackTable tt){
        String book_id;
        int book_page, is_sync;
        String time_stamp, track_data, update_date;

        TrackTable track = null;
        SQLiteDatabase mReadableDb = cloudBagDb.getReadableDatabase();
        Cursor c = null;
        try{
            String[] where_arg = new String[]{tt.book_id, String.valueOf(tt.book_page)};
            String where_sql = BOOK_ID + "=? and " + BOOK_PAGE + "=?";
            // A null column array returns all six columns.
            c = mReadableDb.query(TRACK_TABLE, null, where_sql, where_arg, null, null, null);
            // Only the first matching row is read.
            if(c.moveToNext()){
                book_id = c.getString(c.getColumnIndex(BOOK_ID));
                book_page = c.getInt(c.getColumnIndex(BOOK_PAGE));
                is_sync = c.getInt(c.getColumnIndex(IS_SYNC));
                time_stamp = c.getString(c.getColumnIndex(TIME_STAMP));
                track_data = c.getString(c.getColumnIndex(TRACK_DATA));
                update_date = c.getString(c.getColumnIndex(UPDATE_DATE));

                track = new TrackTable();
                track.book_id = book_id;
                track.book_page = book_page;
                track.track_data = track_data;
                track.time_stamp = time_stamp;
                track.is_sync = is_sync;
                track.update_date = update_date;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDB(mReadableDb, c);
        }
        // Null when no row matches or the query failed.
        return track;
    }

    /**
     * 获取未同步的笔迹
     */
    public synchronized ArrayList<TrackTable> getNotSyncTrack(){
        String book_id;
        int book_page, is_sync;
        String time_stamp, track_data, update_date;

        ArrayList<TrackTable> tlist = new ArrayList<>();
        SQLiteDatabase mReadableDb = cloudBagDb.getReadableDatabase();
        Cursor c = null;
        try{
            // Only rows with IS_SYNC equal to 0 count as not synced; any other value is left out.
            String[] where_arg = new String[]{String.valueOf(0)};
            String where_sql = IS_SYNC + "=?";
            c = mReadableDb.query(TRACK_TABLE, null, where_sql, where_arg, null, null, null);
            while(c.moveToNext()){
                book_id = c.getString(c.getColumnIndex(BOOK_ID));
                book_page = c.getInt(c.getColumnIndex(BOOK_PAGE));
                is_sync = c.getInt(c.getColumnIndex(IS_SYNC));
                time_stamp = c.getString(c.getColumnIndex(TIME_STAMP));
                track_data = c.getString(c.getColumnIndex(TRACK_DATA));
                update_date = c.getString(c.getColumnIndex(UPDATE_DATE));

                TrackTable tt = new TrackTable();
                tt.book_id = book_id;
                tt.book_page = book_page;
                tt.track_data = track_data;
                tt.time_stamp = time_stamp;
                tt.is_sync = is_sync;
                tt.update_date = update_date;

                tlist.add(tt);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDB(mReadableDb, c);
        }
        // Empty when nothing matches or an error occurs before any row is read; rows gathered
        // before a failure are still returned.
        return tlist;
    }

    /**
     * The cursor is closed before its database. Because the database is closed after each call,
     * the next call to getWritableDatabase or getReadableDatabase opens it again.
     */
    private void closeDB(SQLiteDatabase db, Cursor c){
        if(c != null && !c.isClosed()){
            c.close();
        }
        if(db != null && db.isOpen()) {
            db.close();
        }
    }
}
