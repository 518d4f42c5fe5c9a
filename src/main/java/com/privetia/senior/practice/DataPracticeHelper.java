/*
 * Reads and updates multiple-choice practice questions stored in a SQLite file under
 * Constant.WORDS_DIR_PATH. Call open first and close last; the query methods use the handle that
 * open sets, except queryAllOldError, which reads from a database the caller passes in. Every read
 * goes through queryPractice, which URL-decodes each stored text as UTF-8, lowers each character
 * code by one, and strips option labels before filling a Practice. updatePracticeToError writes
 * only the error column of one row.
 */
package com.privetia.senior.practice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.privetia.senior.R;
import com.privetia.senior.common.Constant;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class DataPracticeHelper {
    private Context mContext = null;
    /**
     * Null until open succeeds; it stays null when opening fails, which is why close checks it.
     */
    private SQLiteDatabase mSQLiteDatabase = null;

    public void open(Context context) throws SQLException {
        File dataBaseFileForCheck = new File(Constant.WORDS_DIR_PATH + "/" + Constant.DB_DB_PRACTICE);
        mContext = context;
        try {
            // Without the create flag, a missing file fails here and goes to the catch, just like
            // a damaged one.
            mSQLiteDatabase = SQLiteDatabase.openDatabase(Constant.WORDS_DIR_PATH + "/" + Constant.DB_DB_PRACTICE, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            // Remove a damaged database file so it can be recreated
            if (dataBaseFileForCheck.exists()) {
                dataBaseFileForCheck.delete();
            }
            // The exception is not rethrown, so open returns normally even when the database did
            // not open.
            Toast.makeText(context, context.getResources().getString(R.string.db_open_failed), Toast.LENGTH_LONG).show();
        }
    }

    public void checkOldFile() {

    }

    public void close() {
        if (null != mSQLiteDatabase) {
            mSQLiteDatabase.close();
        }
    }

    public ArrayList<Practice> queryPracticeUnit(int term, int unit) {
        // Both filters are integer columns; for example, term 1 and unit 3 give "term=1 and
        // unit=3".
        String selection = "term=" + term + " and unit=" + unit;
        return queryPractice(mSQLiteDatabase, selection);
    }

    public ArrayList<Practice> queryPracticeError(int term, int error) {
        String selection = "term=" + term + " and error=" + error;
        return queryPractice(mSQLiteDatabase, selection);
    }

    /**
     * Matches rows with error=1 in every term and unit, read from the given db rather than the one
     * opened by open.
     */
    public ArrayList<Practice> queryAllOldError(SQLiteDatabase db) {
        String selection = "error=1";
        return queryPractice(db, selection);
    }

    public ArrayList<Practice> queryPractice(SQLiteDatabase db, String selection) {
        final String MY_TABLE_NAME = "practice";
        final String[] MY_COLUMNS = new String[]{"_id", "term", "unit", "question", "option1", "option2", "option3", "option4", "answer", "explain", "error"};
        ArrayList<Practice> resultList = new ArrayList<>();

        // The first argument makes the query DISTINCT; with no ordering, rows come in whatever
        // order SQLite returns.
        Cursor cursor = db.query(true, MY_TABLE_NAME, MY_COLUMNS, selection, null, null, null, null, null);
        // An empty result skips the loop and returns an empty list, not null.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                Practice model = new Practice();
                model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                model.setTermIndex(cursor.getInt(cursor.getColumnIndex("term")));
                model.setUnitIndex(cursor.getInt(cursor.getColumnIndex("unit")));
                model.setQuestion(removeAndDecode(cursor.getString(cursor.getColumnIndex("question"))));
                // Options are decoded and then have their letter label removed by getOption.
                model.setOption1(getOption(cursor.getString(cursor.getColumnIndex("option1")), "A"));
                model.setOption2(getOption(cursor.getString(cursor.getColumnIndex("option2")), "B"));
                model.setOption3(getOption(cursor.getString(cursor.getColumnIndex("option3")), "C"));
                model.setOption4(getOption(cursor.getString(cursor.getColumnIndex("option4")), "D"));
                model.setAnswerIndex(cursor.getInt(cursor.getColumnIndex("answer")));
                model.setExplain(removeAndDecode(cursor.getString(cursor.getColumnIndex("explain"))));
                model.setError(cursor.getInt(cursor.getColumnIndex("error")));
                resultList.add(model);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return resultList;
    }

    // Strips a leading option label such as "A." / "A．" / "A、" / "A"
    private String getOption(String input, String key) {
        input = removeAndDecode(input);
        String result = input;
        int firstIndex = input.indexOf(key + ".");
        if (firstIndex == -1) {
            firstIndex = input.indexOf(key + "．");
        }
        if (firstIndex == -1) {
            firstIndex = input.indexOf(key + "、");
        }
        // A label counts only at index 0 or 1. For example, "A.apple" with key "A" finds "A." at 0
        // and keeps "apple", while "1) A.x" stays unchanged.
        if (firstIndex != -1 && firstIndex < 2) {
            result = result.substring(firstIndex + 2);
        } else {
            // A bare letter drops one character, so "A apple" becomes " apple" with the leading
            // space kept.
            firstIndex = input.indexOf(key);
            if (firstIndex != -1 && firstIndex < 2) {
                result = result.substring(firstIndex + 1);
            }
        }
        return result;
    }

    /** 移动到错题集或者恢复
     * @param practice 指定要移动的题目
     * @param error 要修改为error的状态是否位错点，1表示普通错题，2表示移动到回收站
     * @return 是否更新成功 */
    public boolean updatePracticeToError(Practice practice, int error) {
        ContentValues cv = new ContentValues();
        cv.put("error", error);
        // Selects the single row with this _id; returns true when at least one row changed.
        return (mSQLiteDatabase.update("practice", cv, "_id=" + practice.getId(), null)) > 0;
    }

    /**
     * Returns a new string in which each character's code is one lower than in the input.
     */
    public static String removeSecret(String ciphertext) {
        StringBuffer sb = new StringBuffer();
        char[] chars = ciphertext.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            sb.append("" + (char)(chars[i]-1));
        }
        return sb.toString();
    }

    public static String removeAndDecode(String ciphertext) {
        try {
            // Decoding runs before the shift, so the shift applies to decoded characters; "+" also
            // becomes a space here.
            ciphertext = URLDecoder.decode(ciphertext, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return removeSecret(ciphertext);
    }

}
