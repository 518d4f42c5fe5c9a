package com.privetia.senior.book;

/**
 * Reads the lesson text off the UI thread.
 */
class TextLoadTask implements Runnable {
	private OnlyTextActivity activity;

	TextLoadTask(OnlyTextActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadTextLines();
	}
}
