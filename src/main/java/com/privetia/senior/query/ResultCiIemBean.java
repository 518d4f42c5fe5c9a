package com.privetia.senior.query;

/**
 * One titled row of the idiom result list, e.g. "出处" and its decoded text.
 */
public class ResultCiIemBean {
    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
