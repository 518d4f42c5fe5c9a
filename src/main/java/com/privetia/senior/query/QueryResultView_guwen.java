/*
 * Shows one GuWenBean as a single block of text. The constructor inflates the layout and fills it
 * at once, and the caller attaches getView(). The stored explanation is URL-decoded, then
 * reformatted so that sections and numbered items start on new lines.
 */
package com.privetia.senior.query;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.common.PrefUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class QueryResultView_guwen {
    private Activity mActivity;
    private View rootView;
    private TextView contentTv;
    public static Typeface typeface;
    public int fontSize;
    private GuWenBean mGuWenBean;

    public QueryResultView_guwen(Activity activity, GuWenBean bean) {
        this.mActivity = activity;
        this.mGuWenBean = bean;
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.query_result_guwen, null);
        initView();
    }

    public View getView() {
        return rootView;
    }


    public void initView() {
        changeFontAndSize();

        contentTv = rootView.findViewById(R.id.query_result_guwen_content_value);

        initData();
    }

    private void initData() {
        contentTv.setText(formatData());
    }

    /**
     * Works in two passes. First, triple underscores become blank lines and the code points U+2488
     * to U+248F become "1." to "8.". Second, a newline is inserted before every "1." to "8.",
     * including ones that were already in the text. For example, "A___B" followed by U+2488 "x"
     * U+2489 "y" becomes "A\n\nB\n1.x\n2.y". A null explanation fails inside URLDecoder.
     */
    private String formatData() {
        String data = mGuWenBean.getExplain();
        data = decodeStr(data);

        data = data.replaceAll("___", "\n\n").replaceAll("\u2488", "1.").replaceAll("\u2489", "2.").replaceAll("\u248a", "3.").replaceAll("\u248b", "4.").replaceAll("\u248c", "5.").replaceAll("\u248d", "6.").replaceAll("\u248e", "7.").replaceAll("\u248f", "8.");
        data = data.replace("1.", "\n1.").replace("2.", "\n2.").replace("3.", "\n3.").replace("4.", "\n4.").replace("5.", "\n5.").replace("6.", "\n6.").replace("7.", "\n7.").replace("8.", "\n8.");

        return data;
    }

    /**
     * Unlike the ci view, no character shift follows the URL decoding here.
     */
    private String decodeStr(String inputStr) {
        try {
            return URLDecoder.decode(inputStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public void changeFontAndSize() {
        fontSize = PrefUtil.get_PLAY_TEXT_SIZE(mActivity);
    }
}
