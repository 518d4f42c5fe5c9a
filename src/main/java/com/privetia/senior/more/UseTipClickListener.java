/*
 * Shows the app's usage notes in a tip dialog when the view is clicked.
 */
package com.privetia.senior.more;

import android.view.View;

/**
 * "使用说明": how the app is used, in a tip dialog.
 */
class UseTipClickListener implements View.OnClickListener {
    private final MoreInfoActivity activity;

    UseTipClickListener(MoreInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Four numbered lines of usage, joined with newlines; the second argument is the dialog's
        // button text.
        activity.showTipDialog("1. 教材点读：选择课本和课文，下载后即可点读、跟读。\n"
                + "2. 高考专题复习：背诵篇目、专题讲解、视频和练习。\n"
                + "3. 工具：查字、查词、查古文。\n"
                + "4. 下载课文需要课堂点，可在“我的课堂点”中查看和获取。", "知道了");
    }
}
