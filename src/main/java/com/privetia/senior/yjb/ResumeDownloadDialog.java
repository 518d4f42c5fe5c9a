/*
 * Confirming re-runs an interrupted download, either over the book's full lesson range or over the
 * one lesson index it was given. Neither branch asks for an overwrite.
 */
package com.privetia.senior.yjb;

import android.app.Dialog;
import android.content.Context;

import com.privetia.senior.common.BuilderDialog;

/**
 * "继续下载" after an interrupted run: the same lesson, or the whole book again.
 */
class ResumeDownloadDialog extends BuilderDialog {
	private YjbUnitBookActivity activity;
	private int index;
	private boolean wholeBook;

	ResumeDownloadDialog(YjbUnitBookActivity activity, Context context, int index, boolean wholeBook) {
		super(context);
		this.activity = activity;
		this.index = index;
		this.wholeBook = wholeBook;
	}

	@Override
	public void positiveDo(Dialog dialog) {
		dialog.cancel();
		if (wholeBook) {
			activity.startDownloadThread(0, activity.termCounts[activity.bookIndex], true, false);
		} else {
			// The one-lesson range is [index, index + 1). ProgressHandler passes the start index
			// of the failed run here.
			activity.startDownloadThread(index, index + 1, false, false);
		}
	}
}
