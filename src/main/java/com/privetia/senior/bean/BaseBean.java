package com.privetia.senior.bean;

import org.json.JSONObject;

/**
 * A server answer: code 1 when the request was done, otherwise refused with msg saying why.
 */
public class BaseBean {
    private int code;
    private String msg;

    public BaseBean(JSONObject json) {
        code = json.optInt("code");
        msg = json.optString("msg");
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
