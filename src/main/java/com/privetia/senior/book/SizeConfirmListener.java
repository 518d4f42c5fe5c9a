/*
 * Turns the checked radio button of the font size dialog into its index 0 to 3 and saves it. It
 * then closes the dialog and redraws the list with the new size.
 */
package com.privetia.senior.book;

import com.privetia.senior.R;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.privetia.senior.common.PrefUtil;

/**
 * Saves the font size chosen in the dialog (choice 0..3, as PrefUtil stores it) and redraws the
 * text.
 */
class SizeConfirmListener implements View.OnClickListener {
	private OnlyTextActivity activity;
	private View dialogView;
	private Dialog dialog;

	SizeConfirmListener(OnlyTextActivity activity, View dialogView, Dialog dialog) {
		this.activity = activity;
		this.dialogView = dialogView;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		int[] sizeIds = {R.id.playdialog_size01, R.id.playdialog_size02, R.id.playdialog_size03, R.id.playdialog_size04};
		// There is no break, so the last checked button wins. With none checked nothing is saved
		// and the old size stays.
		for (int i = 0; i < sizeIds.length; i++) {
			if (((RadioButton) dialogView.findViewById(sizeIds[i])).isChecked()) {
				PrefUtil.save_PLAY_TEXT_SIZE(activity, i);
			}
		}
		dialog.dismiss();
		// Runs after the save, so loadTextSize sees the new choice before the adapter redraws.
		activity.loadTextSize();
		activity.textAdapter.notifyDataSetChanged();
	}
}
