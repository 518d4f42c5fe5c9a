/*
 * Logs in with a username and password. The click handler refuses empty fields and any account
 * listed in HomeGroupActivity.destoryList, then shows a progress dialog and calls the server on a
 * new thread. The bean comes back through the handler on the UI thread; on code 1 saveLogin stores
 * the account and the activity finishes. The forget-password text opens a dialog whose button only
 * closes it.
 */
package com.privetia.senior.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.HomeGroupActivity;
import com.privetia.senior.R;
import com.privetia.senior.bean.UserBean;
import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.net.LoadDataManager;

/**
 * Logs in on the server. A destroyed account (HomeGroupActivity.destoryList) is refused here; on
 * success the name, password and points are saved, and the credentials file the start's
 * auto-login reads.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText usernameEt;
    private EditText pwdEt;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopProgressDialog();
            UserBean bean = (UserBean) msg.obj;
            // Null means no reply from the server; any code but 1 shows the server's message and
            // leaves the form as it is.
            if (bean == null) {
                showToast("网络连接失败，请稍后重试");
            } else if (bean.getCode() != 1) {
                showToast(bean.getMsg());
            } else {
                saveLogin(mContext, bean, pwdEt.getText().toString());
                showToast("登录成功");
                finish();
            }
        }
    };

    /**
     * Keeps the account that just logged in or registered: in the settings, and in the
     * credentials file that the start's auto-login reads.
     */
    static void saveLogin(Context context, UserBean bean, String pwd) {
        PrefUtil.saveUsername(context, bean.getUsername());
        PrefUtil.savePassword(context, pwd);
        PrefUtil.savePoints(context, bean.getPoints());
        CommonUtil.saveUserInfoToFile(bean.getUsername(), pwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTopbarTitle("登录");
        usernameEt = (EditText) findViewById(R.id.login_username_et);
        pwdEt = (EditText) findViewById(R.id.login_pwd_et);
        usernameEt.setTextColor(normalTextColor);
        pwdEt.setTextColor(normalTextColor);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_forget_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_forget_tv) {
            new BuilderDialog(this) {
                @Override
                public void positiveDo(Dialog dialog) {
                    dialog.cancel();
                }
            }.showForgetDialog("忘记密码？", "请添加客服微信，告知您的用户名以找回密码：");
            return;
        }
        // The username is trimmed but the password is kept exactly as typed, so spaces in it
        // count.
        final String username = usernameEt.getText().toString().trim();
        final String pwd = pwdEt.getText().toString();
        if (username.length() == 0 || pwd.length() == 0) {
            showToast("请输入用户名和密码");
            return;
        }
        // The destroyed-account check runs locally against the list already held, before any
        // network call.
        if (CommonUtil.isUserDesotry(HomeGroupActivity.destoryList, username)) {
            showToast("该帐号已注销，无法登录");
            return;
        }
        showProgressDialog("登录中，请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserBean bean = LoadDataManager.getInstance(mContext).getLoginBean(username, pwd);
                // The bean, possibly null, goes back as the message object to be handled on the UI
                // thread.
                handler.sendMessage(handler.obtainMessage(0, bean));
            }
        }).start();
    }
}
