/*
 * Closes the font size dialog without saving, so the stored size and the list stay as they were.
 */
package com.privetia.senior.book;

import android.app.Dialog;
import android.view.View;

class SizeCancelListener implements View.OnClickListener {
	private OnlyTextActivity activity;
	private Dialog dialog;

	SizeCancelListener(OnlyTextActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
