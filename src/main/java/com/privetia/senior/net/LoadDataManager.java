/*
 * Builds one GET URL per action, reads the HTTP body as UTF-8 and parses it as a JSONObject, which
 * each public method wraps in its bean type. All of them funnel through request(), which appends
 * appid and the versionCode, then the URL-encoded key/value pairs. Any exception or non-200 status
 * becomes null, so callers must null-check before reading a code. Calls made for the logged-in
 * user read the username from PrefUtil at call time, using the context stored by getInstance.
 */
package com.privetia.senior.net;

import android.content.Context;

import com.privetia.senior.bean.BaseBean;
import com.privetia.senior.bean.ChangePointBean;
import com.privetia.senior.bean.PayOrderBean;
import com.privetia.senior.bean.QueryPointBean;
import com.privetia.senior.bean.UserBean;
import com.privetia.senior.bean.VersionBean;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the app's server: GET Constant.URL_IP + Constant.URL_DIR_ROOT + "/api/<action>" with
 * query parameters (always appid and the app's versionCode), answered as JSON. Passwords travel as
 * CommonUtil.getMD5Pwd; point calls are for the user saved in PrefUtil. Every call blocks, so run
 * it off the UI thread; each returns null when the server cannot be reached or answers garbage.
 */
public class LoadDataManager {
    private static LoadDataManager manager;
    private Context mContext;

    /**
     * Lazily creates the single instance and, on every call, replaces its context with the
     * application context, so the instance never keeps a caller's Activity.
     */
    public static synchronized LoadDataManager getInstance(Context context) {
        if (manager == null) {
            manager = new LoadDataManager();
        }
        manager.mContext = context.getApplicationContext();
        return manager;
    }

    /**
     * The password is hashed with md5() before it is sent; the raw text never goes into the URL.
     */
    public UserBean getRegisterBean(String username, String pwd) {
        JSONObject json = request("register", "username", username, "pwd", md5(pwd));
        return json == null ? null : new UserBean(json);
    }

    public UserBean getLoginBean(String username, String pwd) {
        JSONObject json = request("login", "username", username, "pwd", md5(pwd));
        return json == null ? null : new UserBean(json);
    }

    /**
     * Both the old and the new password are hashed, and the username is the saved one, so a null
     * username is sent as an empty value.
     */
    public BaseBean getModifyPwdBean(String oldPwd, String newPwd) {
        JSONObject json = request("modifypwd", "username", PrefUtil.getUsername(mContext), "pwd", md5(oldPwd),
                "newpwd", md5(newPwd));
        return json == null ? null : new BaseBean(json);
    }

    public QueryPointBean getQueryPointBean() {
        JSONObject json = request("querypoints", "username", PrefUtil.getUsername(mContext));
        return json == null ? null : new QueryPointBean(json);
    }

    /**
     * The amount goes as a decimal string, for example 6 becomes "points=6".
     */
    public ChangePointBean getSpendPointBean(int points) {
        JSONObject json = request("spendpoints", "username", PrefUtil.getUsername(mContext), "points", "" + points);
        return json == null ? null : new ChangePointBean(json);
    }

    /**
     * Reports count downloads under a statistics key.
     */
    public BaseBean getTongjiBean(String key, int count) {
        JSONObject json = request("tongji", "key", key, "count", "" + count);
        return json == null ? null : new BaseBean(json);
    }

    public BaseBean getFeedbackBean(String content) {
        JSONObject json = request("feedback", "username", PrefUtil.getUsername(mContext), "content", content);
        return json == null ? null : new BaseBean(json);
    }

    public VersionBean getVersionBean() {
        JSONObject json = request("version");
        return json == null ? null : new VersionBean(json);
    }

    /**
     * Asks for a WeChat pay order of money yuan for the saved user.
     */
    public PayOrderBean getPayOrderBean(int money) {
        JSONObject json = request("payorder", "username", PrefUtil.getUsername(mContext), "money", "" + money);
        return json == null ? null : new PayOrderBean(json);
    }

    /**
     * A null password becomes an empty string instead of being passed to getMD5Pwd.
     */
    private static String md5(String pwd) {
        return pwd == null ? "" : CommonUtil.getMD5Pwd(pwd);
    }

    /**
     * keyValues alternates key, value. For example, request("login", "username", "a b", "pwd", h)
     * gives ".../api/login?appid=...&version=N&username=a+b&pwd=h": values are URL-encoded and
     * null values sent empty, while keys are appended as is. An odd count throws inside the loop
     * and is caught, so the result is null.
     */
    private JSONObject request(String action, String... keyValues) {
        HttpURLConnection conn = null;
        try {
            StringBuilder url = new StringBuilder(Constant.URL_IP + Constant.URL_DIR_ROOT + "/api/" + action
                    + "?appid=" + Constant.APP_ID + "&version=" + CommonUtil.getVersionCode(mContext));
            for (int i = 0; i < keyValues.length; i += 2) {
                url.append('&').append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "utf-8"));
            }
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(Constant.CONN_TIME_OUT);
            conn.setReadTimeout(Constant.READ_TIME_OUT);
            // Any status other than 200 is treated like a network failure, and the finally block
            // still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            // A body that is not a JSON object throws JSONException, which the catch below turns
            // into null.
            return new JSONObject(out.toString("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
