/*
 * Gives inner screens a shared frame. onCreate reads the night setting once and picks five colours
 * from it. setContentView wraps each screen's layout in activity_base under a top bar whose back
 * control finishes the activity, and recolours that frame at night. Subclasses must call
 * super.onCreate before setContentView, since the frame reads isNight and selectTextColor. The
 * class also holds one lazily made progress dialog, wrappers over CommonUtil and PrefUtil, the
 * data-root set-up, and empty hooks for subclasses to override.
 */
package com.privetia.senior;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.MyProgressDialog;
import com.privetia.senior.common.PrefUtil;

/**
 * Base of the inner screens: puts the screen's layout under a top bar whose back control
 * finishes the screen, and gives the day/night colours and the common dialogs.
 */
public class BaseActivity extends Activity {
    protected Context mContext;
    protected boolean isNight;
    protected View contentLayoutView;
    protected int normalTextColor;
    protected int selectTextColor;
    protected int lineResColor;
    protected int spaceViewColor;
    protected int explainTextColor;
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature works only before any content is set, so it runs ahead of any
        // subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        PrefUtil.getInstance(this);
        // The colours are fixed here; a later change of the night setting shows only in screens
        // created after it.
        isNight = night();
        normalTextColor = getResources().getColor(isNight ? R.color.dark_normal_text_color : R.color.black_text_color);
        selectTextColor = getResources().getColor(isNight ? R.color.dark_select_text_color : R.color.normal_blue_color);
        lineResColor = getResources().getColor(isNight ? R.color.line_dark_color : R.color.line_grey_color);
        spaceViewColor = getResources().getColor(isNight ? R.color.dark_bottom_color : R.color.bg_color);
        explainTextColor = getResources().getColor(isNight ? R.color.explain_color_night : R.color.normal_green_color);
    }

    public boolean night() {
        return PrefUtil.get_IS_NIGHT(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's own params, which is why the View
        // overload adds the view with MATCH_PARENT both ways.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        // Each call inflates activity_base afresh as the window content and puts the view inside
        // base_content_layout, so contentLayoutView holds the latest screen view.
        super.setContentView(R.layout.activity_base);
        FrameLayout content = (FrameLayout) findViewById(R.id.base_content_layout);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayoutView = view;
        findViewById(R.id.topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // In day mode the top bar and background keep the colours from the layout files.
        if (isNight) {
            findViewById(R.id.topbar_layout).setBackgroundColor(getResources().getColor(R.color.dark_topbar_color));
            ((TextView) findViewById(R.id.topbar_text)).setTextColor(selectTextColor);
            view.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
        }
        CommonUtil.fullScreen(this);
    }

    public void setTopbarTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.topbar_text);
        // Lets a screen whose layout has no topbar_text call this without failing.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void gotoActivity(Bundle bundle, Class dst, boolean finish) {
        CommonUtil.gotoActivity(this, bundle, dst, finish);
    }

    public void showToast(String content) {
        CommonUtil.showToast(this, content);
    }

    public void showProgressDialog(String tip) {
        // The dialog is made once and reused, so its night look is fixed by isNight at the first
        // call.
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(this, isNight);
        }
        progressDialog.setTip(tip);
        progressDialog.show();
    }

    public void stopProgressDialog() {
        // Does nothing before any show, or when called twice.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public void showTipDialog(String message, String btnText) {
        new BuilderDialog(this) {
            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
            }
        }.showTipDialog(message, btnText);
    }

    public int getPoints() {
        return PrefUtil.getPoints(this);
    }

    /**
     * A byte count as megabytes with two decimals, or kilobytes below one megabyte.
     */
    public String formatFileSize(int size) {
        // For example, 1572864 bytes prints "1.50M" and 512000 bytes prints "500K". %.0f rounds
        // half up, so 1536 bytes gives "2K". Both use the default locale's decimal mark.
        if (size >= 1024 * 1024) {
            return String.format("%.2fM", size / 1024f / 1024f);
        }
        return String.format("%.0fK", size / 1024f);
    }

    /**
     * Chooses the data root as HomeGroupActivity does (the stored one, else the package store
     * path), then sets every path under it.
     */
    public void initOriginViewAndData(boolean isMoveData, boolean isRefresh) {
        Constant.URL_IP = PrefUtil.get_URL_IP_USE(this);
        String rootPath = PrefUtil.get_ROOT_PATH(this);
        // On the first call the package store path is saved, so later calls reuse the same root.
        if (rootPath == null) {
            rootPath = CommonUtil.getPackageStorePath(this);
            PrefUtil.save_ROOT_PATH(this, rootPath);
        }
        Constant.WORDS_DIR_PATH = rootPath;
        CommonUtil.setAllPath(this);
        setClickResumePath();
        // refreshData is empty here; only subclasses that override it react to isRefresh.
        if (isRefresh) {
            refreshData();
        }
    }

    /**
     * Once the data root is known again, the server address comes back from the settings.
     */
    public void setClickResumePath() {
        Constant.URL_IP = PrefUtil.get_URL_IP_USE(this);
    }

    public void refreshData() {
    }

    /**
     * Hook for subclasses; the base answer is false.
     */
    public boolean downloadFull() {
        return false;
    }

    /**
     * Called once a requested storage permission has been granted.
     */
    public void resultOperate_granted() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result is checked, for any requestCode. An empty result
        // array calls nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            resultOperate_granted();
        }
    }
}
