package com.privetia.senior.book;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Takes the lines read by TextLoadTask (what = 200, obj = the lines) and shows them.
 */
class TextLoadHandler extends Handler {
	private OnlyTextActivity activity;

	TextLoadHandler(OnlyTextActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 200) {
			activity.lines = (ArrayList) msg.obj;
			activity.stopProgressDialog();
			activity.loadTextSize();
			activity.listView.setAdapter(activity.textAdapter);
		}
	}
}
