/*
 * Copies each top-level entry of fromRootPath into toRootPath on a background thread while a
 * progress dialog counts the entries done. The source is deleted only when every copy succeeded.
 * Progress updates and the listener call are posted through a main-looper Handler, so all UI work
 * stays on the UI thread. Each call of moveDataToNewStorage builds a new dialog. The listener gets
 * exactly one of copySuccess or copyFailed, right after the dialog is cancelled.
 */
package com.privetia.senior.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Moves the data found in the old storage layout to the new root, one entry at a time under a
 * progress dialog, and reports the result on the UI thread.
 */
public class MyMoveDataProgressDialog {
    private Context mContext;
    private String fromRootPath;
    private String toRootPath;
    private ICopyResultListen mListen;
    private MyProgressDialog progressDialog;
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface ICopyResultListen {
        void copySuccess();

        void copyFailed();
    }

    public MyMoveDataProgressDialog(Context context, String fromRootPath, String toRootPath, ICopyResultListen listen) {
        mContext = context;
        this.fromRootPath = fromRootPath;
        this.toRootPath = toRootPath;
        mListen = listen;
    }

    public void moveDataToNewStorage() {
        File[] entries = new File(fromRootPath).listFiles();
        // listFiles gives null for a missing or unreadable source directory; treating that as
        // empty lets the move skip the loop and still reach the delete call and copySuccess.
        final File[] files = entries == null ? new File[0] : entries;
        progressDialog = new MyProgressDialog(mContext, PrefUtil.get_IS_NIGHT(mContext));
        progressDialog.setTip("数据迁移中，请稍候...");
        progressDialog.setMax(files.length);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null target fails at once. The loop also stops at the first failed copy, so
                // later entries are never tried and the bar stays at the last finished count.
                boolean success = toRootPath != null;
                for (int i = 0; success && i < files.length; i++) {
                    String target = toRootPath + File.separator + files[i].getName();
                    success = files[i].isDirectory() ? CommonUtil.copyFileFolder(files[i].getPath(), target)
                            : CommonUtil.copyFile(files[i].getPath(), target);
                    final int progress = i + 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(progress);
                        }
                    });
                }
                if (success) {
                    CommonUtil.delete(fromRootPath);
                }
                final boolean result = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        if (result) {
                            mListen.copySuccess();
                        } else {
                            mListen.copyFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
