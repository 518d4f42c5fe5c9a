/*
 * Holds one dictionary entry as read from the word table. Most text fields are stored as given by
 * their setters and turned into readable text only in the getters, which pass them through
 * removeAndDecode: URL-decode as UTF-8, then shift each character down by one. english and
 * chinese, along with the int fields version and termIndex, come back exactly as stored.
 */
package com.privetia.senior.query;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 字词典数据表结构
 */
public class DictWord implements Serializable {
	private String cihui; // 词汇
	private String english;
	private String chinese;
	private String yinbiao; // 音标
	private String form; // 形态
	private String useMethod; // 用法
	private String analyse; // 辨析
	private String commonError; // 常见错误
	private String example; // 例句
	private String classic; // 经典著作
	private int version; // 版本
	private int termIndex; // 学期

	private boolean secret=true;

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getYinbiao() {

		return removeAndDecode(yinbiao);
	}

	public void setYinbiao(String yinbiao) {

		this.yinbiao = yinbiao;
	}

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public String getForm() {

		return removeAndDecode(form);
	}

	public void setForm(String form) {

		this.form = form;
	}

	public String getUseMethod() {

		return removeAndDecode(useMethod);
	}

	public void setUseMethod(String useMethod) {

		this.useMethod = useMethod;
	}

	public String getAnalyse() {

		return removeAndDecode(analyse);
	}

	public void setAnalyse(String analyse) {

		this.analyse = analyse;
	}

	public String getCommonError() {

		return removeAndDecode(commonError);
	}

	public void setCommonError(String commonError) {

		this.commonError = commonError;
	}

	public String getCihui() {

		return removeAndDecode(cihui);
	}

	public void setCihui(String cihui) {

		this.cihui = cihui;
	}

	public String getExample() {

		return removeAndDecode(example);
	}

	public void setExample(String example) {

		this.example = example;
	}

	public String getClassic() {

		return removeAndDecode(classic);
	}

	public void setClassic(String classic) {

		this.classic = classic;
	}

	public int getTermIndex() {
		return termIndex;
	}

	public void setTermIndex(int termIndex) {
		this.termIndex = termIndex;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * URL解码后反混淆源数据
	 */
	public String removeAndDecode(String str) {
		// A null or empty input gives an empty string, so these getters never return null.
		if (str == null || str.length() == 0) {
			return "";
		}

		// If decoding throws, decoded stays empty and removeSecret turns that into an empty
		// result.
		String decoded = "";
		try {
			// URLDecoder turns "+" into a space, so a "+" ends up as the character just below
			// space after the shift.
			decoded = URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return removeSecret(decoded);
	}

	/**
	 * 反混淆源数据：每个字符减一
	 */
	public String removeSecret(String str) {
		if (str == null) {
			return "";
		}
		char[] chars = str.toCharArray();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			// Subtracts one from each UTF-16 code unit: "Ibo" becomes "Han". The cast keeps the
			// result in char range, so a code unit of 0 wraps to 0xFFFF.
			c = (char) (c - 1);
			buffer.append("" + c);
		}
		return buffer.toString();
	}
}
