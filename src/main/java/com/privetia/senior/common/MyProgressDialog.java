/*
 * Builds a non-cancelable dialog from dialog_my_progress and keeps its bar, tip and percent views;
 * night mode swaps the background and the colour of both labels. setMax and setProgress update the
 * bar and then recompute the percent label from the bar's current values, so the label follows
 * whichever was called last.
 */
package com.privetia.senior.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privetia.senior.R;

/**
 * A progress dialog with a tip and a bar, in the day or night colours.
 */
public class MyProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView tipView;
    private TextView percentView;

    public MyProgressDialog(Context context, boolean night) {
        super(context, R.style.commondialog);
        View rootView = getLayoutInflater().inflate(R.layout.dialog_my_progress, null, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.dialog_progress_bar);
        tipView = (TextView) rootView.findViewById(R.id.dialog_progress_tip);
        percentView = (TextView) rootView.findViewById(R.id.dialog_progress_percent);
        if (night) {
            rootView.setBackgroundResource(R.drawable.board_red_darkgrey_shape);
            tipView.setTextColor(context.getResources().getColor(R.color.dark_select_text_color));
            percentView.setTextColor(context.getResources().getColor(R.color.dark_select_text_color));
        }
        setContentView(rootView);
        // Back presses and outside touches cannot dismiss it, so the owner must call cancel or
        // dismiss when the work ends.
        setCancelable(false);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
        showPercent();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        showPercent();
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    private void showPercent() {
        percentView.setText(CommonUtil.getPercentStr(progressBar.getProgress(), progressBar.getMax()));
    }
}
