/*
 * Changes the password. modify checks the three fields locally, then sends the old and new
 * passwords to the server on a new thread, and the handler on the UI thread reports the result.
 * Only on code 1 are the new password and the saved username written to the settings and the
 * credentials file, and then the screen closes.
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
import com.privetia.senior.bean.BaseBean;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.net.LoadDataManager;

/**
 * Changes the logged-in user's password on the server, then in the settings and the credentials
 * file.
 */
public class ModifyPwdActivity extends BaseActivity {
    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText newPwdAgainEt;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopProgressDialog();
            BaseBean bean = (BaseBean) msg.obj;
            if (bean == null) {
                showToast("网络连接失败，请稍后重试");
            } else if (bean.getCode() != 1) {
                showToast(bean.getMsg());
            } else {
                // The new password is read again from the field because the handler receives only
                // the bean.
                String pwd = newPwdEt.getText().toString();
                PrefUtil.savePassword(mContext, pwd);
                CommonUtil.saveUserInfoToFile(PrefUtil.getUsername(mContext), pwd);
                showToast("密码修改成功");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        setTopbarTitle("修改密码");
        oldPwdEt = (EditText) findViewById(R.id.modify_old_pwd_et);
        newPwdEt = (EditText) findViewById(R.id.modify_new_pwd_et);
        newPwdAgainEt = (EditText) findViewById(R.id.modify_new_pwd_again_et);
        oldPwdEt.setTextColor(normalTextColor);
        newPwdEt.setTextColor(normalTextColor);
        newPwdAgainEt.setTextColor(normalTextColor);
        findViewById(R.id.modify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify();
            }
        });
    }

    private void modify() {
        // Neither password is trimmed, so spaces count toward the length and the match.
        final String oldPwd = oldPwdEt.getText().toString();
        final String newPwd = newPwdEt.getText().toString();
        // The checks run in order and stop at the first failure: an empty old password, a new one
        // under 6 characters, then a mismatch with the repeat. New "abc123" with repeat "abc124"
        // passes the length rule and is refused as not matching.
        if (oldPwd.length() == 0) {
            showToast("请输入原密码");
        } else if (newPwd.length() < 6) {
            showToast("新密码至少6位");
        } else if (!newPwd.equals(newPwdAgainEt.getText().toString())) {
            showToast("两次输入的新密码不一致");
        } else {
            showProgressDialog("提交中，请稍候...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BaseBean bean = LoadDataManager.getInstance(mContext).getModifyPwdBean(oldPwd, newPwd);
                    handler.sendMessage(handler.obtainMessage(0, bean));
                }
            }).start();
        }
    }
}
