/*
 * Wraps four SQLite files kept under Constant.WORDS_DIR_PATH (guwen, zi, ci and query history),
 * each behind its own open and close method, and runs lookups against them. Each open method
 * builds the file path, asks DataBaseFactoryQuery to create the file when it is absent, then opens
 * it read-write into a field that the matching query methods read. A database must be opened
 * before it is queried: the try-wrapped methods turn an unopened handle into null, -1 or false,
 * while the quick-list and detail lookups check the field for null first. Lookups map cursor rows
 * into beans and return null, not an empty list, when nothing matches.
 */
package com.privetia.senior.query;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.privetia.senior.common.Constant;

import java.io.File;
import java.util.ArrayList;

/**
 * 字典查询及查询历史的数据库操作类
 */
public class DataQueryHelper {
	private Context mContext = null;
	/**
	 * One handle per database file; each stays null until its open method succeeds, and close_zi,
	 * close_ci and close_guwen set theirs back to null.
	 */
	private SQLiteDatabase mSQLiteDatabase_guwen = null;
	private SQLiteDatabase mSQLiteDatabase_zi = null;
	private SQLiteDatabase mSQLiteDatabase_ci = null;
	private SQLiteDatabase mSQLiteDatabase_history = null;

	/**
	 * 打开数据库
	 */
	public void open_guwen(Context context) throws SQLException {
		// Repeated calls keep the existing handle. The close methods reset these fields to null,
		// so a closed database is opened again here.
		if (mSQLiteDatabase_guwen != null) {
			return;
		}

		// DataBaseFactoryQuery is called only when the file is missing; an existing file is opened
		// as it is.
		String guwenPathString = Constant.WORDS_DIR_PATH + "/" + ConstantDb.GUWEN_DB_NAME;
		File mFile = new File(guwenPathString);
		if (!mFile.exists()) {
			DataBaseFactoryQuery.initGuwenDb(context);
		}

		// If opening fails, the exception reaches the caller and the field keeps its null value,
		// so the next call tries again.
		mSQLiteDatabase_guwen = SQLiteDatabase.openDatabase(guwenPathString,
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	public void open_zi(Context context) throws SQLException {
		if (mSQLiteDatabase_zi != null) {
			return;
		}

		String ziPathString = Constant.WORDS_DIR_PATH + "/" + ConstantDb.ZI_DB_NAME;
		File mFile = new File(ziPathString);
		if (!mFile.exists()) {
			DataBaseFactoryQuery.initZiDb(context);
		}

		mSQLiteDatabase_zi = SQLiteDatabase.openDatabase(ziPathString, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public void open_ci(Context context) throws SQLException {
		if (mSQLiteDatabase_ci != null) {
			return;
		}

		String ciPathString = Constant.WORDS_DIR_PATH + "/" + ConstantDb.CI_DB_NAME;
		File mFile = new File(ciPathString);
		if (!mFile.exists()) {
			DataBaseFactoryQuery.initCiDb(context);
		}

		mSQLiteDatabase_ci = SQLiteDatabase.openDatabase(ciPathString, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * There is no early return here, so each call opens a new handle and replaces the field.
	 */
	public void open_history(Context context) throws SQLException {
		String historyPathString = Constant.WORDS_DIR_PATH
				+ "/" + ConstantDb.HISTORY_DB_NAME;
		File mFile = new File(historyPathString);
		if (!mFile.exists()) {
			DataBaseFactoryQuery.initQueryHistoryDb(context);
		}
		mSQLiteDatabase_history = SQLiteDatabase.openDatabase(
				historyPathString, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// The zi, ci and guwen close methods skip a handle that is already null, so those three
		// tolerate repeated calls.
		close_zi();
		close_ci();
		close_guwen();
		close_history();
	}

	public void close_guwen() {
		if (mSQLiteDatabase_guwen != null) {
			mSQLiteDatabase_guwen.close();
			mSQLiteDatabase_guwen = null;
		}
	}

	public void close_zi() {
		if (mSQLiteDatabase_zi != null) {
			mSQLiteDatabase_zi.close();
			mSQLiteDatabase_zi = null;
		}
	}

	public void close_ci() {
		if (mSQLiteDatabase_ci != null) {
			mSQLiteDatabase_ci.close();
			mSQLiteDatabase_ci = null;
		}
	}

	public void close_history() {
		if (mSQLiteDatabase_history != null) {
			mSQLiteDatabase_history.close();
		}
	}

	/**
	 * Exact match on the word column of guwendata; a null or empty word, zero rows, or any
	 * exception (such as an unopened database) gives null.
	 */
	public ArrayList<GuWenBean> queryGuwenOfWord(String word) {
		try {
			if (word == null || word.length() < 1) {
				return null;
			}
			String selection = "select * from guwendata where word=?";
			Cursor mCursor = mSQLiteDatabase_guwen.rawQuery(selection,
					new String[] { word });
			// With zero rows the cursor is closed before returning null, so callers get null
			// rather than an empty list.
			if ((mCursor == null) || (mCursor.getCount() == 0)) {
				if (mCursor != null) mCursor.close();
				return null;
			} else {
				ArrayList<GuWenBean> mList = new ArrayList<GuWenBean>();
				GuWenBean mGuWenBean;
				if (mCursor.moveToFirst()) {
					do {
						mGuWenBean = new GuWenBean();
						mGuWenBean.setWord(mCursor.getString(mCursor
								.getColumnIndex("word")));
						mGuWenBean
								.setExplain(mCursor.getString(mCursor
										.getColumnIndex("explain")));
						mList.add(mGuWenBean);
					} while (mCursor.moveToNext());
				}
				// 关闭结果集对象
				mCursor.close();
				return mList;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Exact match on WordDictionary.Word, copying eight columns per row into a ZiBean; it follows
	 * the same null rules as queryGuwenOfWord.
	 */
	public ArrayList<ZiBean> queryZiOfWord(String word) {
		try {
			if (word == null || word.length() < 1) {
				return null;
			}
			String selection = "select * from WordDictionary where Word=?";
			Cursor mCursor = mSQLiteDatabase_zi.rawQuery(selection,
					new String[] { word });
			if ((mCursor == null) || (mCursor.getCount() == 0)) {
				if (mCursor != null) mCursor.close();
				return null;
			} else {
				ArrayList<ZiBean> mList = new ArrayList<ZiBean>();
				ZiBean mZiBean;
				if (mCursor.moveToFirst()) {
					do {
						mZiBean = new ZiBean();
						mZiBean.setWord(mCursor.getString(mCursor
								.getColumnIndex("Word")));
						mZiBean.setPinYin_1(mCursor.getString(mCursor
								.getColumnIndex("PinYin_1")));
						mZiBean.setPinYin_2(mCursor.getString(mCursor
								.getColumnIndex("PinYin_2")));
						mZiBean.setWuBi(mCursor.getString(mCursor
								.getColumnIndex("WuBi")));

						mZiBean.setBuShou(mCursor.getString(mCursor
								.getColumnIndex("BuShou")));
						mZiBean.setBiHua(mCursor.getString(mCursor
								.getColumnIndex("BiHua")));
						mZiBean.setContent(mCursor.getString(mCursor
								.getColumnIndex("Content")));
						mZiBean.setRemark(mCursor.getString(mCursor
								.getColumnIndex("Remark")));
						mList.add(mZiBean);
					} while (mCursor.moveToNext());
				}
				// 关闭结果集对象
				mCursor.close();
				return mList;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * A row matches when its lower-cased PinYin_1 contains the word anywhere, or when Word or
	 * BuShou equals it exactly; for "ma" the arguments are "%ma%", "ma", "ma". There is no try
	 * block, so query errors reach the caller.
	 */
	public ArrayList<ZiBean> queryZiQuickList(String word) {
		if (mSQLiteDatabase_zi == null) {
			return null;
		}
		ArrayList<ZiBean> list = new ArrayList<ZiBean>();
		String pinyinLike = "lower(PinYin_1)" + " like" + " ?";
		String wordEquals = "Word" + "=" + "?";
		String radicalEquals = "BuShou" + "=" + "?";
		String whereClause = pinyinLike + " or " + wordEquals + " or " + radicalEquals;
		// Concatenation turns a null word into the text "null", giving "%null%", "null", "null".
		String[] args = { "%" + word + "%", "" + word, "" + word };
		// The first argument true makes this a DISTINCT query, so identical rows appear once.
		Cursor cur = mSQLiteDatabase_zi.query(true, "WordDictionary", null,
				whereClause, args, null, null, null, null);
		if ((cur == null) || (cur.getCount() == 0)) {
			if (cur != null) cur.close();
			return null;
		} else {
			// getCount is above zero in this branch, so moveToFirst lands on a row and the
			// do-while reads at least one.
			cur.moveToFirst();
			ZiBean bean;
			do {
				bean = new ZiBean();
				bean.setWord(cur.getString(cur.getColumnIndex("Word")));
				bean.setPinYin_1(cur.getString(cur.getColumnIndex("PinYin_1")));
				bean.setPinYin_2(cur.getString(cur.getColumnIndex("PinYin_2")));
				bean.setWuBi(cur.getString(cur.getColumnIndex("WuBi")));

				bean.setBuShou(cur.getString(cur.getColumnIndex("BuShou")));
				bean.setBiHua(cur.getString(cur.getColumnIndex("BiHua")));
				bean.setContent(cur.getString(cur.getColumnIndex("Content")));
				bean.setRemark(cur.getString(cur.getColumnIndex("Remark")));
				list.add(bean);
			} while (cur.moveToNext());

			cur.close();
			return list;
		}
	}

	/**
	 * Prefix search on idiom: the word "一" becomes "一%", matching idioms that start with it.
	 */
	public ArrayList<CiBean> queryCiQuickList(String word) {
		if (mSQLiteDatabase_ci == null) {
			return null;
		}
		ArrayList<CiBean> list = new ArrayList<CiBean>();
		String whereClause = "idiom like ?";
		Cursor cur = mSQLiteDatabase_ci.query(true, "idiomtable", null,
				whereClause, new String[] { word + "%" }, null, null, null,
				null);
		if ((cur == null) || (cur.getCount() == 0)) {
			if (cur != null) cur.close();
			return null;
		} else {
			cur.moveToFirst();
			CiBean bean;
			do {
				bean = new CiBean();
				// Columns are read by position 1 to 16, so this mapping depends on the column
				// order of idiomtable; position 0 is not read.
				bean.setIdiom(cur.getString(1));
				bean.setPinyin(cur.getString(2));
				bean.setExplain(cur.getString(3));
				bean.setChuchu(cur.getString(4));
				bean.setJinyici(cur.getString(5));
				bean.setFanyici(cur.getString(6));
				bean.setExample(cur.getString(7));
				bean.setChang_yong_cheng_du(cur.getString(8));
				bean.setGan_qing_se_cai(cur.getString(9));
				bean.setYong_fa(cur.getString(10));
				bean.setJie_gou(cur.getString(11));
				bean.setNian_dai(cur.getString(12));
				bean.setZheng_yin(cur.getString(13));
				bean.setBian_xing(cur.getString(14));
				bean.setEnglish_explain(cur.getString(15));
				bean.setStory(cur.getString(16));
				list.add(bean);
			} while (cur.moveToNext());
			cur.close();
			return list;
		}
	}

	/**
	 * Exact idiom match copied into one bean; if several rows match, each overwrites the previous
	 * one, so the last row's values remain. No match or an unopened database gives null.
	 */
	public CiBean queryCiDetail(String word) {
		if (mSQLiteDatabase_ci == null) {
			return null;
		}
		CiBean bean = new CiBean();
		String whereClause = "idiom=?";
		Cursor cur = mSQLiteDatabase_ci.query(true, "idiomtable", null,
				whereClause, new String[] { "" + word }, null, null, null,
				null);
		if ((cur == null) || (cur.getCount() == 0)) {
			if (cur != null) cur.close();
			return null;
		} else {
			cur.moveToFirst();
			do {
				bean.setIdiom(cur.getString(1));
				bean.setPinyin(cur.getString(2));
				bean.setExplain(cur.getString(3));
				bean.setChuchu(cur.getString(4));
				bean.setJinyici(cur.getString(5));
				bean.setFanyici(cur.getString(6));
				bean.setExample(cur.getString(7));
				bean.setChang_yong_cheng_du(cur.getString(8));
				bean.setGan_qing_se_cai(cur.getString(9));
				bean.setYong_fa(cur.getString(10));
				bean.setJie_gou(cur.getString(11));
				bean.setNian_dai(cur.getString(12));
				bean.setZheng_yin(cur.getString(13));
				bean.setBian_xing(cur.getString(14));
				bean.setEnglish_explain(cur.getString(15));
				bean.setStory(cur.getString(16));
			} while (cur.moveToNext());
			cur.close();
		}
		return bean;
	}

	/**
	 * Returns at most ten words for the tag, newest first by descending _id; only the word column
	 * is copied into each bean.
	 */
	public ArrayList<QueryHistoryBean> queryHistoryList(int tag) {
		try {
			String selection = "select * from history_data where tag=" + tag
					+ " ORDER BY _id DESC limit 10";
			Cursor mCursor = mSQLiteDatabase_history.rawQuery(selection, null);
			if ((mCursor == null) || (mCursor.getCount() == 0)) {
				if (mCursor != null) mCursor.close();
				return null;
			} else {
				ArrayList<QueryHistoryBean> mList = new ArrayList<QueryHistoryBean>();
				QueryHistoryBean mBean;
				if (mCursor.moveToFirst()) {
					do {
						mBean = new QueryHistoryBean();
						mBean.setWord(mCursor.getString(mCursor
								.getColumnIndex("word")));
						mList.add(mBean);
					} while (mCursor.moveToNext());
				}
				// 关闭结果集对象
				mCursor.close();
				return mList;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * insert returns the new row id or -1 on error, and any exception also yields -1; "_id" is the
	 * nullColumnHack SQLite uses if values were empty.
	 */
	public long insertQueryHistoryData(String word, int tag) {
		try {
			ContentValues values = new ContentValues();
			values.put("word", word);
			values.put("tag", tag);
			return mSQLiteDatabase_history.insert("history_data",
					"_id", values);
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Deletes every history row with the given tag; it returns true only when at least one row was
	 * removed, so a tag with no rows, or any exception, gives false.
	 */
	public boolean deleteAllHistory(int tag) {
		boolean deleted = false;
		try {
			String[] args = { tag + "" };
			int count = mSQLiteDatabase_history.delete("history_data",
					"tag=?", args);
			if (count > 0) {
				deleted = true;
			} else {
				deleted = false;
			}
		} catch (Exception e) {
			deleted = false;
		}
		return deleted;
	}
}
