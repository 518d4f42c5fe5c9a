package com.privetia.senior.bean;

import org.json.JSONObject;

/**
 * Answer to a point spend: code 1 when applied; countPoints is the account's total after it.
 */
public class ChangePointBean extends BaseBean {
    private int countPoints;

    public ChangePointBean(JSONObject json) {
        super(json);
        countPoints = json.optInt("points");
    }

    public int getCountPoints() {
        return countPoints;
    }
}
