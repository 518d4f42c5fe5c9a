package com.privetia.senior.yjb;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.wxapi.WXPayEntryActivity;

/**
 * Download (or re-download) one lesson. A re-download, or enough points, starts it; without
 * points it is a trial download until the download count reaches LARGEST_COUNT_SHOW_PAY, then
 * the recharge screen opens.
 */
class DownloadDialog extends BuilderDialog {
	private YjbUnitBookActivity activity;
	private boolean delete;
	private int termIndex;

	DownloadDialog(YjbUnitBookActivity activity, Context context, boolean delete, int termIndex) {
		super(context);
		this.activity = activity;
		this.delete = delete;
		this.termIndex = termIndex;
	}

	@Override
	public void positiveDo(Dialog dialog) {
		dialog.cancel();
		if (delete || activity.getPoints() >= activity.costPerTerm
				|| (PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(activity) < Constant.LARGEST_COUNT_SHOW_PAY && !activity.downloadFull())) {
			activity.startDownloadThread(termIndex, termIndex + 1, false, delete);
		} else {
			Bundle data = new Bundle();
			data.putString(Constant.EXTRA_POINTS_TIP_VALUE, "" + activity.costPerTerm);
			activity.gotoActivity(data, WXPayEntryActivity.class, false);
		}
	}
}
