/*
 * Opens the single file chinese_high_dict.db under Constant.WORDS_DIR_PATH and answers exact and
 * prefix lookups on its word table, mapping the zi and explain columns into DictWord. open must
 * run first: it stores the Context that the lookups use for their Toast and sets the static
 * DICT_ROOT_PATH. When opening throws, the file is deleted and the handle is not assigned, so
 * later lookups show the db_open_failed message and return null.
 */
package com.privetia.senior.query;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.privetia.senior.R;
import com.privetia.senior.common.Constant;

import java.io.File;
import java.util.ArrayList;

/**
 * 字词典数据库操作类
 */
public class DictWordDataHelper {

	/**
	 * Static, so all instances share it and each open call overwrites it.
	 */
	public static String DICT_ROOT_PATH = "";

	public static final String DICT_NAME = "chinese_high_dict.db";

	public static final String TABLE_NAME = "word";
	public static final String TABLE_DICT_ID = "_id";
	public static final String TABLE_DICT_ENGLISH = "zi";
	public static final String TABLE_DICT_CHINESE = "explain";

	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;

	/**
	 * 打开数据库
	 */
	public void open(Context mContext) throws SQLException {
		DICT_ROOT_PATH = Constant.WORDS_DIR_PATH;
		this.mContext = mContext;
		String dictPathString = DICT_ROOT_PATH + "/" + DICT_NAME;

		// Any exception here is swallowed after the file is deleted, so callers learn of the
		// failure only through later lookups.
		try {
			mSQLiteDatabase = SQLiteDatabase.openDatabase(dictPathString, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			File file = new File(dictPathString);
			if (file.exists()) {
				// 删除！
				file.delete();
			}
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * 查询指定的单词
	 */
	public DictWord queryDictWord(String key) {
		// This relies on open having set mContext, which the Toast reads.
		if (mSQLiteDatabase == null) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.db_open_failed),
					200).show();
			return null;
		}
		// Exact match on zi; a null key is concatenated to the text "null".
		String selection = "select * from word where zi=?";
		Cursor mCursor = mSQLiteDatabase.rawQuery(selection,
				new String[] { "" + key });
		if ((mCursor == null) || (mCursor.getCount() == 0)) {
			if (mCursor != null) mCursor.close();
			return null;
		}
		mCursor.moveToFirst();
		DictWord mDictWord = new DictWord();
		// Each matching row overwrites chinese, so only the last row's explain remains, and
		// english stays unset.
		do {
			mDictWord.setChinese(mCursor.getString(mCursor
					.getColumnIndex(TABLE_DICT_CHINESE)));

		} while (mCursor.moveToNext());

		if (mCursor != null) {
			// 关闭结果集对象
			mCursor.close();
		}
		return mDictWord;
	}

	/**
	 * 查询近似的单词 前缀、全字母匹配
	 */
	public ArrayList<DictWord> queryWordSimilar(String key) {
		if (mSQLiteDatabase == null) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.db_open_failed),
					200).show();
			return null;
		}
		if (key == null || key.length() < 1) {
			return null;
		}
		// Case-insensitive prefix match: the column and the key are both lower-cased, so the key
		// "Ab" searches "ab%" and matches both "abandon" and "ABC".
		String selection = "select * from word where lower(zi)" + " like"
				+ " ?";
		Cursor mCursor = mSQLiteDatabase.rawQuery(selection,
				new String[] { key.toLowerCase() + "%" });
		if ((mCursor == null) || (mCursor.getCount() == 0)) {
			if (mCursor != null) mCursor.close();
			return null;
		} else {
			ArrayList<DictWord> mList = new ArrayList<DictWord>();
			DictWord mDictWord;
			if (mCursor.moveToFirst()) {
				do {
					mDictWord = new DictWord();
					mDictWord
							.setEnglish(mCursor.getString(mCursor
									.getColumnIndex(TABLE_DICT_ENGLISH)));
					mDictWord.setChinese(mCursor.getString(mCursor
							.getColumnIndex(TABLE_DICT_CHINESE)));
					mList.add(mDictWord);
				} while (mCursor.moveToNext());
			}
			// 关闭结果集对象
			mCursor.close();
			return mList;
		}
	}
}
