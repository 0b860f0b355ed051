/*
 * Stores drawing track data per work id in a local SQLite table, with a sync flag of 0 or 1. All
 * data methods use the shared instance from getInstance. Each call gets a database handle, does
 * its work and closes the database again. addTrack acts as an upsert: it looks for an existing row
 * with the work id and either updates it or inserts a new one. getNotSyncTrack collects every row
 * still flagged 0. The data methods are synchronized on the instance, so calls through the shared
 * instance run one at a time.
 */
package com.pribelio.ebag.teacher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pribelio.ebag.teacher.draw.WorkTrackTable;

import java.util.ArrayList;

public class WorkTrackDb extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance. Every data method reads this field rather than this, so
     * getInstance must have run before any of them is called.
     */
    private static WorkTrackDb mWorkTrackDb;
    private static final String TRACK_TABLE = "WORK_TRACK";
    private static final String WORK_ID = "WORK_ID";
    private static final String TRACK_DATA = "TRACK_DATA";
    private static final String TIME_STAMP = "TIME_STAMP";
    private static final String IS_SYNC = "IS_SYNC";
    private static final String UPDATE_DATE = "UPDATE_DATE";

    /**
     * Synchronized on the class so two threads cannot each build their own instance.
     */
    public static synchronized WorkTrackDb getInstance(Context context) {
        if (mWorkTrackDb == null) {
            mWorkTrackDb = new WorkTrackDb(context);
        }
        return mWorkTrackDb;
    }

    /**
     * 构造函数
     */
    public WorkTrackDb(Context context) {
        // Database ebag_work.db at version 1. onCreate runs only when the file does not exist yet.
        super(context, "ebag_work.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // WORK_ID has no primary key or unique constraint. Keeping one row per work id relies
        // entirely on the existence check in addTrack.
        String sql_track = "CREATE TABLE " + TRACK_TABLE + "(" + WORK_ID + " text," + TRACK_DATA + " text," + TIME_STAMP
                + " text," + IS_SYNC + " integer," + UPDATE_DATE + " text" + ")";
        db.execSQL(sql_track);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 添加轨迹
     */
    public synchronized void addTrack(WorkTrackTable workTrackTable) {
        SQLiteDatabase mWritableDb = mWorkTrackDb.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Only existence matters here, so the query fetches just the WORK_ID column.
            cursor = mWritableDb.query(TRACK_TABLE, new String[]{WORK_ID}, WORK_ID + "=? ", new String[]{workTrackTable.work_id}, null, null, null);
            if (cursor.moveToNext()) {
                // On a match, updateTrack rewrites TRACK_DATA, UPDATE_DATE and IS_SYNC, while
                // TIME_STAMP keeps its inserted value. updateTrack closes the database itself, so
                // the closeDB below finds it already closed and only closes the cursor.
                updateTrack(workTrackTable);
            } else {
                ContentValues values = new ContentValues();
                values.put(WORK_ID, workTrackTable.work_id);
                values.put(TRACK_DATA, workTrackTable.track_data);
                values.put(TIME_STAMP, workTrackTable.time_stamp);
                values.put(IS_SYNC, workTrackTable.is_sync);
                values.put(UPDATE_DATE, workTrackTable.update_date);
                mWritableDb.insert(TRACK_TABLE, null, values);
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so the caller returns normally either
            // way.
            e.printStackTrace();
        } finally {
            closeDB(mWritableDb, cursor);
        }
    }

    /**
     * 更新轨迹
     */
    public synchronized void updateTrack(WorkTrackTable workTrackTable) {
        SQLiteDatabase mWritableDb = mWorkTrackDb.getWritableDatabase();
        try {
            Object[] arg = { workTrackTable.track_data, workTrackTable.update_date, workTrackTable.is_sync, workTrackTable.work_id };
            // The bound values must follow placeholder order: track data, update date, sync flag,
            // then work id. Every row with that id is changed.
            mWritableDb.execSQL("update " + TRACK_TABLE + " set " + TRACK_DATA + "=?, " + UPDATE_DATE + "=?, " + IS_SYNC + "=? where "
                    + WORK_ID + "=? ", arg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(mWritableDb, null);
        }
    }

    /**
     * 删除轨迹
     */
    public synchronized void deleteTrack(WorkTrackTable workTrackTable) {
        // Deletes every row carrying the given work id; no matching row means nothing changes.
        String sql = "delete from " + TRACK_TABLE + " where " + WORK_ID + "=? ";
        Object[] arg = { workTrackTable.work_id };
        SQLiteDatabase mWritableDb = mWorkTrackDb.getWritableDatabase();
        try {
            mWritableDb.execSQL(sql, arg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(mWritableDb, null);
        }
    }

    /**
     * 根据id获取轨迹
     */
    public synchronized WorkTrackTable getTrackById(WorkTrackTable workTrackTable) {
        SQLiteDatabase mReadableDb = mWorkTrackDb.getReadableDatabase();
        WorkTrackTable qwt = null;
        Cursor cursor = null;
        try {
            // A null column list fetches all five columns, which the loop reads by name.
            cursor = mReadableDb.query(TRACK_TABLE, null, WORK_ID + "=? ", new String[] { workTrackTable.work_id }, null, null,
                    null);
            // The break means only the first matching row is read. The method returns null when no
            // row matches or the query fails.
            while (cursor.moveToNext()) {
                String work_id = cursor.getString(cursor.getColumnIndex(WORK_ID));
                int is_sync = cursor.getInt(cursor.getColumnIndex(IS_SYNC));
                String time_stamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
                String track_data = cursor.getString(cursor.getColumnIndex(TRACK_DATA));
                String update_date = cursor.getString(cursor.getColumnIndex(UPDATE_DATE));
                qwt = new WorkTrackTable();
                qwt.work_id = work_id;
                qwt.track_data = track_data;
                qwt.time_stamp = time_stamp;
                qwt.is_sync = is_sync;
                qwt.update_date = update_date;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(mReadableDb, cursor);
        }
        return qwt;
    }

    /**
     * 查找未同步的轨迹
     */
    public synchronized ArrayList<WorkTrackTable> getNotSyncTrack() {
        ArrayList<WorkTrackTable> list = new ArrayList<WorkTrackTable>();
        SQLiteDatabase mReadableDb = mWorkTrackDb.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The argument is bound as the string "0". Because IS_SYNC has integer affinity,
            // SQLite converts it and matches rows storing 0.
            cursor = mReadableDb.query(TRACK_TABLE, null, IS_SYNC + "=?", new String[] { String.valueOf(0) }, null, null, null);
            while (cursor.moveToNext()) {
                String work_id = cursor.getString(cursor.getColumnIndex(WORK_ID));
                int is_sync = cursor.getInt(cursor.getColumnIndex(IS_SYNC));
                String time_stamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
                String track_data = cursor.getString(cursor.getColumnIndex(TRACK_DATA));
                String update_date = cursor.getString(cursor.getColumnIndex(UPDATE_DATE));
                WorkTrackTable track = new WorkTrackTable();
                track.work_id = work_id;
                track.track_data = track_data;
                track.time_stamp = time_stamp;
                track.is_sync = is_sync;
                track.update_date = update_date;
                list.add(track);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(mReadableDb, cursor);
        }
        // Returns an empty list when nothing is unsynced or the query fails.
        return list;
    }

    /**
     * 关闭数据连接
     */
    private void closeDB(SQLiteDatabase db, Cursor cursor) {
        // Either argument may be null. The cursor is closed before the database.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
