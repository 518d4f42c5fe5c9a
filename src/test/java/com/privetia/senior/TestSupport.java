package com.privetia.senior;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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

    /**
     * A finger down and up on the middle of the first occurrence of word in the laid-out text; the
     * test runs in native graphics mode, where the text has its real widths.
     */
    public static void touch(TextView view, String word) {
        shadowOf(Looper.getMainLooper()).idle();
        Layout layout = view.getLayout();
        int offset = view.getText().toString().indexOf(word) + word.length() / 2;
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
