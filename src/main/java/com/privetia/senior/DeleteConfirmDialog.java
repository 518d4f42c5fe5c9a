/*
 * Runs once the user confirms deleting one book's downloads. It picks the file prefix and file
 * count from the view's edition. On a new thread it deletes files named prefix + book + "_" +
 * index + suffix, then posts message 2 to the view's handler.
 */
package com.privetia.senior;

import android.app.Dialog;
import android.content.Context;

import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.Constant;

import java.io.File;

/**
 * Confirms, then deletes every downloaded file of one book of the chosen edition on a worker
 * thread, and tells the view's handler (what = 2) when done.
 */
public class DeleteConfirmDialog extends BuilderDialog {
	private GroupMainView mainView;
	private int position;

	public DeleteConfirmDialog(GroupMainView mainView, Context context, int position) {
		super(context);
		this.mainView = mainView;
		this.position = position;
	}

	@Override
	public void positiveDo(Dialog dialog) {
		dialog.cancel();
		final String prefix;
		final int count;
		// position indexes the chosen count array. For example, bookType 1 with position 2 gives
		// 18 files, index 0 through 17.
		if (mainView.bookType == 1) {
			prefix = Constant.STORAGE_PATH_ROOT_PREFIX_SJB;
			count = mainView.lessonCounts[position];
		} else if (mainView.bookType == 2) {
			prefix = Constant.STORAGE_PATH_ROOT_PREFIX_YJB;
			count = mainView.pageCounts[position];
		} else {
			prefix = Constant.STORAGE_PATH_ROOT_PREFIX_BOOKS;
			count = mainView.unitCounts[position];
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < count; i++) {
					File file = new File(prefix + position + "_" + i + Constant.FILE_HOUZUI);
					if (file.exists()) {
						file.delete();
					}
				}
				// Sent after the loop even when no file existed or a delete failed.
				mainView.handler.sendEmptyMessage(2);
			}
		}).start();
	}
}
