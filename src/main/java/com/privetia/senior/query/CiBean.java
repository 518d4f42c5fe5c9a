/*
 * Holds one idiom entry as sixteen text fields, each with a getter and a setter. Every getter
 * returns an empty string in place of null, so callers can show or join any field without a null
 * check. Setters store whatever they are given, null included. The class is Serializable, so a
 * whole entry can go wherever Java serialization is used.
 */
package com.privetia.senior.query;

import java.io.Serializable;

/**
 * 成语对象描述类
 */
public class CiBean implements Serializable{

    /**变形*/
    private String bian_xing;

    /**常用程度*/
    private String chang_yong_cheng_du;

    /**出处*/
    private String chuchu;

    /**英文解释*/
    private String english_explain;

    /**举例*/
    private String example;

    /**解释*/
    private String explain;

    /**反义词*/
    private String fanyici;

    /**感情色彩*/
    private String gan_qing_se_cai;

    /**词语*/
    private String idiom;

    /**结构*/
    private String jie_gou;

    /**近义词*/
    private String jinyici;

    /**年代*/
    private String nian_dai;

    /**拼音*/
    private String pinyin;

    /**故事*/
    private String story;

    /**用法*/
    private String yong_fa;

    /**正音*/
    private String zheng_yin;

    /**
     * A field that was never set, or was set to null, reads back as ""; the caller cannot tell an
     * unset idiom from an empty one.
     */
    public String getIdiom() {

        return idiom==null ? "" : idiom;
    }

    /**
     * @param idiom
     */
    public void setIdiom(String idiom) {

        // No trimming or null check happens here; a null stays stored, and only the getter turns
        // it into "".
        this.idiom = idiom;
    }

    public String getPinyin() {

        // Same null-to-"" rule as getIdiom; for example, after setPinyin(null) this returns ""
        // rather than null.
        return pinyin==null ? "" : pinyin;
    }

    /**
     * @param pinyin
     */
    public void setPinyin(String pinyin) {

        this.pinyin = pinyin;
    }

    public String getExplain() {

        return explain==null ? "" : explain;
    }

    /**
     * @param explain
     */
    public void setExplain(String explain) {

        this.explain = explain;
    }

    public String getChuchu() {

        return chuchu==null ? "" : chuchu;
    }

    /**
     * @param chuchu
     */
    public void setChuchu(String chuchu) {

        this.chuchu = chuchu;
    }

    public String getJinyici() {

        return jinyici==null ? "" : jinyici;
    }

    /**
     * @param jinyici
     */
    public void setJinyici(String jinyici) {

        this.jinyici = jinyici;
    }

    public String getFanyici() {

        return fanyici==null ? "" : fanyici;
    }

    /**
     * @param fanyici
     */
    public void setFanyici(String fanyici) {

        this.fanyici = fanyici;
    }

    public String getExample() {

        return example==null ? "" : example;
    }

    /**
     * @param example
     */
    public void setExample(String example) {

        this.example = example;
    }

    /**
     * Getter and setter names keep the field's underscores, so the property is
     * chang_yong_cheng_du, not a camel-case form.
     */
    public String getChang_yong_cheng_du() {

        return chang_yong_cheng_du==null ? "" : chang_yong_cheng_du;
    }

    /**
     * @param chang_yong_cheng_du
     */
    public void setChang_yong_cheng_du(String chang_yong_cheng_du) {

        this.chang_yong_cheng_du = chang_yong_cheng_du;
    }

    public String getGan_qing_se_cai() {

        // Like every getter here, it never returns null, whether or not the setter was called.
        return gan_qing_se_cai==null ? "" : gan_qing_se_cai;
    }

    /**
     * @param gan_qing_se_cai
     */
    public void setGan_qing_se_cai(String gan_qing_se_cai) {

        this.gan_qing_se_cai = gan_qing_se_cai;
    }

    public String getYong_fa() {

        return yong_fa==null ? "" : yong_fa;
    }

    /**
     * @param yong_fa
     */
    public void setYong_fa(String yong_fa) {

        this.yong_fa = yong_fa;
    }

    public String getJie_gou() {

        return jie_gou==null ? "" : jie_gou;
    }

    /**
     * @param jie_gou
     */
    public void setJie_gou(String jie_gou) {

        this.jie_gou = jie_gou;
    }

    public String getNian_dai() {

        return nian_dai==null ? "" : nian_dai;
    }

    /**
     * @param nian_dai
     */
    public void setNian_dai(String nian_dai) {

        this.nian_dai = nian_dai;
    }

    public String getZheng_yin() {

        return zheng_yin==null ? "" : zheng_yin;
    }

    /**
     * @param zheng_yin
     */
    public void setZheng_yin(String zheng_yin) {

        this.zheng_yin = zheng_yin;
    }

    public String getBian_xing() {

        return bian_xing==null ? "" : bian_xing;
    }

    /**
     * @param bian_xing
     */
    public void setBian_xing(String bian_xing) {

        this.bian_xing = bian_xing;
    }

    public String getEnglish_explain() {

        // Returns "" until a value is set, so an entry with no English text still gives a usable
        // string.
        return english_explain==null ? "" : english_explain;
    }

    /**
     * @param english_explain
     */
    public void setEnglish_explain(String english_explain) {

        this.english_explain = english_explain;
    }

    public String getStory() {

        return story==null ? "" : story;
    }

    /**
     * @param story
     */
    public void setStory(String story) {

        // The last of the sixteen setters; each one only assigns its field and touches no other
        // state.
        this.story = story;
    }

}
