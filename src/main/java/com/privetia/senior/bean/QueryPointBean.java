package com.privetia.senior.bean;

import org.json.JSONObject;

/**
 * Answer to a point query: the account's current total.
 */
public class QueryPointBean extends BaseBean {
    private int countPoints;

    public QueryPointBean(JSONObject json) {
        super(json);
        countPoints = json.optInt("points");
    }

    public int getCountPoints() {
        return countPoints;
    }
}
