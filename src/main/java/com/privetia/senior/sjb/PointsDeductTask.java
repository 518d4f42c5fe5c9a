package com.privetia.senior.sjb;

import com.privetia.senior.bean.ChangePointBean;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.net.LoadDataManager;

/**
 * Spends the points on the server: its balance replaces the local one, or, if the call fails, the
 * amount is kept as owed (POINT_SPEND_FAILED).
 */
class PointsDeductTask implements Runnable {
	private SjbUnitBookActivity activity;
	private int points;

	PointsDeductTask(SjbUnitBookActivity activity, int points) {
		this.activity = activity;
		this.points = points;
	}

	@Override
	public void run() {
		ChangePointBean bean = LoadDataManager.getInstance(activity).getSpendPointBean(points);
		if (bean != null && bean.getCode() == 1) {
			PrefUtil.savePoints(activity, bean.getCountPoints());
		} else {
			PrefUtil.savePOINT_SPEND_FAILED(activity, PrefUtil.getPOINT_SPEND_FAILED(activity) + points);
		}
	}
}
