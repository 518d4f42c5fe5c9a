package com.privetia.senior;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app keeps its settings handle and paths in statics; each test starts them afresh, as a new
 * process would.
 */
public class TestSupport {
    public static void resetStatics() {
        PrefUtil.preferences = null;
        Constant.WORDS_DIR_PATH = null;
        Constant.DB_DIR_PATH = null;
        HomeGroupActivity.isHaveNewVersion = false;
        HomeGroupActivity.countFromFile = 0;
        HomeGroupActivity.destoryList = new java.util.ArrayList<String>();
    }

    /**
     * Starts the program as a user does: accepts the first-run consent when it shows, then lets
     * the splash pass until the tabs are built.
     */
    public static ActivityController<HomeGroupActivity> startHome() throws InterruptedException {
        ActivityController<HomeGroupActivity> controller = Robolectric.buildActivity(HomeGroupActivity.class).setup();
        final HomeGroupActivity home = controller.get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.commondialog_ok).performClick();
        }
        StubSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View splash = home.findViewById(R.id.base_start_layout);
            return splash.getVisibility() == View.GONE;
        });
        return controller;
    }
}
