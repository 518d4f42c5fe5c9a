package com.privetia.senior;

import android.os.Handler;
import android.os.Message;

import com.privetia.senior.common.CommonUtil;

/**
 * Results for the 教材点读 tab: what = 2, a book's downloads were deleted.
 */
public class GroupMainHandler extends Handler {
	private GroupMainView mainView;

	public GroupMainHandler(GroupMainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2) {
			CommonUtil.showToast(mainView.mActivity, "删除成功");
		}
	}
}
