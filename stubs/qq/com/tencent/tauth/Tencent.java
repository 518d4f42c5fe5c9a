// Stand-in for the QQ SDK's com.tencent.tauth.Tencent (the SDK is served by no registry).
// It checks the share as the app builds it, but hands nothing to QQ: every share is reported
// to the listener as not done (onError), with the reason.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (appId == null || params == null || params.getString("title") == null) {
            listener.onError(new UiError(-5, "分享参数有误", null));
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "未安装手机QQ", null));
            return;
        }
        listener.onError(new UiError(-6, "此版本不支持QQ分享", null));
    }
}
