/*
 * Parses the version answer: code and msg through BaseBean, then the version number, its name and
 * its content text.
 */
package com.privetia.senior.bean;

import org.json.JSONObject;

/**
 * The latest version the server offers.
 */
public class VersionBean extends BaseBean {
    private int versionCode;
    private String versionName;
    private String content;

    public VersionBean(JSONObject json) {
        super(json);
        // An absent versionCode reads as 0, and absent strings as empty ones.
        versionCode = json.optInt("versionCode");
        versionName = json.optString("versionName");
        content = json.optString("content");
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }
}
