package com.privetia.senior.bean;

import org.json.JSONObject;

/**
 * Answer to a login or a registration: the account name and its points.
 */
public class UserBean extends BaseBean {
    private String username;
    private int points;

    public UserBean(JSONObject json) {
        super(json);
        username = json.optString("username");
        points = json.optInt("points");
    }

    public String getUsername() {
        return username;
    }

    public int getPoints() {
        return points;
    }
}
