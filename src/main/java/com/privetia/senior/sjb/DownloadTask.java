package com.privetia.senior.sjb;

import com.privetia.senior.common.Constant;

/**
 * Downloads the lessons [startIndex, endIndex) of the book, skipping complete ones unless
 * overWrite, and reports start and end to the activity's handler.
 */
class DownloadTask implements Runnable {
	private SjbUnitBookActivity activity;
	private int startIndex, endIndex;
	private boolean overWrite, wholeBook;

	DownloadTask(SjbUnitBookActivity activity, int startIndex, int endIndex, boolean overWrite, boolean wholeBook) {
		this.activity = activity;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.overWrite = overWrite;
		this.wholeBook = wholeBook;
	}

	@Override
	public void run() {
		activity.failCount = 0;
		long expected = wholeBook ? activity.totalBytes : activity.unitSizes[activity.bookIndex][startIndex];
		activity.handler.obtainMessage(Constant.MSG_SHOW_DIALOG, expected).sendToTarget();
		for (int i = startIndex; i < endIndex; i++) {
			if (overWrite || !activity.isWordDownloaded(activity.bookIndex, i)) {
				activity.downloadUnit(i, overWrite);
			}
		}
		activity.handler.obtainMessage(Constant.MSG_DOWNLOAD_RESULT, startIndex, 0, wholeBook).sendToTarget();
	}
}
