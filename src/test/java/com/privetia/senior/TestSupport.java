package com.privetia.senior;

import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;

/**
 * The app keeps its settings handle and paths in statics; each test starts them afresh, as a new
 * process would.
 */
public class TestSupport {
    public static void resetStatics() {
        PrefUtil.preferences = null;
        Constant.WORDS_DIR_PATH = null;
        Constant.DB_DIR_PATH = null;
        HomeGroupActivity.isHaveNewVersion = false;
        HomeGroupActivity.countFromFile = 0;
        HomeGroupActivity.destoryList = new java.util.ArrayList<String>();
    }
}
