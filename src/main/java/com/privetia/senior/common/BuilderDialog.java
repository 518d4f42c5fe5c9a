/*
 * Builds and shows Android dialogs from inflated layouts. Each show method creates a new Dialog
 * and stores it in the shared dialog field, then wires its buttons, applies day or night colours
 * from a preference, and displays it. Subclasses supply positiveDo, which confirm buttons call.
 * The cancel paths go through negativeDo, which closes the dialog and then notifies an optional
 * CancelListener. The consent and exit dialogs turn HTML containing keyed links into clickable
 * text. Tapping a link opens an in-app document screen or the app's market page. Button listeners
 * read the dialog field when clicked, so they act on the dialog this instance showed most
 * recently.
 */
package com.privetia.senior.common;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.senior.R;
import com.privetia.senior.more.YinsishengmingActivity;

import java.util.Calendar;

/**
 * Subclasses implement positiveDo and call one show method per dialog. The cancel() method
 * requires that a show method has already run, because dialog stays null until then.
 */
public abstract class BuilderDialog {
    /**
     * Replaced by every show method. Listeners created earlier close whatever this field holds at
     * click time.
     */
    private Dialog dialog;
    private Context mContext;
    /**
     * Optional. When null, the cancel paths only close the dialog, or do nothing at all in the
     * consent dialog.
     */
    private CancelListener iCancelListener;

    public BuilderDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Receives the current dialog. Exit, consent and showTipDialogListener cancel the dialog
     * before calling this. The show, showNoCancel and showIdiomResult methods leave closing to the
     * implementation.
     */
    public abstract void positiveDo(Dialog dialog);

    public void show(String title, String tipMessage, String ok, String cancel, boolean center) {
        show(title, tipMessage, ok, cancel, center, true);
    }

    public CancelListener getiCancelListener() {
        return iCancelListener;
    }

    public void setiCancelListener(CancelListener iCancelListener) {
        this.iCancelListener = iCancelListener;
    }

    /**
     * Shows a grid filled by KetangBangAdapter with one close button. Back or an outside touch
     * also dismisses it.
     */
    public void showKetangBangDialog(String title) {
        dialog = new Dialog(mContext, R.style.commondialog);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_ketangbang_view, null, false);
        Button exitBtn = (Button) rootView.findViewById(R.id.commondialog_ok);
        exitBtn.setText("关闭");

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        MyGridView gridView = (MyGridView) rootView.findViewById(R.id.dialog_ketangbang_gridview);
        gridView.setAdapter(new KetangBangAdapter(mContext));


        setNightStyle(rootView);

        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Consent dialog. Its text links carry the keys yinsi and xieyi, which setLinkClickable maps
     * to the privacy policy and the user agreement.
     */
    public void showXieyiDialog() {
        dialog = new Dialog(mContext, R.style.commondialog);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_yinsi_shengming, null, false);

        String html = "欢迎您使用 [" + mContext.getResources().getString(R.string.app_name) + "]！<br>" +
                "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，我们依据最新法律法规要求，通过" +
                "<a  href='yinsi'>《隐私政策》</a>、" +
                "<a  style=\"color:#337FE5;\" href='xieyi'>《用户协议》</a>向您明确信息收集、使用规则，并经您确认同意。";
        TextView tipMsg = (TextView) rootView.findViewById(R.id.commondialog_tipmsg);
        tipMsg.setText(getClickableHtml(html));
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans. Without it the
        // links do not respond.
        tipMsg.setMovementMethod(LinkMovementMethod.getInstance());


        Button okBtn = (Button) rootView.findViewById(R.id.commondialog_ok);
        Button cancelBtn = (Button) rootView.findViewById(R.id.commondialog_cancel);

        // This button only notifies the listener and never closes the dialog. Since the dialog
        // cannot be dismissed by back or outside touch, the listener decides what happens next.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iCancelListener != null) {
                    iCancelListener.doCancel();
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before positiveDo runs, so the implementation receives a
                // dialog that is already cancelled.
                dialog.cancel();
                positiveDo(dialog);
            }
        });

        setNightStyle(rootView);

        dialog.setContentView(rootView);
        // Back key and outside touches are ignored, so the user must press one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Swaps one URLSpan for a ClickableSpan that dispatches on the link's key. xieyi and yinsi
     * each open YinsishengmingActivity with a title and a raw resource id. good and bad both open
     * the market page. Any other key does nothing when tapped.
     */
    private void setLinkClickable(SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                String url = urlSpan.getURL();
                if (url.equals("xieyi")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constant.EXTRA_UNIT_NAME, "用户协议");
                    bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, R.raw.yonghu_xieyi);
                    Intent intent = new Intent();
                    intent.setClass(mContext, YinsishengmingActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
                if (url.equals("yinsi")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constant.EXTRA_UNIT_NAME, "隐私政策");
                    bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, R.raw.yinsi_shengming);
                    Intent intent = new Intent();
                    intent.setClass(mContext, YinsishengmingActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

                if (url.equals("good") || url.equals("bad")) {
                    // Saves false under the feedback-dialog preference. showExitDialog reads that
                    // preference before showing the rating links.
                    PrefUtil.save_IS_CLICK_FEEDBACK_DIALOG(mContext, false);
                    Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the launch work even when mContext is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, "无法启动应用市场 !", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        };
        // The clickable span takes the URLSpan's range and flags, so it covers exactly the link
        // text. The URLSpan is taken off: a touch runs the first ClickableSpan at its spot, and
        // the URLSpan's ACTION_VIEW of a plain key opens nothing.
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Parses the HTML and colours each link with normal_blue_color. It then hands each link to
     * setLinkClickable, so the returned text has coloured, tappable ranges and no URLSpans.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        int start = 0;
        int end = spannedHtml.length();
        // getSpans returns an array, so removing URLSpans inside the loop does not disturb the
        // iteration.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(start, end, URLSpan.class);
        for (final URLSpan span : urls) {
            // The link colour reads the URLSpan's range before setLinkClickable takes it off.
            clickableHtmlBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.normal_blue_color)),
                    clickableHtmlBuilder.getSpanStart(span), clickableHtmlBuilder.getSpanEnd(span),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    /**
     * Shows two messages plus the text stored under the TEST_TEMP preference in weixin_tv. It has
     * only a close button and can also be dismissed by back or outside touch.
     */
    public void showForgetDialog(String message01, String message02) {

        dialog = new Dialog(mContext, R.style.commondialog);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_forget_pwd, null, false);

        TextView tipMsg1 = (TextView) rootView.findViewById(R.id.commondialog_tipmsg);
        tipMsg1.setText(message01);
        TextView tipMsg2 = (TextView) rootView.findViewById(R.id.commondialog_tipmsg02);
        tipMsg2.setText(message02);

        String weixinTemp = PrefUtil.get_TEST_TEMP(mContext);

        TextView weixinTv = (TextView) rootView.findViewById(R.id.weixin_tv);
        weixinTv.setText(weixinTemp);


        Button exitBtn = (Button) rootView.findViewById(R.id.commondialog_cancel);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        setNightStyle(rootView);

        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Exit confirmation. Cancel closes the dialog, and OK closes it and then calls positiveDo.
     * Rating links replace the message only if three things hold: points are positive, the
     * feedback flag is true, and the last display was more than 20 day-units ago.
     */
    public void showExitDialog() {

        dialog = new Dialog(mContext, R.style.commondialog);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_exit, null, false);

        Button exitBtn = (Button) rootView.findViewById(R.id.commondialog_cancel);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button okBtn = (Button) rootView.findViewById(R.id.commondialog_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                positiveDo(dialog);
            }
        });

        Calendar calendar = Calendar.getInstance();
        // Approximates the day of the year using 30-day months, with MONTH counted from zero. For
        // example, March 5 gives 5 + 2*30 = 65.
        int monthAndDay = calendar.get(Calendar.DAY_OF_MONTH) + calendar.get(Calendar.MONTH) * 30;
        int monthAndDay_save = PrefUtil.get_CLICK_EXIT_DIALOG_MONTH(mContext);

        int dayGap = monthAndDay - monthAndDay_save;
        boolean canShow = true;
        // Suppose the saved value is 65. Today 80 gives a gap of 15, so the links stay hidden,
        // while today 90 gives 25 and they show. Across a year end, Dec 20 is 350 and Jan 10 is
        // 10, a gap of -340, which is below -20, so the links show.
        if (dayGap > 20 || dayGap < -20) {//一个月提示一次
            canShow = true;
        } else {
            canShow = false;
        }

        int points = PrefUtil.getPoints(mContext);

        if (points > 0 &&
                PrefUtil.get_IS_CLICK_FEEDBACK_DIALOG(mContext) && canShow) {
            TextView tipMsg = (TextView) rootView.findViewById(R.id.commondialog_tipmsg);
            tipMsg.setText(getClickableHtml("如果您对我们的产品感到满意，期待您能在应用商店给予" +
                    "<a  href='good'>五星好评</a>；如果您在使用中觉得产品有某些不足，期待您在评论区给我们" +
                    "<a  style=\"color:#337FE5;\" href='bad'>提出意见</a>。"));
            tipMsg.setMovementMethod(LinkMovementMethod.getInstance());
            tipMsg.setGravity(Gravity.LEFT);
            // The value is saved only when the links are shown, so the next gap is measured from
            // the last time they appeared.
            PrefUtil.save_CLICK_EXIT_DIALOG_MONTH(mContext, monthAndDay);//保存提示时的月和日
            // Only the label changes. The OK listener above still closes the dialog and runs
            // positiveDo.
            okBtn.setText("直接退出");
            View topTitle = rootView.findViewById(R.id.commondialog_top_title);
            topTitle.setVisibility(View.VISIBLE);
        }

        setNightStyle(rootView);

        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Red, centred message with one closing button. setNightStyle is not applied here, so nothing
     * overwrites the red text colour.
     */
    public void showWarnDialog(String message, String btnText) {

        dialog = new Dialog(mContext, R.style.commondialog);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_tip, null, false);
        TextView tipMessageView = (TextView) rootView.findViewById(R.id.commondialog_tipmsg);
        tipMessageView.setText(message);
        tipMessageView.setTextColor(mContext.getResources().getColor(R.color.red));
        tipMessageView.setGravity(Gravity.CENTER);
        Button okBtn = (Button) rootView.findViewById(R.id.commondialog_ok);
        okBtn.setText(btnText);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * OK calls positiveDo without closing the dialog. Cancel calls negativeDo, which closes it and
     * notifies the listener. The titleStr argument is not placed in the layout.
     */
    public void show(String titleStr, String message, String ok, String cancel, boolean center, boolean cancelable) {
        dialog = new Dialog(mContext, R.style.commondialog);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_common, null, false);
        TextView tipMessageView = (TextView) rootView.findViewById(R.id.commondialog_tipmsg);

        if (center) {
            tipMessageView.setGravity(Gravity.CENTER);
        } else {
            tipMessageView.setGravity(Gravity.LEFT);
        }
        tipMessageView.setText(message);


        setNightStyle(rootView);

        Button okBtn = (Button) rootView.findViewById(R.id.commondialog_ok);
        okBtn.setText(ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveDo(dialog);
            }
        });

        Button cancelBtn = (Button) rootView.findViewById(R.id.commondialog_cancel);
        cancelBtn.setText(cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeDo();
            }
        });

        dialog.setContentView(rootView);
        // Dismissing with back or an outside touch closes the dialog without calling negativeDo,
        // so the CancelListener is not told.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Same buttons as show. The dialog cannot be dismissed by back or outside touch, so it stays
     * open until positiveDo or negativeDo closes it.
     */
    public void showNoCancel(String titleStr, String message, String ok, String cancel, boolean center) {


        dialog = new Dialog(mContext, R.style.commondialog);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_common, null, false);
        TextView tipMessageView = (TextView) rootView.findViewById(R.id.commondialog_tipmsg);

        if (center) {
            tipMessageView.setGravity(Gravity.CENTER);
        } else {
            tipMessageView.setGravity(Gravity.LEFT);
        }
        tipMessageView.setText(message);
        setNightStyle(rootView);

        Button okBtn = (Button) rootView.findViewById(R.id.commondialog_ok);
        okBtn.setText(ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveDo(dialog);
            }
        });

        Button cancelBtn = (Button) rootView.findViewById(R.id.commondialog_cancel);
        cancelBtn.setText(cancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                negativeDo();
            }
        });

        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        dialog.show();

    }


    /**
     * Message with one button that only closes the dialog, with no callback.
     */
    public void showTipDialog(String message, String btnText) {
        dialog = new Dialog(mContext, R.style.commondialog);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_tip, null, false);
        TextView tipMessageView = (TextView) rootView.findViewById(R.id.commondialog_tipmsg);
        tipMessageView.setText(message);
        Button okBtn = (Button) rootView.findViewById(R.id.commondialog_ok);
        okBtn.setText(btnText);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        setNightStyle(rootView);

        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * Like showTipDialog, except the button closes the dialog and then calls positiveDo.
     */
    public void showTipDialogListener(String message, String btnText) {
        dialog = new Dialog(mContext, R.style.commondialog);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_tip, null, false);
        TextView tipMessageView = (TextView) rootView.findViewById(R.id.commondialog_tipmsg);
        tipMessageView.setText(message);
        Button okBtn = (Button) rootView.findViewById(R.id.commondialog_ok);
        okBtn.setText(btnText);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                positiveDo(dialog);
            }
        });

        setNightStyle(rootView);

        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.show();

    }


    /**
     * The close image calls positiveDo without cancelling, so the implementation has to close the
     * dialog. Dismissing by back or outside touch skips positiveDo.
     */
    public void showIdiomResult(String content) {
        dialog = new Dialog(mContext, R.style.commondialog);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_idiom_query_result, null, false);
        TextView tipMessageView = (TextView) rootView.findViewById(R.id.commondialog_tipmsg);

        setNightStyle(rootView);

        tipMessageView.setText(content);
        ImageView cancelIv = (ImageView) rootView.findViewById(R.id.commondialog_cancel_iv);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveDo(dialog);
            }
        });

        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * Closes the current dialog first, then notifies the listener if one is set.
     */
    public void negativeDo() {
        this.cancel();
        if (iCancelListener != null) {
            iCancelListener.doCancel();
        }
    }

    public void cancel() {
        dialog.cancel();
    }

    public interface CancelListener {
        public void doCancel();
    }

    /**
     * Looks up the shared view ids in any of the layouts. A layout without one of them returns
     * null for it, which is why each view is checked. Night mode applies dark backgrounds and
     * text, day mode the light ones. The message colour set here overrides any colour set before
     * this call.
     */
    private void setNightStyle(View rootView) {
        View contentView = rootView.findViewById(R.id.dialog_content_layout);
        View commondialogBottomLayout = rootView.findViewById(R.id.commondialog_bottom_layout);
        ImageView commondialogRowLine = (ImageView) rootView.findViewById(R.id.commondialog_row_line);
        Button commondialogOk = (Button) rootView.findViewById(R.id.commondialog_ok);
        Button commondialogCancel = (Button) rootView.findViewById(R.id.commondialog_cancel);
        TextView tipMessageView = (TextView) rootView.findViewById(R.id.commondialog_tipmsg);
        if (night()) {

            if (contentView != null) {
                contentView.setBackgroundResource(R.drawable.board_red_darkgrey_shape);
            }

            if (tipMessageView != null) {
                tipMessageView.setTextColor(mContext.getResources().getColor(R.color.dark_select_text_color));
            }

            if (commondialogBottomLayout != null) {
                commondialogBottomLayout.setBackgroundColor(mContext.getResources().getColor(R.color.btn_press_night));
            }


            if (commondialogRowLine != null) {
                commondialogRowLine.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            }
            if (commondialogOk != null) {
                commondialogOk.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
            if (commondialogCancel != null) {
                commondialogCancel.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
        }

        else {

            if (contentView != null) {
                contentView.setBackgroundResource(R.drawable.board_red_white_shape);
            }
            if (commondialogBottomLayout != null) {
                commondialogBottomLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bottom_bar_bg_color));
            }
            if (tipMessageView != null) {
                tipMessageView.setTextColor(mContext.getResources().getColor(R.color.common_txt_color));
            }
            if (commondialogRowLine != null) {
                commondialogRowLine.setBackgroundColor(mContext.getResources().getColor(R.color.line_grey_color));
            }
            if (commondialogOk != null) {
                commondialogOk.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            if (commondialogCancel != null) {
                commondialogCancel.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
        }
    }

    /**
     * Follows the saved night preference, not the clock.
     */
    public boolean night() {

        return PrefUtil.get_IS_NIGHT(mContext);
    }

    /**
     * True from 21:00 through 07:59, because the hour check is inclusive at both ends. For
     * example, 07:59 has hour 7 and gives true, while 08:00 gives false. night() does not use this
     * method.
     */
    public  boolean isNightTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 21 || hour <= 7) {
            return true;
        } else {
            return false;
        }
    }
}
