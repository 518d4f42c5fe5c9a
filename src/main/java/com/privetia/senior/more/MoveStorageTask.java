package com.privetia.senior.more;

import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;

import java.io.File;

/**
 * Off the UI thread: copies the data root to dir. Only once the copy is whole does dir become
 * the data root (stored, so later starts use it, and every path set under it); then the old
 * copy is deleted. A failed copy leaves the old root in use. Choosing the root already in use
 * moves nothing.
 */
class MoveStorageTask implements Runnable {
    private final MoreInfoActivity activity;
    private final String dir;

    MoveStorageTask(MoreInfoActivity activity, String dir) {
        this.activity = activity;
        this.dir = dir;
    }

    @Override
    public void run() {
        String from = Constant.WORDS_DIR_PATH;
        boolean same = from != null && new File(from).equals(new File(dir));
        boolean ok = same || from == null || !new File(from).exists()
                || CommonUtil.copyFileFolder(from, dir);
        if (ok && !same) {
            Constant.WORDS_DIR_PATH = dir;
            PrefUtil.save_ROOT_PATH(activity, dir);
            CommonUtil.setAllPath(activity);
            if (from != null) {
                CommonUtil.delete(from);
            }
        }
        activity.handler.obtainMessage(MoreHandler.MSG_MOVED, ok ? 1 : 0, 0).sendToTarget();
    }
}
