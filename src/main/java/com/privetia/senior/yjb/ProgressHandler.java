package com.privetia.senior.yjb;

import android.os.Handler;
import android.os.Message;

import com.privetia.senior.common.Constant;

/**
 * Download messages of the lesson list: 1 shows the progress dialog (obj = bytes expected),
 * 2 moves it (obj = Long bytes so far), 13 ends a run (arg1 = lesson, obj = Boolean whole book).
 */
class ProgressHandler extends Handler {
	private YjbUnitBookActivity activity;

	ProgressHandler(YjbUnitBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Constant.MSG_SHOW_DIALOG:
			activity.progressTracker.setMax(((Number) msg.obj).intValue());
			activity.progressTracker.setProgress((int) activity.downloadedBytes);
			activity.progressTracker.setTip(activity.downloadedBytes == 0 ? "服务器连接中，请稍候..." : "文件下载中，请稍候...");
			if (!activity.progressTracker.isShowing()) {
				activity.progressTracker.show();
			}
			break;
		case Constant.MSG_CHANGE_PROGRESS:
			activity.progressTracker.setProgress(((Long) msg.obj).intValue());
			activity.progressTracker.setTip("文件下载中，请稍候...");
			break;
		case Constant.MSG_DOWNLOAD_RESULT:
			activity.reloadData();
			if (activity.completedCount > 0) {
				activity.chargePoints(activity.completedCount);
				activity.completedCount = 0;
			}
			if (activity.failureCount > 0) {
				activity.showResumeDialog(msg.arg1, (Boolean) msg.obj);
			} else {
				activity.showToast("下载成功");
			}
			activity.failureCount = 0;
			activity.updateDownloadButton();
			break;
		}
	}
}
