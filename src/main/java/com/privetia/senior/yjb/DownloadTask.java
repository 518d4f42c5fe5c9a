package com.privetia.senior.yjb;

import com.privetia.senior.common.Constant;

/**
 * Downloads the lessons [startIndex, endIndex) of the book, skipping complete ones unless
 * overWrite, and reports start and end to the activity's handler.
 */
class DownloadTask implements Runnable {
	private YjbUnitBookActivity activity;
	private int startIndex, endIndex;
	private boolean overWrite, wholeBook;

	DownloadTask(YjbUnitBookActivity activity, int startIndex, int endIndex, boolean wholeBook, boolean overWrite) {
		this.activity = activity;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.overWrite = overWrite;
		this.wholeBook = wholeBook;
	}

	@Override
	public void run() {
		activity.failureCount = 0;
		long expected = wholeBook ? activity.totalBytes : activity.wordSizes[activity.bookIndex][startIndex];
		activity.progressHandler.obtainMessage(Constant.MSG_SHOW_DIALOG, expected).sendToTarget();
		for (int i = startIndex; i < endIndex; i++) {
			if (overWrite || !activity.isTermComplete(activity.bookIndex, i)) {
				activity.downloadTerm(i, overWrite);
			}
		}
		activity.progressHandler.obtainMessage(Constant.MSG_DOWNLOAD_RESULT, startIndex, 0, wholeBook).sendToTarget();
	}
}
