/*
 * On a click, prices the book's missing lessons as their count times costPerTerm, reads the
 * balance and the remaining byte total, and shows a confirmation dialog with those figures.
 * Confirming checks the balance again. If it covers the price, the whole-book download starts.
 * Otherwise a second dialog offers the recharge screen.
 */
package com.privetia.senior.yjb;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.Constant;
import com.privetia.senior.wxapi.WXPayEntryActivity;

/**
 * "全部下载": states the size and price of the book's missing lessons, then downloads them all if
 * the points suffice, else offers the recharge screen.
 */
class DownloadAllClickListener implements View.OnClickListener {
	private YjbUnitBookActivity activity;

	DownloadAllClickListener(YjbUnitBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Worked example: 3 missing lessons at a costPerTerm of 2 give 6 points. Both dialogs
		// quote this total, fixed when the click happens.
		final int points = activity.countMissingTerms() * activity.costPerTerm;
		final int allPoints = activity.getPoints();
		final int remaining = activity.getRemainingBytes();
		new BuilderDialog(activity) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				// The balance is read again here instead of reusing allPoints, so the check uses
				// the value at the moment of confirmation.
				if (activity.getPoints() >= points) {
					// DownloadTask uses totalBytes as the dialog maximum on a whole-book run, and
					// ProgressHandler starts the bar at downloadedBytes. Both must be set before
					// the thread starts.
					activity.totalBytes = remaining;
					activity.downloadedBytes = 0;
					activity.startDownloadThread(0, activity.termCounts[activity.bookIndex], true, false);
				} else {
					new BuilderDialog(activity) {
						@Override
						public void positiveDo(Dialog dialog) {
							dialog.cancel();
							Bundle data = new Bundle();
							// The recharge screen gets the per-lesson cost as its tip value, not
							// the total price.
							data.putString(Constant.EXTRA_POINTS_TIP_VALUE, "" + activity.costPerTerm);
							activity.gotoActivity(data, WXPayEntryActivity.class, false);
						}
					}.show("提示", "全部下载共需要" + points + "学币,当前帐号余额为" + allPoints + "学币，余额不足，是否充值？",
							"去充值", "取消", false);
				}
			}
		}.show("提示", "本册剩余课文的课件总大小为：" + activity.formatFileSize(remaining) + "，下载共需花费 " + points
				+ " 学币，当前帐号余额为" + allPoints + "学币。", "下载（" + points + "学币）", "取消", false);
	}
}
