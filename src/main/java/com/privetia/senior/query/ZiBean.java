/*
 * A Serializable holder for the fields of one character entry, with plain getters and setters and
 * no checks. Being Serializable lets it be put in a Bundle or an Intent extra.
 */
package com.privetia.senior.query;

import java.io.Serializable;

public class ZiBean implements Serializable {
    /**
     * When Content starts with this value, the zi view's formatData drops only its first
     * character, whatever the length of Word.
     */
    private String Word;
    private String PinYin_1;
    private String PinYin_2;
    private String WuBi;
    private String BuShou;
    private String BiHua;
    /**
     * Read by QueryResultView_zi.formatData, which expects <br>-separated text and may begin with
     * a copy of Word.
     */
    private String Content;
    private String Remark;

    public String getWord() {
        return Word;
    }

    public void setWord(String word) {
        Word = word;
    }

    public String getPinYin_1() {
        return PinYin_1;
    }

    public void setPinYin_1(String pinYin_1) {
        PinYin_1 = pinYin_1;
    }

    public String getPinYin_2() {
        return PinYin_2;
    }

    public void setPinYin_2(String pinYin_2) {
        PinYin_2 = pinYin_2;
    }

    public String getWuBi() {
        return WuBi;
    }

    public void setWuBi(String wuBi) {
        WuBi = wuBi;
    }

    public String getBuShou() {
        return BuShou;
    }

    public void setBuShou(String buShou) {
        BuShou = buShou;
    }

    public String getBiHua() {
        return BiHua;
    }

    public void setBiHua(String biHua) {
        BiHua = biHua;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
