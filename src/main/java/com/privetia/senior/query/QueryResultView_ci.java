/*
 * Builds a scrolling result page for one CiBean. The constructor inflates the layout and fills it
 * at once, so the caller only attaches getView(). The word and pinyin go into two header text
 * views. Each non-empty text field of the bean becomes a titled row in a ListView backed by
 * ResultListAdapter. Every row value is URL-decoded by decodeStr and then passed to removeSecret,
 * which shifts each character down by one, and the list always ends with a blank row.
 */
package com.privetia.senior.query;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.common.PrefUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class QueryResultView_ci {
    private Activity mActivity;
    private View rootView;
    private ListView mListView;
    private TextView wordTv;
    /**
     * Static, so one value is shared by every instance of this class.
     */
    public static Typeface typeface;
    /**
     * Set from PrefUtil each time initView runs changeFontAndSize.
     */
    public int fontSize;
    private CiBean mCiBean;

    private TextView pingyinTv;

    /**
     * The bean must be non-null before initView runs, because initView reads it straight away.
     * Inflating with a null parent leaves the root unattached, so its layout params take effect
     * only when the caller adds it to a container.
     */
    public QueryResultView_ci(Activity activity, CiBean bean) {
        this.mActivity = activity;
        this.mCiBean = bean;
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.query_result_ci, null);
        initView();
    }

    public View getView() {
        return rootView;
    }


    /**
     * Order matters: the views must be found before initData sets their text. The adapter gets its
     * complete list before it is attached, so the ListView sees the final row count on its first
     * layout. Because this method is public, calling it again re-reads the preference and builds a
     * fresh adapter.
     */
    public void initView() {
        changeFontAndSize();

        wordTv = rootView.findViewById(R.id.query_result_ci_word);
        pingyinTv = rootView.findViewById(R.id.query_result_ci_pinyin_value);

        mListView = rootView.findViewById(R.id.query_result_ci_listview);
        ResultListAdapter resultListAdapter = new ResultListAdapter();
        resultListAdapter.setDataList(getFormatData());
        mListView.setAdapter(resultListAdapter);

        initData();
    }

    private void initData() {
        wordTv.setText(mCiBean.getIdiom());
        pingyinTv.setText(mCiBean.getPinyin());
    }

    /**
     * Builds rows in a fixed order over ten possible fields and skips any field that is null or
     * empty. For example, a bean with only explain and example set yields three rows: explain,
     * example, then the blank row.
     */
    private ArrayList<ResultCiIemBean> getFormatData() {
        ArrayList<ResultCiIemBean> resultList = new ArrayList<>();

        if(!TextUtils.isEmpty(mCiBean.getExplain())) {
            ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
            mResultCiIemBean.setTitle("解释");
            mResultCiIemBean.setValue(decodeStr(mCiBean.getExplain()));
            resultList.add(mResultCiIemBean);
        }

        if(!TextUtils.isEmpty(mCiBean.getChuchu())) {
            ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
            mResultCiIemBean.setTitle("出处");
            mResultCiIemBean.setValue(decodeStr(mCiBean.getChuchu()));
            resultList.add(mResultCiIemBean);
        }

        if(!TextUtils.isEmpty(mCiBean.getYong_fa())) {
            ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
            mResultCiIemBean.setTitle("用法");
            mResultCiIemBean.setValue(decodeStr(mCiBean.getYong_fa()));
            resultList.add(mResultCiIemBean);
        }

        if(!TextUtils.isEmpty(mCiBean.getExample())) {
            ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
            mResultCiIemBean.setTitle("例句");
            mResultCiIemBean.setValue(decodeStr(mCiBean.getExample()));
            resultList.add(mResultCiIemBean);
        }

        if(!TextUtils.isEmpty(mCiBean.getZheng_yin())) {
            ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
            mResultCiIemBean.setTitle("正音");
            mResultCiIemBean.setValue(decodeStr(mCiBean.getZheng_yin()));
            resultList.add(mResultCiIemBean);
        }

        if(!TextUtils.isEmpty(mCiBean.getBian_xing())) {
            ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
            mResultCiIemBean.setTitle("辨形");
            mResultCiIemBean.setValue(decodeStr(mCiBean.getBian_xing()));
            resultList.add(mResultCiIemBean);
        }

        if(!TextUtils.isEmpty(mCiBean.getJinyici())) {
            ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
            mResultCiIemBean.setTitle("近义词");
            mResultCiIemBean.setValue(decodeStr(mCiBean.getJinyici()));
            resultList.add(mResultCiIemBean);
        }

        if(!TextUtils.isEmpty(mCiBean.getFanyici())) {
            ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
            mResultCiIemBean.setTitle("反义词");
            mResultCiIemBean.setValue(decodeStr(mCiBean.getFanyici()));
            resultList.add(mResultCiIemBean);
        }

        if(!TextUtils.isEmpty(mCiBean.getStory())) {
            ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
            mResultCiIemBean.setTitle("成语故事");
            mResultCiIemBean.setValue(decodeStr(mCiBean.getStory()));
            resultList.add(mResultCiIemBean);
        }

        if(!TextUtils.isEmpty(mCiBean.getEnglish_explain())) {
            ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
            mResultCiIemBean.setTitle("英语解释");
            mResultCiIemBean.setValue(decodeStr(mCiBean.getEnglish_explain()));
            resultList.add(mResultCiIemBean);
        }

        // add a blank last line
        ResultCiIemBean mResultCiIemBean = new ResultCiIemBean();
        // This row is appended unconditionally, so getCount() is at least one even when every
        // field is empty.
        mResultCiIemBean.setTitle(" ");
        mResultCiIemBean.setValue("  ");
        resultList.add(mResultCiIemBean);

        return resultList;
    }

    /**
     * Only reads the play text size preference for this activity into fontSize.
     */
    public void changeFontAndSize() {
        fontSize = PrefUtil.get_PLAY_TEXT_SIZE(mActivity);
    }

    /**
     * Caches a row's two text views in the row view's tag, so recycled rows skip findViewById.
     */
    static class ResultViewHolder {
        TextView titleTv;

        TextView valueTv;
    }

    /**
     * An inner, non-static class, so it can use mActivity for inflation. Rows are read from
     * dataList by position.
     */
    class ResultListAdapter extends BaseAdapter {
        public ArrayList<ResultCiIemBean> dataList;

        /**
         * Keeps the given list reference rather than a copy. Later changes to that list appear
         * only after the adapter is notified.
         */
        public void setDataList(ArrayList<ResultCiIemBean> list) {
            this.dataList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getCount works before setDataList is called.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem always returns null and getItemId always returns 0. getView reads dataList
            // directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View v, ViewGroup parent) {
            // A new row is inflated against the parent but not attached (false), and its holder
            // goes into the tag. A recycled row hands back that holder from its tag. Both texts
            // are then rebound, since a recycled view still shows the previous row's values.
            ResultViewHolder mResultViewHolder;
            if(v == null) {
                mResultViewHolder = new ResultViewHolder();
                v = LayoutInflater.from(mActivity).inflate(R.layout.query_item_result_ci_list, parent, false);

                mResultViewHolder.titleTv = (TextView)v.findViewById(R.id.item_query_tv_title);
                mResultViewHolder.valueTv = (TextView)v.findViewById(R.id.item_query_tv_value);
                v.setTag(mResultViewHolder);
            } else {
                mResultViewHolder = (ResultViewHolder)v.getTag();
            }

            // The ListView passes an index in 0..getCount()-1, so dataList is non-null here.
            ResultCiIemBean mResultCiIemBean = dataList.get(index);

            mResultViewHolder.titleTv.setText(mResultCiIemBean.getTitle());
            mResultViewHolder.valueTv.setText(mResultCiIemBean.getValue());

            // empty listener: the item consumes its own clicks
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            return v;
        }
    }

    /**
     * URL-decodes as UTF-8 first, turning %XX escapes and '+' into characters, then shifts the
     * result with removeSecret. A malformed escape makes URLDecoder throw
     * IllegalArgumentException, which is not caught here. Every Java platform must support UTF-8,
     * so the empty-string fallback is not expected to run.
     */
    private String decodeStr(String inputStr) {
        try {
            return removeSecret(URLDecoder.decode(inputStr, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Returns a new string with each UTF-16 char one code unit lower; for example, "bcd" becomes
     * "abc". A null input yields an empty string. A char of value zero wraps to 0xFFFF through the
     * char cast.
     */
    public static String removeSecret(String input) {
        if(input == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        char[] cs = input.toCharArray();
        for(int i=0; i<cs.length; i++) {
            // The int result of cs[i]-1 must be cast back to char; without the cast, the number
            // would be appended as decimal digits.
            sb.append(""+(char)(cs[i]-1));
        }
        return sb.toString();
    }
}
