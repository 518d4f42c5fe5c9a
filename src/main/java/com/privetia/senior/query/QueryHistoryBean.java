package com.privetia.senior.query;

/**
 * One searched word of history_data.
 */
public class QueryHistoryBean {
    private String word;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
