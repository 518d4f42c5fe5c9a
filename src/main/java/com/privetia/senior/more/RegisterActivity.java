/*
 * Registers an account from the three fields, checking them locally before anything is sent.
 * register() checks that the username and password are filled, that the password has at least 6
 * characters and that both password fields match, and shows the first failed rule as a toast. It
 * then runs the blocking server call on a new thread and passes the UserBean to handler on the
 * main thread. That handler closes the progress dialog and either reports the error or saves the
 * login and closes the screen.
 */
package com.privetia.senior.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.bean.UserBean;
import com.privetia.senior.net.LoadDataManager;

/**
 * Registers a new account on the server (it starts with 0 points) and logs it in as LoginActivity
 * does.
 */
public class RegisterActivity extends BaseActivity {
    private EditText usernameEt;
    private EditText pwdEt;
    private EditText pwdAgainEt;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopProgressDialog();
            UserBean bean = (UserBean) msg.obj;
            if (bean == null) {
                showToast("网络连接失败，请稍后重试");
            } else if (bean.getCode() != 1) {
                showToast(bean.getMsg());
            } else {
                // The password is read from the field again here, as typed, and saved through
                // LoginActivity.saveLogin along with the returned user.
                LoginActivity.saveLogin(mContext, bean, pwdEt.getText().toString());
                showToast("注册成功");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTopbarTitle("注册");
        usernameEt = (EditText) findViewById(R.id.register_username_et);
        pwdEt = (EditText) findViewById(R.id.register_pwd_et);
        pwdAgainEt = (EditText) findViewById(R.id.register_pwd_again_et);
        usernameEt.setTextColor(normalTextColor);
        pwdEt.setTextColor(normalTextColor);
        pwdAgainEt.setTextColor(normalTextColor);
        findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * The username is trimmed but the password is not. The checks run in order, so "12345" with a
     * different repeat gets "密码至少6位" and not the mismatch message.
     */
    private void register() {
        final String username = usernameEt.getText().toString().trim();
        final String pwd = pwdEt.getText().toString();
        if (username.length() == 0 || pwd.length() == 0) {
            showToast("请输入用户名和密码");
        } else if (pwd.length() < 6) {
            showToast("密码至少6位");
        } else if (!pwd.equals(pwdAgainEt.getText().toString())) {
            showToast("两次输入的密码不一致");
        } else {
            showProgressDialog("注册中，请稍候...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserBean bean = LoadDataManager.getInstance(mContext).getRegisterBean(username, pwd);
                    handler.sendMessage(handler.obtainMessage(0, bean));
                }
            }).start();
        }
    }
}
