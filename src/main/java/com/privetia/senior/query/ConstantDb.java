/*
 * Gathers as static constants the file names, table names and column names of four bundled
 * databases: character dictionary, idioms, classical text and query history. The copier and the
 * query code can then spell each name one way. The history section also fixes the integer tags
 * that record which of the three lookups a saved query came from, plus a cap of 10 on shown
 * history rows.
 */
package com.privetia.senior.query;

/**
 * 数据库常用数据
 */
public class ConstantDb {

    /**
     * 字典数据库名和表名,字段
     */
    public static final String ZI_DB_NAME = "zidian.db3";

    /**
     * initZiDb copies zidian.db3 into place; character rows are then read from this table through
     * the ZI_DB_ column names below.
     */
    public static final String ZI_DB_TABLE = "WordDictionary";//表名

    public static final String ZI_DB_Word = "Word";//字段=>字

    public static final String ZI_DB_WuBi = "WuBi";      //五笔

    public static final String ZI_DB_BiHua = "BiHua";      //笔画

    public static final String ZI_DB_Remark = "Remark";      //说明

    public static final String ZI_DB_PinYin_1 = "PinYin_1";      //第一拼音

    public static final String ZI_DB_PinYin_2 = "PinYin_2";      //第二拼音

    public static final String ZI_DB_Content = "Content";      //注释

    public static final String ZI_DB_BuShou = "BuShou";      //部首

    /**
     * 成语库数据库名和表名,字段
     */
    public static final String CI_DB_NAME = "idiom_db.db";

    public static final String CI_DB_TABLE = "idiomtable";//表名

    /**
     * The CI_DB_ column constants name the same sixteen items that CiBean holds as fields, in the
     * same spelling apart from the CI_DB_ prefix.
     */
    public static final String CI_DB_idiom = "idiom";//idiom字段=>成语

    public static final String CI_DB_pinyin = "pinyin";//pinyin字段=>成语拼音

    public static final String CI_DB_explain = "explain";//explain字段=>解释

    public static final String CI_DB_chuchu = "chuchu";//chuchu字段=>出处

    public static final String CI_DB_jinyici = "jinyici";//jinyici字段=>近义词

    /**
     * The string value, including every character between the quotes, is what goes into any query
     * built from this constant.
     */
    public static final String CI_DB_fanyici = "fanyici ";//fanyici字段=>反义词

    public static final String CI_DB_example = "example";//example字段=>举例

    public static final String CI_DB_chang_yong_cheng_du = "chang_yong_cheng_du ";//chang_yong_cheng_du字段=>常用程度

    public static final String CI_DB_gan_qing_se_cai = "gan_qing_se_cai";//gan_qing_se_cai字段=>感情色彩

    public static final String CI_DB_yong_fa = "yong_fa";//yong_fa字段=>用法

    public static final String CI_DB_jie_gou = "jie_gou";//jie_gou字段=>结构

    public static final String CI_DB_nian_dai = "nian_dai";//nian_dai字段=>年代

    public static final String CI_DB_zheng_yin = "zheng_yin";//zheng_yin字段=>正音

    public static final String CI_DB_bian_xing = "bian_xing";//bian_xing字段=>变形

    public static final String CI_DB_english_explain = "english_explain";//english_explain字段=>英文解释

    public static final String CI_DB_story = "story";//story字段=>故事

    /**
     * Unlike the other keys, it carries no table prefix.
     */
    public static final String DB_ID = "_id";//_id字段=>索引id

    /**
     * 古文库数据库名和表名,字段
     */
    public static final String GUWEN_DB_NAME = "guwenquery.db";

    public static final String GUWEN_DB_TABLE = "guwendata";//表名

    public static final String GUWEN_DB_word = "word";//word字段=>词

    /**
     * Has the same value as CI_DB_explain but belongs to guwendata; choosing one constant over the
     * other only shows which table is meant.
     */
    public static final String GUWEN_DB_explain = "explain";//explain字段=>解释

    /**********************历史记录数据库相关数据**********************/
    public static final String HISTORY_DB_NAME = "query_history.db";//数据文件

    public static final String HISTORY_DB_TABLE = "history_data";//表名

    public static final String HISTORY_DB_word = "word";//查询内容

    /**
     * This column holds one of the HISTORY_QUERY_TAG_ values below, 0, 1 or 2, marking the lookup
     * type of a saved query.
     */
    public static final String HISTORY_DB_tag = "tag";//查询类型标志

    public static final int HISTORY_QUERY_TAG_ZI = 0;//查询类型为字典

    public static final int HISTORY_QUERY_TAG_CI = 1;//查询类型为词库

    /**
     * A new lookup type needs a tag distinct from 0, 1 and 2 so that its history rows stay
     * separable.
     */
    public static final int HISTORY_QUERY_TAG_GUWEN = 2;//查询类型为古文

    /**
     * 历史记录最大显示条目数
     */
    public static final int HISTORY_LARGEST_SHOW_COUNT = 10;
}
