package com.privetia.senior.more;

import java.io.File;
import java.util.ArrayList;

/**
 * Off the UI thread: keeps the storages of pathList that can be written to now, and hands them
 * to the handler to be offered.
 */
class ScanPathsTask implements Runnable {
    private final MoreInfoActivity activity;

    ScanPathsTask(MoreInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<String> usable = new ArrayList<String>();
        for (Object path : activity.pathList) {
            File dir = new File((String) path);
            dir.mkdirs();
            if (dir.isDirectory() && dir.canWrite()) {
                usable.add((String) path);
            }
        }
        activity.handler.obtainMessage(MoreHandler.MSG_PATHS, usable).sendToTarget();
    }
}
