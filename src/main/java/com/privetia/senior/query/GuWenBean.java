package com.privetia.senior.query;

import java.io.Serializable;

/**
 * One row of guwendata: a classical character and its URL-encoded explanation. It travels to
 * QueryResultActivity in the Bundle, so it is Serializable.
 */
public class GuWenBean implements Serializable {
    private String word;
    private String explain;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }
}
