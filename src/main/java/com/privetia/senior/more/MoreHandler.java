/*
 * Main-looper handler for MoreInfoActivity's background work: MSG_PATHS carries the path list for
 * the choice dialog, and MSG_MOVED carries the move result in arg1, where 1 means success.
 */
package com.privetia.senior.more;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Brings the storage scan and the move back to the UI thread.
 */
class MoreHandler extends Handler {
    static final int MSG_PATHS = 1;
    static final int MSG_MOVED = 2;
    private final MoreInfoActivity activity;

    MoreHandler(MoreInfoActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the activity began finishing are dropped, so no dialog or
        // toast opens on a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
        case MSG_PATHS:
            activity.showPathDialog((ArrayList) msg.obj);
            break;
        case MSG_MOVED:
            activity.stopProgressDialog();
            activity.showToast(msg.arg1 == 1 ? "移动完成" : "移动失败，请检查存储空间后重试");
            break;
        default:
            break;
        }
    }
}
