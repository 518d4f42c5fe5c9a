/*
 * Shows a centred, cancelable loading dialog with an animated image and an optional message.
 * createDialog builds the dialog and keeps it in a static field shared by all instances. As a
 * result, onWindowFocusChanged and setMessage act on the most recently created dialog, not on the
 * instance they are called on, so createDialog has to run first.
 */
package com.privetia.senior.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.senior.R;

public class CustomProgressDialog extends Dialog {
    private static CustomProgressDialog customProgressDialog = null;


    private Context context = null;

    public CustomProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Used by createDialog; unlike the other constructor, it leaves the context field null.
     */
    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        customProgressDialog = new CustomProgressDialog(context, R.style.commondialog);
        customProgressDialog.setContentView(R.layout.dialog_progress);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.setCancelable(true);
        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (customProgressDialog == null) {
            return;
        }

        ImageView imageView = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView);
        // The background must be an AnimationDrawable, or the cast throws; the animation is
        // started again on each focus change.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

    public CustomProgressDialog setTitile(String strTitle) {
        return customProgressDialog;
    }

    /**
     * 显示提示消息
     */
    public CustomProgressDialog setMessage(String strMessage) {
        // The view is looked up on every call, and the null check covers a layout without that id;
        // the shared dialog itself must already exist.
        TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_loadingmsg);

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return customProgressDialog;
    }
}
