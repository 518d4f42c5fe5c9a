package com.privetia.senior.sjb;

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
	private SjbUnitBookActivity activity;
	private boolean isRedownload;
	private int index;

	DownloadDialog(SjbUnitBookActivity activity, Context context, boolean isRedownload, int index) {
		super(context);
		this.activity = activity;
		this.isRedownload = isRedownload;
		this.index = index;
	}

	@Override
	public void positiveDo(Dialog dialog) {
		dialog.cancel();
		if (isRedownload || activity.getPoints() >= activity.unitSize
				|| (PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(activity) < Constant.LARGEST_COUNT_SHOW_PAY && !activity.downloadFull())) {
			activity.startBackgroundDownload(index, index + 1, isRedownload, false);
		} else {
			Bundle data = new Bundle();
			data.putString(Constant.EXTRA_POINTS_TIP_VALUE, "" + activity.unitSize);
			activity.gotoActivity(data, WXPayEntryActivity.class, false);
		}
	}
}
