/*
 * Fetches the server's version on a background thread and handles the answer on the main thread
 * through one Looper-bound handler. A higher versionCode marks the home screen as having a new
 * version and offers the store page. autoCheckVersion stays silent when there is no newer version
 * or the request failed. checkVersion calls onPre first and onPost once the answer is handled, and
 * toasts failure or "already latest". onDestroy drops any answer still queued.
 */
package com.privetia.senior.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.privetia.senior.HomeGroupActivity;
import com.privetia.senior.bean.VersionBean;
import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.net.LoadDataManager;

/**
 * Asks the server for the latest version. When its versionCode is above the app's, it sets
 * HomeGroupActivity.isHaveNewVersion and offers the update (the app's store page). The automatic
 * check says nothing otherwise; the one the user starts says whether a newer version exists.
 */
public class CheckVersionManager {
    private static CheckVersionManager manager;
    /**
     * Bound to the main looper so that results reach the UI thread, and so that onDestroy can
     * remove them with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface ICheckManager {
        void onPre();

        void onPost();
    }

    public static CheckVersionManager getManager() {
        if (manager == null) {
            manager = new CheckVersionManager();
        }
        return manager;
    }

    public void autoCheckVersion(Activity activity) {
        check(activity, null);
    }

    /**
     * onPre runs on the caller's thread before the request starts; onPost runs later on the main
     * thread.
     */
    public void checkVersion(Activity activity, ICheckManager listener) {
        listener.onPre();
        check(activity, listener);
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    private void check(final Activity activity, final ICheckManager listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VersionBean bean = LoadDataManager.getInstance(activity).getVersionBean();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A finishing Activity gets no dialog or toast, and in that case onPost is
                        // not called either.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // Needs a reply with code 1 and a higher versionCode, for example server
                        // 12 against app 11. A failed request counts as "not new".
                        boolean isNew = bean != null && bean.getCode() == 1
                                && bean.getVersionCode() > CommonUtil.getVersionCode(activity);
                        if (isNew) {
                            HomeGroupActivity.isHaveNewVersion = true;
                            showUpdateDialog(activity, bean);
                        } else if (listener != null) {
                            // Only the user-started check reports when no newer version exists: a
                            // null bean gives the network message, anything else "当前已是最新版本".
                            CommonUtil.showToast(activity, bean == null ? "检查更新失败，请检查网络" : "当前已是最新版本");
                        }
                        if (listener != null) {
                            listener.onPost();
                        }
                    }
                });
            }
        }).start();
    }

    private void showUpdateDialog(final Activity activity, VersionBean bean) {
        new BuilderDialog(activity) {
            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    CommonUtil.showToast(activity, "无法启动应用市场 !");
                }
            }
        }.show("提示", "发现新版本 " + bean.getVersionName() + "\n" + bean.getContent(), "立即更新", "以后再说", false);
    }
}
