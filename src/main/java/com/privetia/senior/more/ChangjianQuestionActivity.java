/*
 * Shows a common-questions text and a feedback box. Sending trims the text, refuses an empty one,
 * shows a progress dialog and posts the content to the server on a new thread. The result comes
 * back through the handler on the UI thread, which closes the progress dialog before anything
 * else.
 */
package com.privetia.senior.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.bean.BaseBean;
import com.privetia.senior.net.LoadDataManager;

/**
 * Common questions, and a box that sends feedback to the server.
 */
public class ChangjianQuestionActivity extends BaseActivity {
    private EditText feedbackEt;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopProgressDialog();
            BaseBean bean = (BaseBean) msg.obj;
            // A null bean means no reply and a code other than 1 shows the server's message; only
            // code 1 clears the box and thanks the user, so a failed send keeps the typed text for
            // another try.
            if (bean == null) {
                showToast("网络连接失败，请稍后重试");
            } else if (bean.getCode() != 1) {
                showToast(bean.getMsg());
            } else {
                feedbackEt.setText("");
                showToast("反馈已提交，谢谢您的意见！");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changjian_question);
        setTopbarTitle("常见问题与反馈");
        ((TextView) findViewById(R.id.question_content_tv)).setTextColor(normalTextColor);
        feedbackEt = (EditText) findViewById(R.id.feedback_content_et);
        feedbackEt.setTextColor(normalTextColor);
        findViewById(R.id.feedback_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = feedbackEt.getText().toString().trim();
                if (content.length() == 0) {
                    showToast("请输入反馈内容");
                    return;
                }
                showProgressDialog("提交中，请稍候...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The network call runs off the UI thread, and its result, null included,
                        // becomes the message object.
                        BaseBean bean = LoadDataManager.getInstance(mContext).getFeedbackBean(content);
                        handler.sendMessage(handler.obtainMessage(0, bean));
                    }
                }).start();
            }
        });
    }
}
