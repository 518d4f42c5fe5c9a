/*
 * Records which term and unit pairs have been downloaded, in a table of the download database.
 * openDownload must run first: it fills the storage paths when they are unset, calls
 * DataBaseFactory.initDownloaded and opens the file read-write. Any failure leaves the handle
 * null, and then every query answers false and every insert does nothing. insertDownloadData
 * checks wordHaveInDownload first, so each pair is stored at most once; close releases the handle.
 */
package com.privetia.senior.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The units downloaded before, kept in downloaded.db, so a re-download is not charged again.
 */
public class DataDownloadHelper {
    private SQLiteDatabase mSQLiteDatabase;

    public void openDownload(Context context) {
        try {
            if (Constant.DB_DIR_PATH == null) {
                CommonUtil.setAllPath(context);
            }
            DataBaseFactory.initDownloaded(context);
            // The path is the database directory plus the download database name;
            // NO_LOCALIZED_COLLATORS skips the locale collation setup.
            mSQLiteDatabase = SQLiteDatabase.openDatabase(Constant.DB_DIR_PATH + "/" + Constant.DB_DB_NAME_DOWNLOAD,
                    null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            mSQLiteDatabase = null;
        }
    }

    public boolean wordHaveInDownload(int term, int unit) {
        if (mSQLiteDatabase == null) {
            return false;
        }
        Cursor cursor = mSQLiteDatabase.query(Constant.DB_TABLE_DOWNLOAD, new String[]{"term"},
                "term=? and unit=?", new String[]{"" + term, "" + unit}, null, null, null);
        boolean have = cursor.getCount() > 0;
        cursor.close();
        return have;
    }

    public void insertDownloadData(int term, int unit) {
        if (mSQLiteDatabase == null || wordHaveInDownload(term, unit)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("term", term);
        cv.put("unit", unit);
        mSQLiteDatabase.insert(Constant.DB_TABLE_DOWNLOAD, null, cv);
    }

    public void close() {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.close();
        }
    }
}
