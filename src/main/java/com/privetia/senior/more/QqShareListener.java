/*
 * Share callback that turns each of the three outcomes into a toast on MoreInfoActivity; the error
 * toast adds the UiError's message.
 */
package com.privetia.senior.more;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Tells the user how the QQ share ended.
 */
class QqShareListener implements IUiListener {
    private final MoreInfoActivity activity;

    QqShareListener(MoreInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        activity.showToast("分享成功");
    }

    @Override
    public void onError(UiError error) {
        activity.showToast("分享失败：" + error.errorMessage);
    }

    @Override
    public void onCancel() {
        activity.showToast("分享已取消");
    }
}
