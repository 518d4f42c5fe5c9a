/*
 * Lists storage paths in a dialog, one plain TextView row each, built in code on first use and
 * reused afterwards. setData replaces the list and refreshes it. Each row shows the text
 * CommonUtil.getSdStorge gives for its path, then the path itself, with a prefix on the path that
 * matches Constant.WORDS_DIR_PATH. Tapping a row closes chooseDialog and hands the path to
 * moveStorage.
 */
package com.privetia.senior.more;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;

import java.io.File;
import java.util.ArrayList;

/**
 * The storages offered for the download folder, each with its free space; the one in use is
 * marked. Choosing one closes the dialog and starts the move there.
 */
class PathListAdapter extends BaseAdapter {
    private final MoreInfoActivity activity;
    /**
     * Starts empty, so getCount is 0 before the first setData.
     */
    private ArrayList data = new ArrayList();

    PathListAdapter(MoreInfoActivity activity) {
        this.activity = activity;
    }

    void setData(ArrayList data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(activity);
            int pad = CommonUtil.dip2px(activity, 14);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(activity.getResources().getColor(R.color.common_txt_color));
            row.setBackgroundResource(R.drawable.btn_word_more_selector);
        }
        final String path = (String) data.get(position);
        // Comparing File objects ignores a trailing separator, so "/x/files/" and "/x/files"
        // match; a null current root marks no row.
        boolean current = Constant.WORDS_DIR_PATH != null
                && new File(path).equals(new File(Constant.WORDS_DIR_PATH));
        row.setText((current ? "当前位置 " : "") + CommonUtil.getSdStorge(path) + "\n" + path);
        // The listener is set on every bind because a reused row would otherwise keep the previous
        // row's path.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.chooseDialog.cancel();
                activity.moveStorage(path);
            }
        });
        return row;
    }
}
