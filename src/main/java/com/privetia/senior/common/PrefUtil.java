/*
 * Keeps app settings in one private SharedPreferences file named by PREF, reached through a single
 * static object that getInstance loads on first use from whatever Context is passed. Each setting
 * pairs a key string with a get method and a save method. The get method supplies a default when
 * the key is absent. The save method writes with commit(), which writes synchronously. Every
 * accessor calls getInstance before touching preferences, so callers may use any method first. A
 * few keys are built at run time from a semester id or name, and the password entry holds a salted
 * PBKDF2 hash rather than the text.
 */
package com.privetia.senior.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PrefUtil {

	/**
	 * File name passed to getSharedPreferences; it is read only while preferences is still null,
	 * so changing it after the first access has no effect.
	 */
	private static String PREF = "pref";
	/**
	 * Cached handle shared by every method; getInstance sets it once and later calls reuse it for
	 * the life of the process.
	 */
	public static SharedPreferences preferences;

	/**
	 * Despite its name it returns nothing: it only fills preferences when it is null, and callers
	 * then read the static field.
	 */
	public static void getInstance(Context act) {
		if (preferences == null) {
			// MODE_PRIVATE keeps the file readable only by this app.
			preferences = act.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * Key strings are public and, apart from QUERY_TAG, not final. The get and save methods of a
	 * pair both read the constant at call time, so reassigning one moves both to a different
	 * entry. This getter returns null until a path is saved.
	 */
	public static String ROOT_PATH = "root_path";
	
	public static String get_ROOT_PATH(Context act) {
		getInstance(act);
		return preferences.getString(ROOT_PATH, null);
	}

	public static void save_ROOT_PATH(Context act, String root_path) {
		getInstance(act);
		// putString with null removes the entry, so get_ROOT_PATH then returns null again.
		preferences.edit().putString(ROOT_PATH, root_path).commit();
	}
	

	public static String BOOK_VERSION = "book_version";

	/**
	 * Reads 0 when no version has been saved, so callers cannot tell a saved 0 from nothing saved;
	 * the other int getters defaulting to 0 behave the same way.
	 */
	public static int get_BOOK_VERSION(Context act) {
		getInstance(act);
		return preferences.getInt(BOOK_VERSION, 0);
	}

	public static void save_BOOK_VERSION(Context act, int book_version) {
		getInstance(act);
		preferences.edit().putInt(BOOK_VERSION, book_version).commit();
	}

	public static String DOWNLOAD_COUNT_BOOK_RJB = "downloadcount_word_book";

	public static int get_DOWNLOAD_COUNT_BOOK_RJB(Context act) {
		getInstance(act);
		return preferences.getInt(DOWNLOAD_COUNT_BOOK_RJB, 0);
	}

	public static void save_DOWNLOAD_COUNT_BOOK_RJB(Context act, int count) {
		getInstance(act);
		preferences.edit().putInt(DOWNLOAD_COUNT_BOOK_RJB, count).commit();
	}

	public static final String QUERY_TAG = "querytag";

	public static int get_QUERY_TAG(Context act) {
		getInstance(act);
		return preferences.getInt(QUERY_TAG, 0);
	}

	public static void save_QUERY_TAG(Context act, int queryTag) {
		getInstance(act);
		preferences.edit().putInt(QUERY_TAG, queryTag).commit();
	}

	public static String IS_PERMISSION_EXCEPTION = "ispermissionexcep";

	/**
	 * Defaults to false, as does IS_NIGHT below; these are the only booleans in the class with a
	 * false default.
	 */
	public static boolean get_IS_PERMISSION_EXCEPTION(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_PERMISSION_EXCEPTION, false);
	}

	public static void save_IS_PERMISSION_EXCEPTION(Context act, boolean isException) {
		getInstance(act);
		preferences.edit().putBoolean(IS_PERMISSION_EXCEPTION, isException).commit();
	}

	public static String CREATE_INTO_TIME = "createintotime";

	public static int get_CREATE_INTO_TIMES(Context act) {
		getInstance(act);
		return preferences.getInt(CREATE_INTO_TIME, 0);
	}

	/**
	 * Increments the stored count by one: an absent value reads as 0 and becomes 1, and a stored 4
	 * becomes 5. The read and the write are separate steps on the shared preferences.
	 */
	public static void save_CREATE_INTO_TIMES(Context act) {
		getInstance(act);
		int times = preferences.getInt(CREATE_INTO_TIME, 0);
		times++;
		preferences.edit().putInt(CREATE_INTO_TIME, times).commit();
	}

	/**
	 * Overwrites the count outright, for example with 0 to reset it, instead of incrementing.
	 */
	public static void save_CREATE_INTO_TIMES(Context act, int times) {
		getInstance(act);
		preferences.edit().putInt(CREATE_INTO_TIME, times).commit();
	}

	public static String DOWNLOAD_COUNT_EXAM = "downloadcount_book_exam";

	public static int get_DOWNLOAD_COUNT_EXAM(Context act) {
		getInstance(act);
		return preferences.getInt(DOWNLOAD_COUNT_EXAM, 0);
	}

	public static void save_DOWNLOAD_COUNT_EXAM(Context act, int count) {
		getInstance(act);
		preferences.edit().putInt(DOWNLOAD_COUNT_EXAM, count).commit();
	}

	public static String URL_IP_USE = "url_ip_use12";

	/**
	 * When nothing is stored the fixed default URL is returned. Saving null removes the entry,
	 * because putString with null acts as remove, so the default comes back.
	 */
	public static String get_URL_IP_USE(Context act) {
		getInstance(act);
		return preferences.getString(URL_IP_USE, "http://203.0.113.10:8080");
	}

	public static void save_URL_IP_USE(Context act, String urlIp) {
		getInstance(act);
		preferences.edit().putString(URL_IP_USE, urlIp).commit();
	}

	public static String IS_NIGHT = "night_day";

	public static boolean get_IS_NIGHT(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_NIGHT, false);
	}

	public static void save_IS_NIGHT(Context act, boolean isNight) {
		getInstance(act);
		preferences.edit().putBoolean(IS_NIGHT, isNight).commit();
	}

	public static String MAIN_SHOW_TO_KETAGNBANG = "showtoketang";

	/**
	 * From this flag on, every boolean getter defaults to true, so each reads true until it is
	 * explicitly saved as false.
	 */
	public static boolean get_IS_MAIN_SHOW_TO_KETAGNBANG(Context act) {
		getInstance(act);
		return preferences.getBoolean(MAIN_SHOW_TO_KETAGNBANG, true);
	}

	public static void save_IS_MAIN_SHOW_TO_KETAGNBANG(Context act, boolean bool) {
		getInstance(act);
		preferences.edit().putBoolean(MAIN_SHOW_TO_KETAGNBANG, bool).commit();
	}

	public static String IDIOM_HISTORY = "idiom_history";

	/**
	 * The whole history is one string; this class neither splits nor joins entries, and returns
	 * null until something is saved.
	 */
	public static String get_IDIOM_HISTORY(Context act) {
		getInstance(act);
		return preferences.getString(IDIOM_HISTORY, null);
	}

	public static void save_IDIOM_HISTORY(Context act, String history) {
		getInstance(act);
		preferences.edit().putString(IDIOM_HISTORY, history).commit();
	}

	public static String PLAY_TEXT_SIZE = "textsize02";

	/**
	 * The stored value is an index, not a size: 0 to 3 map to the small, middle, large and too-big
	 * Constant sizes. Both the default 1 and any other number, such as 7, give the middle size.
	 * save_PLAY_TEXT_SIZE stores its argument unchanged, so callers must pass the index.
	 */
	public static int get_PLAY_TEXT_SIZE(Context act) {
		getInstance(act);
		int value = preferences.getInt(PLAY_TEXT_SIZE, 1);
		if (value == 0) {
			return Constant.FONT_SIZE_SMALL;
		} else if (value == 1) {
			return Constant.FONT_SIZE_MIDDLE;
		} else if (value == 2) {
			return Constant.FONT_SIZE_LARGE;
		} else if (value == 3) {
			return Constant.FONT_SIZE_TOO_BIG;
		}
		return Constant.FONT_SIZE_MIDDLE;
	}

	public static void save_PLAY_TEXT_SIZE(Context act, int size) {
		getInstance(act);
		preferences.edit().putInt(PLAY_TEXT_SIZE, size).commit();
	}

	public static String IS_SHOW_ASK_INSTALL = "is_show_ask";

	public static boolean get_IS_SHOW_ASK_INSTALL(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_SHOW_ASK_INSTALL, true);
	}

	public static void save_IS_SHOW_ASK_INSTALL(Context act, boolean isShow) {
		getInstance(act);
		preferences.edit().putBoolean(IS_SHOW_ASK_INSTALL, isShow).commit();
	}

	public static String PLAY_STYLE = "playStyle";

	/**
	 * Defaults to Constant.PLAY_STYLE_LEARN when no style has been saved.
	 */
	public static int get_PLAY_STYLE(Context act) {
		getInstance(act);
		return preferences.getInt(PLAY_STYLE, Constant.PLAY_STYLE_LEARN);
	}

	public static void save_PLAY_STYLE(Context act, int style) {
		getInstance(act);
		preferences.edit().putInt(PLAY_STYLE, style).commit();
	}

	/**
	 * The exact key string identifies the entry: a value saved under one string is not read under
	 * another. Changing this string therefore makes earlier saves invisible, and the default true
	 * applies.
	 */
	public static String IS_FIRST_START_APP = "start_app19";

	public static boolean get_IS_FIRST_START_APP(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_FIRST_START_APP, true);
	}

	public static void save_IS_FIRST_START_APP(Context act, boolean isFirstStartApp) {
		getInstance(act);
		preferences.edit().putBoolean(IS_FIRST_START_APP, isFirstStartApp).commit();
	}

	public static String IS_SHOW_BOOK_NEW = "clicknew06_02";

	public static boolean get_IS_SHOW_BOOK_NEW(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_SHOW_BOOK_NEW, true);
	}

	public static void save_IS_SHOW_BOOK_NEW(Context act, boolean isShow) {
		getInstance(act);
		preferences.edit().putBoolean(IS_SHOW_BOOK_NEW, isShow).commit();
	}

	public static String IS_SHOW_SET_NEW = "setnew";

	public static boolean get_IS_SHOW_SET_NEW(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_SHOW_SET_NEW, true);
	}

	public static void save_IS_SHOW_SET_NEW(Context act, boolean isShow) {
		getInstance(act);
		preferences.edit().putBoolean(IS_SHOW_SET_NEW, isShow).commit();
	}

	public static String IS_PRE_START_APP = "start_app16";

	/**
	 * Returns true only when both "start_app16" and "start_app15" read true, with an absent key
	 * counting as true. For example, start_app16 absent and start_app15 stored as false gives
	 * false. The second lookup is skipped once the first is false.
	 */
	public static boolean get_IS_PRE_START_APP(Context act) {
		getInstance(act);
		boolean bool = preferences.getBoolean(IS_PRE_START_APP, true);
		if (bool) {
			return preferences.getBoolean(IS_PRE_START_APP02, true);
		} else {
			return bool;
		}
	}

	public static String IS_PRE_START_APP02 = "start_app15";

	public static boolean get_IS_PRE_START_APP02(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_PRE_START_APP02, true);
	}

	public static String IS_FIRST_OPEN_PLAY_BOOK = "firstopenplay_book";

	public static boolean get_IS_FIRST_OPEN_PLAY_BOOK(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_FIRST_OPEN_PLAY_BOOK, true);
	}

	public static void save_IS_FIRST_OPEN_PLAY_BOOK(Context act, boolean isFirstOpen) {
		getInstance(act);
		preferences.edit().putBoolean(IS_FIRST_OPEN_PLAY_BOOK, isFirstOpen).commit();
	}

	public static String IS_FIRST_OPEN_EXAM_BEISONG = "firstopenbeisong";

	public static boolean get_IS_FIRST_OPEN_EXAM_BEISONG(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_FIRST_OPEN_EXAM_BEISONG, true);
	}

	public static void save_IS_FIRST_OPEN_EXAM_BEISONG(Context act, boolean isFirstOpen) {
		getInstance(act);
		preferences.edit().putBoolean(IS_FIRST_OPEN_EXAM_BEISONG, isFirstOpen).commit();
	}

	public static String IS_FIRST_USE = "isFirstUse01";

	private static String UDID = "udid";

	/**
	 * Returns null until saveUUID has stored a value.
	 */
	public static String getUUID(Context act) {
		getInstance(act);
		return preferences.getString(UDID, null);
	}

	public static void saveUUID(Context act, String uuid) {
		getInstance(act);
		preferences.edit().putString(UDID, uuid).commit();
	}

	private static String USERNAME = "username";

	public static String getUsername(Context act) {
		getInstance(act);
		return preferences.getString(USERNAME, null);
	}

	public static void saveUsername(Context act, String username) {
		getInstance(act);
		preferences.edit().putString(USERNAME, username).commit();
	}

	private static String PASSWORD = "password";

	/**
	 * Returns what savePassword stored, the "salt:hash" string, and never the plain password; it
	 * is null if unset or cleared.
	 */
	public static String getPassword(Context act) {
		getInstance(act);
		return preferences.getString(PASSWORD, null);
	}

	/**
	 * Keeps a salted hash of the password (PBKDF2, "salt:hash" in Base64), never the password
	 * itself: nothing reads it back, and the settings file can leave the device in a backup. null
	 * clears it.
	 */
	public static void savePassword(Context act, String password) {
		getInstance(act);
		// Stays null when password is null or when the derivation throws, and committing null then
		// removes the entry.
		String hash = null;
		if (password != null) {
			try {
				// A new random 16-byte salt on each call means saving the same password twice
				// yields different strings. Checking a password means splitting at the colon,
				// decoding the salt and repeating the derivation with the same 10000 iterations
				// and 256-bit length.
				byte[] salt = new byte[16];
				new SecureRandom().nextBytes(salt);
				// 256 bits give a 32-byte key. With NO_WRAP Base64 the 16-byte salt becomes 24
				// characters and the key 44, so the stored string is 24 + 1 + 44 = 69 characters
				// long.
				byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
						.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
				hash = Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(key, Base64.NO_WRAP);
			} catch (GeneralSecurityException e) {
				// After a failure hash is still null, so the commit below removes any previously
				// stored hash.
				e.printStackTrace();
			}
		}
		preferences.edit().putString(PASSWORD, hash).commit();
	}

	private static String POINTS = "points";

	public static int getPoints(Context act) {
		getInstance(act);
		return preferences.getInt(POINTS, 0);
	}

	public static void savePoints(Context act, int points) {
		getInstance(act);
		preferences.edit().putInt(POINTS, points).commit();
	}

	/**
	 * The key is the prefix plus the id, so semesterId 3 gives "listScollIndex3". The String
	 * overloads use the same prefix, so semesterName "3" reads and writes that very entry. Returns
	 * 0 when unset.
	 */
	public static int getListViewScrollIndex(Context act, int semesterId) {
		getInstance(act);
		return preferences.getInt("listScollIndex" + semesterId, 0);
	}

	public static void saveListViewScrollIndex(Context act, int semesterId, int index) {
		getInstance(act);
		preferences.edit().putInt("listScollIndex" + semesterId, index).commit();
	}

	public static int getListViewScrollIndex(Context act, String semesterName) {
		getInstance(act);
		return preferences.getInt("listScollIndex" + semesterName, 0);
	}

	public static void saveListViewScrollIndex(Context act, String semesterName, int index) {
		getInstance(act);
		preferences.edit().putInt("listScollIndex" + semesterName, index).commit();
	}

	/**
	 * Uses the same scheme with the "lastUnitIndex" prefix, but the default when unset is -1, so
	 * callers must handle a negative index.
	 */
	public static int getUnitLastClickIndex(Context act, int semesterId) {
		getInstance(act);
		return preferences.getInt("lastUnitIndex" + semesterId, -1);
	}

	public static void saveUnitLastClickIndex(Context act, int semesterId, int index) {
		getInstance(act);
		preferences.edit().putInt("lastUnitIndex" + semesterId, index).commit();
	}

	public static int getUnitLastClickIndex(Context act, String semesterName) {
		getInstance(act);
		return preferences.getInt("lastUnitIndex" + semesterName, -1);
	}

	public static void saveUnitLastClickIndex(Context act, String semesterName, int index) {
		getInstance(act);
		preferences.edit().putInt("lastUnitIndex" + semesterName, index).commit();
	}

	public static String PRACTICE_OPERATE = "practice_operate";

	public static boolean get_PRACTICE_OPERATE(Context act) {
		getInstance(act);
		return preferences.getBoolean(PRACTICE_OPERATE, true);
	}

	public static void save_PRACTICE_OPERATE(Context act, boolean practice_operate) {
		getInstance(act);
		preferences.edit().putBoolean(PRACTICE_OPERATE, practice_operate).commit();
	}

	public static String IS_SHOW_EXPLAIN = "showExplain";

	public static boolean get_IS_SHOW_EXPLAIN(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_SHOW_EXPLAIN, true);
	}

	public static void save_IS_SHOW_EXPLAIN(Context act, boolean isOpen) {
		getInstance(act);
		preferences.edit().putBoolean(IS_SHOW_EXPLAIN, isOpen).commit();
	}

	public static String POINT_SPEND_FAILED = "pointsSpendFailed";

	public static int getPOINT_SPEND_FAILED(Context act) {
		getInstance(act);
		return preferences.getInt(POINT_SPEND_FAILED, 0);
	}

	public static void savePOINT_SPEND_FAILED(Context act, int spend) {
		getInstance(act);
		preferences.edit().putInt(POINT_SPEND_FAILED, spend).commit();
	}

	public static String SRT_SHOW = "srt_show";

	public static int get_SRT_SHOW(Context act) {
		getInstance(act);
		return preferences.getInt(SRT_SHOW, 0);
	}

	public static void save_SRT_SHOW(Context act, int count) {
		getInstance(act);
		preferences.edit().putInt(SRT_SHOW, count).commit();
	}

	public static String UNIQUE_STR = "unique_str";

	public static String get_UNIQUE_STR(Context act) {
		getInstance(act);
		return preferences.getString(UNIQUE_STR, null);
	}

	public static void save_UNIQUE_STR(Context act, String unique_str) {
		getInstance(act);
		preferences.edit().putString(UNIQUE_STR, unique_str).commit();
	}

	/**
	 * The channel, order number and amount live under three separate keys with separate save
	 * calls, so any of them can be set without the others. The two strings read null and the
	 * amount reads 0 when unset.
	 */
	public static String PAY_FAILED_CHANNEL = "failedChannel";

	public static String get_PAY_FAILED_CHANNEL(Context act) {
		getInstance(act);
		return preferences.getString(PAY_FAILED_CHANNEL, null);
	}

	public static void save_PAY_FAILED_CHANNEL(Context act, String channel) {
		getInstance(act);
		preferences.edit().putString(PAY_FAILED_CHANNEL, channel).commit();
	}

	public static String PAY_FAILED_ORDERNUMBER = "failedOrderNumber";

	public static String get_PAY_FAILED_ORDERNUMBER(Context act) {
		getInstance(act);
		return preferences.getString(PAY_FAILED_ORDERNUMBER, null);
	}

	public static void save_PAY_FAILED_ORDERNUMBER(Context act, String orderNumber) {
		getInstance(act);
		preferences.edit().putString(PAY_FAILED_ORDERNUMBER, orderNumber).commit();
	}

	public static String PAY_FAILED_MONEY = "failedMoney";

	public static int get_PAY_FAILED_MONEY(Context act) {
		getInstance(act);
		return preferences.getInt(PAY_FAILED_MONEY, 0);
	}

	public static void save_PAY_FAILED_MONEY(Context act, int money) {
		getInstance(act);
		preferences.edit().putInt(PAY_FAILED_MONEY, money).commit();
	}

	public static String IS_SHOW_NEW_VERSION_TIP_IV = "showVersionNewIv";

	public static boolean get_IS_SHOW_NEW_VERSION_TIP_IV(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_SHOW_NEW_VERSION_TIP_IV, true);
	}

	public static void save_IS_SHOW_NEW_VERSION_TIP_IV(Context act, boolean isOpen) {
		getInstance(act);
		preferences.edit().putBoolean(IS_SHOW_NEW_VERSION_TIP_IV, isOpen).commit();
	}

	public static String IS_SHOW_NEW_KETANGBANG = "ketangbang03";

	public static boolean get_IS_SHOW_NEW_KETANGBANG(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_SHOW_NEW_KETANGBANG, true);
	}

	public static void save_IS_SHOW_NEW_KETANGBANG(Context act, boolean isOpen) {
		getInstance(act);
		preferences.edit().putBoolean(IS_SHOW_NEW_KETANGBANG, isOpen).commit();
	}

	public static String IS_SHOW_NEW_BOTTOM_MORE_KETANGBANG = "bottomketangbang03";

	public static boolean get_IS_SHOW_NEW_BOTTOM_MORE_KETANGBANG(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_SHOW_NEW_BOTTOM_MORE_KETANGBANG, true);
	}

	public static void save_IS_SHOW_NEW_BOTTOM_MORE_KETANGBANG(Context act, boolean isOpen) {
		getInstance(act);
		preferences.edit().putBoolean(IS_SHOW_NEW_BOTTOM_MORE_KETANGBANG, isOpen).commit();
	}

	public static String IS_SHOW_ZUOWEN_NEW = "zuowen_new02";

	public static boolean get_IS_SHOW_ZUOWEN_NEW(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_SHOW_ZUOWEN_NEW, true);
	}

	public static void save_IS_SHOW_ZUOWEN_NEW(Context act, boolean isShow) {
		getInstance(act);
		preferences.edit().putBoolean(IS_SHOW_ZUOWEN_NEW, isShow).commit();
	}

	public static String TEST_TEMP = "test_temp";

	public static String get_TEST_TEMP(Context act) {
		getInstance(act);
		// Returns a fixed default string, not null, when nothing has been saved.
		return preferences.getString(TEST_TEMP, "sampleapp2015");
	}

	public static void save_TEST_TEMP(Context act, String msg) {
		getInstance(act);
		preferences.edit().putString(TEST_TEMP, msg).commit();
	}

	/**
	 * Returns {grid, position}; each element is -1 on its own when its key is absent.
	 */
	public static int[] getMainClickGridIndex02(Context act) {
		getInstance(act);
		int gridValue = preferences.getInt("gridIndex02", -1);
		int positionValue = preferences.getInt("positionIndex02", -1);
		return new int[] { gridValue, positionValue };
	}

	public static void saveMainClickGridIndex02(Context act, int gridIndex, int positionIndex) {
		getInstance(act);
		// The two values go out through separate edits and commits, so they are written one after
		// the other rather than as one change.
		preferences.edit().putInt("gridIndex02", gridIndex).commit();
		preferences.edit().putInt("positionIndex02", positionIndex).commit();
	}

	public static String IS_CLICK_FEEDBACK_DIALOG = "click_feedback";

	public static boolean get_IS_CLICK_FEEDBACK_DIALOG(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_CLICK_FEEDBACK_DIALOG, true);
	}

	public static void save_IS_CLICK_FEEDBACK_DIALOG(Context act, boolean isOpen) {
		getInstance(act);
		preferences.edit().putBoolean(IS_CLICK_FEEDBACK_DIALOG, isOpen).commit();
	}

	public static String CLICK_EXIT_DIALOG_MONTH = "exit_dialog";

	public static int get_CLICK_EXIT_DIALOG_MONTH(Context act) {
		getInstance(act);
		return preferences.getInt(CLICK_EXIT_DIALOG_MONTH, 0);
	}

	public static void save_CLICK_EXIT_DIALOG_MONTH(Context act, int value) {
		getInstance(act);
		preferences.edit().putInt(CLICK_EXIT_DIALOG_MONTH, value).commit();
	}

	public static String IS_SHOW_YINSI_SHENGMING = "yinsi_shengming";

	public static boolean get_IS_SHOW_YINSI_SHENGMING(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_SHOW_YINSI_SHENGMING, true);
	}

	public static void save_IS_SHOW_YINSI_SHENGMING(Context act, boolean isOpen) {
		getInstance(act);
		preferences.edit().putBoolean(IS_SHOW_YINSI_SHENGMING, isOpen).commit();
	}

	public static String IS_MOVE_NEW = "move_new";

	public static boolean get_IS_MOVE_NEW(Context act) {
		getInstance(act);
		return preferences.getBoolean(IS_MOVE_NEW, true);
	}

	public static void save_IS_MOVE_NEW(Context act, boolean isOpen) {
		getInstance(act);
		preferences.edit().putBoolean(IS_MOVE_NEW, isOpen).commit();
	}
}
