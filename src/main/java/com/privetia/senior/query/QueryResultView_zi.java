/*
 * Shows one ZiBean. The Word, PinYin_2, BuShou and BiHua values go into their own text views
 * unchanged, while Content is trimmed and bulleted by formatData. The constructor inflates the
 * layout and fills everything at once, so the bean must be non-null when the view is built.
 */
package com.privetia.senior.query;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.common.PrefUtil;

public class QueryResultView_zi {
    private Activity mActivity;
    private View rootView;
    private TextView wordTv;
    private TextView pingyinTv;
    private TextView bushouTv;
    private TextView bihuaTv;
    private TextView contentTv;
    public static Typeface typeface;
    public int fontSize;
    private ZiBean mZiBean;

    public QueryResultView_zi(Activity activity, ZiBean bean) {
        this.mActivity = activity;
        this.mZiBean = bean;
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.query_result_zi, null);
        initView();
    }

    public View getView() {
        return rootView;
    }


    public void initView() {
        changeFontAndSize();

        wordTv = rootView.findViewById(R.id.query_result_zi_word);
        pingyinTv = rootView.findViewById(R.id.query_result_zi_pinyin_value);
        bushouTv = rootView.findViewById(R.id.query_result_zi_bushou_value);
        bihuaTv = rootView.findViewById(R.id.query_result_zi_bihua_value);
        contentTv = rootView.findViewById(R.id.query_result_zi_content_value);

        initData();
    }

    private void initData() {
        wordTv.setText(mZiBean.getWord());
        pingyinTv.setText(mZiBean.getPinYin_2());
        bushouTv.setText(mZiBean.getBuShou());
        bihuaTv.setText(mZiBean.getBiHua());

        contentTv.setText(formatData());
    }

    /**
     * Steps in order: drop one leading character if the content starts with the word, then one
     * leading <br>. Cut at the first 笔画数, but only when it sits past index 1. Drop up to two
     * trailing <br>, and turn each remaining <br> into a blank line plus a bullet. For example,
     * "X<br>a<br>b<br>笔画数..." with word "X" gives "a\n\n•b". Content and word must both be
     * non-null.
     */
    private String formatData() {
        String data = mZiBean.getContent();

        if(data.startsWith(mZiBean.getWord())) {
            data = data.substring(1);
        }
        if(data.startsWith("<br>")) {
            data = data.substring(4);
        }
        int index = data.indexOf("笔画数");
        if(index > 1) {
            data = data.substring(0, index);
        }
        if(data.endsWith("<br>")) {
            data = data.substring(0, data.length()-4);
        }
        if(data.endsWith("<br>")) {
            data = data.substring(0, data.length()-4);
        }
        data = data.replaceAll("<br>", "\n\n•");

        return data;
    }

    public void changeFontAndSize() {
        fontSize = PrefUtil.get_PLAY_TEXT_SIZE(mActivity);
    }
}
