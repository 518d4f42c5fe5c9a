/*
 * Collects the app's shared constants: handler message codes, database file, table and column
 * names, intent extra keys, broadcast action strings, font sizes, server base URLs and storage
 * paths. The final primitives and strings are compile-time constants, which Java copies into every
 * class that reads them. The non-final public static fields are plain global state that any code
 * can reassign at runtime. Several path fields start as null here and hold nothing usable until
 * assigned.
 */
package com.privetia.senior.common;

import android.os.Environment;

public class Constant {
    public static final String APP_ID = "2";
    //华为测试代码
    public static final boolean IS_HUAWEI_TRY_USE = true;
    /**
     * Because these flags and the count above are static final constants, their values are fixed
     * into reading classes at compile time, so changing one means rebuilding every class that uses
     * it.
     */
    public static final boolean IS_MY_SELF = false;
    public static final int HUAWEI_TRY_USE_COUNT = 2;

    public static final String WX_VALUE = "YOUR_WX_VALUE";
    /**
     * 连接超时时间
     */
    public static final int CONN_TIME_OUT = 15000;
    /**
     * 读取资源时间
     */
    public static final int READ_TIME_OUT = 20000;
    /**
     * 显示提示的消息
     */
    public static final int MSG_SHOW_DIALOG = 1;
    /**
     * 改变进度条的消息
     */
    public static final int MSG_CHANGE_PROGRESS = 2;

    /**
     * The MSG_ codes in this file are 1, 2, 5, 8, 10, 11, 13, 201, 202, 301, 302 and 2021, all
     * distinct, so one Handler can switch on any of them; a new code should avoid these values.
     */
    public static final int MSG_NO_POINTS = 5;
    /**
     * 刷新播放列表
     */
    public static final int MSG_REFRESH_PLAY_LISTVIEW = 8;
    /**
     * 全部下载按钮状态
     */
    public static final int MSG_CHECK_DOWNLOAD_ALL_BTN_STATE = 11;
    /**
     * 下载结果消息
     */
    public static final int MSG_DOWNLOAD_RESULT = 13;

    public static final int MSG_DISPLAY_START_IMAGE = 10;


    /**
     * Evaluated once, when this class is first loaded, from the external storage directory at that
     * moment. FILE_ROOT_DIR and URL_DIR_ROOT spell the same folder name as separate literals, so
     * renaming the folder means changing all three.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/example_gzyw";
    /**
     * DB_DIR_PATH and WORDS_DIR_PATH must be assigned before DataBaseFactory.initDownloaded or
     * initPractice runs, since those methods pass them to new File, which throws
     * NullPointerException on a null path.
     */
    public static String DB_DIR_PATH = null;
    public static String WORDS_DIR_PATH = null;
    public static String FILE_ROOT_DIR = "example_gzyw";

    /**
     * Each DB_DB_ name is the file name under which DataBaseFactory stores a copy of a bundled raw
     * resource; the names beside it are tables and columns expected in such files.
     */
    public static final String DB_DB_NAME_DOWNLOAD = "downloaded.db";
    public static final String DB_TABLE_DOWNLOAD = "download";
    public static final String TABLE_DOWNLOAD_TERM = "term";
    public static final String TABLE_DOWNLOAD_UNIT = "unit";
    public static final String TABLE_DOWNLOAD_KEY_ID = "_id";

    public static final String DB_DB_PRACTICE = "chinese_senior1_9_02.db";
    public static final String DB_TABLE_PRACTICE = "practice";
    public static final String TABLE_PRACTICE_ID = "_id";
    public static final String TABLE_PRACTICE_UNIT = "unit";
    public static final String TABLE_PRACTICE_TERM = "term";
    public static final String TABLE_PRACTICE_QUESTION = "question";
    public static final String TABLE_PRACTICE_OPTION1 = "option1";
    public static final String TABLE_PRACTICE_OPTION2 = "option2";
    public static final String TABLE_PRACTICE_OPTION3 = "option3";
    public static final String TABLE_PRACTICE_OPTION4 = "option4";
    public static final String TABLE_PRACTICE_ANSWER = "answer";
    public static final String TABLE_PRACTICE_EXPLAIN = "explain";
    public static final String TABLE_PRACTICE_ERROR = "error";

    public static final String DB_DB_BOOK = "highteach_book.db";
    public static final String DB_TABLE_BOOK = "book";
    public static final String TABLE_BOOK_ENGLISH = "english";
    public static final String TABLE_BOOK_CHINESE = "chinese";
    public static final String TABLE_BOOK_KEY_ID = "_id";
    public static final String TABLE_BOOK_TAG = "tag";
    public static final String TABLE_BOOK_TERM = "term";
    public static final String TABLE_BOOK_UNIT = "unit";
    public static final String TABLE_BOOK_VERSION = "bookversion";
    public static final String TABLE_BOOK_TOPMENU = "topmenu";


    public static final String DB_DB_IDIOM = "idiom_db_part.db";
    public static final String IDIOM_TABLE_NAME = "idiomtable";
    public static final String IDIOM_IDIOM = "idiom";

    public static final String DB_TABLE_HISTORY = "history";
    public static final String TABLE_HISTORY_KEY_ID = "_id";
    public static final String TABLE_HISTORY_VALUE = "value";

    //从搜索跳转过来的时候要转换的
    public static final String EXTRA_SEARCH_WORD = "searchword";

    /**
     * EXTRA_ keys name Intent extras, so sender and receiver must read the same field; a non-final
     * key reassigned at runtime changes for every later reader.
     */
    public static final String EXTRA_WORD_PATH = "wordPath";
    public static final String EXTRA_WORD_RAW_ID = "wordRawId";
    public static final String EXTRA_SINGLE_RAW_ID = "singleRawId";
    public static final String EXTRA_SINGLE_IS_WORD = "singleIsWord";

    /**
     * These start as null; code reading them needs them assigned first.
     */
    public static String STORAGE_PATH_UNITQUE;
    public static String STORAGE_PATH_USERINFO;
    public static final int SECRET_INT = 1;
    public static String EXTRA_POINTS_TIP = "points_tip";
    public static String EXTRA_POINTS_TIP_VALUE = "points_tip_value";
    //    当前域名
    public static String URL_IP = "http://203.0.113.1:8080";
    /**
     * URL_IP and URL_IP_OTHER are non-final and start equal to URL_IP_FIRST and URL_IP_BACKUP, so
     * hosts can be switched by reassigning them while the three final fields keep fixed values.
     */
    public static String URL_IP_OTHER = "http://203.0.113.2:8080";
    public static final String URL_IP_FIRST = "http://203.0.113.1:8080";
    public static final String URL_IP_BACKUP = "http://203.0.113.2:8080";
    public static final String URL_IP_THIRD = "http://203.0.113.3:8080";

    public static String URL_DIR_ROOT = "/example_gzyw";

    public static String STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO;
    public static String STORAGE_PATH_ROOT_PREFIX_EXAM_BEISONG;
    public static String STORAGE_PATH_ROOT_PREFIX_YJB;
    public static String STORAGE_PATH_ROOT_PREFIX_SJB;
    public static String STORAGE_PATH_ROOT_PREFIX_BOOKS;

    public static final int MSG_MEDIA_CUR = 201;
    public static final int MSG_MEDIA_COMPLETE = 202;
    /**
     * MSG_MEDIA_START and MSG_MEDIA_STOP are not final, so unlike 201 and 202 they are not
     * compile-time constants and cannot serve as case labels in a switch.
     */
    public static int MSG_MEDIA_START = 301;
    public static int MSG_MEDIA_STOP = 302;
    public static String FILE_MP3 = ".mp3";
    public static String FILE_MP4 = ".mp4";
    public static String FILE_HOUZUI = "";

    public static int SPEND_SINGLE_POINTS_WORD_BOOK = 10;
    public static int LARGEST_COUNT_SHOW_PAY = 5;
    public static final int MSG_REGISTER_SHOW = 2021;

    //学习专用
    public static final int PLAY_STYLE_LEARN = 0;
    //循环
    public static final int PLAY_STYLE_LOOP = 1;
    //连续
    public static final int PLAY_STYLE_INROW = 2;

    public static final int TERM_TAG_RJB = 0;

    public static String STORAGE_PATH_DOWNLOADCOUNT = null;
    public static String STORAGE_PATH_DESTORY = null;

    /**
     * The zero-term bases are 100 apart: 0, 100, 200, 300, 400. If an index below 100 is added to
     * a base, the sums stay in separate bands, for example 200 + 3 = 203 against 100 + 3 = 103.
     */
    public static final int RJB_ZERO_TERM = 0;
    public static final int SJB_ZERO_TERM = 100;
    public static final int YJB_ZERO_TERM = 200;
    public static final int EXAM_BEISONG_ZERO_TERM = 300;
    public static final int ZERO_TERM_VIDEO_EXAM = 400;

    public static final int TERM_TAG_EXAM = 4;
    public static final int TERM_TAG_EXAM_BEISONG = 5;

    /**
     * A broadcast only reaches a receiver whose IntentFilter uses the same action string, so both
     * sides must read the current value of these non-final fields.
     */
    public static String ACTION_CLICK_ITEM_PLAYER = "click.item.player";
    public static String ACTION_PAUSE = "click.pause";
    public static String ACTION_PLAYER = "click.player";
    public static String ACTION_MEDIA_CUR = "media.cur";
    public static String ACTION_CHANGE_PLAYSOURCE = "btn.change.source";

    //服务消失需要重启后台服务
    public static String ACTION_COMPLETE_START_SERVICE = "complete.start.service";
    public static String ACTION_COMPLETE_MEDIAPLAY = "complete.mediaplay";

    public static String EXTRA_DATA_SOURCE = "dataSource";
    public static String EXTRA_MEIDA_CUR = "mediaCurPosition";
    public static String EXTRA_CLICK_PLAYER_TIME = "clickPlayTime";
    public static String EXTRA_TERM_INDEX = "termIndex";
    public static String EXTRA_GRID_INDEX = "gridIndex";
    public static String EXTRA_TERM_NAME = "termName";
    public static final String EXTRA_TERM_ADD_VALUE = "termAddValue";
    public static String EXTRA_UNIT_INDEX = "unitIndex";
    public static String EXTRA_UNIT_NAME = "unitName";
    public static String EXTRA_EXPLAIN_RAW_ID = "explain_raw_id";
    public static final String EXTRA_TERM_TAG = "termTag";
    public static String EXTRA_HAVE_PRACTICE = "havePractice";
    public static String EXTRA_IS_GUWEN = "isguwen";
    public static final String EXTRA_PROJECT_TAG = "projectTag";

    public static String EXTRA_HAVE_PRACTICE_ARRAY = "havePracticearray";

    public static String EXTRA_WORD_MP3_PATH = "wordmp3path";

    public static String EXTRA_STORE_PATH = "storepath";
    public static String EXTRA_FIRST_RAW_ID = "firstRawId";
    public static String EXTRA_FIRST_EXPLAIN_ID = "firstExplainId";

    //下载数据
    public static String EXTRA_STORE_PATH_DIR = "storePathDir";
    public static String EXTRA_URL_PATH_TERM = "urlDir";
    public static String EXTRA_TERM_COUNT_ARRAY = "termCountArray";
    public static String EXTRA_UNIT_NAME_ARRAY = "unitNameArray";
    public static String EXTRA_UNIT_NAME_ARRAY_LITTLE = "namearraytitle";
    public static String EXTRA_FILE_SIZE_ARRAY = "fileSizeArray";
    public static String EXTRA_FILE_SIZE_ARRAY_OLD = "fileSizeArrayOld";
    //字体大小
    public static final int FONT_SIZE_SMALL = 13;
    /**
     * Sizes rise from 13 to 20; the unit depends on how callers apply them.
     */
    public static final int FONT_SIZE_MIDDLE = 15;
    public static final int FONT_SIZE_LARGE = 17;
    public static final int FONT_SIZE_TOO_BIG = 20;
}
