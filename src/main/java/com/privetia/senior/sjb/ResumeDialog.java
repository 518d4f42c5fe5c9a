/*
 * Offers to restart a failed download, either the one lesson or the whole book, when the user
 * confirms.
 */
package com.privetia.senior.sjb;

import android.app.Dialog;
import android.content.Context;

import com.privetia.senior.common.BuilderDialog;

/**
 * "继续下载" after an interrupted run: the same lesson, or the whole book again.
 */
class ResumeDialog extends BuilderDialog {
	private SjbUnitBookActivity activity;
	private int index;
	private boolean wholeBook;

	ResumeDialog(SjbUnitBookActivity activity, Context context, int index, boolean wholeBook) {
		super(context);
		this.activity = activity;
		this.index = index;
		this.wholeBook = wholeBook;
	}

	@Override
	public void positiveDo(Dialog dialog) {
		dialog.cancel();
		if (wholeBook) {
			// overWrite is false in both cases, so lessons that are already complete are skipped.
			// The byte counters are not reset here.
			activity.startBackgroundDownload(0, activity.termCounts[activity.bookIndex], false, true);
		} else {
			activity.startBackgroundDownload(index, index + 1, false, false);
		}
	}
}
